/*
 * Turns a payment mode read from the database into the activity's status text. It adds the app and
 * restaurant percentage split and picks a text color for each mode.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log

suspend fun actualizarModoPagoDesdeBD(activity: PerfilRestauranteActivity, modoDesdeBD: String) {
    // Lowercasing lets "Premium" and "PREMIUM" reach the same branch. Unknown modes show the
    // original, un-lowercased string after the question mark.
    val modoNormalizado = modoDesdeBD.lowercase()
    val modoTexto = when(modoNormalizado) {
        "premium" -> "⭐ Modo Premium"
        "oro" -> "🥇 Modo Oro"
        "procesado" -> "🔵 Modo Procesado"
        "gratuito" -> "🆓 Modo Gratuito"
        "procesado_forzado" -> "🟠 Modo Forzado"
        else -> "❓ $modoDesdeBD"
    }
    
    // This call suspends, so the function must run inside a coroutine before the text below is
    // set.
    val (porcentajeApp, porcentajeRestaurante) = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(activity, activity.restaurantId)
    activity.textEstadoModoPago.text = "$modoTexto\n📊 Distribución: ${porcentajeApp}% App | ${porcentajeRestaurante}% Restaurante"
    
    // "procesado" has no color branch here, so it gets the same gray as unknown modes.
    when(modoNormalizado) {
        "premium" -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#4CAF50"))
        "oro" -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#FFD700"))
        "procesado_forzado" -> activity.textEstadoModoPago.setTextColor(Color.RED)
        "gratuito" -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#2196F3"))
        else -> activity.textEstadoModoPago.setTextColor(Color.parseColor("#808080"))
    }
    Log.d("PerfilRestauranteActivity", "✅ UI actualizada con MODO REAL desde BD: $modoDesdeBD")
}
