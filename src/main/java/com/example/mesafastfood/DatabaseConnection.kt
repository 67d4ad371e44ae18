package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.SQLException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single process-wide pool: entries are keyed by a generated string ID, and each thread maps to at
 * most one entry.
 */
object DatabaseConnection {
    // ✅ ESTRUCTURA DEL POOL
    private data class ConnectionEntry(
        val connection: Connection,
        var lastUsed: Long,
        var lastReleased: Long? = null,
        var useCount: Int = 1,
        var valid: Boolean = true,
        val createdAt: Long = System.currentTimeMillis(),
        val threadId: Long
    )

    // ✅ AGRUPAR POR ID DE THREAD PARA VERIFICACIÓN SIMPLE
    private val connectionPool = mutableMapOf<String, ConnectionEntry>()
    /**
     * Maps a thread ID to its pool key so repeat calls from the same IO worker thread reuse that
     * connection.
     */
    private val threadConnections = mutableMapOf<Long, String>()
    private val poolLock = ReentrantLock()
    /**
     * Each newly created connection holds one of 20 permits. Reused connections take no extra
     * permit.
     */
    private val connectionPermits = Semaphore(20)
    private var diagnosticJob: Job? = null

    // ✅ OBTENER CONEXIÓN (CON VERIFICACIÓN SIMPLE DE HILO)
    suspend fun getConnection(context: Context): Connection? = withContext(Dispatchers.IO) {
        // Read inside Dispatchers.IO, so this is the IO worker's thread ID, not the caller's.
        val currentThreadId = Thread.currentThread().id

        try {
            // With no network, return null before any permit is taken.
            if (!isNetworkAvailable(context)) {
                Log.e("DatabaseConnection", "❌ No hay conexión a internet")
                return@withContext null
            }

            startAutoServices()

            val existingConnectionId = threadConnections[currentThreadId]
            if (existingConnectionId != null) {
                val entry = connectionPool[existingConnectionId]

                if (entry != null) {
                    try {
                        // Checking isClosed first skips the server round trip of isValid for
                        // connections that were already shut.
                        if (entry.connection.isClosed) {
                            Log.w("DatabaseConnection", "⚠️ Conexión fue cerrada por diagnóstico, creando nueva...")
                            removeConnectionByKey(existingConnectionId)
                        }
                        else if (!entry.connection.isValid(2)) {
                            Log.w("DatabaseConnection", "⚠️ Conexión existente no válida, creando nueva...")
                            removeConnectionByKey(existingConnectionId)
                        }
                        else {
                            entry.lastUsed = System.currentTimeMillis()
                            entry.useCount++

                            if (entry.useCount > 50) {
                                Log.w("DatabaseConnection", "⚠️ Conexión con uso excesivo (${entry.useCount}), forzando renovación...")
                                removeConnectionByKey(existingConnectionId)
                                return@withContext getFreshConnection(context)
                            }

                            Log.d("DatabaseConnection", "♻️ Reutilizando conexión existente para thread $currentThreadId (uso #${entry.useCount})")
                            return@withContext entry.connection
                        }
                    } catch (e: SQLException) {
                        Log.w("DatabaseConnection", "⚠️ Conexión existente no válida (SQL), creando nueva...")
                        removeConnectionByKey(existingConnectionId)
                    }
                }
            }

            // Wait up to 3 seconds for a permit. On timeout, dump diagnostics and return null
            // rather than block.
            if (!connectionPermits.tryAcquire(3, TimeUnit.SECONDS)) {
                Log.e("DatabaseConnection", "❌ Timeout esperando conexión del pool (3s)")
                logEmergencyDiagnostics()
                return@withContext null
            }

            try {
                val connection = createJdbcConnection(context)

                // A null or already-closed connection never enters the pool, so its permit is
                // given back.
                if (connection != null && !connection.isClosed) {
                    val connectionId = buildConnectionId()

                    val entry = ConnectionEntry(
                        connection = connection,
                        lastUsed = System.currentTimeMillis(),
                        useCount = 1,
                        valid = true,
                        threadId = currentThreadId
                    )

                    poolLock.withLock {
                        // At 20 entries, cleanupAggressive runs under the same lock before the
                        // insert.
                        if (connectionPool.size >= 20) {
                            Log.w("DatabaseConnection", "⚠️ Pool lleno, limpiando conexiones...")
                            cleanupAggressive()
                        }

                        connectionPool[connectionId] = entry
                        // This replaces any earlier mapping for this thread, so the next call here
                        // finds the new entry.
                        threadConnections[currentThreadId] = connectionId
                    }

                    Log.d("DatabaseConnection", "✅ Nueva conexión creada (ID: $connectionId) - Pool size: ${connectionPool.size}")
                    connection
                } else {
                    connectionPermits.release()
                    Log.e("DatabaseConnection", "❌ No se pudo crear nueva conexión")
                    null
                }
            } catch (e: Exception) {
                connectionPermits.release()
                when (e) {
                    is SQLException -> {
                        Log.e("DatabaseConnection", "❌ Error SQL obteniendo conexión", e)
                        connectionPermits.release()
                        null
                    }

                    else -> {
                        Log.e("DatabaseConnection", "❌ Error inesperado obteniendo conexión", e)
                        connectionPermits.release()
                        null
                    }
                }
            }
        } catch (e: SQLException) {
            Log.e("DatabaseConnection", "❌ Error SQL obteniendo conexión", e)
            connectionPermits.release()
            null
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error inesperado obteniendo conexión", e)
            connectionPermits.release()
            null
        }
    }

