package com.example.mesafastfood

import android.widget.Toast

/**
 * Muestra un Toast de error cuando falla la carga del estado de pagos.
 */
class MostrarEstadoPagosCompletoError(
    private val activity: PerfilRestauranteActivity
) {
    /**
     * Must run on the main thread, since a Toast needs a Looper.
     */
    suspend fun mostrar() {
        Toast.makeText(
            activity,
            "Error cargando estado de pagos",
            Toast.LENGTH_SHORT
        ).show()
    }
}
