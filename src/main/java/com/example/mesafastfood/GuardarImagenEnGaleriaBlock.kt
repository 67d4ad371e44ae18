/*
 * Saves a bitmap as a PNG in the shared Pictures/MenusRestaurante folder and returns whether it
 * worked. On Android 10 and later it inserts a pending MediaStore entry, writes the image into it,
 * then clears the pending flag. Older versions write the file directly and broadcast a media scan.
 * Any exception is logged and returns false.
 */
package com.example.mesafastfood

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

// 🔧 GUARDAR IMAGEN EN GALERÍA
internal suspend fun OrderActivity.guardarImagenEnGaleriaBlock(nombreMenu: String, bitmap: Bitmap): Boolean {
    return try {
        // The millisecond timestamp keeps repeated saves of the same menu apart, e.g. "Combo"
        // becomes menu_Combo_<millis>.png.
        val nombreArchivo = "menu_${nombreMenu}_${System.currentTimeMillis()}.png"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ usar MediaStore
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, nombreArchivo)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/MenusRestaurante")
                // IS_PENDING 1 hides the entry from other apps until the bytes are written and the
                // flag is reset below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // insert returns null when no entry can be created, which leads to the false branch.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            if (uri != null) {
                val outputStream: OutputStream? = contentResolver.openOutputStream(uri)
                outputStream?.use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }

                // Reuses the same ContentValues to publish the entry, so the other columns are
                // written again unchanged.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)

                Log.d("OrderActivity", "✅ Imagen guardada con MediaStore: $nombreArchivo")
                true
            } else {
                false
            }
        } else {
            // Android 9 o menor usar método tradicional
            @Suppress("DEPRECATION")
            val directorio = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MenusRestaurante")

            // mkdirs also creates missing parents; if the folder still cannot be made,
            // FileOutputStream throws and the catch returns false.
            if (!directorio.exists()) {
                directorio.mkdirs()
            }

            val archivo = File(directorio, nombreArchivo)
            val outputStream: OutputStream = FileOutputStream(archivo)
            outputStream.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }

            // Escanear archivo para que aparezca en galería
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            // The scanner broadcast lets gallery apps see the new file on these older versions.
            intent.data = Uri.fromFile(archivo)
            sendBroadcast(intent)

            Log.d("OrderActivity", "✅ Imagen guardada en directorio: ${archivo.absolutePath}")
            true
        }

    } catch (e: Exception) {
        Log.e("OrderActivity", "❌ Error guardando imagen en galería: ${e.message}")
        false
    }
}
