/*
 * Reads and updates a waiter's shifts in turnos_meseros. Each shift query appends its own filter
 * and ordering to the shared SELECT_TURNOS text. consultarTurnos builds each TurnoMesero row by
 * row, running a nested table lookup on the same connection. State changes go through
 * cambiarEstadoTurno as a conditional update, so a shift only moves on from the expected state.
 * The suspend functions log database failures and turn them into empty, default or false results
 * instead of throwing.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException

/**
 * Turnos del mesero (tabla turnos_meseros). Estados: programado -> en_curso -> completado.
 */
object TurnosMeseroManager {

    private const val TAG = "TurnosMeseroManager"

    /**
     * Ends at the mesero_id placeholder so callers can append AND conditions and ORDER BY.
     * DATE_FORMAT yields "YYYY-MM-DD" text, which fetchTablesForShift compares against
     * DATE(fecha_asignacion).
     */
    private val SELECT_TURNOS = """
        SELECT 
            t.id_turno,
            t.restaurante_id,
            r.nombre AS restaurante_nombre,
            r.direccion AS restaurante_direccion,
            DATE_FORMAT(t.fecha_turno, '%Y-%m-%d') AS fecha_turno,
            t.hora_inicio,
            t.hora_fin,
            t.tipo_turno,
            t.estado,
            t.seccion_asignada
        FROM turnos_meseros t
        INNER JOIN restaurantes r ON t.restaurante_id = r.id_restaurante
        WHERE t.mesero_id = ?
    """.trimIndent()

    /**
     * Newest date first; within one date, earlier start times come first.
     */
    suspend fun obtenerTurnosMesero(context: Context, meseroId: Int): List<TurnoMesero> =
        consultarTurnos(context, meseroId, "ORDER BY t.fecha_turno DESC, t.hora_inicio ASC")

    // El turno de hoy que no ha terminado; uno en curso va antes que uno programado
    suspend fun obtenerTurnoActual(context: Context, meseroId: Int): TurnoMesero? =
        consultarTurnos(
            context, meseroId,
            """
            AND t.fecha_turno = CURDATE()
            AND t.estado IN ('programado', 'en_curso')
            ORDER BY (t.estado = 'en_curso') DESC, t.hora_inicio ASC
            LIMIT 1
            """.trimIndent()
        ).firstOrNull()

    /**
     * Succeeds only from "programado"; a shift already en_curso or completado returns false.
     */
    suspend fun iniciarTurno(context: Context, idTurno: Int): Boolean =
        cambiarEstadoTurno(context, idTurno, "programado", "en_curso")

    /**
     * Succeeds only from "en_curso", so a shift that was never started cannot be finished
     * directly.
     */
    suspend fun finalizarTurno(context: Context, idTurno: Int): Boolean =
        cambiarEstadoTurno(context, idTurno, "en_curso", "completado")

    /**
     * Pedidos del restaurante hechos durante el turno en las mesas asignadas al mesero.
     */
    suspend fun obtenerEstadisticasTurno(context: Context, idTurno: Int): EstadisticasTurno {
        // Aggregates without GROUP BY return one row even when no orders match; COUNT gives 0 and
        // COALESCE turns the NULL sums and average into 0. BETWEEN is inclusive, so a shift from
        // 08:00 to 16:00 counts an order placed at 16:00:00. The average covers minutes from fecha
        // to actualizado_en for entregado or completado orders only, because the CASE yields NULL
        // otherwise and AVG skips NULLs. Pending orders exclude cancelado. The table filter uses
        // the waiter's active assignments with no date condition.
        val query = """
            SELECT 
                COUNT(p.id_pedido) AS total_pedidos,
                COALESCE(SUM(p.total), 0) AS ventas_totales,
                COALESCE(AVG(CASE WHEN p.estado IN ('entregado', 'completado')
                    THEN TIMESTAMPDIFF(MINUTE, p.fecha, p.actualizado_en) END), 0) AS tiempo_promedio,
                COALESCE(SUM(CASE WHEN p.estado IN ('entregado', 'completado') THEN 1 ELSE 0 END), 0) AS pedidos_entregados,
                COALESCE(SUM(CASE WHEN p.estado NOT IN ('entregado', 'completado', 'cancelado') THEN 1 ELSE 0 END), 0) AS pedidos_pendientes
            FROM turnos_meseros t
            INNER JOIN pedidos p ON p.restaurante_id = t.restaurante_id
                AND DATE(p.fecha) = t.fecha_turno
                AND TIME(p.fecha) BETWEEN t.hora_inicio AND t.hora_fin
            WHERE t.id_turno = ?
            AND p.mesa_id IN (
                SELECT ma.id_mesa FROM mesas_asignadas ma
                WHERE ma.mesero_id = t.mesero_id AND ma.activo = 1
            )
        """.trimIndent()

        return DatabaseConnection.executeQuerySimple(context, query, listOf(idTurno)) { stmt ->
            stmt.executeQuery().use { rs ->
                if (rs.next()) {
                    EstadisticasTurno(
                        totalPedidos = rs.getInt("total_pedidos"),
                        ventasTotales = rs.getDouble("ventas_totales"),
                        tiempoPromedioAtencion = rs.getDouble("tiempo_promedio"),
                        pedidosEntregados = rs.getInt("pedidos_entregados"),
                        pedidosPendientes = rs.getInt("pedidos_pendientes")
                    )
                } else {
                    // Reached only if no row comes back; the stats are built with
                    // EstadisticasTurno's default values.
                    EstadisticasTurno()
                }
            }
        }.getOrElse {
            Log.e(TAG, "❌ Error obteniendo estadísticas del turno $idTurno: ${it.message}")
            EstadisticasTurno()
        }
    }

