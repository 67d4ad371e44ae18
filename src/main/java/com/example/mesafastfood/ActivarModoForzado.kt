/*
 * Shows the forced-processing alert through the activity, then calls its loadNewModelInfo.
 */
package com.example.mesafastfood

class ActivarModoForzado(private val activity: PerfilRestauranteActivity) {
    operator fun invoke() {
        activity.mostrarAlerta(
            titulo = "🔒 Modo Procesado Forzado Activado",
            mensaje = "La app toma control de los pagos",
            jobKey = "modo_forzado",
            customKey = "forzado_${activity.restaurantId}_${System.currentTimeMillis()}"
        )
        activity.loadNewModelInfo()
    }
}
