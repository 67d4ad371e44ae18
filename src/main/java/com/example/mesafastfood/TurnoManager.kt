/*
 * Assigns daily order turn numbers per restaurant from the `pedidos` table over JDBC, reads the
 * highest turn issued today, and handles reset requests. Each public suspend function switches to
 * `Dispatchers.IO`, opens its own connection and closes it in `finally`, so no connection or
 * statement is shared between calls. "Today" is the device's local date as `yyyy-MM-dd`, compared
 * as text with `DATE(fecha)` in each query. `obtenerNuevoTurno` proposes today's maximum plus one
 * and, if that number is already taken, hands off to `findAvailableTurno`. `resetearTurnos` stores
 * a log row and then posts a toast to the main thread.
 */
package com.example.mesafastfood

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TurnoManager {

    private const val TAG = "TurnoManager"

    /**
     * Obtiene la hora local del dispositivo
     */
    fun obtenerHoraLocal(): String {
        // The 24-hour pattern gives values such as `14:05:09`.
        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * Obtiene el siguiente turno para un restaurante
     */
    suspend fun obtenerNuevoTurno(context: Context, restauranteId: Int, usuarioId: Int): Int {
        return withContext(Dispatchers.IO) {
            // Because turns are filtered by this date, numbering starts again each day without any
            // stored counter.
            val fechaHoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val dbConnection = DatabaseConnection
            var connection: Connection? = null

            try {
                connection = dbConnection.getConnection(context)
                // A null connection becomes an `SQLException`, so the caller sees a failure
                // instead of receiving a turn number.
                if (connection == null) {
                    Log.e(TAG, "🎯 TURNO ❌ Sin conexión")
                    throw SQLException("Sin conexión a la base de datos")
                }

                // 1️⃣ Obtener el turno máximo de HOY (no rango de fechas)
                val sqlMax = """
                SELECT COALESCE(MAX(turno), 0) as max_turno 
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(fecha) = ?
            """.trimIndent()

                // `COALESCE` turns the NULL that `MAX` returns for a day with no orders into 0, so
                // the first turn of the day is 1.
                var maxTurno = 0
                connection.prepareStatement(sqlMax).use { statement ->
                    statement.setInt(1, restauranteId)
                    statement.setString(2, fechaHoy)

                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        maxTurno = resultSet.getInt("max_turno")
                    }
                }

                // 2️⃣ Calcular siguiente turno (máximo + 1)
                var nuevoTurno = maxTurno + 1

                // 3️⃣ Verificar que el turno no exista ya (por si acaso)
                var turnoYaExiste = false
                val sqlCheck = """
                SELECT COUNT(*) as existe 
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(fecha) = ? 
                AND turno = ?
            """.trimIndent()

                // This counts today's rows that already hold the proposed number. A count above
                // zero means another order has taken it since the maximum was read.
                connection.prepareStatement(sqlCheck).use { statement ->
                    statement.setInt(1, restauranteId)
                    statement.setString(2, fechaHoy)
                    statement.setInt(3, nuevoTurno)

                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        turnoYaExiste = resultSet.getInt("existe") > 0
                    }
                }

                // 4️⃣ Si el turno ya existe, buscar el siguiente disponible
                if (turnoYaExiste) {
                    // This is reached only when max+1 is taken. It passes that same taken number,
                    // so the search's first probe repeats this check.
                    nuevoTurno = findAvailableTurno(connection, restauranteId, fechaHoy, nuevoTurno)
                }

                Log.d(TAG, "🎯 TURNO ✅ Turno asignado: $nuevoTurno (máximo anterior: $maxTurno)")
                // The last expression of the `withContext` block is the function's result.
                nuevoTurno

            } catch (e: Exception) {
                Log.e(TAG, "🎯 TURNO ❌ Error: ${e.message}")
                // The error is rethrown after logging, so callers must handle failures.
                // `obtenerTurnoActual` instead reports errors as 0.
                throw e
            } finally {
                // `use` has already closed each statement, so only the connection is closed here,
                // on both success and failure.
                connection?.close()
            }
        }
    }

    /**
     * Busca el siguiente turno disponible si hay conflictos
     */
    private fun findAvailableTurno(connection: Connection, restauranteId: Int, fecha: String, turnoInicial: Int): Int {
        var turno = turnoInicial

        // Ten consecutive numbers are probed, for example 6 through 15 when starting at 6. If all
        // ten are taken, the time-based fallback applies: a millisecond value of 1234 gives 1234 %
        // 900 = 334, and adding 100 gives 434.
        for (i in 1..10) { // Intentar hasta 10 veces
            val sql = """
            SELECT COUNT(*) as existe 
            FROM pedidos 
            WHERE restaurante_id = ? 
            AND DATE(fecha) = ? 
            AND turno = ?
        """.trimIndent()

            connection.prepareStatement(sql).use { statement ->
                statement.setInt(1, restauranteId)
                statement.setString(2, fecha)
                statement.setInt(3, turno)

                val resultSet = statement.executeQuery()
                if (resultSet.next()) {
                    val existe = resultSet.getInt("existe") > 0

                    if (!existe) {
                        Log.d(TAG, "🎯 TURNO 🔍 Encontrado turno $turno disponible")
                        return turno
                    }
                }
            }
            // This is reached only when the number is taken or the query returns no row.
            turno++
        }

        // Sin turno libre: se usa un turno entre 100 y 999 derivado de la hora actual
        return (System.currentTimeMillis() % 900 + 100).toInt()
    }

    /**
     * Obtiene el turno actual para un restaurante
     */
    suspend fun obtenerTurnoActual(context: Context, restauranteId: Int): Int {
        return withContext(Dispatchers.IO) {
            val fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val dbConnection = DatabaseConnection
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = dbConnection.getConnection(context)

                val sql = """
                    SELECT MAX(turno) as turno_actual 
                    FROM pedidos 
                    WHERE restaurante_id = ? 
                    AND DATE(fecha) = ?
                """.trimIndent()

                // Safe calls leave the statement and result set null when there is no connection,
                // so the function falls through to the `else` branch and returns 0.
                statement = connection?.prepareStatement(sql)
                statement?.setInt(1, restauranteId)
                statement?.setString(2, fecha)

                resultSet = statement?.executeQuery()

                if (resultSet != null && resultSet.next()) {
                    // An aggregate without `GROUP BY` returns one row. On a day with no orders,
                    // `MAX` is NULL and `getInt` reads it as 0, so that case ends here rather than
                    // in `else`.
                    val turnoActual = resultSet.getInt("turno_actual")
                    Log.d(TAG, "🎯 TURNO 🔍 Turno actual restaurante $restauranteId: $turnoActual")
                    turnoActual
                } else {
                    Log.d(TAG, "🎯 TURNO 🔍 No hay turnos hoy para restaurante $restauranteId")
                    0
                }
            } catch (e: Exception) {
                Log.e(TAG, "🎯 TURNO ❌ Error obteniendo turno actual: ${e.message}")
                // Any error also yields 0, which callers cannot tell apart from "no turns today".
                0
            } finally {
                // The resources close in reverse order of opening. An exception from one close
                // skips the closes after it.
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e(TAG, "🎯 TURNO Error cerrando recursos: ${e.message}")
                }
            }
        }
    }

    /**
     * Registra una solicitud de reset de turnos para un restaurante y avisa al usuario
     */
    suspend fun resetearTurnos(context: Context, restauranteId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            Log.w(TAG, "🎯 TURNO ⚠️⚠️⚠️ SOLICITUD DE RESET DE TURNOS ⚠️⚠️⚠️")
            Log.w(TAG, "🎯 TURNO   🏢 Restaurante ID: $restauranteId")
            Log.w(TAG, "🎯 TURNO   ⏰ Hora: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())}")

            try {
                val fechaActual = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

                // `registrarResetEnBD` catches its own exceptions, so a failed insert still leads
                // on to the notification and a `true` result.
                registrarResetEnBD(context, restauranteId, fechaActual)
                // The toast is only posted here, so `true` is returned before it is shown.
                notifyResetSuccess(context, restauranteId)

                Log.d(TAG, "🎯 TURNO ✅ Reset de turnos registrado")
                true
            } catch (e: Exception) {
                Log.e(TAG, "🎯 TURNO ❌ Error en reset de turnos: ${e.message}")
                false
            }
        }
    }

    /**
     * Guarda el reset en la tabla de logs; si falla se asume que la tabla no existe
     */
    private suspend fun registrarResetEnBD(context: Context, restauranteId: Int, fecha: String) {
        withContext(Dispatchers.IO) {
            val dbConnection = DatabaseConnection
            var connection: Connection? = null
            var statement: PreparedStatement? = null

            try {
                connection = dbConnection.getConnection(context)
                val sqlLog = """
                    INSERT INTO logs_reset_turnos 
                    (restaurante_id, fecha_reset, created_at) 
                    VALUES (?, ?, NOW())
                """.trimIndent()

                // When the connection is null, every later statement call is skipped and the
                // success message is still logged.
                statement = connection?.prepareStatement(sqlLog)
                statement?.setInt(1, restauranteId)
                statement?.setString(2, fecha)
                // `NOW()` records the database server's time, while `fecha` is the device's local
                // date.
                statement?.executeUpdate()

                Log.d(TAG, "🎯 TURNO 📝 Reset registrado en BD")
            } catch (e: Exception) {
                // Every exception lands here, not only a missing table, and it is logged at debug
                // level only.
                Log.d(TAG, "🎯 TURNO ℹ️ Tabla de resets no existe, omitiendo registro BD")
            } finally {
                try {
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e(TAG, "🎯 TURNO Error cerrando recursos: ${e.message}")
                }
            }
        }
    }

    private fun notifyResetSuccess(context: Context, restauranteId: Int) {
        Log.d(TAG, "🎯 TURNO 🔔 Notificación: Reset de turnos exitoso")

        // The toast is posted to the context's main looper because the caller runs on an IO
        // thread, and `Toast` needs a thread with a `Looper`.
        Handler(context.mainLooper).post {
            showResetToast(context)
        }
    }

    private fun showResetToast(context: Context) {
        // The message matches the daily numbering: tomorrow's `MAX` query finds no rows, so the
        // first new turn is 1.
        Toast.makeText(
            context,
            "✅ Los turnos se reiniciarán mañana desde el #1",
            Toast.LENGTH_LONG
        ).show()
    }

}
