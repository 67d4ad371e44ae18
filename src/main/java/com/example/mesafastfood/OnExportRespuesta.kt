/*
 * Handles the export server's reply. JSON with success true passes download_url to showExcelReady,
 * and success false shows the server's message. A reply that cannot be read falls back to
 * EXPORT_URL, and an empty reply is reported as no connection.
 */
package com.example.mesafastfood

import android.widget.Toast
import org.json.JSONObject

private fun PedidosDomiciliarioActivity.onExportRespuesta(
    respuesta: String,
    tipoExportacion: String,
    pedidos: List<PedidoDomicilio>,
) {
    showLoading(false)
    // The button is restored before parsing, so every outcome leaves it usable.
    btnExportarExcel.isEnabled = true
    btnExportarExcel.text = "📊 Exportar a Excel"
    if (respuesta.isNotEmpty()) {
        try {
            val json = JSONObject(respuesta)
            // getBoolean and getString throw when a key is missing. A reply without success or
            // message, or a successful one without download_url, therefore also reaches the catch
            // and opens EXPORT_URL.
            val success = json.getBoolean("success")
            val message = json.getString("message")
            if (success) {
                val downloadUrl = json.getString("download_url")
                showExcelReady(downloadUrl, tipoExportacion, pedidos)
            } else {
                Toast.makeText(
                    this@onExportRespuesta,
                    "❌ Error: $message",
                    Toast.LENGTH_LONG,
                ).show()
            }
        } catch (e: Exception) {
            // Respuesta no interpretable como JSON: se usa la URL de exportación
            showExcelReady(EXPORT_URL, tipoExportacion, pedidos)
        }
    } else {
        Toast.makeText(
            this@onExportRespuesta,
            "❌ No se pudo conectar con el servidor",
            Toast.LENGTH_LONG,
        ).show()
    }
}
