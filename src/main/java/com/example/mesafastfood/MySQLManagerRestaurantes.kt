/*
 * Looks up a restaurant's email by its numeric id over a JDBC connection obtained from
 * DatabaseConnection. The single suspend function runs a parameterized SELECT and reads only the
 * first row. It returns that row's email, or null when the connection is null, no row matches, or
 * the query throws. Errors are logged rather than rethrown.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.ResultSet

object MySQLManagerRestaurantes {
    suspend fun obtenerCorreoPorId(context: Context, restauranteId: Int): String? {
        var correo: String? = null
        var statement: java.sql.PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("MySQLManagerRestaurantes", "❌ Conexión nula, no se puede consultar")
                return null
            }

            val sql = "SELECT email FROM restaurantes WHERE id_restaurante = ?"
            statement = connection.prepareStatement(sql)
            statement.setInt(1, restauranteId)

            resultSet = statement.executeQuery()
            if (resultSet.next()) {
                correo = resultSet.getString("email")
                Log.d("MySQLManagerRestaurantes", "✅ Email encontrado: $correo para restaurante ID: $restauranteId")
            } else {
                Log.w("MySQLManagerRestaurantes", "⚠️ No se encontró restaurante con ID: $restauranteId")
            }
        } catch (e: Exception) {
            Log.e("MySQLManagerRestaurantes", "❌ Error ejecutando la consulta para restaurante ID: $restauranteId", e)
        } finally {
            // The result set and then the statement are closed on every path where they were
            // opened. The connection itself is not closed by this function.
            try {
                resultSet?.close()
                statement?.close()
            } catch (e: Exception) {
                Log.e("MySQLManagerRestaurantes", "Error cerrando recursos", e)
            }
        }

        return correo
    }
}
