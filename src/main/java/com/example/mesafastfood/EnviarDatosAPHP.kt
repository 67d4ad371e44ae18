/*
 * Posts order data as a URL-encoded form to an export endpoint and returns the response body as
 * text. One function sends a delivery-driver request with domiciliarioId and the other sends a
 * restaurant request with restauranteId. Both return an empty string for a non-2xx status, a
 * missing body or any exception, so callers cannot tell these cases apart from an empty successful
 * reply.
 */
package com.example.mesafastfood

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Uses TAG, EXPORT_URL and domiciliarioId from the activity. execute() is synchronous, so the call
 * blocks the thread it runs on, and Android rejects network work on the main thread.
 */
private fun PedidosDomiciliarioActivity.enviarDatosAPHP(pedidosData: String): String {
    return try {
        // A new client is built on every call. Connect, write and read each time out after 30
        // seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val requestBody = FormBody.Builder()
            .add("pedidos_data", pedidosData)
            .add("tipo_usuario", "domiciliario")
            .add("domiciliario_id", domiciliarioId.toString())
            .add("action", "export_excel")
            .build()

        val request = Request.Builder()
            .url(EXPORT_URL)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", "MesaFastFood-Android-App")
            .build()

        // The request blocks until headers arrive or a timeout throws. A thrown timeout lands in
        // the catch below.
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            // string() reads the whole body and closes it. A null body gives "", the same as a
            // failure.
            response.body?.string() ?: ""
        } else {
            Log.e(TAG, "❌ Error HTTP: ${response.code} - ${response.message}")
            ""
        }
    } catch (e: Exception) {
        // IOException, timeouts and any other exception are only logged, and the caller receives
        // "".
        Log.e(TAG, "❌ Error enviando datos al PHP: ${e.message}")
        ""
    }
}

/**
 * It has no suspension point. execute() blocks whichever thread the caller's dispatcher supplies.
 */
internal suspend fun enviarDatosAPHP(datos: String, activity: PedidosRestauranteActivity): String {
    return try {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val formBody = FormBody.Builder().apply {
            add("pedidos_data", datos)
            add("restaurante_id", activity.restauranteId.toString())
            add("action", "export_excel")
        }.build()

        val request = Request.Builder()
            .url("https://servidor-pedidos.example/monitor/exppexcel.php")
            .post(formBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", "MesaFastFood-Android-App")
            .build()

        val response = client.newCall(request).execute()

        if (response.isSuccessful) {
            response.body?.string() ?: ""
        } else {
            Log.e("PedidosRestaurante", "❌ Error HTTP: ${response.code} - ${response.message}")
            // The body is not read on this path, so the response is closed explicitly.
            response.close()
            ""
        }
    } catch (e: Exception) {
        Log.e("PedidosRestaurante", "❌ Error enviando datos al PHP: ${e.message}")
        ""
    }
}
