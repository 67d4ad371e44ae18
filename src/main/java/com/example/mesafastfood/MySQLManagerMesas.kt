/*
 * Reads and writes rows of the `mesas` table through JDBC and turns them into `Mesa` objects. Each
 * public suspend function runs on `Dispatchers.IO` and borrows a connection from
 * `DatabaseConnection`. Once that connection has been obtained, the `finally` block hands it back
 * on every path, including early returns and caught `SQLException`s. Every query result goes
 * through `mapFromResultSet`, so NULL and default handling is the same for search, list and create
 * callers. A failure is reported by the return value (`null`, -1, `false` or an empty list) and a
 * log entry, not by throwing.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement
import java.sql.Types
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MySQLManagerMesas {

    // helper para mapear un ResultSet a Mesa
    fun mapFromResultSet(rs: ResultSet): Mesa {
        // A blank or null `ubicacion` becomes null here so that the `Mesa` built below can fall
        // back to `direccion`. For example, `ubicacion` = "  " and `direccion` = "Calle 5" gives
        // `ubicacion` = "Calle 5".
        val ubicacionStr = try { rs.getString("ubicacion") } catch (e: Exception) { null }.let { if (it.isNullOrBlank()) null else it }
        // `wasNull()` reports on the column read just before it, so each getter must be followed
        // by its own check. Otherwise a SQL NULL `capacidad` would come back as 0 instead of null.
        val capacidad = try { rs.getInt("capacidad") } catch (e: Exception) { 0 }.let { if (rs.wasNull()) null else it }
        val latitud = try { rs.getDouble("latitud") } catch (e: Exception) { 0.0 }.let { if (rs.wasNull()) null else it }
        val longitud = try { rs.getDouble("longitud") } catch (e: Exception) { 0.0 }.let { if (rs.wasNull()) null else it }
        val usuarioPropietario = try { rs.getInt("usuario_propietario_id") } catch (e: Exception) { 0 }.let { if (rs.wasNull()) null else it }
        // Missing text columns get fixed defaults here: "" for the QR code, "privada" for the type
        // and "disponible" for the state. Integer ids use `getInt` directly, so a NULL there
        // becomes 0.
        return Mesa(
            idMesa = rs.getInt("id_mesa"),
            codigoQR = rs.getString("codigo_qr") ?: "",
            tipoMesa = rs.getString("tipo_mesa") ?: "privada",
            restauranteId = rs.getInt("restaurante_id"),
            pais = rs.getString("pais"),
            ciudad = rs.getString("ciudad"),
            barrio = rs.getString("barrio"),
            numeroMesa = rs.getInt("numero_mesa"),
            capacidad = capacidad,
            estado = rs.getString("estado") ?: "disponible",
            direccion = rs.getString("direccion"),
            ubicacion = ubicacionStr ?: rs.getString("direccion"),
            latitud = latitud,
            longitud = longitud,
            creadoEn = rs.getString("creado_en"),
            usuarioPropietarioId = usuarioPropietario
        )
    }

    // Buscar mesa por código QR
    suspend fun buscarMesaPorCodigoQR(context: Context, codigoQR: String): Pair<Mesa?, String> = withContext(Dispatchers.IO) {
        // When no connection is available, the function returns before the `try` block, so there
        // is nothing to release.
        val conn = DatabaseConnection.getConnection(context) ?: return@withContext Pair(null, "❌ No hay conexión a la BD")
        return@withContext try {
            val sql = """
                SELECT id_mesa, codigo_qr, tipo_mesa, restaurante_id, pais, ciudad, barrio,
                       numero_mesa, capacidad, estado, direccion, ubicacion, latitud, longitud, creado_en, usuario_propietario_id
                FROM mesas
                WHERE codigo_qr = ?
                LIMIT 1
            """.trimIndent()
            conn.prepareStatement(sql).use { ps ->
                ps.setString(1, codigoQR)
                val rs = ps.executeQuery()
                if (rs.next()) {
                    // Because of `LIMIT 1`, only the first matching row is mapped even if several
                    // rows share the same QR code.
                    Pair(mapFromResultSet(rs), "✅ Mesa encontrada")
                } else {
                    Pair(null, "❌ Código QR no corresponde a ninguna mesa")
                }
            }
        } catch (e: SQLException) {
            Log.e("MySQLManagerMesas", "Error buscarMesaPorCodigoQR: ${e.message}")
            // The error message is meant to be shown to the user. Only `SQLException` is caught,
            // so other exceptions still propagate, although the connection is still released.
            Pair(null, "❌ Error buscando mesa: ${e.message}")
        } finally {
            DatabaseConnection.releaseConnection(conn)
        }
    }

    /**
     * Crear una nueva mesa en la base de datos.
     * Devuelve el ID de la mesa creada (insertId) o -1 en caso de error.
     */
    suspend fun crearMesa(
        context: Context,
        codigoQR: String? = null,
        tipoMesa: String,
        restauranteId: Int,
        pais: String? = null,
        ciudad: String? = null,
        barrio: String? = null,
        numeroMesa: Int,
        capacidad: Int? = null,
        direccion: String? = null,
        ubicacion: String? = null,
        latitud: Double? = null,
        longitud: Double? = null,
        usuarioPropietarioId: Int? = null
    ): Int = withContext(Dispatchers.IO) {
        // A return value of -1 covers several cases: no connection, a duplicate table number, an
        // insert that added no row, a missing generated key, or a SQL error. The caller cannot
        // tell them apart.
        val conn = DatabaseConnection.getConnection(context) ?: return@withContext -1
        try {
            // Validar si ya existe una mesa con ese número en el mismo restaurante y activa
            val checkSql = "SELECT COUNT(*) FROM mesas WHERE restaurante_id = ? AND numero_mesa = ? AND estado <> 'inactivo'"
            conn.prepareStatement(checkSql).use { psCheck ->
                psCheck.setInt(1, restauranteId)
                psCheck.setInt(2, numeroMesa)
                val rsCheck = psCheck.executeQuery()
                if (rsCheck.next() && rsCheck.getInt(1) > 0) {
                    Log.w("MySQLManagerMesas", "Ya existe mesa número $numeroMesa en restaurante $restauranteId")
                    return@withContext -1
                }
            }

            // When no QR code is supplied, one is built from the restaurant id, the table number
            // and the first 8 characters of a random UUID. For example, restaurant 3 and table 5
            // give "MESAFASTFOOD_R3_M5_" followed by eight hex characters.
            val uniqueCode = codigoQR ?: run {
                val random = UUID.randomUUID().toString().substring(0, 8)
                "MESAFASTFOOD_R${restauranteId}_M${numeroMesa}_$random"
            }
            val insertSql = """
                INSERT INTO mesas (
                    codigo_qr, tipo_mesa, restaurante_id, pais, ciudad, barrio,
                    numero_mesa, capacidad, estado, direccion, ubicacion, latitud, longitud, creado_en, usuario_propietario_id
                ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'disponible', ?, ?, ?, ?, CURRENT_TIMESTAMP, ?)
            """.trimIndent()

            conn.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS).use { ps ->
                ps.setString(1, uniqueCode)
                ps.setString(2, tipoMesa)
                ps.setInt(3, restauranteId)
                ps.setString(4, pais)
                ps.setString(5, ciudad)
                ps.setString(6, barrio)
                ps.setInt(7, numeroMesa)
                // Nullable numbers are bound with an explicit `setNull` of a typed SQL kind,
                // because `setInt` and `setDouble` only accept non-null primitives.
                if (capacidad != null) ps.setInt(8, capacidad) else ps.setNull(8, Types.INTEGER)
                ps.setString(9, direccion)
                ps.setString(10, ubicacion)
                if (latitud != null) ps.setDouble(11, latitud) else ps.setNull(11, Types.DECIMAL)
                if (longitud != null) ps.setDouble(12, longitud) else ps.setNull(12, Types.DECIMAL)
                if (usuarioPropietarioId != null) ps.setInt(13, usuarioPropietarioId) else ps.setNull(13, Types.INTEGER)

                val affected = ps.executeUpdate()
                // The new id comes from the driver's generated keys, which are only available
                // because the statement was prepared with `RETURN_GENERATED_KEYS`.
                if (affected > 0) {
                    val rs = ps.generatedKeys
                    if (rs.next()) {
                        return@withContext rs.getInt(1)
                    }
                }
            }
            return@withContext -1
        } catch (e: SQLException) {
            Log.e("MySQLManagerMesas", "Error crearMesa: ${e.message}")
            return@withContext -1
        } finally {
            DatabaseConnection.releaseConnection(conn)
        }
    }

    /**
     * Actualizar el estado de una mesa
     */
    suspend fun actualizarEstadoMesa(context: Context, idMesa: Int, nuevoEstado: String): Boolean = withContext(Dispatchers.IO) {
        // The result is true only when the UPDATE reports at least one affected row. An unknown
        // `idMesa` therefore yields false. `nuevoEstado` is stored exactly as passed, with no
        // check against known states.
        val conn = DatabaseConnection.getConnection(context) ?: return@withContext false
        try {
            val sql = "UPDATE mesas SET estado = ? WHERE id_mesa = ?"
            conn.prepareStatement(sql).use { ps ->
                ps.setString(1, nuevoEstado)
                ps.setInt(2, idMesa)
                return@withContext ps.executeUpdate() > 0
            }
        } catch (e: SQLException) {
            Log.e("MySQLManagerMesas", "Error actualizarEstadoMesa: ${e.message}")
            return@withContext false
        } finally {
            DatabaseConnection.releaseConnection(conn)
        }
    }

    /**
     * Obtener todas las mesas de un restaurante, ordenadas por número de mesa.
     */
    suspend fun obtenerMesasPorRestaurante(context: Context, restauranteId: Int): List<Mesa> = withContext(Dispatchers.IO) {
        val lista = mutableListOf<Mesa>()
        // The list created above is returned empty when no connection can be obtained.
        val conn = DatabaseConnection.getConnection(context) ?: return@withContext lista
        try {
            val sql = """
                SELECT id_mesa, codigo_qr, tipo_mesa, restaurante_id, pais, ciudad, barrio,
                       numero_mesa, capacidad, estado, direccion, ubicacion, latitud, longitud, creado_en, usuario_propietario_id
                FROM mesas
                WHERE restaurante_id = ? AND (estado IS NULL OR estado <> 'inactivo')
                ORDER BY numero_mesa ASC
            """.trimIndent()
            conn.prepareStatement(sql).use { ps ->
                ps.setInt(1, restauranteId)
                val rs = ps.executeQuery()
                while (rs.next()) {
                    // Usamos el helper para mapear cada registro
                    lista.add(mapFromResultSet(rs))
                }
            }
        } catch (e: SQLException) {
            Log.e("MySQLManagerMesas", "Error obtenerMesasPorRestaurante: ${e.message}")
            // On a SQL error, a fresh empty list is returned, so rows already read into `lista`
            // are discarded rather than partially returned.
            return@withContext emptyList()
        } finally {
            DatabaseConnection.releaseConnection(conn)
        }
        // Rows come back in ascending `numero_mesa` order, and each one has the same defaults
        // applied by `mapFromResultSet`.
        return@withContext lista
    }

    /**
     * Actualizar los datos de una mesa existente.
     */
    suspend fun actualizarMesa(
        context: Context,
        idMesa: Int,
        numeroMesa: Int,
        capacidad: Int?,
        tipoMesa: String,
        direccion: String? = null,
        ubicacion: String? = null,
        latitud: Double? = null,
        longitud: Double? = null
    ): Boolean = withContext(Dispatchers.IO) {
        val conn = DatabaseConnection.getConnection(context) ?: return@withContext false
        try {
            // Every listed column is overwritten on each call. Passing null for `capacidad`,
            // `latitud` or `longitud` writes NULL rather than keeping the stored value. `estado`,
            // `codigo_qr` and `restaurante_id` are not changed.
            val sql = """
                UPDATE mesas
                SET numero_mesa = ?, capacidad = ?, tipo_mesa = ?, direccion = ?, ubicacion = ?, latitud = ?, longitud = ?
                WHERE id_mesa = ?
            """.trimIndent()
            conn.prepareStatement(sql).use { ps ->
                ps.setInt(1, numeroMesa)
                if (capacidad != null) ps.setInt(2, capacidad) else ps.setNull(2, Types.INTEGER)
                ps.setString(3, tipoMesa)
                ps.setString(4, direccion)
                ps.setString(5, ubicacion)
                if (latitud != null) ps.setDouble(6, latitud) else ps.setNull(6, Types.DECIMAL)
                if (longitud != null) ps.setDouble(7, longitud) else ps.setNull(7, Types.DECIMAL)
                ps.setInt(8, idMesa)
                // Returns true when at least one row matched the update, and false for an unknown
                // id or a SQL error.
                return@withContext ps.executeUpdate() > 0
            }
        } catch (e: SQLException) {
            Log.e("MySQLManagerMesas", "Error actualizarMesa: ${e.message}")
            return@withContext false
        } finally {
            DatabaseConnection.releaseConnection(conn)
        }
    }
}
