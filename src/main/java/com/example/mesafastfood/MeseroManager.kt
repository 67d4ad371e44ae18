package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MeseroManager {

    // ==================== FUNCIÓN 1: OBTENER SOLICITUDES PENDIENTES ====================
    suspend fun obtenerSolicitudesPendientes(context: Context, meseroId: Int): List<SolicitudMesero> {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null
            val solicitudes = mutableListOf<SolicitudMesero>()

            try {
                connection = DatabaseConnection.getConnection(context)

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

                while (resultSet?.next() == true) {
                    val solicitud = SolicitudMesero(
                        id_relacion = resultSet.getInt("id_relacion"),
                        restaurante_id = resultSet.getInt("restaurante_id"),
                        restaurante_nombre = resultSet.getString("restaurante_nombre") ?: "Restaurante",
                        direccion = resultSet.getString("direccion") ?: "Sin dirección",
                        ciudad = resultSet.getString("ciudad") ?: "",
                        barrio = resultSet.getString("barrio") ?: "",
                        telefono = resultSet.getString("telefono") ?: "",
                        propietario = resultSet.getString("propietario_nombre") ?: "Propietario",
                        estado = resultSet.getString("estado") ?: "pendiente",
                        fecha_solicitud = resultSet.getString("fecha_solicitud") ?: ""
                    )
                    solicitudes.add(solicitud)
                }

                Log.d("MeseroManager", "✅ ${solicitudes.size} solicitudes encontradas para mesero $meseroId")

                solicitudes
            } catch (e: Exception) {
                Log.e("MeseroManager", "❌ Error obteniendo solicitudes: ${e.message}")
                emptyList()
            } finally {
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

                val query = """
                    UPDATE restaurante_meseros 
                    SET estado = 'rechazado',
                        updated_at = NOW()
                    WHERE id_relacion = ?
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
            obtenerMesasAsignadasDb(context, meseroId)
        }
    }
}
