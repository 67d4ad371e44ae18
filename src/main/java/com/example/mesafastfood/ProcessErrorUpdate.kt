/*
 * Marks the status text red with a processing-error message and shows a short toast after the menu
 * image job throws.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

suspend fun processErrorUpdate(statusText: TextView, activity: OrderActivity) {
    statusText.text = "❌ Error al procesar imagen"
    statusText.setTextColor(Color.RED)
    Toast.makeText(activity, "Error al procesar la imagen", Toast.LENGTH_SHORT).show()
}
