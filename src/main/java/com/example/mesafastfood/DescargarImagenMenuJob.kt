/*
 * Decodes a base64 menu image and, if storage permission is granted, saves it to the gallery
 * through the activity, then shows the result on the main thread. Without permission it asks for
 * permission instead. Any exception shows the error message.
 */
package com.example.mesafastfood

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun descargarImagenMenuJob(base64: String, name: String, statusText: TextView, activity: OrderActivity) {
    try {
        // Malformed base64 throws IllegalArgumentException, which the catch below turns into the
        // error message.
        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

        if (activity.hasStoragePermission()) {
            // A failed decode throws here and ends up in the error branch below
            val saved = activity.saveImageToGallery(bitmap!!, name)
            withContext(Dispatchers.Main) {
                menuSavedResultUpdate(saved, statusText, activity)
            }
        } else {
            withContext(Dispatchers.Main) {
                storagePermissionUpdate(statusText, activity)
            }
        }
    } catch (e: Exception) {
        Log.e("OrderActivity", "❌ Error procesando imagen para descarga: ${e.message}")
        withContext(Dispatchers.Main) {
            processErrorUpdate(statusText, activity)
        }
    }
}
