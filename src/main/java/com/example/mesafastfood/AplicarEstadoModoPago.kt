/*
 * Shows the payment mode from an already-loaded EstadoRestaurante, labeled "(fallback)". The color
 * is chosen by the forced flag first and by the mode second.
 */
package com.example.mesafastfood

import android.graphics.Color

fun aplicarEstadoModoPago(activity: PerfilRestauranteActivity, estado: EstadoRestaurante) {
    // Any mode not listed here is shown as the free mode.
    val nombre = when(estado.modoPago) {
        "procesado" -> "🔵 Modo Procesado"
        "premium" -> "⭐ Modo Premium"
        "oro" -> "🥇 Modo Oro"
        "procesado_forzado" -> "🟠 MODO FORZADO"
        else -> "🆓 Modo Gratuito"
    }

    activity.textEstadoModoPago.text = "$nombre (fallback)"
    // The forced flag wins over the mode, so a forced "premium" state is still shown in red.
    if (estado.modoPagoForzado) {
        activity.textEstadoModoPago.setTextColor(Color.RED)
    } else {
        when(estado.modoPago) {
            "premium" -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#4CAF50"))
            "oro" -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#FFD700"))
            else -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#2196F3"))
        }
    }
}
