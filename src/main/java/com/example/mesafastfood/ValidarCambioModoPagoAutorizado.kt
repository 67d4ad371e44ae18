/*
 * Decides whether a restaurant may switch to the requested payment mode, and answers through the
 * callback exactly once.
 */
package com.example.mesafastfood

fun validarCambioModoPagoAutorizado(
    restaurante: EstadoRestaurante,
    modo: String,
    respuesta: (Boolean, String?) -> Unit
) {
    // Checks run in order and the first match wins, so a forced mode refuses "gratuito" before the
    // daily minimum is checked. Other modes pass.
    when {
        restaurante.modoPagoForzado && modo == "gratuito" ->
            respuesta(false, "❌ No puedes cambiar a gratuito. Tienes propinas pendientes por pagar.")
        restaurante.deudaPendiente > 0 && modo == "premium" ->
            respuesta(false, "❌ Debes pagar la mensualidad pendiente para cambiar a Premium.")
        restaurante.propinasAcumuladas < restaurante.minimoPropinaDiaria && modo == "gratuito" ->
            respuesta(false, "❌ No has cumplido el mínimo diario. No puedes volver a gratuito.")
        else -> respuesta(true, "✅ Cambio autorizado")
    }
}