    /**
     * Any failure, including one thrown by a nested table lookup, discards the whole list and
     * returns an empty one.
     */
    private suspend fun consultarTurnos(context: Context, meseroId: Int, resto: String): List<TurnoMesero> =
        DatabaseConnection.executeQuerySimple(context, "$SELECT_TURNOS\n$resto", listOf(meseroId)) { stmt ->
            val turnos = ArrayList<TurnoMesero>()
            stmt.executeQuery().use { rs ->
                while (rs.next()) {
                    val restauranteId = rs.getInt("restaurante_id")
                    val fechaTurno = rs.getString("fecha_turno") ?: ""
                    // Runs a second statement on the same connection while rs is still open;
                    // fetchTablesForShift leaves that connection open for the outer query.
                    val mesas = fetchTablesForShift(meseroId, restauranteId, fechaTurno, stmt.connection)

                    turnos.add(
                        TurnoMesero(
                            idTurno = rs.getInt("id_turno"),
                            restauranteId = restauranteId,
                            restauranteNombre = rs.getString("restaurante_nombre") ?: "Restaurante",
                            restauranteDireccion = rs.getString("restaurante_direccion") ?: "",
                            fechaTurno = fechaTurno,
                            horaInicio = rs.getString("hora_inicio") ?: "",
                            horaFin = rs.getString("hora_fin") ?: "",
                            tipoTurno = rs.getString("tipo_turno") ?: "",
                            estado = rs.getString("estado") ?: "programado",
                            seccionAsignada = rs.getString("seccion_asignada"),
                            mesasAsignadas = mesas,
                            totalMesasAsignadas = mesas.size
                        )
                    )
                }
            }
            Log.d(TAG, "📅 Turnos cargados para mesero $meseroId: ${turnos.size}")
            turnos
        }.getOrElse {
            Log.e(TAG, "❌ Error cargando turnos: ${it.message}")
            emptyList()
        }

    /**
     * Mesas asignadas al mesero en un restaurante para una fecha de turno.
     * No cierra la conexión recibida.
     */
    @Throws(SQLException::class)
    fun fetchTablesForShift(meseroId: Int, restauranteId: Int, fecha: String, connection: Connection?): List<MesaTurno> {
        // A null connection leaves stmt and rs null, so the loop never runs and an empty list is
        // returned.
        val mesas = ArrayList<MesaTurno>()
        var stmt: PreparedStatement? = null
        var rs: ResultSet? = null

        try {
            val query = """
                SELECT 
                    ma.id_mesa,
                    m.numero_mesa,
                    COALESCE(m.capacidad, 0) as capacidad
                FROM mesas_asignadas ma
                INNER JOIN mesas m ON ma.id_mesa = m.id_mesa
                WHERE ma.mesero_id = ?
                AND ma.restaurante_id = ?
                AND ma.activo = 1
                AND DATE(ma.fecha_asignacion) = ?
                ORDER BY m.numero_mesa ASC
            """.trimIndent()

            stmt = connection?.prepareStatement(query)
            stmt?.setInt(1, meseroId)
            stmt?.setInt(2, restauranteId)
            stmt?.setString(3, fecha)
            rs = stmt?.executeQuery()

            while (rs?.next() == true) {
                mesas.add(MesaTurno(rs.getInt("id_mesa"), rs.getInt("numero_mesa"), rs.getInt("capacidad")))
            }

            Log.d(TAG, "📊 Mesas para turno $fecha: ${mesas.size}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo mesas para turno: ${e.message}")
            // Rethrown after logging so that consultarTurnos' Result carries the failure; finally
            // still closes rs and stmt.
            throw e
        } finally {
            rs?.close()
            stmt?.close()
        }

        return mesas
    }

    /**
     * The estado = ? condition makes this a compare-and-set. Zero changed rows, because the shift
     * is missing or in another state, gives false.
     */
    private suspend fun cambiarEstadoTurno(context: Context, idTurno: Int, estadoActual: String, nuevoEstado: String): Boolean {
        val query = """
            UPDATE turnos_meseros 
            SET estado = ?
            WHERE id_turno = ?
            AND estado = ?
        """.trimIndent()

        // Parameter order matches the placeholders: new state, shift id, then the expected current
        // state.
        return DatabaseConnection.executeQuerySimple(context, query, listOf(nuevoEstado, idTurno, estadoActual)) { stmt ->
            val filas = stmt.executeUpdate()
            Log.d(TAG, "🔄 Turno $idTurno: $estadoActual -> $nuevoEstado (filas: $filas)")
            filas > 0
        }.getOrElse {
            Log.e(TAG, "❌ Error actualizando turno $idTurno: ${it.message}")
            false
        }
    }
}
