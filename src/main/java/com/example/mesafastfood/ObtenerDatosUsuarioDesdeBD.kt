/*
 * Loads a user's id, full name, phone and email on the IO dispatcher and returns them as
 * DatosUsuarioPedido, the type mostrarDetallesConUsuario reads. Every failure path returns an
 * object with null text fields instead of throwing, and exceptions are only logged. The id differs
 * by path: a null input gives 0, while a missing connection, an unknown user or an exception keep
 * the requested id.
 */
package com.example.mesafastfood

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PedidosRestauranteActivity.obtenerDatosUsuarioDesdeBD(
    idUsuario: Int?
): PedidosRestauranteActivity.DatosUsuarioPedido = withContext(Dispatchers.IO) {
    if (idUsuario == null) {
        return@withContext PedidosRestauranteActivity.DatosUsuarioPedido(
            idUsuario = 0, nombreCompleto = null, telefono = null, email = null
        )
    }

    try {
        // If getConnection returns null, the elvis operator returns early with the requested id,
        // e.g. 42, and no other fields, so the finally is never reached.
        val conn = DatabaseConnection.getConnection(this@obtenerDatosUsuarioDesdeBD) ?: return@withContext PedidosRestauranteActivity.DatosUsuarioPedido(
            idUsuario = idUsuario, nombreCompleto = null, telefono = null, email = null
        )
        try { conn.prepareStatement("SELECT id_usuario, nombres_apellidos, telefono, email FROM usuarios WHERE id_usuario = ?").use { ps ->
            ps.setInt(1, idUsuario)
            val rs = ps.executeQuery()
            if (rs.next()) {
                PedidosRestauranteActivity.DatosUsuarioPedido(
                    idUsuario = rs.getInt("id_usuario"),
                    nombreCompleto = rs.getString("nombres_apellidos"),
                    telefono = rs.getString("telefono"),
                    email = rs.getString("email")
                )
            } else {
                PedidosRestauranteActivity.DatosUsuarioPedido(
                    idUsuario = idUsuario, nombreCompleto = null, telefono = null, email = null
                )
            }
        } } finally { DatabaseConnection.releaseConnection(conn) }
    } catch (e: Exception) {
        Log.e("PedidosRestaurante", "❌ Error obteniendo datos usuario desde BD: ${e.message}")
        PedidosRestauranteActivity.DatosUsuarioPedido(
            idUsuario = idUsuario, nombreCompleto = null, telefono = null, email = null
        )
    }
}
