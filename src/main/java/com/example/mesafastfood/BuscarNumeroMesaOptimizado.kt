/*
 * Looks up `numero_mesa` for an `id_mesa` and returns it as text. It returns "?" when no row
 * matches or when the query fails, and logs the error.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log

suspend fun buscarNumeroMesaOptimizado(context: Context, mesaId: Int): String {
    return try {
        DatabaseConnection.executeQuerySimple(
            context,
            "SELECT numero_mesa FROM mesas WHERE id_mesa = ?",
            listOf(mesaId)
        ) { stmt ->
            val rs = stmt.executeQuery()
            // Only the first matching row is read.
            if (rs.next()) rs.getInt("numero_mesa").toString() else "?"
        }.getOrThrow()
    } catch (e: Exception) {
        Log.e("CarritoActivity","❌ Error buscando mesa: ${e.message}")
        "?"
    }
}
