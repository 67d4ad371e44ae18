/*
 * Reports that the restaurant lookup returned nothing, writing to the activity's mesaTextView and
 * showing a short toast, with wording distinct from the error case.
 */
package com.example.mesafastfood

import android.widget.Toast

// ============= FUNCIONES DE RESTAURANTE =============

class MostrarSinRestaurantes(private val activity: MainActivity) {
    operator fun invoke() {
        activity.mesaTextView.text = "❌ No hay restaurantes disponibles"
        Toast.makeText(
            activity,
            "No se encontraron restaurantes",
            Toast.LENGTH_SHORT
        ).show()
    }
}
