/*
 * Reads and writes rows of the notificaciones table over JDBC, asking DatabaseConnection for a
 * connection on every call and closing it through use when the call ends. crearNotificacion
 * inserts a row that starts unread, marcarComoLeida sets its leida flag by id, and the two list
 * queries turn one usuario_id's rows into Notificacion objects, skipping any row that fails to
 * convert. The object holds no fields, so no state carries between calls and they need no set
 * order; only the sample list works without a database.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All database work here runs on Dispatchers.IO. Writes log a failure and return false; the
 * notification lists throw it to the caller.
 */
object NotificationDBManager {

    // Datos de ejemplo; las listas de abajo no los dan en lugar de un error
    fun getSampleNotifications(): List<Notificacion> {
        Log.d("NotificationDBManager", "🔧 Usando datos de ejemplo para testing")
        // The timestamps are now, 300000 ms (5 minutes) ago and 600000 ms (10 minutes) ago, so the
        // list is already newest first like the real queries; the second entry carries order id
        // 123 and the third is already read.
        return listOf(
            Notificacion(1, "¡Bienvenido a MesaFastFood!", "Tu cuenta ha sido activada correctamente. ¡Disfruta de nuestra app!", Date(), false, null),
            Notificacion(2, "Pedido #PED123 Confirmado", "Tu pedido ha sido confirmado y está siendo preparado", Date(System.currentTimeMillis() - 300000), false, 123),
            Notificacion(3, "Propina Agradecida", "¡Gracias por tu propina! Tu apoyo nos ayuda a mejorar", Date(System.currentTimeMillis() - 600000), true, null)
        )
    }

