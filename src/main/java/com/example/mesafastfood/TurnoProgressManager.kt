/*
 * Counts a restaurant's orders, and those of its orders that are delivered or ready, on the IO
 * dispatcher. It turns the two counts into a status message for one turn number. Each counter
 * borrows a connection from DatabaseConnection, runs one COUNT query with the restaurant id as its
 * parameter, and hands the connection back in a finally block. Any exception is logged and
 * reported as 0. obtenerInfoTurnoAsignado calls the two counters one after the other, so it takes
 * and releases two separate connections.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class TurnoProgressManager {

    companion object {

        // 🔹 Obtener el total de pedidos del restaurante
        suspend fun obtenerTotalPedidosRestaurante(
            context: Context,
            restauranteId: Int
        ): Int = withContext(Dispatchers.IO) {
            // A null connection ends the count with 0 before any query runs, so nothing needs
            // releasing.
            return@withContext try {
                val connection = DatabaseConnection.getConnection(context)
                    ?: return@withContext 0

                val sql = "SELECT COUNT(*) AS total FROM pedidos WHERE restaurante_id = ?"
                try {
                    // Returning early here still runs the finally below, so the connection is
                    // released even when no statement is prepared.
                    val stmt = connection.prepareStatement(sql) ?: return@withContext 0

                    stmt.use {
                        it.setInt(1, restauranteId)
                        val rs = it.executeQuery()
                        // COUNT(*) always yields one row, so the 0 branch only guards against an
                        // empty result set.
                        if (rs.next()) rs.getInt("total") else 0
                    }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }

            } catch (e: Exception) {
                Log.e("TurnoProgressManager", "❌ Error contando pedidos: ${e.message}")
                0
            }
        }

        // 🔹 Contar pedidos atendidos o marcados como listos
        suspend fun obtenerTotalTurnosAtendidos(
            context: Context,
            restauranteId: Int
        ): Int = withContext(Dispatchers.IO) {
            return@withContext try {
                val connection = DatabaseConnection.getConnection(context)
                    ?: return@withContext 0

                val sql = """
                    SELECT COUNT(*) AS total_atendidos
                    FROM pedidos
                    WHERE restaurante_id = ?
                    AND estado IN ('entregado', 'listo')
                """.trimIndent()

                try {
                    val stmt = connection.prepareStatement(sql) ?: return@withContext 0

                    stmt.use {
                        it.setInt(1, restauranteId)
                        val rs = it.executeQuery()
                        if (rs.next()) rs.getInt("total_atendidos") else 0
                    }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }

            } catch (e: Exception) {
                Log.e("TurnoProgressManager", "❌ Error obteniendo total atendidos: ${e.message}")
                0
            }
        }

        // 🔹 Genera la información del turno asignado
        suspend fun obtenerInfoTurnoAsignado(
            context: Context,
            restauranteId: Int,
            numeroTurno: Int
        ): String = withContext(Dispatchers.IO) {
            return@withContext try {
                // Neither counter throws, because each turns errors into 0. A database failure
                // therefore produces a message built from zero counts, such as "0/0", rather than
                // the error text below.
                val totalPedidos = obtenerTotalPedidosRestaurante(context, restauranteId)
                val totalAtendidos = obtenerTotalTurnosAtendidos(context, restauranteId)
                val progressText = "$totalAtendidos/$totalPedidos"

                // With 10 orders of which 4 are served: turn 3 is attended, 5 is in preparation, 8
                // is waiting, and 12 falls to the assigned branch.
                val mensaje = when {
                    // Zero and negative turn numbers also land in this branch.
                    numeroTurno <= totalAtendidos ->
                        "\u2705 Tu turno #$numeroTurno ya fue atendido ($progressText)"

                    numeroTurno == totalAtendidos + 1 ->
                        "\ud83d\udc68\u200d\ud83c\udf73 Tu turno #$numeroTurno est\u00e1 en preparaci\u00f3n ($progressText)"

                    // Covers turns from served + 2 up to the total order count.
                    numeroTurno <= totalPedidos ->
                        "\u23f3 Turno #$numeroTurno en espera ($progressText)"

                    else ->
                        "\ud83d\udcdd Turno #$numeroTurno asignado - Esperando ($progressText)"
                }

                Log.d("TurnoProgressManager", "\u2705 Info turno generada: $mensaje")
                mensaje

            } catch (e: Exception) {
                Log.e("TurnoProgressManager", "\u274c Error obteniendo info turno: ${e.message}")
                "Error obteniendo informaci\u00f3n del turno."
            }
        }
    }
}
