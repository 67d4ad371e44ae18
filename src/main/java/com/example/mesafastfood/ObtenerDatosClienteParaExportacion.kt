/*
 * Looks up a user's name, phone and email for an export, on the IO dispatcher. A null id, a
 * missing connection, no matching row or any Exception all yield a ClienteExportacion with three
 * nulls. Exceptions are logged and not rethrown.
 */
package com.example.mesafastfood

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PedidosRestauranteActivity.obtenerDatosClienteParaExportacion(
    idUsuario: Int?
): PedidosRestauranteActivity.ClienteExportacion = withContext(Dispatchers.IO) {
    if (idUsuario == null) return@withContext PedidosRestauranteActivity.ClienteExportacion(null, null, null)
    try {
        val conn = DatabaseConnection.getConnection(this@obtenerDatosClienteParaExportacion) ?: return@withContext PedidosRestauranteActivity.ClienteExportacion(null, null, null)
        // The finally hands the connection back to DatabaseConnection even when the query throws,
        // and use closes the statement.
        try { conn.prepareStatement("SELECT nombres_apellidos, telefono, email FROM usuarios WHERE id_usuario = ?").use { ps ->
            ps.setInt(1, idUsuario)
            val rs = ps.executeQuery()
            if (rs.next()) {
                PedidosRestauranteActivity.ClienteExportacion(
                    nombre = rs.getString("nombres_apellidos"),
                    telefono = rs.getString("telefono"),
                    email = rs.getString("email")
                )
            } else PedidosRestauranteActivity.ClienteExportacion(null, null, null)
        } } finally { DatabaseConnection.releaseConnection(conn) }
    } catch (e: Exception) {
        Log.e("PedidosRestaurante", "❌ Error obteniendo datos cliente exportación: ${e.message}")
        PedidosRestauranteActivity.ClienteExportacion(null, null, null)
    }
}
