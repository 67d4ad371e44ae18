/*
 * Runs an already-prepared update for an order, then logs it; returns Log.d's result.
 */
package com.example.mesafastfood

import android.util.Log
import java.sql.PreparedStatement

suspend fun markNotificadoListo(
    statusStatement: PreparedStatement,
    idPedido: Int
): Int {
    statusStatement.executeUpdate()
    return Log.d("MainActivity", "✅ Pedido #$idPedido marcado como notificado_listo")
}
