/*
 * Sums yesterday's paid tips for one restaurant with a single SQL query, turning every failure
 * into 0.0.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet

// FUNCIÓN PARA VERIFICAR PROPINAS PAGADAS DE AYER
// SIN CONEXIÓN O SIN FILAS DEVUELVE 0.0
suspend fun VerificadorPagosManager.verificarPropinasAyer(context: Context, idRestaurante: Int): Double {
    var connection: Connection? = null
    var statement: PreparedStatement? = null
    var resultSet: ResultSet? = null

    return try {
        connection = DatabaseConnection.getConnection(context)

        // COALESCE turns an empty sum into 0, so a restaurant with no paid tips yesterday still
        // gets one row. "Yesterday" comes from the database server's date.
        val query = """
            SELECT COALESCE(SUM(pp.monto), 0) as propinas_ayer
            FROM pedidos_propina pp
            WHERE pp.id_restaurante = ?
            AND DATE(pp.fecha) = CURDATE() - INTERVAL 1 DAY
            AND pp.pagado = 1
        """.trimIndent()

        // If getConnection returns null, these safe calls leave resultSet null, and the result is
        // 0.0.
        statement = connection?.prepareStatement(query)
        statement?.setInt(1, idRestaurante)
        resultSet = statement?.executeQuery()

        if (resultSet != null && resultSet.next()) {
            resultSet.getDouble("propinas_ayer")
        } else {
            0.0
        }
    } catch (e: Exception) {
        Log.e("VerificadorPagos", "❌ Error verificando propinas de ayer: ${e.message}")
        0.0
    } finally {
        // Resources close in reverse order of opening, and each may still be null if a failure
        // happened first.
        resultSet?.close()
        statement?.close()
        connection?.close()
    }
}
