/*
 * Reads and updates delivery-courier records in a SQL database over JDBC and hands results to
 * callers as JSONObject lists or as a (success, message) pair. Each suspend function moves to
 * Dispatchers.IO, takes a connection from DatabaseConnection.getConnection, runs prepared
 * statements and closes its ResultSet and statement in finally. Hiring lives in
 * restaurante_domiciliarios: contratarDomiciliario inserts a 'pendiente' row,
 * obtenerSolicitudesPendientes lists those rows for a courier, and aceptar/rechazar move one to
 * 'activo' or 'rechazado'. Only 'activo' rows show up in buscarDomiciliariosContratados. Most
 * functions log and swallow errors; obtenerSolicitudesPendientes rethrows them.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds no fields, so calls share nothing but the database; each call prepares and closes its own
 * statements.
 */
object DomiciliarioManager {

    // ===== BUSCAR DOMICILIARIOS DISPONIBLES =====
    suspend fun buscarDomiciliariosDisponibles(context: Context): List<JSONObject> = withContext(Dispatchers.IO) {
        // Rows are collected here as they are read; if the outer try fails partway, rows already
        // added are still returned, since the catch does not clear the list.
        val domiciliarios = mutableListOf<JSONObject>()
        // Declared before try so the finally block can see whatever was opened, whichever path
        // leaves the function.
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            Log.d("DomiciliarioManager", "🔍 Buscando domiciliarios disponibles...")

            connection = DatabaseConnection.getConnection(context)
            // A missing connection yields an empty list, which the caller cannot tell apart from
            // "no couriers found".
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext emptyList()
            }

            // Availability is judged only by account fields (type 'domiciliario', estado 'activo',
            // verified email), so couriers already hired by a restaurant still appear; results
            // come sorted by name A to Z.
            val query = """
                SELECT 
                    u.id_usuario,
                    u.nombres_apellidos,
                    u.email,
                    u.telefono,
                    u.direccion,
                    u.ciudad,
                    u.departamento,
                    u.latitud,
                    u.longitud,
                    u.estado,
                    u.fecha_creacion
                FROM usuarios u
                WHERE u.tipo_usuario = 'domiciliario'
                AND u.estado = 'activo'
                AND u.email_verificado = 1
                ORDER BY u.nombres_apellidos ASC
            """.trimIndent()

            statement = connection.prepareStatement(query)
            resultSet = statement.executeQuery()

            var count = 0
            // The inner try handles one row at a time: a row that fails to map is logged and
            // skipped, and reading continues with the next row.
            while (resultSet.next()) {
                try {
                    val domiciliario = JSONObject().apply {
                        put("id_usuario", resultSet.getInt("id_usuario"))
                        // With Android's JSONObject, put with a null value removes the key, so a
                        // NULL text column leaves its key out of the object instead of storing
                        // null.
                        put("nombres_apellidos", resultSet.getString("nombres_apellidos"))
                        put("email", resultSet.getString("email"))
                        put("telefono", resultSet.getString("telefono"))
                        put("direccion", resultSet.getString("direccion"))
                        put("ciudad", resultSet.getString("ciudad"))
                        put("departamento", resultSet.getString("departamento"))
                        // getDouble returns 0.0 for SQL NULL, so a courier without coordinates
                        // appears with latitud/longitud 0.0 rather than without the keys.
                        put("latitud", resultSet.getDouble("latitud"))
                        put("longitud", resultSet.getDouble("longitud"))
                        put("estado", resultSet.getString("estado"))
                        put("fecha_creacion", resultSet.getString("fecha_creacion"))
                    }

                    // The row is added before the log line below reads the name; if
                    // nombres_apellidos was NULL that getString throws, the catch logs an error,
                    // yet the row stays in the list and in count.
                    domiciliarios.add(domiciliario)
                    count++
                    Log.d("DomiciliarioManager", "✅ Domiciliario encontrado: ${domiciliario.getString("nombres_apellidos")}")

                } catch (e: Exception) {
                    Log.e("DomiciliarioManager", "❌ Error procesando domiciliario: ${e.message}")
                }
            }

