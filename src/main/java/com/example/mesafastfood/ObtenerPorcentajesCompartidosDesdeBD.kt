/*
 * Reads one restaurant's app and restaurant shared percentages from the restaurantes table over
 * JDBC and returns them as a Pair with the app share first. A missing connection, no matching row
 * or any exception gives the default pair 75.0/25.0, and a NULL column gets the same default on
 * its own through COALESCE.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet

suspend fun VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(
    context: Context,
    restauranteId: Int
): Pair<Double, Double> {
    // Declared outside the try so the finally block can close whichever resources were actually
    // opened.
    var connection: Connection? = null
    var statement: PreparedStatement? = null
    var resultSet: ResultSet? = null

    return try {
        connection = DatabaseConnection.getConnection(context)

        // Returning from inside the try still runs the finally block, so a non-null but closed
        // connection still reaches close() there.
        if (connection == null || connection.isClosed) {
            Log.e("VerificadorPagos", "❌ Conexión no disponible para obtener porcentajes")
            return Pair(75.0, 25.0) // Valores por defecto
        }

        // Consulta de los porcentajes compartidos del restaurante
        val query = """
            SELECT 
                COALESCE(porcentaje_compartido_app, 75.00) as porcentaje_app,
                COALESCE(porcentaje_compartido_restaurante, 25.00) as porcentaje_restaurante,
                fecha_ultimo_ajuste
            FROM restaurantes 
            WHERE id_restaurante = ?
        """.trimIndent()

        statement = connection.prepareStatement(query)
        statement.setInt(1, restauranteId)
        resultSet = statement.executeQuery()

        if (resultSet.next()) {
            val porcentajeApp = resultSet.getDouble("porcentaje_app")
            val porcentajeRestaurante = resultSet.getDouble("porcentaje_restaurante")
            // Read only for the log lines below and not part of the result.
            val fechaUltimoAjuste = resultSet.getString("fecha_ultimo_ajuste")

            Log.d("VerificadorPagos", "📊 Porcentajes obtenidos para restaurante $restauranteId:")
            Log.d("VerificadorPagos", "   - App: $porcentajeApp%")
            Log.d("VerificadorPagos", "   - Restaurante: $porcentajeRestaurante%")
            Log.d("VerificadorPagos", "   - Último ajuste: $fechaUltimoAjuste")

            // With stored values 80.00 and 20.00 this returns (80.0, 20.0); if only the app column
            // is NULL it returns (75.0, stored restaurant value).
            Pair(porcentajeApp, porcentajeRestaurante)
        } else {
            Log.w("VerificadorPagos", "⚠️ No se encontró restaurante $restauranteId, usando valores por defecto")
            Pair(75.0, 25.0) // Valores por defecto
        }

    } catch (e: Exception) {
        Log.e("VerificadorPagos", "❌ Error obteniendo porcentajes: ${e.message}")
        Pair(75.0, 25.0) // Valores por defecto en caso de error
    } finally {
        try {
            resultSet?.close()
            statement?.close()
            connection?.close()
        } catch (e: Exception) {
            Log.e("VerificadorPagos", "Error cerrando conexión porcentajes: ${e.message}")
        }
    }
}
