/*
 * Builds a text summary of tip statistics from a JSONObject and shows it in an AlertDialog with a
 * close button. Missing top-level totals fall back to zero, but per-type entries are read
 * strictly.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

import org.json.JSONObject

/**
 * Diálogo con las estadísticas de distribuciones de propinas
 */
fun PerfilRestauranteActivity.showEstadisticasDistribuciones(estadisticas: JSONObject) {
    val mensaje = StringBuilder()

    mensaje.append("📊 ESTADÍSTICAS DE DISTRIBUCIONES\n\n")

    // optInt and optDouble return the given default when a key is missing or not numeric, so an
    // empty object shows a count and four totals of 0.
    val totalDistribuciones = estadisticas.optInt("total_distribuciones", 0)
    val totalGeneral = estadisticas.optDouble("total_general_propinas", 0.0)
    val totalApp = estadisticas.optDouble("total_app", 0.0)
    val totalRestaurante = estadisticas.optDouble("total_restaurante", 0.0)
    val totalMesero = estadisticas.optDouble("total_mesero", 0.0)

    mensaje.append("• Total distribuciones: $totalDistribuciones\n")
    // The first $ is a literal sign, and "%,.0f" rounds to whole units with grouping, so 1234567.6
    // prints as "$1,234,568" in an English locale.
    mensaje.append("• Total propinas: $${String.format("%,.0f", totalGeneral)}\n")
    mensaje.append("• Para MesaFast: $${String.format("%,.0f", totalApp)}\n")
    mensaje.append("• Para restaurante: $${String.format("%,.0f", totalRestaurante)}\n")
    mensaje.append("• Para meseros: $${String.format("%,.0f", totalMesero)}\n\n")

    val porTipo = estadisticas.optJSONObject("por_tipo_servicio")
    porTipo?.let {
        val keys = it.keys()
        while (keys != null && keys.hasNext()) {
            val tipo = keys.next()
            // getJSONObject, getDouble and getInt throw JSONException if a type entry or its
            // total_propinas or cantidad field is missing.
            val datos = it.getJSONObject(tipo)
            val total = datos.getDouble("total_propinas")
            val cantidad = datos.getInt("cantidad")

            // Unrecognised type keys are shown as the raw key.
            val tipoDisplay = when(tipo) {
                "mesa_autoservicio" -> "📱 Autoservicio"
                "mesa_mesero" -> "👔 Mesas con mesero"
                "domicilio" -> "🏍️ Domicilios"
                else -> tipo
            }

            mensaje.append("• $tipoDisplay: $${String.format("%,.0f", total)} ($cantidad)\n")
        }
    }

    val dialog = AlertDialog.Builder(this)
        .setTitle("📊 Estadísticas de Distribuciones")
        .setMessage(mensaje.toString())
        .setPositiveButton("✅ Cerrar", null)
        .create()

    configurarListenerDialogo(dialog)
    dialog.show()
}