    /**
     * tipo, pedidoId and usuarioId may be left out; a row saved without usuarioId has usuario_id
     * NULL, and NULL never equals the usuario_id = ? filter, so neither list query will ever
     * return it.
     */
    suspend fun crearNotificacion(
        context: Context,
        titulo: String,
        mensaje: String,
        tipo: String = "general",
        pedidoId: Int? = null,
        usuarioId: Int? = null
    ): Boolean = withContext(Dispatchers.IO) {

        return@withContext try {
            Log.d("NotificationDBManager", "📝 Creando notificación: $titulo")
            Log.d("NotificationDBManager", "   📌 Tipo: $tipo, Pedido ID: $pedidoId, User ID: $usuarioId")

            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("NotificationDBManager", "❌ No se pudo conectar a la BD")
                return@withContext false
            }

            // creado_en comes from the database clock through NOW(), not from the device, and
            // every new row starts at leida = 0, which is what makes it visible to
            // obtenerNotificacionesNoLeidas.
            val query = """
                INSERT INTO notificaciones 
                (titulo, mensaje, tipo, pedido_id, usuario_id, creado_en, leida) 
                VALUES (?, ?, ?, ?, ?, NOW(), 0)
            """.trimIndent()

            // use is inline and closes in a finally block, so the return@withContext inside still
            // closes both the statement and the connection before the value leaves.
            connection.use { _ ->
            val statement = connection.prepareStatement(query)
            statement.use {
                it.setString(1, titulo)
                it.setString(2, mensaje)
                it.setString(3, tipo)

                // Every placeholder must be bound before executeUpdate, so a missing id is bound
                // as an INTEGER-typed NULL instead of being skipped.
                if (pedidoId != null) {
                    it.setInt(4, pedidoId)
                } else {
                    it.setNull(4, java.sql.Types.INTEGER)
                }

                if (usuarioId != null) {
                    it.setInt(5, usuarioId)
                } else {
                    it.setNull(5, java.sql.Types.INTEGER)
                }

                // executeUpdate returns the affected row count, 1 for this single-row insert, so
                // any count above 0 means the row was stored.
                val rowsInserted = it.executeUpdate()
                val success = rowsInserted > 0

                if (success) {
                    Log.d("NotificationDBManager", "✅ Notificación guardada en BD: $titulo")
                } else {
                    Log.e("NotificationDBManager", "❌ No se pudo guardar notificación")
                }

                return@withContext success
            } }

        } catch (e: Exception) {
            // Any failure, such as an SQLException from prepareStatement or executeUpdate, ends
            // here as false, so callers only see the Boolean.
            Log.e("NotificationDBManager", "❌ Error creando notificación: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    suspend fun marcarComoLeida(context: Context, idNotificacion: Int): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            Log.d("NotificationDBManager", "📝 Marcando notificación como leída: $idNotificacion")

            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("NotificationDBManager", "❌ No se pudo conectar a la BD")
                return@withContext false
            }

            // The row is matched by its id alone; the user it belongs to is not checked.
            val query = "UPDATE notificaciones SET leida = 1 WHERE id_notificacion = ?"
            val rowsUpdated = connection.use { _ ->
                val statement = connection.prepareStatement(query)
                statement.setInt(1, idNotificacion)

                // The count is read before the statement is closed, and connection.use then closes
                // the connection; a count of 0, as for an id that no row has, ends as false below.
                statement.executeUpdate().also { statement.close() }
            }

            val success = rowsUpdated > 0
            if (success) {
                Log.d("NotificationDBManager", "✅ Notificación marcada como leída: $idNotificacion")
            } else {
                Log.e("NotificationDBManager", "❌ No se pudo marcar la notificación como leída")
            }

            success

        } catch (e: Exception) {
            Log.e("NotificationDBManager", "❌ Error marcando notificación como leída: ${e.message}", e)
            false
        }
    }

    /**
     * Returns at most 50 unread rows, newest first. No connection, or any exception, is thrown to
     * the caller, and rows already read are discarded.
     */
    suspend fun obtenerNotificacionesNoLeidas(context: Context, usuarioId: Int): List<Notificacion> = withContext(Dispatchers.IO) {
        val notificaciones = mutableListOf<Notificacion>()

        try {
            Log.d("NotificationDBManager", "📥 Obteniendo notificaciones para usuario: $usuarioId")

            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("NotificationDBManager", "❌ No se pudo conectar a la BD")
                throw Exception("No se pudo conectar a la BD")
            }

            connection.use { _ ->
            val query = """
            SELECT id_notificacion, titulo, mensaje, pedido_id, leida, creado_en 
            FROM notificaciones 
            WHERE usuario_id = ? AND leida = 0 
            ORDER BY creado_en DESC
            LIMIT 50
        """.trimIndent()

            val statement = connection.prepareStatement(query)
            statement.setInt(1, usuarioId)
            val resultSet = statement.executeQuery()

            // SimpleDateFormat is not thread-safe; this one is local to the call and parses
            // creado_en as text in the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            while (resultSet.next()) {
                // Errors are caught per row, so a row whose creado_en does not fit yyyy-MM-dd
                // HH:mm:ss is logged and left out while the loop goes on; the list can be shorter
                // than the query result.
                try {
                    val notificacion = Notificacion(
                        idNotificacion = resultSet.getInt("id_notificacion"),
                        titulo = resultSet.getString("titulo"),
                        mensaje = resultSet.getString("mensaje"),
                        fecha = sdf.parse(resultSet.getString("creado_en")) ?: Date(),
                        leida = resultSet.getBoolean("leida"),
                        pedidoId = if (resultSet.getObject("pedido_id") != null) resultSet.getInt("pedido_id") else null
                    )
                    notificaciones.add(notificacion)
                    Log.d("NotificationDBManager", "📩 Notificación encontrada: ${notificacion.titulo}")
                } catch (e: Exception) {
                    Log.e("NotificationDBManager", "❌ Error parseando notificación: ${e.message}")
                }
            }

            resultSet.close()
            statement.close()
            connection.close()
            }

            Log.d("NotificationDBManager", "✅ Se encontraron ${notificaciones.size} notificaciones")

        } catch (e: Exception) {
            Log.e("NotificationDBManager", "❌ Error obteniendo notificaciones: ${e.message}", e)
            throw e
        }

        // An empty list means the query ran and found no unread rows; a failed query never reaches
        // this line.
        return@withContext notificaciones
    }

    /**
     * Returns read and unread rows, up to 100, newest first. As with the unread query, no
     * connection, or any exception, is thrown to the caller.
     */
    suspend fun obtenerTodasLasNotificaciones(context: Context, usuarioId: Int): List<Notificacion> = withContext(Dispatchers.IO) {
        val notificaciones = mutableListOf<Notificacion>()

        try {
            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("NotificationDBManager", "❌ No se pudo conectar a la BD")
                throw Exception("No se pudo conectar a la BD")
            }

            // Rows are newest first and capped, so a user with 130 notifications gets only the 100
            // most recent.
            connection.use { _ ->
            val query = """
            SELECT id_notificacion, titulo, mensaje, pedido_id, leida, creado_en 
            FROM notificaciones 
            WHERE usuario_id = ? 
            ORDER BY creado_en DESC
            LIMIT 100
        """.trimIndent()

            val statement = connection.prepareStatement(query)
            statement.setInt(1, usuarioId)
            val resultSet = statement.executeQuery()

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            while (resultSet.next()) {
                try {
                    // Same mapping as the unread query, but leida can be true here because the
                    // query does not filter on it.
                    val notificacion = Notificacion(
                        idNotificacion = resultSet.getInt("id_notificacion"),
                        titulo = resultSet.getString("titulo"),
                        mensaje = resultSet.getString("mensaje"),
                        fecha = sdf.parse(resultSet.getString("creado_en")) ?: Date(),
                        leida = resultSet.getBoolean("leida"),
                        pedidoId = if (resultSet.getObject("pedido_id") != null) resultSet.getInt("pedido_id") else null
                    )
                    notificaciones.add(notificacion)
                } catch (e: Exception) {
                    Log.e("NotificationDBManager", "❌ Error parseando notificación: ${e.message}")
                }
            }

            resultSet.close()
            statement.close()
            connection.close()
            }

            Log.d("NotificationDBManager", "✅ Se encontraron ${notificaciones.size} notificaciones totales")

        } catch (e: Exception) {
            Log.e("NotificationDBManager", "❌ Error obteniendo todas las notificaciones: ${e.message}", e)
            throw e
        }

        return@withContext notificaciones
    }
}
