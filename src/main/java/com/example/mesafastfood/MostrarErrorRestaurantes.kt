/*
 * Reports a failed restaurant lookup in the activity's mesaTextView and in a short toast, with no
 * exception detail.
 */
package com.example.mesafastfood

import android.widget.Toast

class MostrarErrorRestaurantes(private val activity: MainActivity) {
    operator fun invoke() {
        activity.mesaTextView.text = "❌ Error buscando restaurantes"
        Toast.makeText(
            activity,
            "Error al buscar restaurantes",
            Toast.LENGTH_SHORT
        ).show()
    }
}
