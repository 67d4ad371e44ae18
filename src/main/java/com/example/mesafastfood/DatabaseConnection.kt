/*
 * Manages a process-wide pool of MySQL JDBC connections, with a 20-permit semaphore that gates new
 * connections. getConnection checks the network and starts the background sweepers. It then either
 * hands back the connection already mapped to the current thread id or takes a permit, fetches
 * credentials over HTTP and opens a new connection. The executeQuery variants bind positional
 * parameters, run a caller block, close the statement and pass the connection to
 * releaseConnection, which keeps it pooled unless it fails a validity check. Every sweeper removes
 * entries from connectionPool, closes them, releases permits and then prunes threadConnections
 * entries whose id is gone.
 */
package com.example.mesafastfood

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.SQLException
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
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
import org.json.JSONObject

/**
 * DatabaseConnection - Gestión de conexiones a MySQL
 *
 * Implementa un pool de conexiones con limpieza automática,
 * diagnóstico y sincronización entre hilos.
 *
 * Single process-wide pool: entries are keyed by a generated string ID, and each thread maps to at
 * most one entry.
 */
object DatabaseConnection {
    // ✅ ESTRUCTURA DEL POOL
    data class ConnectionEntry(
        val connection: Connection,
        var lastUsed: Long,
        var lastReleased: Long? = null,
        var useCount: Int = 0,
        var isValid: Boolean = true,
        val createdAt: Long = System.currentTimeMillis(),
        val threadId: Long = Thread.currentThread().id
    )

    // ✅ AGRUPAR POR ID DE THREAD PARA VERIFICACIÓN SIMPLE
    // 🔒 Variables compartidas entre hilos
    val connectionPool = ConcurrentHashMap<String, ConnectionEntry>()
    /**
     * Maps a thread id to a key in connectionPool. Sweepers remove these mappings once the key
     * they point at has left the pool, so a stale mapping lasts only until the next prune.
     */
    val threadConnections = ConcurrentHashMap<Long, String>()
    val connectionRegistry = ConcurrentHashMap<Any, Any>()

    // 🔒 Locks
    val poolLock = ReentrantLock()
    /**
     * Taken by the time-based sweepers (runAutomaticDiagnostics, limpiarConexionesInactivas,
     * cleanupIdleConnections), while poolLock guards creation, removal by key, release and status
     * reads. runAutomaticDiagnostics takes poolLock inside cleanupLock through logPoolStatus.
     */
    val cleanupLock = ReentrantLock()

    // ⚙️ Semáforo
    val connectionPermits = Semaphore(20)

    // ⚙️ Servicios
    var cleanupJob: Job? = null
    /**
     * Set by startAutoServices to a loop that runs every 60 s, or by
     * desactivarDiagnosticoTemporalmente to a loop that runs every 30 s once the pause ends; null
     * while stopped.
     */
    var diagnosticJob: Job? = null
    /**
     * Volatile so a write on one thread is seen by startAutoServices on another; while true,
     * startAutoServices leaves diagnosticJob stopped.
     */
    @Volatile private var diagnosticoPausado = false