    // ✅ FUNCIÓN SIMPLE PARA CONSULTAS BÁSICAS
    suspend fun <T> executeQuerySimple(
        context: Context,
        sql: String,
        params: List<Any?>? = null,
        block: (PreparedStatement) -> T
    ): Result<T> = withContext(Dispatchers.IO) {
        var statement: PreparedStatement? = null
        var connection: Connection? = null

        try {
            connection = getConnection(context)

            // Returning here still runs finally, so releaseConnection is called even when
            // connection is null.
            if (connection == null || connection.isClosed) {
                return@withContext Result.failure(Exception("No se pudo obtener conexión a la base de datos"))
            }

            statement = connection.prepareStatement(sql)

            // JDBC placeholders start at 1: list index 0 binds to parameter 1. A null goes through
            // setObject.
            params?.forEachIndexed { index, param ->
                when (param) {
                    is Int -> statement.setInt(index + 1, param)
                    is Long -> statement.setLong(index + 1, param)
                    is Double -> statement.setDouble(index + 1, param)
                    is String -> statement.setString(index + 1, param)
                    is Boolean -> statement.setBoolean(index + 1, param)
                    else -> statement.setObject(index + 1, param)
                }
            }

            // Exceptions from block are caught below and returned as Result.failure instead of
            // being thrown.
            val result = block(statement!!)
            Result.success(result)
        } catch (e: SQLException) {
            Log.e("DatabaseConnection", "❌ Error SQL en consulta: $sql", e)
            Result.failure(e)
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en consulta: $sql", e)
            Result.failure(e)
        } finally {
            // A failed close is only logged, so releaseConnection is still reached.
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.w("DatabaseConnection", "⚠️ Error cerrando statement", e)
            }
            releaseConnection(connection)
        }
    }

    // ✅ DETIENE EL DIAGNÓSTICO Y LO REACTIVA TRAS LOS MINUTOS INDICADOS
    fun desactivarDiagnosticoTemporalmente(minutes: Int) {
        diagnosticJob?.cancel()
        // Cleared so the check after the delay sees no job and restarts diagnostics.
        diagnosticJob = null

        CoroutineScope(Dispatchers.IO).launch {
            // For example, 5 minutes waits 300000 ms. 0 restarts right away.
            delay(minutes * 60 * 1000L)
            // Restarts only if no other job was set during the wait.
            if (diagnosticJob == null) {
                diagnosticJob = launch {
                    // The first diagnostic runs 30 seconds after reactivation, not immediately.
                    while (isActive) {
                        delay(30000) // ✅ CADA 30 SEGUNDOS
                        runAutomaticDiagnostics()
                    }
                }
                Log.d("DatabaseConnection", "✅ Diagnóstico automático REACTIVADO")
            }
        }
    }

}
