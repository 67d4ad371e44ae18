/*
 * Shows a red notice that storage permission is needed, then asks the activity to request it.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.widget.TextView

suspend fun storagePermissionUpdate(statusText: TextView, activity: OrderActivity) {
    statusText.text = "⚠️ Se necesita permiso de almacenamiento"
    statusText.setTextColor(Color.RED)
    activity.requestStoragePermission()
}
