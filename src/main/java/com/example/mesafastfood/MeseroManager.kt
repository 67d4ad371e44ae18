/*
 * Runs the mesero-side database work over plain JDBC: listing pending restaurant join requests for
 * a mesero, accepting or rejecting one of them, and listing the tables assigned to a mesero. Each
 * public function switches to Dispatchers.IO, opens its own connection through
 * DatabaseConnection.getConnection, runs one parameterized statement and closes everything it
 * opened in a finally block. Calls share no state, so they can be made in any order. The two read
 * functions log and rethrow errors, while the two updates log them and return false.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no fields; every call gets its own connection, statement and result set as local
 * variables.
 */
object MeseroManager {

    // ==================== FUNCIÓN 1: OBTENER SOLICITUDES PENDIENTES ====================
    suspend fun obtenerSolicitudesPendientes(context: Context, meseroId: Int): List<SolicitudMesero> {
        // Blocking JDBC calls run on the IO dispatcher, and the block's last expression, the list,
        // becomes the function's result.
        return withContext(Dispatchers.IO) {
            // Declared nullable outside the try so the finally block can close whatever was
            // actually opened before a failure.
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null
            val solicitudes = mutableListOf<SolicitudMesero>()

            try {
                // If this ever yields null, the safe calls below skip the query and an empty list
                // is returned instead of an error.
                connection = DatabaseConnection.getConnection(context)

                // Inner joins drop any request whose restaurant or owner row is missing. The date
                // is formatted in SQL, so the model receives a 'yyyy-MM-dd HH:mm:ss' string,
                // newest request first.
                val query = """
                    SELECT 
                        rm.id_relacion,
                        rm.restaurante_id,
                        rm.estado,
                        DATE_FORMAT(rm.fecha_solicitud, '%Y-%m-%d %H:%i:%s') as fecha_solicitud,
                        r.nombre as restaurante_nombre,
                        r.direccion,
                        r.ciudad,
                        r.barrio,
                        r.telefono,
                        u.nombres_apellidos as propietario_nombre
                    FROM restaurante_meseros rm
                    INNER JOIN restaurantes r ON rm.restaurante_id = r.id_restaurante
                    INNER JOIN usuarios u ON r.id_propietario = u.id_usuario
                    WHERE rm.mesero_id = ? 
                    AND rm.estado = 'pendiente'
                    ORDER BY rm.fecha_solicitud DESC
                """.trimIndent()

                statement = connection?.prepareStatement(query)
                statement?.setInt(1, meseroId)

                resultSet = statement?.executeQuery()

                // Comparing with true ends the loop when the result set is null as well as when
                // rows run out.
                while (resultSet?.next() == true) {
                    // Null text columns fall back to display defaults, while getInt returns 0 for
                    // SQL NULL ids.
                    val solicitud = SolicitudMesero(
                        idRelacion = resultSet.getInt("id_relacion"),
                        restauranteId = resultSet.getInt("restaurante_id"),
                        restauranteNombre = resultSet.getString("restaurante_nombre") ?: "Restaurante",
                        direccion = resultSet.getString("direccion") ?: "Sin dirección",
                        ciudad = resultSet.getString("ciudad") ?: "",
                        barrio = resultSet.getString("barrio") ?: "",
                        telefono = resultSet.getString("telefono") ?: "",
                        propietarioNombre = resultSet.getString("propietario_nombre") ?: "Propietario",
                        estado = resultSet.getString("estado") ?: "pendiente",
                        fechaSolicitud = resultSet.getString("fecha_solicitud") ?: ""
                    )
                    solicitudes.add(solicitud)
                }

                Log.d("MeseroManager", "✅ ${solicitudes.size} solicitudes encontradas para mesero $meseroId")

                solicitudes
            } catch (e: Exception) {
                Log.e("MeseroManager", "❌ Error obteniendo solicitudes: ${e.message}")
                // Rethrowing lets the caller see the failure, and the finally block still releases
                // the resources.
                throw e
            } finally {
                // Closed in reverse order of opening.
                resultSet?.close()
                statement?.close()
                connection?.close()
            }
        }
    }

    // ==================== FUNCIÓN 2: ACEPTAR SOLICITUD ====================
    suspend fun aceptarSolicitud(context: Context, idRelacion: Int): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(context)

                // The estado = 'pendiente' condition makes acceptance one-shot. A repeat call, or
                // a call on an already rejected row, matches 0 rows and returns false. Only
                // acceptance stamps fecha_aceptacion.
                val query = """
                    UPDATE restaurante_meseros 
                    SET estado = 'activo', 
                        fecha_aceptacion = NOW(),
                        updated_at = NOW()
                    WHERE id_relacion = ? 
                    AND estado = 'pendiente'
                """.trimIndent()

                statement = connection?.prepareStatement(query)
                statement?.setInt(1, idRelacion)

                // A null statement counts as 0 updated rows, so success is false.
                val rowsUpdated = statement?.executeUpdate() ?: 0
                val success = rowsUpdated > 0

