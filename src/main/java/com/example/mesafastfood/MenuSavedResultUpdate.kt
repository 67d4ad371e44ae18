/*
 * Reports the gallery save result on the status text, in green or red, and shows a long toast in
 * both cases; only a success is logged.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.widget.TextView
import android.widget.Toast

/**
 * The shown caller runs this inside withContext(Dispatchers.Main), because it changes views and
 * shows toasts.
 */
suspend fun menuSavedResultUpdate(saved: Boolean, statusText: TextView, activity: OrderActivity) {
    if (saved) {
        statusText.text = "✅ Menú guardado en Galería"
        statusText.setTextColor(Color.GREEN)
        Toast.makeText(activity, "✅ Menú guardado exitosamente", Toast.LENGTH_LONG).show()
        Log.d("OrderActivity", "✅ Imagen guardada exitosamente")
    } else {
        statusText.text = "❌ Error guardando menú"
        statusText.setTextColor(Color.RED)
        Toast.makeText(activity, "❌ Error al guardar el menú", Toast.LENGTH_LONG).show()
    }
}
