/*
 * Reads the restaurant's name, payment mode and delivery flag from the first row, then updates the
 * welcome text on the main thread. If there is no row, nothing is shown.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun obtenerYMostrarEstadoRestaurante(
    activity: MainActivity,
    statement: java.sql.PreparedStatement,
    idRestaurante: Int
) {
    val rs = statement.executeQuery()
    if (rs.next()) {
        val nombre = rs.getString("nombre") ?: "Restaurante"
        val modoPago = rs.getString("modo_pago") ?: "gratuito"
        val habilitarDomicilio = rs.getInt("habilitar_domicilio") == 1

        // With a NULL `modo_pago` and `habilitar_domicilio` of 0, this gives "💳 gratuito | 🚚 NO".
        val detalle = "💳 $modoPago | 🚚 ${if (habilitarDomicilio) "SÍ" else "NO"}"

        withContext(Dispatchers.Main) {
            mostrarEstadoRestaurante(activity, nombre, idRestaurante, detalle)
        }
    }
}