                if (success) {
                    Log.d("MeseroManager", "✅ Solicitud $idRelacion aceptada exitosamente")
                } else {
                    Log.w("MeseroManager", "⚠️ No se pudo aceptar la solicitud $idRelacion")
                }

                success
            } catch (e: Exception) {
                Log.e("MeseroManager", "❌ Error aceptando solicitud: ${e.message}")
                // Errors become false here, so callers cannot tell a database error from a request
                // that was no longer pending.
                false
            } finally {
                statement?.close()
                connection?.close()
            }
        }
    }

    // ==================== FUNCIÓN 3: RECHAZAR SOLICITUD ====================
    suspend fun rechazarSolicitud(context: Context, idRelacion: Int): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(context)

                // This uses the same pending-only guard as aceptarSolicitud. A request that was
                // already accepted cannot be turned into 'rechazado' through this path.
                val query = """
                    UPDATE restaurante_meseros 
                    SET estado = 'rechazado',
                        updated_at = NOW()
                    WHERE id_relacion = ?
                    AND estado = 'pendiente'
                """.trimIndent()

                statement = connection?.prepareStatement(query)
                statement?.setInt(1, idRelacion)

                val rowsUpdated = statement?.executeUpdate() ?: 0
                val success = rowsUpdated > 0

                Log.d("MeseroManager", if (success) "✅ Solicitud $idRelacion rechazada" else "⚠️ No se pudo rechazar solicitud")
                success
            } catch (e: Exception) {
                Log.e("MeseroManager", "❌ Error rechazando solicitud: ${e.message}")
                false
            } finally {
                statement?.close()
                connection?.close()
            }
        }
    }

    // ==================== FUNCIÓN 4: OBTENER MESAS ASIGNADAS ====================
    suspend fun obtenerMesasAsignadas(context: Context, meseroId: Int): List<MesaAsignada> {
        return withContext(Dispatchers.IO) {
            // Delegates to the private helper, which runs entirely inside this IO context and does
            // not suspend on its own.
            obtenerMesasAsignadasDb(context, meseroId)
        }
    }

    private suspend fun obtenerMesasAsignadasDb(context: Context, meseroId: Int): List<MesaAsignada> {
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null
        val mesas = mutableListOf<MesaAsignada>()

        try {
            connection = DatabaseConnection.getConnection(context)

            // Only assignments with activo = 1 are listed. The LEFT JOIN keeps tables whose
            // restaurant row is missing, and those get the "Restaurante" default. A null capacity
            // becomes 0. turno is the assignment date formatted as dd/MM/yyyy. The subquery counts
            // that table's orders whose state is not entregado, completado or cancelado; for
            // example, orders in pendiente, entregado and listo give 2.
            val query = """
                SELECT
                    m.id_mesa,
                    m.numero_mesa,
                    COALESCE(m.capacidad, 0) AS capacidad,
                    m.estado,
                    DATE_FORMAT(ma.fecha_asignacion, '%d/%m/%Y') AS turno,
                    r.nombre AS restaurante_nombre,
                    (SELECT COUNT(*) FROM pedidos p WHERE p.mesa_id = m.id_mesa
                        AND p.estado NOT IN ('entregado', 'completado', 'cancelado')) AS pedidos_activos
                FROM mesas_asignadas ma
                INNER JOIN mesas m ON ma.id_mesa = m.id_mesa
                LEFT JOIN restaurantes r ON ma.restaurante_id = r.id_restaurante
                WHERE ma.mesero_id = ?
                AND ma.activo = 1
                ORDER BY m.numero_mesa ASC
            """.trimIndent()

            statement = connection?.prepareStatement(query)
            statement?.setInt(1, meseroId)
            resultSet = statement?.executeQuery()

            while (resultSet?.next() == true) {
                // The query selects no assignment id or assignment state, so idAsignacion is
                // always 0 and estadoAsignacion always "activa", which matches the activo = 1
                // filter.
                mesas.add(
                    MesaAsignada(
                        idAsignacion = 0,
                        mesaId = resultSet.getInt("id_mesa"),
                        numeroMesa = resultSet.getInt("numero_mesa"),
                        capacidad = resultSet.getInt("capacidad"),
                        estadoMesa = resultSet.getString("estado") ?: "disponible",
                        estadoAsignacion = "activa",
                        turno = resultSet.getString("turno") ?: "",
                        restauranteNombre = resultSet.getString("restaurante_nombre") ?: "Restaurante",
                        pedidosActivos = resultSet.getInt("pedidos_activos")
                    )
                )
            }

            Log.d("MeseroManager", "✅ ${mesas.size} mesas asignadas para mesero $meseroId")
        } catch (e: Exception) {
            Log.e("MeseroManager", "❌ Error obteniendo mesas asignadas: ${e.message}")
            // Failures propagate to obtenerMesasAsignadas and on to its caller after logging.
            throw e
        } finally {
            resultSet?.close()
            statement?.close()
            connection?.close()
        }

        // Reached only when no exception was thrown, after the finally block has closed the
        // resources.
        return mesas
    }
}