            // Here count equals domiciliarios.size, since both grow together.
            Log.d("DomiciliarioManager", "📊 Total domiciliarios encontrados: $count")

        } catch (e: Exception) {
            // Failures in connecting, preparing or running the query end up here; the function
            // then returns the list as collected so far.
            Log.e("DomiciliarioManager", "❌ Error buscando domiciliarios disponibles: ${e.message}", e)
        } finally {
            // Each close sits in its own try so a failing ResultSet close does not stop the
            // statement from being closed.
            try {
                resultSet?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando ResultSet: ${e.message}")
            }
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }

        return@withContext domiciliarios
    }

    // ===== BUSCAR DOMICILIARIOS CONTRATADOS POR RESTAURANTE =====
    suspend fun buscarDomiciliariosContratados(context: Context, restauranteId: Int): List<JSONObject> = withContext(Dispatchers.IO) {
        // Same read-and-map pattern as the search above, but limited to one restaurant's active
        // contracts.
        val domiciliarios = mutableListOf<JSONObject>()
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            Log.d("DomiciliarioManager", "🔍 Buscando domiciliarios contratados para restaurante: $restauranteId")

            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext emptyList()
            }

            // The contract's estado is aliased to estado_contrato so it is not read as the user's
            // estado; the user's own type and status are not filtered, and the newest hires come
            // first.
            val query = """
                SELECT 
                    u.id_usuario,
                    u.nombres_apellidos,
                    u.email,
                    u.telefono,
                    u.direccion,
                    u.ciudad,
                    u.departamento,
                    u.latitud,
                    u.longitud,
                    rd.fecha_contratacion,
                    rd.estado as estado_contrato
                FROM usuarios u
                INNER JOIN restaurante_domiciliarios rd ON u.id_usuario = rd.domiciliario_id
                WHERE rd.restaurante_id = ?
                AND rd.estado = 'activo'
                ORDER BY rd.fecha_contratacion DESC
            """.trimIndent()

            statement = connection.prepareStatement(query)
            // restauranteId is bound to the single placeholder, not concatenated into the SQL
            // text.
            statement.setInt(1, restauranteId)
            resultSet = statement.executeQuery()

            var count = 0
            while (resultSet.next()) {
                try {
                    val domiciliario = JSONObject().apply {
                        put("id_usuario", resultSet.getInt("id_usuario"))
                        put("nombres_apellidos", resultSet.getString("nombres_apellidos"))
                        put("email", resultSet.getString("email"))
                        put("telefono", resultSet.getString("telefono"))
                        put("direccion", resultSet.getString("direccion"))
                        put("ciudad", resultSet.getString("ciudad"))
                        put("departamento", resultSet.getString("departamento"))
                        put("latitud", resultSet.getDouble("latitud"))
                        put("longitud", resultSet.getDouble("longitud"))
                        // fecha_contratacion is set to NOW() when contratarDomiciliario inserts
                        // the request; accepting it later only changes fecha_actualizacion, so
                        // this is the request time, not the acceptance time.
                        put("fecha_contratacion", resultSet.getString("fecha_contratacion"))
                        put("estado_contrato", resultSet.getString("estado_contrato"))
                    }

                    domiciliarios.add(domiciliario)
                    count++
                    Log.d("DomiciliarioManager", "✅ Domiciliario contratado: ${domiciliario.getString("nombres_apellidos")}")

                } catch (e: Exception) {
                    Log.e("DomiciliarioManager", "❌ Error procesando domiciliario contratado: ${e.message}")
                }
            }

            Log.d("DomiciliarioManager", "📊 Total domiciliarios contratados: $count")

        } catch (e: Exception) {
            Log.e("DomiciliarioManager", "❌ Error buscando domiciliarios contratados: ${e.message}", e)
        } finally {
            try {
                resultSet?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando ResultSet: ${e.message}")
            }
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }

        return@withContext domiciliarios
    }

    // ===== CONTRATAR DOMICILIARIO =====
    suspend fun contratarDomiciliario(context: Context, restauranteId: Int, domiciliarioId: Int): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Returns a (success, message) pair whose message is meant for display; no exception
        // leaves this function.
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            Log.d("DomiciliarioManager", "📝 Enviando solicitud de contratación del domiciliario $domiciliarioId al restaurante $restauranteId")

            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext Pair(false, "❌ No hay conexión a la base de datos")
            }

            // 🔎 Verificar si ya existe una solicitud (en cualquier estado)
            val checkQuery = """
            SELECT estado 
            FROM restaurante_domiciliarios 
            WHERE restaurante_id = ? AND domiciliario_id = ?
        """.trimIndent()

            // Any existing row for this restaurant/courier pair blocks a new request, whatever its
            // estado, so a 'rechazado' or 'activo' pair cannot be requested again.
            statement = connection.prepareStatement(checkQuery)
            statement.setInt(1, restauranteId)
            statement.setInt(2, domiciliarioId)
            resultSet = statement.executeQuery()

            // Only the first matching row is looked at; its estado is put into the warning, e.g.
            // "Ya existe una solicitud en estado 'pendiente'".
            if (resultSet.next()) {
                val estado = resultSet.getString("estado")
                // Closed here because statement and resultSet are reused for the insert; the
                // finally block closes them again, which JDBC treats as a no-op on a closed
                // object.
                resultSet.close()
                statement.close()
                return@withContext Pair(false, "⚠️ Ya existe una solicitud en estado '$estado' para este domiciliario.")
            }

            // Reached only when no row matched, so the same variables can be reassigned to the
            // insert below.
            resultSet.close()
            statement.close()

            // 🆕 Insertar solicitud (sin confirmar)
            val insertQuery = """
            INSERT INTO restaurante_domiciliarios 
            (restaurante_id, domiciliario_id, estado, fecha_contratacion, fecha_actualizacion)
            VALUES (?, ?, 'pendiente', NOW(), NOW())
        """.trimIndent()

            // The request starts as 'pendiente' with both dates set by the database clock; it
            // becomes visible to the courier through obtenerSolicitudesPendientes.
            statement = connection.prepareStatement(insertQuery)
            statement.setInt(1, restauranteId)
            statement.setInt(2, domiciliarioId)
            val filasAfectadas = statement.executeUpdate()

            // executeUpdate returns the inserted row count, 1 on a normal insert; 0 is reported as
            // a failed request.
            if (filasAfectadas > 0) {
                Log.d("DomiciliarioManager", "✅ Solicitud de contratación creada correctamente en estado 'pendiente'")
                return@withContext Pair(true, "✅ Solicitud enviada. Esperando respuesta del domiciliario.")
            } else {
                Log.e("DomiciliarioManager", "❌ Error al insertar la solicitud")
                return@withContext Pair(false, "❌ No se pudo registrar la solicitud de contratación.")
            }

        } catch (e: Exception) {
            Log.e("DomiciliarioManager", "❌ Error contratando domiciliario: ${e.message}", e)
            // The exception text is passed to the caller inside the message, e.g. "❌ Error: "
            // followed by the driver's message.
            return@withContext Pair(false, "❌ Error: ${e.message}")
        } finally {
            try {
                resultSet?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando ResultSet: ${e.message}")
            }
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }
    }

    //====Aqui Acepto el domiciliario la contratacion ===
    // ===== ACEPTAR SOLICITUD DE CONTRATACIÓN =====
    // Solo actualiza el estado a 'activo'
    suspend fun aceptarSolicitudContratacion(context: Context, solicitudId: Int): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // solicitudId is the restaurante_domiciliarios.id that obtenerSolicitudesPendientes
        // exposes as id_solicitud.
        var connection: Connection? = null
        var statement: java.sql.PreparedStatement? = null

        try {
            Log.d("DomiciliarioManager", "✅ Aceptando solicitud de contratación: $solicitudId")

            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext Pair(false, "❌ No hay conexión a la base de datos")
            }

            // The estado = 'pendiente' condition makes acceptance one-shot: a second call, or a
            // call on a rejected request, updates 0 rows.
            val query = """
            UPDATE restaurante_domiciliarios 
            SET estado = 'activo', fecha_actualizacion = NOW() 
            WHERE id = ? AND estado = 'pendiente'
        """.trimIndent()

            statement = connection.prepareStatement(query)
            statement.setInt(1, solicitudId)

            val filasAfectadas = statement.executeUpdate()

            // Zero rows covers both an unknown id and a request that is no longer pending; the
            // failure message names both cases.
            if (filasAfectadas > 0) {
                Log.d("DomiciliarioManager", "✅ Solicitud $solicitudId aceptada exitosamente")
                return@withContext Pair(true, "✅ Solicitud aceptada. ¡Ahora estás contratado!")
            } else {
                Log.e("DomiciliarioManager", "❌ Error aceptando solicitud - filas afectadas: $filasAfectadas")
                return@withContext Pair(false, "❌ Error aceptando la solicitud o ya fue procesada")
            }

        } catch (e: Exception) {
            Log.e("DomiciliarioManager", "❌ Error aceptando solicitud: ${e.message}", e)
            return@withContext Pair(false, "❌ Error: ${e.message}")
        } finally {
            try {
                // Only a statement is opened here; an UPDATE produces no ResultSet to close.
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }
    }

    // ===== RECHAZAR SOLICITUD DE CONTRATACIÓN =====
    // Solo actualiza el estado a 'rechazado'
    suspend fun rechazarSolicitudContratacion(context: Context, solicitudId: Int): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Mirrors aceptarSolicitudContratacion with the target state 'rechazado'; a rejected row
        // keeps blocking new requests for that pair in contratarDomiciliario.
        var connection: Connection? = null
        var statement: java.sql.PreparedStatement? = null

        try {
            Log.d("DomiciliarioManager", "❌ Rechazando solicitud de contratación: $solicitudId")

            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext Pair(false, "❌ No hay conexión a la base de datos")
            }

            // Only pending rows can be rejected, so an already accepted contract cannot be turned
            // into 'rechazado' through this call.
            val query = """
            UPDATE restaurante_domiciliarios 
            SET estado = 'rechazado', fecha_actualizacion = NOW() 
            WHERE id = ? AND estado = 'pendiente'
        """.trimIndent()

            statement = connection.prepareStatement(query)
            statement.setInt(1, solicitudId)

            val filasAfectadas = statement.executeUpdate()

            if (filasAfectadas > 0) {
                Log.d("DomiciliarioManager", "✅ Solicitud $solicitudId rechazada exitosamente")
                return@withContext Pair(true, "✅ Solicitud rechazada correctamente")
            } else {
                // filasAfectadas is always 0 in this branch; it is logged to show that the WHERE
                // clause matched nothing.
                Log.e("DomiciliarioManager", "❌ Error rechazando solicitud - filas afectadas: $filasAfectadas")
                return@withContext Pair(false, "❌ Error rechazando la solicitud o ya fue procesada")
            }

        } catch (e: Exception) {
            Log.e("DomiciliarioManager", "❌ Error rechazando solicitud: ${e.message}", e)
            return@withContext Pair(false, "❌ Error: ${e.message}")
        } finally {
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }
    }
    suspend fun obtenerSolicitudesPendientes(context: Context, domiciliarioId: Int): List<JSONObject> = withContext(Dispatchers.IO) {
        // Lists the requests a courier still has to answer, each with the requesting restaurant's
        // contact data.
        val solicitudes = mutableListOf<JSONObject>()
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            Log.d("DomiciliarioManager", "🔍 Buscando solicitudes pendientes para domiciliario: $domiciliarioId")

            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("DomiciliarioManager", "❌ No hay conexión a la BD")
                return@withContext emptyList()
            }

            // The inner join drops requests whose restaurante_id has no row in restaurantes;
            // newest requests come first.
            val query = """
            SELECT 
                rd.id,
                rd.restaurante_id,
                rd.domiciliario_id,
                rd.estado,
                rd.fecha_contratacion,
                r.nombre as restaurante_nombre,
                r.direccion as restaurante_direccion,
                r.telefono as restaurante_telefono,
                r.ciudad as restaurante_ciudad
            FROM restaurante_domiciliarios rd
            INNER JOIN restaurantes r ON rd.restaurante_id = r.id_restaurante
            WHERE rd.domiciliario_id = ? 
            AND rd.estado = 'pendiente'
            ORDER BY rd.fecha_contratacion DESC
        """.trimIndent()

            statement = connection.prepareStatement(query)
            statement.setInt(1, domiciliarioId)
            resultSet = statement.executeQuery()

            var count = 0
            while (resultSet.next()) {
                try {
                    val solicitud = JSONObject().apply {
                        // The row's id is exposed as id_solicitud; that value is what
                        // aceptarSolicitudContratacion and rechazarSolicitudContratacion expect.
                        put("id_solicitud", resultSet.getInt("id"))
                        put("restaurante_id", resultSet.getInt("restaurante_id"))
                        put("domiciliario_id", resultSet.getInt("domiciliario_id"))
                        put("estado", resultSet.getString("estado"))
                        put("fecha_contratacion", resultSet.getString("fecha_contratacion"))
                        put("restaurante_nombre", resultSet.getString("restaurante_nombre"))
                        put("restaurante_direccion", resultSet.getString("restaurante_direccion"))
                        put("restaurante_telefono", resultSet.getString("restaurante_telefono"))
                        put("restaurante_ciudad", resultSet.getString("restaurante_ciudad"))
                    }

                    // As in the searches above, the row is kept even if the log line below throws
                    // because restaurante_nombre was NULL and left out of the object.
                    solicitudes.add(solicitud)
                    count++
                    Log.d("DomiciliarioManager", "✅ Solicitud encontrada: ${solicitud.getString("restaurante_nombre")}")

                } catch (e: Exception) {
                    Log.e("DomiciliarioManager", "❌ Error procesando solicitud: ${e.message}")
                }
            }

            Log.d("DomiciliarioManager", "📊 Total solicitudes pendientes encontradas: $count")

        } catch (e: Exception) {
            Log.e("DomiciliarioManager", "❌ Error buscando solicitudes pendientes: ${e.message}", e)
            // Unlike the other list functions, errors are rethrown after logging, so callers must
            // catch them; the finally block still closes the resources first.
            throw e
        } finally {
            try {
                resultSet?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando ResultSet: ${e.message}")
            }
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e("DomiciliarioManager", "Error cerrando Statement: ${e.message}")
            }
        }

        // Reached only on success; an empty list means the courier has no pending requests.
        return@withContext solicitudes
    }
}
