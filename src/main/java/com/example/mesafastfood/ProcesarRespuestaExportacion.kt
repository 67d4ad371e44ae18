/*
 * Handles the server's reply to an export request. It first restores progress and the export
 * button, then parses the JSON reply. On success it opens the export dialog with the download URL;
 * otherwise it shows the server's message.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

import org.json.JSONObject

import kotlin.text.take

internal suspend fun procesarRespuestaExportacion(
    activity: PedidosRestauranteActivity,
    respuesta: String,
    tipoExportacion: String,
    pedidos: List<Pedido>,
) {
    activity.mostrarProgreso(false)
    activity.btnExportarExcel.isEnabled = true
    activity.btnExportarExcel.text = "📊 Exportar a Excel"

    // An empty reply is reported as a failed connection, without any parsing.
    if (respuesta.isNotEmpty()) {
        try {
            val json = JSONObject(respuesta)
            val success = json.getBoolean("success")
            // message is read before success is checked, so a reply lacking "message" throws and
            // goes to the catch path even when success is true.
            val errorMsg = json.getString("message")
            if (success) {
                val downloadUrl = json.getString("download_url")
                // The dialog receives the number of exported orders as pedidos.size.
                activity.mostrarDialogoExportacion(downloadUrl, tipoExportacion, pedidos.size)
            } else {
                Toast.makeText(activity, "❌ Error: $errorMsg", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Respuesta no JSON: se ofrece la URL del servidor directamente
            Log.d("PedidosRestaurante", "Respuesta del PHP: ${respuesta.take(200)}...")
            // Any parse error or missing key lands here. Only the first 200 characters of the
            // reply are logged, and the dialog opens with a fixed server URL instead of one from
            // the reply.
            activity.mostrarDialogoExportacion(
                "https://servidor-pedidos.example/monitor/exppexcel.php",
                tipoExportacion,
                pedidos.size,
            )
        }
    } else {
        Toast.makeText(activity, "❌ No se pudo conectar con el servidor", Toast.LENGTH_LONG).show()
    }
}
