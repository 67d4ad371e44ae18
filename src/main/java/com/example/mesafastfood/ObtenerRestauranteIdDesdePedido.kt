/*
 * Looks up the restaurante_id of one order on the IO dispatcher, returning 0 when there is no
 * connection, no matching row, or any exception.
 */
package com.example.mesafastfood

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun obtenerRestauranteIdDesdePedido(holder: PedidosUsuarioAdapter.PedidoViewHolder, adapter: PedidosUsuarioAdapter, idPedido: Int): Int {
    return withContext(Dispatchers.IO) {
        // Zero serves as both the not-found and the failure result, so callers cannot tell these
        // cases apart.
        var restauranteId = 0 // Valor por defecto

        try {
            val connection = DatabaseConnection.getConnection(holder.itemView.context)

            // ⭐⭐ VERIFICAR QUE LA CONEXIÓN NO SEA NULL ⭐⭐
            if (connection == null) {
                Log.e(adapter.TAG, "❌ Conexión BD es NULL en obtenerRestauranteIdDesdePedido")
                return@withContext restauranteId // Retornar 0 si no hay conexión
            }

            try {
                val stmt = connection.prepareStatement(
                    "SELECT restaurante_id FROM pedidos WHERE id_pedido = ?"
                )
                try {
                    stmt.setInt(1, idPedido)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        // JDBC getInt returns 0 for a SQL NULL column, which also reads as the
                        // default.
                        restauranteId = rs.getInt("restaurante_id")
                        Log.d(adapter.TAG, "🔍 Restaurante ID: $restauranteId para pedido: $idPedido")
                    } else {
                        Log.w(adapter.TAG, "⚠️ No se encontró pedido con ID: $idPedido")
                    }
                    rs.close()
                } finally {
                    stmt.close()
                }
            } finally {
                // Nested finally blocks close the statement and then the connection, even if the
                // query throws, so each call releases its connection before returning.
                connection.close()
            }
        } catch (e: Exception) {
            // Failures from getConnection, the query or close end up here; if a close fails after
            // the row was read, the value already read is kept.
            Log.e(adapter.TAG, "❌ Error obteniendo restauranteId: ${e.message}")
            // Retornar valor por defecto en caso de error
        }

        return@withContext restauranteId
    }
}
