package com.example.mesafastfood

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Returns an empty string on HTTP error, network failure or any exception, so callers treat empty
 * as failure.
 */
private suspend fun enviarDatosAPHP(datos: String, activity: PedidosRestauranteActivity): String {
    return try {
        // A new client for every call, with 30 s connect, write and read timeouts.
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

        // execute() blocks the calling thread until a response arrives or a timeout fires.
        val response = client.newCall(request).execute()

        if (response.isSuccessful) {
            // A successful response with no body also yields an empty string.
            response.body?.string() ?: ""
        } else {
            Log.e("PedidosRestaurante", "❌ Error HTTP: ${response.code} - ${response.message}")
            ""
        }
    } catch (e: Exception) {
        Log.e("PedidosRestaurante", "❌ Error enviando datos al PHP: ${e.message}")
        ""
    }
}
