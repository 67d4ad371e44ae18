/*
 * Shows the forced-mode notice and returns mostrarAlerta's Boolean result.
 */
package com.example.mesafastfood

class AvisarModoForzado(private val activity: PerfilRestauranteActivity) {
    operator fun invoke(): Boolean {
        return activity.mostrarAlerta(
            titulo = "🔒 Modo Forzado Activado",
            mensaje = "La app ha tomado control de los pagos temporalmente.",
            jobKey = "modo_forzado",
            customKey = "modo_forzado_${activity.restaurantId}"
        )
    }
}
