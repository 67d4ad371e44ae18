/*
 * Writes the tip and order-limit status into the order counter text, then enables or greys out the
 * scan button from the JSON's puede_escanear flag.
 */
package com.example.mesafastfood

import android.util.Log
import org.json.JSONObject

internal fun actualizarEstadoPropinaUi(
    activity: MainActivity,
    tieneQrPropina: Boolean,
    limitePedidos: Int,
    pedidosRestantes: Int,
    totalPedidos: Int,
    json: JSONObject
): Int {
    // A paid tip QR takes precedence over the counts; otherwise the counts show until none remain,
    // e.g. 3/5 with 2 remaining.
    val texto = if (tieneQrPropina) {
        "✅ Propina pagada - Límite: $limitePedidos"
    } else {
        if (pedidosRestantes > 0) {
            "📊 Pedidos: $totalPedidos/$limitePedidos (Restantes: $pedidosRestantes)"
        } else {
            "❌ Límite alcanzado - Propina requerida"
        }
    }

    activity.textContadorPedidos.text = texto

    // 👇 AQUÍ EL CONTROL DE BOTONES
    activity.scanQrButton.isEnabled = json.getBoolean("puede_escanear")
    // getBoolean throws JSONException if the key is missing or not a boolean.
    activity.scanQrButton.alpha = if (json.getBoolean("puede_escanear")) 1.0f else 0.5f

    return Log.d("DEBUG_UI", "🔄 UI ACTUALIZADA: $totalPedidos/$limitePedidos, Rest: $pedidosRestantes")
}