    // ✅ OBTENER CONEXIÓN (CON VERIFICACIÓN SIMPLE DE HILO)
    suspend fun getConnection(context: Context): Connection? = withContext(Dispatchers.IO) {
        // Read inside withContext(Dispatchers.IO), so this is the id of the IO worker running the
        // block, which is the key used for reuse below.
        val currentThreadId = Thread.currentThread().id

        try {
            // Checked first, so an offline device takes no permit and starts no background jobs.
            if (!isNetworkAvailable(context)) {
                Log.e("DatabaseConnection", "❌ No hay conexión a internet")
                return@withContext null
            }

            // Runs on every request; it is synchronized and only relaunches a job that is null or
            // no longer active.
            startAutoServices()

            // Reuse path: handing back an existing entry acquires no semaphore permit, because
            // that permit was taken when the entry was created.
            val existingConnectionId = threadConnections[currentThreadId]
            if (existingConnectionId != null) {
                val entry = connectionPool[existingConnectionId]

                if (entry != null) {
                    try {
                        // A pooled connection can already be closed by a sweeper that closed it
                        // before or without removing its mapping; removeConnectionByKey drops the
                        // entry and the request falls through to create a new one.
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
                            // useCount starts at 1 on creation, so this counts the checkout that
                            // is happening now.
                            entry.useCount++

                            if (entry.useCount > 50) {
                                Log.w("DatabaseConnection", "⚠️ Conexión con uso excesivo (${entry.useCount}), forzando renovación...")
                                removeConnectionByKey(existingConnectionId)
                                // getFreshConnection drops any mapping for its thread and calls
                                // getConnection again, which now finds no entry and goes to the
                                // permit and creation path.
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

            // Waits up to 3 seconds for one of the 20 permits. On timeout it logs a pool snapshot
            // and returns null without creating anything.
            if (!connectionPermits.tryAcquire(3, TimeUnit.SECONDS)) {
                Log.e("DatabaseConnection", "❌ Timeout esperando conexión del pool (3s)")
                logEmergencyDiagnostics()
                return@withContext null
            }

            try {
                // Does the HTTP credential request and the JDBC connect; it returns null on any
                // failure rather than throwing.
                val connection = createJdbcConnection(context)

                if (connection != null && !connection.isClosed) {
                    // Built from this thread id and the current millisecond.
                    val connectionId = buildConnectionId()

                    val entry = ConnectionEntry(
                        connection = connection,
                        lastUsed = System.currentTimeMillis(),
                        useCount = 1,
                        isValid = true,
                        threadId = currentThreadId
                    )

                    poolLock.withLock {
                        // Checked under poolLock so two creators cannot both see room.
                        // cleanupAggressive closes the 5 least recently used entries: a pool of 20
                        // drops to 15 and then grows to 16 with the insert below.
                        if (connectionPool.size >= 20) {
                            Log.w("DatabaseConnection", "⚠️ Pool lleno, limpiando conexiones...")
                            cleanupAggressive()
                        }

                        // Both maps are written under the same lock. Any earlier mapping for this
                        // thread id is overwritten, so the thread then points only at the new
                        // entry.
                        connectionPool[connectionId] = entry
                        threadConnections[currentThreadId] = connectionId
                    }

                    Log.d("DatabaseConnection", "✅ Nueva conexión creada (ID: $connectionId) - Pool size: ${connectionPool.size}")
                    connection
                } else {
                    // The permit taken above is returned whenever no usable connection came back,
                    // so failed creations do not shrink capacity.
                    connectionPermits.release()
                    Log.e("DatabaseConnection", "❌ No se pudo crear nueva conexión")
                    null
                }
            } catch (e: Exception) {
                // Both branches give back the permit acquired above and return null; only the log
                // text differs.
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
            // Reached for failures before the permit was acquired, such as in the reuse checks or
            // startAutoServices, so no permit is released here.
            Log.e("DatabaseConnection", "❌ Error SQL obteniendo conexión", e)
            null
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error inesperado obteniendo conexión", e)
            null
        }
    }

    // ✅ FUNCIÓN SIMPLE PARA CONSULTAS BÁSICAS
    suspend fun <T> executeQuerySimple(
        context: Context,
        query: String,
        parameters: List<Any?>? = null,
        block: (PreparedStatement) -> T
    ): Result<T> = withContext(Dispatchers.IO) {
        // Runs the whole query on Dispatchers.IO; block is not a suspend function, so it must
        // finish its JDBC work synchronously.
        var statement: PreparedStatement? = null
        var connection: Connection? = null

        try {
            connection = getConnection(context)

            // A null connection covers being offline, a semaphore timeout and a creation failure;
            // all three give the same failure message.
            if (connection == null || connection.isClosed) {
                return@withContext Result.failure(Exception("No se pudo obtener conexión a la base de datos"))
            }

            statement = connection.prepareStatement(query)

            // JDBC parameters are 1-based, so list index 0 binds position 1. Int, Long, Double,
            // String and Boolean use typed setters; anything else, null included, goes through
            // setObject.
            parameters?.forEachIndexed { index, param ->
                when (param) {
                    is Int -> statement.setInt(index + 1, param)
                    is Long -> statement.setLong(index + 1, param)
                    is Double -> statement.setDouble(index + 1, param)
                    is String -> statement.setString(index + 1, param)
                    is Boolean -> statement.setBoolean(index + 1, param)
                    else -> statement.setObject(index + 1, param)
                }
            }

            // Any ResultSet must be read inside block, because the finally below closes the
            // statement once block returns.
            val result = block(statement!!)
            Result.success(result)
        } catch (e: SQLException) {
            Log.e("DatabaseConnection", "❌ Error SQL en consulta: $query", e)
            Result.failure(e)
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en consulta: $query", e)
            Result.failure(e)
        } finally {
            // The statement is closed before the connection is released. A failure while closing
            // is only logged, so it never replaces the Result already produced.
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.w("DatabaseConnection", "⚠️ Error cerrando statement", e)
            }
            // releaseConnection keeps a valid connection in the pool for this thread; it does not
            // close it. A null connection only logs a warning.
            releaseConnection(connection)
        }
    }

    // ✅ DETIENE EL DIAGNÓSTICO Y LO REACTIVA TRAS LOS MINUTOS INDICADOS
    @Synchronized
    fun desactivarDiagnosticoTemporalmente(minutes: Int) {
        // Setting the flag under the object monitor stops startAutoServices from relaunching
        // diagnostics during the pause, since both are synchronized on DatabaseConnection.
        diagnosticoPausado = true
        diagnosticJob?.cancel()
        diagnosticJob = null

        // A standalone scope on Dispatchers.IO; nothing in this object keeps its Job, so only the
        // timer below ends the pause.
        CoroutineScope(Dispatchers.IO).launch {
            // Example: minutes = 5 gives 5 * 60 * 1000 = 300000 ms before diagnostics resume.
            delay(minutes * 60 * 1000L)
            // Takes the same monitor as the @Synchronized methods, so resuming cannot interleave
            // with startAutoServices starting its own job.
            synchronized(this@DatabaseConnection) {
                diagnosticoPausado = false
                if (diagnosticJob == null) {
                    // Launched as a child of the timer coroutine, with a 30 s period instead of
                    // the 60 s that startAutoServices uses. The check above skips it if
                    // startAutoServices already started a job.
                    diagnosticJob = launch {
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

    // --------------------------
    // INFORME DE DIAGNÓSTICO
    // --------------------------
    fun logEmergencyDiagnostics() {
        // Holds poolLock so the counts and per-entry lines come from one consistent moment;
        // capacity is printed as 20 to match the semaphore.
        poolLock.lock()
        try {
            Log.e("DatabaseConnection", "🆘 DIAGNÓSTICO DE EMERGENCIA - TIMEOUT EN CONEXIÓN")
            Log.e("DatabaseConnection", "📊 Estado del pool: ${connectionPool.size}/20 conexiones")
            Log.e("DatabaseConnection", "🎫 Semáforo: ${connectionPermits.availablePermits()}/20 disponibles")
            Log.e("DatabaseConnection", "🧵 Threads activos: ${threadConnections.size}")

            connectionPool.forEach { (connId, entry) ->
                val tiempoInactivo = (System.currentTimeMillis() - entry.lastUsed) / 1000
                Log.e("DatabaseConnection", "  🔗 $connId: ${entry.useCount} usos, inactiva ${tiempoInactivo}s")
            }

            // Thread.getAllStackTraces covers live threads only, so a mapped thread id missing
            // from it belongs to a thread that has ended.
            val threadsActivos = Thread.getAllStackTraces().keys.map { it.id }
            threadConnections.forEach { (threadId, connId) ->
                if (!threadsActivos.contains(threadId)) {
                    Log.e("DatabaseConnection", "  💀 Thread $threadId MUERTO pero tiene conexión $connId")
                }
            }

        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en diagnóstico de emergencia", e)
        } finally {
            poolLock.unlock()
        }
    }

    // --------------------------
    // LOG DE ESTADO DEL POOL
    // --------------------------
    fun logPoolStatus() {
        val status = getPoolStatus()
        // getPoolStatus fills these keys with Int values, so the casts match the map it builds.
        val poolSize = status["poolSize"] as Int
        val activeThreads = status["activeThreads"] as Int
        val availablePermits = status["availablePermits"] as Int

        Log.d("DatabaseConnection",
            "📊 POOL STATUS: Size=$poolSize, Threads=$activeThreads, Available=$availablePermits")

        // 16 is 80 % of 20. For example, poolSize 17 logs 17 / 20 * 100 = 85 %.
        if (poolSize >= 16.0) {
            Log.w("DatabaseConnection", "⚠️ ADVERTENCIA: Pool al ${(poolSize.toDouble() / 20 * 100).toInt()}% de capacidad")
        }
    }

    // --------------------------
    // ELIMINACIÓN FORZADA
    // --------------------------
    fun removeConnectionByKey(connId: String) {
        // Under poolLock this closes the entry if it is open, removes every thread mapping that
        // points at the key, and releases one permit whether or not an entry was found.
        poolLock.lock()
        try {
            val entry = connectionPool.remove(connId)
            if (entry != null) {
                try {
                    if (!entry.connection.isClosed) entry.connection.close()
                } catch (ignored: Exception) { }
            }
            // Scans all mappings by value, because several thread ids can point at the same key.
            threadConnections.entries.removeIf { it.value == connId }
            connectionPermits.release()
        } finally {
            poolLock.unlock()
        }
    }

    // --------------------------
    // DIAGNÓSTICO AUTOMÁTICO
    // --------------------------
    fun runAutomaticDiagnostics() {
        // Runs from diagnosticJob under cleanupLock. Age and use count are only reported; only
        // long inactivity leads to closing.
        cleanupLock.lock()
        try {
            val ahora = System.currentTimeMillis()
            val conexionesProblema = mutableListOf<String>()
            var conexionesCerradas = 0

            Log.d("DatabaseConnection", "🔍 EJECUTANDO DIAGNÓSTICO AUTOMÁTICO...")

            // ConcurrentHashMap iteration is weakly consistent, so removing entries from inside
            // this loop does not throw.
            connectionPool.forEach { (connId, entry) ->
                val inactividad = ahora - entry.lastUsed
                val edad = ahora - entry.createdAt

                // The same key can be added by both checks. An entry 6 minutes old with 60 uses is
                // counted twice in the final report.
                if (edad > 300_000) { // 5 min
                    Log.w("DatabaseConnection", "⚠️ DIAG: Conexión muy vieja ($edad ms): $connId")
                    conexionesProblema.add(connId)
                }

                if (entry.useCount > 50) {
                    Log.w("DatabaseConnection", "⚠️ DIAG: Uso excesivo (${entry.useCount} usos): $connId")
                    conexionesProblema.add(connId)
                }

                // Between 2 and 3 minutes idle, an entry is closed only if its owning thread has
                // ended. Example: 150 s idle with a live thread is kept, while 200 s idle is
                // closed either way.
                if (inactividad > 120_000) { // 2 min
                    val threadActivo = Thread.getAllStackTraces().keys.any { it.id == entry.threadId }
                    if (!threadActivo || inactividad > 180_000) { // 3 min
                        try {
                            if (!entry.connection.isClosed) {
                                entry.connection.close()
                                conexionesCerradas++
                                Log.d("DatabaseConnection", "✅ DIAG: Conexión muy inactiva cerrada: $connId (${inactividad}ms)")
                            }
                        } catch (e: Exception) {
                            Log.w("DatabaseConnection", "⚠️ DIAG: Error cerrando conexión inactiva: ${e.message}")
                        }
                        // The permit is released only if this call actually removed the entry, so
                        // an entry already taken by another sweeper does not release a second
                        // permit from here.
                        if (connectionPool.remove(connId) != null) connectionPermits.release()
                    }
                }
            }

            // Drops thread mappings whose key was removed above, so getConnection cannot find a
            // dangling id.
            threadConnections.entries.removeIf { !connectionPool.containsKey(it.value) }

            if (conexionesCerradas > 0 || conexionesProblema.isNotEmpty()) {
                if (conexionesCerradas > 0)
                    Log.w("DatabaseConnection", "📊 DIAGNÓSTICO COMPLETADO: Cerradas $conexionesCerradas conexiones inactivas")
                if (conexionesProblema.isNotEmpty())
                    Log.w("DatabaseConnection", "📊 CONEXIONES PROBLEMÁTICAS DETECTADAS (no cerradas): ${conexionesProblema.size}")
            }

            // Takes poolLock while cleanupLock is still held.
            logPoolStatus()

        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en diagnóstico automático", e)
        } finally {
            cleanupLock.unlock()
        }
    }

    // --------------------------
    // INICIAR SERVICIOS
    // --------------------------
    @Synchronized
    fun startAutoServices() {
        // Relaunches cleanup when the job was never started, was cancelled by a reset, or ended.
        if (cleanupJob == null || !cleanupJob!!.isActive) {
            cleanupJob = CoroutineScope(Dispatchers.IO).launch {
                while (isActive) {
                    // The delay comes before the work, so the first idle sweep runs 30 s after
                    // start.
                    delay(30_000L)
                    cleanupIdleConnections()
                }
            }
        }
        // Skipped while a temporary pause is in effect; desactivarDiagnosticoTemporalmente
        // restarts it when the pause ends.
        if (!diagnosticoPausado && (diagnosticJob == null || !diagnosticJob!!.isActive)) {
            diagnosticJob = CoroutineScope(Dispatchers.IO).launch {
                while (isActive) {
                    delay(60_000L)
                    runAutomaticDiagnostics()
                }
            }
        }
    }

    // --------------------------
    // CERRAR CONEXIONES INACTIVAS
    // --------------------------
    fun cerrarConexionesInactivas() = limpiarConexionesInactivas()

    // --------------------------
    // EJECUCIÓN DE QUERIES
    // --------------------------
    suspend fun <T> executeQuery(
        context: Context,
        query: String,
        params: List<Any?>? = null,
        execution: suspend (PreparedStatement) -> T
    ): Result<T> {
        // Unlike executeQuerySimple this does not switch dispatcher itself. Only getConnection
        // moves to Dispatchers.IO, while preparing, binding and execution run on the caller's
        // dispatcher, and execution may suspend.
        var statement: PreparedStatement? = null
        var connection: Connection? = null

        return try {
            connection = getConnection(context)
            if (connection == null || connection.isClosed) {
                return Result.failure(Exception("No se pudo obtener conexión a la base de datos"))
            }

            val preparedStatement = connection.prepareStatement(query)
            params?.forEachIndexed { index, param ->
                when (param) {
                    is Int -> preparedStatement.setInt(index + 1, param)
                    is Long -> preparedStatement.setLong(index + 1, param)
                    is Double -> preparedStatement.setDouble(index + 1, param)
                    is String -> preparedStatement.setString(index + 1, param)
                    is Boolean -> preparedStatement.setBoolean(index + 1, param)
                    else -> preparedStatement.setObject(index + 1, param)
                }
            }
            // Recorded only after binding finishes, so the finally closes the statement that
            // execution received.
            statement = preparedStatement

            val result = execution(preparedStatement)
            Result.success(result)

        } catch (e: SQLException) {
            Log.e("DatabaseConnection", "❌ Error SQL en consulta: $query", e)
            Result.failure(e)
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en consulta: $query", e)
            Result.failure(e)
        } finally {
            try { statement?.close() } catch (e: Exception) {
                Log.w("DatabaseConnection", "⚠️ Error cerrando statement", e)
            }
            releaseConnection(connection)
        }
    }

    /**
     * Example with maxRetries = 2: at most 3 attempts, waiting 300 ms and then 600 ms between
     * them. Only SQLExceptions whose message contains one of the three closed-connection phrases
     * are retried; any other exception fails at once.
     */
    suspend fun <T> executeQueryWithRetry(
        context: Context,
        query: String,
        params: List<Any?>?,
        maxRetries: Int,
        execution: (PreparedStatement) -> T
    ): Result<T> {
        var retryCount = 0
        var lastException: Exception? = null

        // Using <= gives maxRetries + 1 attempts in total, the first plus maxRetries retries.
        while (retryCount <= maxRetries) {
            var statement: PreparedStatement? = null
            var connection: Connection? = null

            try {
                // The first attempt may reuse the thread's pooled connection; each retry goes
                // through getFreshConnection, which discards that mapping first.
                connection = if (retryCount == 0) getConnection(context)
                else getFreshConnection(context)

                if (connection == null || connection.isClosed) {
                    // This message contains none of the retryable phrases, so a missing connection
                    // is returned as a failure without any retry.
                    throw SQLException("No se pudo obtener conexión a la base de datos (reintento $retryCount)")
                }

                val preparedStatement = connection.prepareStatement(query)
                params?.forEachIndexed { i, param ->
                    when (param) {
                        is Int -> preparedStatement.setInt(i + 1, param)
                        is Long -> preparedStatement.setLong(i + 1, param)
                        is Double -> preparedStatement.setDouble(i + 1, param)
                        is String -> preparedStatement.setString(i + 1, param)
                        is Boolean -> preparedStatement.setBoolean(i + 1, param)
                        else -> preparedStatement.setObject(i + 1, param)
                    }
                }
                statement = preparedStatement

                // On success the statement is closed and the connection released here, because the
                // code after the catch blocks runs only on the SQLException path.
                val result = execution(preparedStatement)
                try { statement.close() } catch (e: Exception) {
                    Log.w("DatabaseConnection", "⚠️ Error cerrando statement", e)
                }
                releaseConnection(connection)
                return Result.success(result)

            } catch (e: SQLException) {
                // Only recorded here; the statement and connection are cleaned up after the catch,
                // and then the message decides whether to retry.
                lastException = e
            } catch (e: Exception) {
                try { statement?.close() } catch (ignored: Exception) {}
                if (connection != null) releaseConnection(connection)
                Log.e("DatabaseConnection", "❌ Error inesperado en consulta: ${e.message}")
                return Result.failure(e)
            }

            try { statement?.close() } catch (ignored: Exception) {}
            if (connection != null) releaseConnection(connection)

            val msg = lastException!!.message ?: ""
            // The phrase match is case-sensitive and uses substrings, so an SQLException with a
            // null message becomes "" and is not retried.
            if (!(msg.contains("connection closed") || msg.contains("No operations allowed") || msg.contains("Connection is closed"))) {
                Log.e("DatabaseConnection", "❌ Error SQL no recuperable: ${lastException.message}")
                return Result.failure(lastException)
            }

            retryCount++
            if (retryCount > maxRetries) {
                Log.e("DatabaseConnection", "❌ Máximo de reintentos alcanzado ($maxRetries)")
                return Result.failure(lastException)
            }

            Log.w("DatabaseConnection", "🔄 Reintentando consulta ($retryCount/$maxRetries): ${lastException.message}")
            // Linear backoff: 300 ms after the first failure, 600 ms after the second.
            delay(300L * retryCount)
            // Uses the id of whichever thread resumes after delay. getFreshConnection on the next
            // attempt repeats the removal for the IO thread that getConnection runs on.
            forceRenewConnectionForThread(context, Thread.currentThread().id)
        }

        // Reached only when maxRetries is negative. With -1 the loop never runs, lastException
        // stays null and the generic message is used.
        return Result.failure(lastException ?: Exception("Error después de $maxRetries intentos"))
    }

    // --------------------------
    // RENOVAR CONEXIÓN
    // --------------------------
    fun forceRenewConnectionForThread(context: Context, threadId: Long): Boolean {
        // Returns true when the thread had a mapping. In that case a permit is released even if
        // the pool entry was already removed by someone else.
        poolLock.lock()
        try {
            val connId = threadConnections[threadId]
            if (connId != null) {
                val entry = connectionPool.remove(connId)
                if (entry != null) {
                    try { entry.connection.close() } catch (ignored: Exception) {}
                }
                threadConnections.remove(threadId)
                connectionPermits.release()
                Log.d("DatabaseConnection", "🔄 Conexión forzada a renovar para thread $threadId")
                return true
            }
            return false
        } finally {
            poolLock.unlock()
        }
    }

    // --------------------------
    // LIBERAR CONEXIONES HUÉRFANAS
    // --------------------------
    fun forzarLiberacionConexionesHuérfanas() {
        // Treats as orphaned any entry never passed to releaseConnection (lastReleased still null)
        // that has been idle over 60 s. Example: created 90 s ago and never released, it is
        // closed.
        poolLock.lock()
        try {
            val ahora = System.currentTimeMillis()
            var liberadas = 0
            Log.d("DatabaseConnection", "🔍 Buscando conexiones huérfanas...")

            connectionPool.forEach { (connId, entry) ->
                val tiempoInactivo = ahora - entry.lastUsed
                if (entry.lastReleased == null && tiempoInactivo > 60_000) {
                    Log.w("DatabaseConnection", "⚠️ Conexión huérfana detectada: $connId (${tiempoInactivo/1000}s)")
                    try { if (!entry.connection.isClosed) entry.connection.close() } catch (ignored: Exception) {}
                    // Removed and its permit released even when it was already closed; each
                    // removal counts toward the logged total.
                    connectionPool.remove(connId)
                    liberadas++
                    connectionPermits.release()
                }
            }

            // Prunes mappings to the removed keys in the same poolLock section, so no reader of
            // the maps sees a dangling id.
            threadConnections.entries.removeIf { !connectionPool.containsKey(it.value) }
            if (liberadas > 0) Log.w("DatabaseConnection", "✅ $liberadas conexiones huérfanas liberadas")

        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error liberando conexiones huérfanas: ${e.message}")
        } finally {
            poolLock.unlock()
        }
    }

    // --------------------------
    // OBTENER CONEXIÓN FRESCA
    // --------------------------
    suspend fun getFreshConnection(context: Context): Connection? = withContext(Dispatchers.IO) {
        // The current thread's entry is discarded under poolLock, and the lock is released before
        // getConnection, so the HTTP and JDBC work happens outside the lock.
        poolLock.lock()
        try {
            val threadId = Thread.currentThread().id
            threadConnections[threadId]?.let { connId ->
                val entry = connectionPool.remove(connId)
                if (entry != null) {
                    try { entry.connection.close() } catch (ignored: Exception) {}
                    // The permit is released only when an entry was actually removed; the mapping
                    // below is dropped in either case.
                    connectionPermits.release()
                }
            }
            threadConnections.remove(threadId)
        } finally {
            poolLock.unlock()
        }
        getConnection(context)
    }

    // --------------------------
    // ESTADO DEL POOL
    // --------------------------
    fun getPoolStatus(): Map<String, Any> {
        // Builds a snapshot under poolLock. lastUsed, lastReleased and age are elapsed
        // milliseconds up to now, createdAt stays an absolute epoch time, and lastReleased is null
        // if the entry was never released.
        poolLock.lock()
        try {
            val ahora = System.currentTimeMillis()
            val detalles = mutableMapOf<String, Any>()
            for ((id, entry) in connectionPool) {
                // An exception from isClosed is reported as closed.
                val isClosed = try { entry.connection.isClosed } catch (ignored: Exception) { true }
                detalles[id] = mapOf(
                    "lastUsed" to (ahora - entry.lastUsed),
                    "lastReleased" to entry.lastReleased?.let { ahora - it },
                    "useCount" to entry.useCount,
                    "isValid" to entry.isValid,
                    "createdAt" to entry.createdAt,
                    "age" to (ahora - entry.createdAt),
                    "threadId" to entry.threadId,
                    "isClosed" to isClosed
                )
            }
            return mapOf(
                "poolSize" to connectionPool.size,
                "maxPoolSize" to 20,
                "activeThreads" to threadConnections.size,
                "availablePermits" to connectionPermits.availablePermits(),
                "connections" to detalles,
                "timestamp" to ahora
            )
        } finally {
            poolLock.unlock()
        }
    }

    /**
     * Semaphore.queueLength is only an estimate of the threads waiting in tryAcquire.
     */
    fun getSemaphoreStatus(): String = try {
        "Semáforo: ${connectionPermits.availablePermits()}/20 disponibles | En cola: ${connectionPermits.queueLength}"
    } catch (e: Exception) {
        "❌ Error obteniendo estado semáforo: ${e.message}"
    }

    // --------------------------
    // VERIFICAR RED
    // --------------------------
    fun isNetworkAvailable(context: Context): Boolean = try {
        // Any exception here, including from a failed system service lookup, makes the check
        // return false, so getConnection treats it as offline.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        val isConnected = networkInfo != null && networkInfo.isConnected
        Log.d("DatabaseConnection", "🌐 Conexión de red disponible: $isConnected")
        isConnected
    } catch (e: Exception) {
        Log.e("DatabaseConnection", "Error verificando red", e)
        false
    }

    // --------------------------
    // LIMPIEZA DE CONEXIONES
    // --------------------------
    fun limpiarConexionesInactivas() {
        // Works in two passes: it first collects keys idle for more than 30 s, then closes and
        // removes them. Closing happens outside the iteration of the map.
        cleanupLock.lock()
        try {
            val ahora = System.currentTimeMillis()
            var conexionesCerradas = 0
            Log.d("DatabaseConnection", "🔍 Buscando conexiones inactivas...")

            val conexionesACerrar = mutableListOf<String>()
            connectionPool.forEach { (id, entry) ->
                if (ahora - entry.lastUsed > 30_000) conexionesACerrar.add(id)
            }

            // Each key is looked up again, so an entry removed by another sweeper between the
            // passes is skipped and releases no permit.
            conexionesACerrar.forEach { id ->
                connectionPool[id]?.let { entry ->
                    try {
                        if (!entry.connection.isClosed) {
                            entry.connection.close()
                            conexionesCerradas++
                            Log.d("DatabaseConnection", "🧹 Conexión inactiva cerrada: $id")
                        }
                    } catch (e: Exception) {
                        Log.w("DatabaseConnection", "⚠️ Error cerrando conexión $id: ${e.message}")
                    }
                    connectionPool.remove(id)
                    connectionPermits.release()
                }
            }

            // Drops thread mappings to the keys removed above.
            threadConnections.entries.removeIf { !connectionPool.containsKey(it.value) }

            if (conexionesCerradas > 0)
                Log.d("DatabaseConnection", "✅ $conexionesCerradas conexiones inactivas cerradas")

        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error limpiando conexiones inactivas: ${e.message}")
        } finally {
            cleanupLock.unlock()
        }
    }

    /**
     * Takes no lock of its own; getConnection calls it while holding poolLock. It picks the 5
     * oldest entries by lastUsed, whatever their idle time.
     */
    fun cleanupAggressive() {
        val ahora = System.currentTimeMillis()
        // sortedBy copies the entries into a list, so removing from the map afterwards does not
        // affect this selection.
        val cerradas = connectionPool.entries.sortedBy { it.value.lastUsed }.take(5).map { it.key to it.value }
        cerradas.forEach { (id, entry) ->
            Log.w("DatabaseConnection", "🔥 LIMPIEZA AGRESIVA: Cerrando conexión inactiva ${ahora - entry.lastUsed} ms: $id")
            try { if (!entry.connection.isClosed) entry.connection.close() } catch (ignored: Exception) {}
            // The permit is released only if this call removed the entry.
            if (connectionPool.remove(id) != null) connectionPermits.release()
        }
        threadConnections.entries.removeIf { !connectionPool.containsKey(it.value) }
        Log.w("DatabaseConnection", "🔥 LIMPIEZA AGRESIVA COMPLETADA: ${cerradas.size} conexiones cerradas")
    }

    /**
     * Builds a readable report under poolLock; any exception becomes an error string instead of
     * propagating.
     */
    fun obtenerEstadoPool(): String {
        poolLock.lock()
        return try {
            val ahora = System.currentTimeMillis()
            buildString {
                appendLine("📊 ESTADO DEL POOL DE CONEXIONES:")
                appendLine("=================================")
                appendLine("• Conexiones activas: ${connectionPool.size}/20")
                appendLine("• Permisos disponibles: ${connectionPermits.availablePermits()}")
                appendLine("• Threads con conexión: ${threadConnections.size}")
                appendLine("• Servicio cleanup: ${if (cleanupJob?.isActive == true) "✅ Activo" else "❌ Inactivo"}")
                appendLine("• Servicio diagnóstico: ${if (diagnosticJob?.isActive == true) "✅ Activo" else "❌ Inactivo"}")
                appendLine()

                if (connectionPool.isNotEmpty()) {
                    appendLine("🔗 DETALLE DE CONEXIONES:")
                    connectionPool.forEach { (id, entry) ->
                        val inactiva = ahora - entry.lastUsed
                        val edad = ahora - entry.createdAt
                        appendLine("  $id:")
                        appendLine("    • Thread: ${entry.threadId}")
                        appendLine("    • Usos: ${entry.useCount}")
                        appendLine("    • Inactiva: ${inactiva / 1000}s")
                        appendLine("    • Edad: ${edad / 1000}s")
                        appendLine("    • Estado: ${if (entry.isValid) "✅ Válida" else "❌ Inválida"}")
                        // The idle time is divided by 1000 with integer division before the
                        // comparison. 30999 ms gives 30 and is not flagged, while 31000 ms gives
                        // 31 and is.
                        if (inactiva / 1000 > 30) appendLine("    ⚠️ MUY INACTIVA")
                    }
                } else appendLine("✅ POOL VACÍO - No hay conexiones activas")
            }
        } catch (e: Exception) {
            "❌ Error obteniendo estado del pool: ${e.message}"
        } finally {
            poolLock.unlock()
        }
    }

    fun obtenerEstadoPoolBreve(): String {
        poolLock.lock()
        return try {
            val ahora = System.currentTimeMillis()
            // Uses the same thresholds as the sweepers: idle over 30 s and age over 5 minutes.
            val inactivas = connectionPool.values.count { ahora - it.lastUsed > 30_000 }
            val viejas = connectionPool.values.count { ahora - it.createdAt > 300_000 }
            "📊 Pool: ${connectionPool.size}/20 | Disponibles: ${connectionPermits.availablePermits()} | Threads: ${threadConnections.size} | Inactivas: $inactivas | Viejas: $viejas"
        } catch (e: Exception) { "❌ Error obteniendo estado" } finally { poolLock.unlock() }
    }

    /**
     * Run by cleanupJob every 30 s with a 30 s idle threshold. For example, an entry last used 45
     * s before a tick is closed at that tick.
     */
    fun cleanupIdleConnections() {
        cleanupLock.lock()
        try {
            val now = System.currentTimeMillis()
            val closed = mutableListOf<String>()
            connectionPool.forEach { (id, entry) ->
                val inactivity = now - entry.lastUsed
                if (inactivity > 30_000) {
                    Log.d("DatabaseConnection", "🧹 Limpiando conexión inactiva (${inactivity}ms): $id")
                    try {
                        if (!entry.connection.isClosed) entry.connection.close()
                    } catch (e: Exception) {
                        Log.w("DatabaseConnection", "⚠️ Error cerrando conexión inactiva: ${e.message}")
                    }
                    closed.add(id)
                }
            }
            // Removal comes after the loop, and a permit is released only for keys this call
            // actually removed.
            closed.forEach { if (connectionPool.remove(it) != null) connectionPermits.release() }
            threadConnections.entries.removeIf { !connectionPool.containsKey(it.value) }
            if (closed.isNotEmpty()) {
                Log.d("DatabaseConnection", "✅ Limpiadas ${closed.size} conexiones inactivas")
            }
        } catch (e: Exception) {
            Log.e("DatabaseConnection", "❌ Error en limpieza de conexiones", e)
        } finally { cleanupLock.unlock() }
    }

    /**
     * Keeps a valid connection pooled and only refreshes its timestamps. Setting lastReleased is
     * what stops forzarLiberacionConexionesHuérfanas from treating the entry as an orphan.
     */
    fun releaseConnection(connection: Connection?) {
        if (connection != null) {
            try {
                poolLock.lock()
                try {
                    // Found by scanning every entry for an equal Connection, since the pool is
                    // keyed by id and not by connection.
                    val entry = connectionPool.entries.find { it.value.connection == connection }
                    if (entry != null) {
                        entry.value.lastUsed = System.currentTimeMillis()
                        entry.value.lastReleased = System.currentTimeMillis()
                        try {
                            // A connection that fails the 2 s check is closed, removed, gives back
                            // its permit and loses its thread mappings, so the next getConnection
                            // builds a new one.
                            if (!connection.isValid(2)) {
                                entry.value.isValid = false
                                Log.w("DatabaseConnection", "⚠️ Conexión marcada como inválida: ${entry.key}")
                                try { connection.close() } catch (ignored: Exception) {}
                                connectionPool.remove(entry.key)
                                connectionPermits.release()
                                threadConnections.entries.removeIf { it.value == entry.key }
                            }
                        } catch (e: Exception) { entry.value.isValid = false }
                    } else {
                        Log.w("DatabaseConnection", "⚠️ Intento de liberar conexión no encontrada en pool")
                        // A connection not found in the pool is closed here.
                        try { if (!connection.isClosed) connection.close() } catch (ignored: Exception) {}
                    }
                } finally { poolLock.unlock() }
            } catch (e: Exception) {
                Log.e("DatabaseConnection", "❌ Error liberando conexión", e)
            }
        } else {
            Log.w("DatabaseConnection", "⚠️ releaseConnection llamado con conexión null")
        }
    }

    /**
     * Delegates to the full emergency reset.
     */
    fun resetearPoolCompleto(context: Context) = resetearPoolDeEmergenciaCompleto()

    /**
     * Under poolLock this closes every open connection, clears both maps, restores exactly 20
     * permits and cancels both jobs. The next getConnection restarts the jobs through
     * startAutoServices, unless the diagnostic pause flag is still set.
     */
    fun resetearPoolDeEmergenciaCompleto() {
        poolLock.lock()
        try {
            Log.w("DatabaseConnection", "🚨🚨🚨 RESETEO DE EMERGENCIA COMPLETO - FORZANDO TODO")
            // count is used for its side effect: it counts only connections that were open and
            // closed without throwing.
            val cerradas = connectionPool.values.count {
                try {
                    if (!it.connection.isClosed) { it.connection.close(); true } else false
                } catch (e: Exception) { false }
            }
            connectionPool.clear()
            threadConnections.clear()
            // Draining and then releasing 20 sets the count to exactly 20, whatever earlier double
            // releases or leaks had left.
            connectionPermits.drainPermits()
            repeat(20) { connectionPermits.release() }
            cleanupJob?.cancel()
            diagnosticJob?.cancel()
            cleanupJob = null
            diagnosticJob = null
            Log.w("DatabaseConnection", "🔥🔥🔥 RESET COMPLETO: $cerradas conexiones cerradas, semáforo: ${connectionPermits.availablePermits()}/20")
        } catch (e: Exception) { Log.e("DatabaseConnection", "❌ Error en reset de emergencia: ${e.message}") } finally { poolLock.unlock() }
    }

    /**
     * Logs a brief status, runs the idle sweep under cleanupLock, and escalates to a full cleanup
     * only if the pool still looks saturated.
     */
    fun resolverTimeoutsDeEmergencia(context: Context) {
        Log.w("DatabaseConnection", "🚨 INICIANDO RESOLUCIÓN DE EMERGENCIA PARA TIMEOUTS")
        Log.w("DatabaseConnection", "📋 DIAGNÓSTICO ANTES:\n${obtenerEstadoPoolBreve()}")
        limpiarConexionesInactivas()
        poolLock.lock()
        try {
            // Both conditions are needed. For example, 0 free permits with only 12 entries skips
            // the full cleanup.
            if (connectionPermits.availablePermits() == 0 && connectionPool.size >= 20) {
                Log.w("DatabaseConnection", "⚠️ Pool aún saturado, forzando limpieza completa...")
                // ReentrantLock lets this thread take poolLock again inside forceFullPoolCleanup.
                forceFullPoolCleanup()
                try {
                    // Prueba de conexión tras la limpieza
                    CoroutineScope(Dispatchers.IO).launch {
                        // Runs in a separate coroutine, so the log lines below do not wait for
                        // this test. The coroutine may block on poolLock until this method
                        // unlocks.
                        val testConnection = getConnection(context)
                        releaseConnection(testConnection)
                    }
                } catch (e: Exception) { Log.e("DatabaseConnection", "Error en prueba de conexión: ${e.message}") }
            }
        } finally { poolLock.unlock() }
        Log.w("DatabaseConnection", "📋 DIAGNÓSTICO DESPUÉS:\n${obtenerEstadoPoolBreve()}")
        Log.w("DatabaseConnection", "✅ RESOLUCIÓN DE EMERGENCIA COMPLETADA")
    }

    /**
     * Works in two steps: an HTTP GET returns JSON with status, db_url, db_user and db_pass, and
     * those values open a JDBC connection. A non-200 code, a status other than "success", a
     * missing key or any connect error returns null.
     */
    fun createJdbcConnection(context: Context): Connection? {
        return try {
            Log.d("DatabaseConnection", "🔄 Solicitando credenciales a API segura...")
            val apiUrl = URL("https://credentials.example/api/get_db_credentials.php?key=YOUR_API_KEY")
            val connection = apiUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Both HTTP timeouts are 10 s, so the credential request alone can take up to 20 s
            // before the JDBC connect starts.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val code = connection.responseCode
            Log.d("DatabaseConnection", "📡 HTTP Response Code: $code")
            if (code != HttpURLConnection.HTTP_OK) { Log.e("DatabaseConnection", "❌ Error HTTP al obtener credenciales"); connection.disconnect(); return null }
            val jsonResponse = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            Log.d("DatabaseConnection", "📨 JSON recibido (sanitizado)")
            val json = JSONObject(jsonResponse)
            if (json.optString("status") != "success") { Log.e("DatabaseConnection", "❌ API retornó error"); return null }
            val dbUrl = json.getString("db_url")
            val dbUser = json.getString("db_user")
            val dbPass = json.getString("db_pass")
            Log.d("DatabaseConnection", "🔑 Credenciales recibidas correctamente (no visibles)")
            Log.d("DatabaseConnection", "🔌 Intentando conexión JDBC...")
            // Loading the driver class registers it with DriverManager; if the class is missing,
            // the ClassNotFoundException branch returns null.
            Class.forName("com.mysql.jdbc.Driver")
            val props = Properties().apply {
                setProperty("user", dbUser)
                setProperty("password", dbPass)
                setProperty("useSSL", "true")
                setProperty("requireSSL", "true")
                setProperty("verifyServerCertificate", "true")
                setProperty("autoReconnect", "true")
                setProperty("connectTimeout", "5000")
                setProperty("socketTimeout", "30000")
            }
            // The timeouts are also added to the URL: a URL without "?" gets
            // "?connectTimeout=5000&socketTimeout=30000", and one that already has a query gets
            // the same pairs joined with "&".
            val finalUrl = if (dbUrl.contains("?")) "$dbUrl&connectTimeout=5000&socketTimeout=30000"
            else "$dbUrl?connectTimeout=5000&socketTimeout=30000"
            val conn = DriverManager.getConnection(finalUrl, props)
            // With autocommit on, each statement run through the executeQuery helpers commits on
            // its own.
            conn.autoCommit = true
            Log.d("DatabaseConnection", "✅ Conexión JDBC establecida correctamente")
            conn
        } catch (e: ClassNotFoundException) { Log.e("DatabaseConnection", "❌ MySQL Driver no encontrado", e); null }
        catch (e: SQLException) { Log.e("DatabaseConnection", "❌ Error SQL al conectar", e); null }
        catch (e: Exception) { Log.e("DatabaseConnection", "❌ Error inesperado creando conexión", e); null }
    }

    /**
     * Clears both maps and restores exactly 20 permits under poolLock, like the emergency reset,
     * but leaves the background jobs running.
     */
    fun forceFullPoolCleanup() {
        poolLock.lock()
        try {
            Log.w("DatabaseConnection", "🧹 FORZANDO LIMPIEZA COMPLETA DEL POOL...")
            var cerradas = 0
            // Iterates over a copy of the keys, so removing from the map inside the loop is
            // independent of the iteration.
            connectionPool.keys.toList().forEach { id ->
                connectionPool[id]?.let { entry ->
                    try { if (!entry.connection.isClosed) { entry.connection.close(); cerradas++ } } catch (ignored: Exception) {}
                    connectionPool.remove(id)
                }
            }
            threadConnections.clear()
            connectionPermits.drainPermits()
            repeat(20) { connectionPermits.release() }
            Log.w("DatabaseConnection", "✅ LIMPIEZA COMPLETA: $cerradas conexiones cerradas, pool vaciado")
        } catch (e: Exception) { Log.e("DatabaseConnection", "❌ Error en limpieza forzada: ${e.message}") } finally { poolLock.unlock() }
    }

    /**
     * Unique only per thread and millisecond. A second connection from the same thread in the same
     * millisecond gets the same id, and its put replaces the earlier entry.
     */
    fun buildConnectionId(): String = "conn_${Thread.currentThread().id}_${System.currentTimeMillis()}"
}
