/*
 * Runs in the background for a delivery courier and writes order status and courier position into
 * a remote SQL database over JDBC. Intents with action "ACTUALIZAR_ESTADO" or
 * "ACTUALIZAR_UBICACION" launch coroutines that call actualizarEstadoCompleto or
 * actualizarUbicacionYDomiciliarioCompleto. A loop started in onCreate also reloads the courier's
 * active orders every 30 seconds and pushes the device's last known location for each one. Both
 * paths read the order row first, then write the pedidos table under state or ownership checks,
 * then append a row to seguimiento_pedidos through registrarSeguimiento. One coroutine scope runs
 * all of this work and is cancelled in onDestroy.
 */
package com.example.mesafastfood

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.util.Log

import com.google.android.gms.location.LocationServices

import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Work arrives only through start intents and the polling loop; pedidosActivos is the one mutable
 * field, written by the refresh query and read by the loop.
 */
class DomiciliarioService : Service() {

    // ✅ Usar scope para operaciones asíncronas
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    // ✅ PEDIDOS ACTIVOS DEL DOMICILIARIO
    private var pedidosActivos: List<Int> = ArrayList()

    /**
     * Returning null means no client can bind, so callers must use start intents, which
     * onStartCommand handles.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("DomiciliarioService", "🚀 Servicio de domiciliario INICIADO")
        // onCreate runs once per service instance and not once per start intent, so only one
        // polling loop exists per instance.
        iniciarActualizacionAutomatica()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops the polling loop at its next delay or isActive check and
        // cancels suspended update coroutines. Coroutine cancellation is cooperative, so a
        // blocking JDBC call that is already running is not interrupted.
        scope.cancel()
        Log.d("DomiciliarioService", "🛑 Servicio de domiciliario DETENIDO")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which a START_STICKY restart can deliver, or an unknown action matches no
        // branch and does nothing.
        when (intent?.action) {
            "ACTUALIZAR_ESTADO" -> {
                // Missing extras default to 0 or "", so the check below drops requests that lack
                // pedido_id or estado. domiciliario_id and the coordinates may stay 0, and later
                // steps treat 0 as "not given".
                val pedidoId = intent.getIntExtra("pedido_id", 0)
                val estado = intent.getStringExtra("estado") ?: ""
                val domiciliarioId = intent.getIntExtra("domiciliario_id", 0)
                val latitud = intent.getDoubleExtra("latitud", 0.0)
                val longitud = intent.getDoubleExtra("longitud", 0.0)

                // The work runs on the IO scope, so onStartCommand returns at once and the result
                // is only logged.
                if (pedidoId > 0 && estado.isNotBlank()) {
                    scope.launch {
                        actualizarEstadoCompleto(pedidoId, domiciliarioId, estado, latitud, longitud)
                    }
                }
            }
            "ACTUALIZAR_UBICACION" -> {
                val pedidoId = intent.getIntExtra("pedido_id", 0)
                val latitud = intent.getDoubleExtra("latitud", 0.0)
                val longitud = intent.getDoubleExtra("longitud", 0.0)
                val domiciliarioId = intent.getIntExtra("domiciliario_id", 0)

                // A location update also needs a real courier id, because that id is written into
                // id_domiciliario_asignado and into the location table.
                if (pedidoId > 0 && domiciliarioId > 0) {
                    scope.launch {
                        actualizarUbicacionYDomiciliarioCompleto(pedidoId, domiciliarioId, latitud, longitud)
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts the polling loop again.
        return START_STICKY
    }

    // ✅ ACTUALIZACIÓN AUTOMÁTICA
    private fun iniciarActualizacionAutomatica() {
        // Each pass refreshes pedidosActivos, requests a location once per active order, and then
        // sleeps. Location results come back later through callbacks, so the 30-second sleep does
        // not wait for the database writes those callbacks start.
        scope.launch {
            // isActive becomes false once onDestroy cancels the scope.
            while (isActive) {
                try {
                    // Refrescar la lista de pedidos activos
                    actualizarPedidosActivos()

                    // Para cada pedido activo, actualizar ubicación
                    pedidosActivos.forEach { pedidoId ->
                        obtenerUbicacionActual { location ->
                            if (location != null) {
                                // Task listeners registered without an executor run on the main
                                // thread, and the callback is not a coroutine. A new coroutine in
                                // the shared scope therefore moves the suspending database update
                                // back onto Dispatchers.IO.
                                scope.launch {
                                    // The courier id is read again from preferences when each
                                    // location arrives, not once per pass.
                                    val domiciliarioId = getDomiciliarioId()
                                    actualizarUbicacionYDomiciliarioCompleto(
                                        pedidoId = pedidoId,
                                        domiciliarioId = domiciliarioId,
                                        latitud = location.latitude,
                                        longitud = location.longitude
                                    )
                                }
                            } else {
                                Log.w("DomiciliarioService", "⚠️ No se pudo obtener la ubicación para el pedido $pedidoId")
                            }
                        }
                    }

                    // Example: with three active orders, one pass issues three lastLocation
                    // requests and up to three updates, and the next pass starts about 30 s later.
                    delay(30000) // 30 segundos

                } catch (e: Exception) {
                    Log.e("DomiciliarioService", "❌ Error en actualización automática: ${e.message}")
                    // An exception during the refresh or request phase pauses the loop for 60 s
                    // instead of 30 s. Exceptions inside the launched update coroutines are caught
                    // in those methods and never reach this handler.
                    delay(60000) // Esperar 1 minuto si hay error
                }
            }
        }
    }
    // ✅ ACTUALIZAR ESTADO CON DOMICILIARIO_ID
    private suspend fun actualizarEstadoCompleto(pedidoId: Int, domiciliarioId: Int, estado: String, latitud: Double, longitud: Double) {
        // Applies an explicit status change. It reads the current estado and assignee, enforces
        // the rules for "confirmado", rewrites estado and estado_domiciliario, optionally stores a
        // location or an assignment, and then writes a tracking row. Every failure path only logs
        // and returns, so the caller receives no result.
        try {
            Log.d("DomiciliarioService", "🔄 [INICIO] Actualizando estado completo")
            Log.d("DomiciliarioService", "📋 Parámetros - Pedido: $pedidoId, Estado: $estado, Domiciliario: $domiciliarioId")

            val fechaHoraActual = obtenerFechaHoraActual()
            // A null connection stops the method before any read or write.
            val connection = DatabaseConnection.getConnection(this@DomiciliarioService)

            if (connection == null) {
                Log.e("DomiciliarioService", "❌ [ERROR] Conexión BD nula")
                return
            }

            // Obtener estado anterior
            var estadoAnterior = ""
            // Stays null when the order row is missing. getInt returns 0 for SQL NULL, so wasNull
            // below is needed to tell NULL apart from a stored 0.
            var domiciliarioAsignadoAnterior: Int? = null

            Log.d("DomiciliarioService", "🔍 [PASO 1] Consultando estado anterior")
            connection.prepareStatement(
                "SELECT estado, id_domiciliario_asignado FROM pedidos WHERE id_pedido = ?"
            ).use { pstmt ->
                pstmt.setInt(1, pedidoId)
                val rs = pstmt.executeQuery()

                // If no row matches, estadoAnterior stays "" and the assignee stays null. A
                // "confirmado" request is then refused by the 'listo' check; any other state
                // reaches the UPDATE, which changes 0 rows and returns.
                if (rs.next()) {
                    estadoAnterior = rs.getString("estado")
                    domiciliarioAsignadoAnterior = rs.getInt("id_domiciliario_asignado")

                    Log.d("DomiciliarioService", "📊 [RESULTADO]")
                    Log.d("DomiciliarioService", "   - Estado anterior: $estadoAnterior")
                    Log.d("DomiciliarioService", "   - Domiciliario asignado anterior: $domiciliarioAsignadoAnterior")

                    // Si el valor es NULL, establecer a null
                    if (rs.wasNull()) {
                        // wasNull reports on the last column read, which here is
                        // id_domiciliario_asignado.
                        domiciliarioAsignadoAnterior = null
                        Log.d("DomiciliarioService", "   - Domiciliario asignado: NULL (wasNull=true)")
                    }
                }
            }

            // 🔥 VALIDACIÓN CRÍTICA PARA CONFIRMADO DESDE UI (PRIORIDAD ABSOLUTA)
            if (estado == "confirmado") {
                Log.d("DomiciliarioService", "🔍 Validando confirmación desde UI...")

                // Validación 1: DEBE estar en 'listo'
                if (estadoAnterior != "listo") {
                    // Only an order in 'listo' can be confirmed. For example, confirming an order
                    // that is already 'en_camino' stops here without writing anything.
                    Log.e("DomiciliarioService", "⛔ [BLOQUEO] NO puede confirmar: estado=$estadoAnterior (debe estar 'listo')")
                    return
                }

                // Validación 2: SI tiene domiciliario asignado, debe ser el mismo
                if (domiciliarioAsignadoAnterior != null && domiciliarioAsignadoAnterior!! > 0) {
                    // An assignee of null or 0 counts as free. For example, assignee 7 with
                    // domiciliarioId 9 is refused, while assignee 7 with domiciliarioId 7 passes.
                    if (domiciliarioAsignadoAnterior!! != domiciliarioId) {
                        Log.e("DomiciliarioService", "⛔ [BLOQUEO] Pedido ya tiene OTRO domiciliario asignado: $domiciliarioAsignadoAnterior")
                        return
                    }
                }

                Log.d("DomiciliarioService", "✅ [VALIDACIÓN] Pedido puede ser confirmado desde UI")
            }

            // Determinar estado_domiciliario basado en el nuevo estado
            val estadoDomiciliario = when (estado) {
                "en_camino" -> "en_camino"
                "llegando" -> "llegando"
                "entregado" -> "entregado"
                "confirmado" -> "en_camino"
                else -> "no_asignado"
            }

            // "confirmado" maps to "en_camino", the three delivery states map to themselves, and
            // any other value, such as "listo", resets estado_domiciliario to "no_asignado".
            Log.d("DomiciliarioService", "🔍 Estado domiciliario calculado: $estadoDomiciliario")

            // Actualizar tabla pedidos con ambos campos
            val updateQuery = """
UPDATE pedidos
SET
    estado = ?,
    estado_domiciliario = ?,
    actualizado_en = ?
WHERE id_pedido = ?
""".trimIndent()

            // This UPDATE matches on id_pedido alone. The only ownership check on this path is the
            // one made above for "confirmado".
            var filasActualizadas = 0
            connection.prepareStatement(updateQuery).use { pstmt ->
                Log.d("DomiciliarioService", "🔍 Ejecutando UPDATE para cambio de estado")
                Log.d("DomiciliarioService", "   - estado: $estado")
                Log.d("DomiciliarioService", "   - estadoDomiciliario: $estadoDomiciliario")
                Log.d("DomiciliarioService", "   - fechaHoraActual: $fechaHoraActual")
                Log.d("DomiciliarioService", "   - pedidoId: $pedidoId")

                pstmt.setString(1, estado)
                pstmt.setString(2, estadoDomiciliario)
                // The timestamp is device-local text in the format produced by
                // obtenerFechaHoraActual.
                pstmt.setString(3, fechaHoraActual)
                pstmt.setInt(4, pedidoId)
                filasActualizadas = pstmt.executeUpdate()

                Log.d("DomiciliarioService", "📊 Filas actualizadas: $filasActualizadas")
            }

            // Si no se actualizó ninguna fila, algo salió mal
            if (filasActualizadas == 0) {
                // Zero rows means no order has this id; the method returns before any assignment
                // or tracking row is written.
                Log.e("DomiciliarioService", "⚠️ [ADVERTENCIA] No se pudo actualizar el pedido $pedidoId")
                Log.e("DomiciliarioService", "   - El pedido no existe en la BD")
                return
            }

            Log.d("DomiciliarioService", "✅ [ÉXITO] Pedido $pedidoId actualizado: $estadoAnterior -> $estado")

            // Actualizar ubicación si hay coordenadas
            if (latitud != 0.0 && longitud != 0.0 && domiciliarioId > 0) {
                // A coordinate of exactly 0.0 means "not supplied", because that is the intent
                // default. The location path also claims the order for domiciliarioId, but only if
                // it is free or already held by that courier. Its CASE now sees the estado just
                // written, not 'listo'.
                Log.d("DomiciliarioService", "📍 Actualizando ubicación también...")
                actualizarUbicacionYDomiciliarioCompleto(pedidoId, domiciliarioId, latitud, longitud)
            } else if (estado == "confirmado") {
                // Si solo confirmó pero no tiene ubicación, asignar domiciliario
                Log.d("DomiciliarioService", "📍 Actualizando solo asignación de domiciliario...")
                // Sets the assignee without any location. With domiciliarioId 0 this writes 0,
                // which the location path treats as unassigned and which the active-orders query
                // for a logged-in courier never matches.
                connection.prepareStatement(
                    """
                    UPDATE pedidos 
                    SET id_domiciliario_asignado = ?, actualizado_en = ?
                    WHERE id_pedido = ?
                    """.trimIndent()
                ).use { pstmt ->
                    pstmt.setInt(1, domiciliarioId)
                    pstmt.setString(2, fechaHoraActual)
                    pstmt.setInt(3, pedidoId)
                    pstmt.executeUpdate()
                }
            }

            // Registrar en seguimiento
            val estadoSeguimiento = when (estado) {
                "en_camino" -> "Domiciliario en camino al destino"
                "llegando" -> "Domiciliario cerca del destino"
                "entregado" -> "Pedido entregado exitosamente"
                "confirmado" -> "Pedido confirmado por domiciliario desde app"
                else -> "Estado actualizado"
            }

            Log.d("DomiciliarioService", "📝 Registrando seguimiento...")
            // Uses the same connection and timestamp as the status update. It is reached only
            // after the UPDATE changed a row, and it records the coordinates even when they are
            // 0.0.
            registrarSeguimiento(
                pedidoId, domiciliarioId, estadoAnterior, estado,
                estadoSeguimiento, latitud, longitud, fechaHoraActual, connection
            )

            Log.d("DomiciliarioService", "✅ [FIN] Proceso completado para pedido $pedidoId")

        } catch (e: Exception) {
            // This method opens no transaction, so statements that already ran are not undone when
            // a later step throws.
            Log.e("DomiciliarioService", "❌ [EXCEPCIÓN] Error en actualizarEstadoCompleto")
            Log.e("DomiciliarioService", "   - Mensaje: ${e.message}")
            Log.e("DomiciliarioService", "   - Stack trace: ${e.stackTraceToString()}")
        }
    }

    // ✅ ACTUALIZAR UBICACIÓN CON DOMICILIARIO_ID
    private suspend fun actualizarUbicacionYDomiciliarioCompleto(
        pedidoId: Int,
        domiciliarioId: Int,
        latitud: Double,
        longitud: Double
    ) {
        // Records a courier position for an order and claims the order. It upserts the position,
        // then updates pedidos only if the order is unassigned or already held by this courier,
        // and writes a tracking row only when that update changed a row. It is called from
        // onStartCommand, from the polling loop and from actualizarEstadoCompleto.
        try {
            Log.d("DomiciliarioService", "📍 [INICIO] Actualizando ubicación completa")
            Log.d("DomiciliarioService", "📋 Parámetros - Pedido: $pedidoId, Domiciliario: $domiciliarioId, Lat: $latitud, Lon: $longitud")

            val fechaHoraActual = obtenerFechaHoraActual()
            Log.d("DomiciliarioService", "🕒 Hora dispositivo: $fechaHoraActual")

            // Uses the same connection lookup as the status path; a null connection ends the
            // method quietly.
            val connection = DatabaseConnection.getConnection(this)
            if (connection == null) {
                Log.e("DomiciliarioService", "❌ [ERROR] Conexión BD nula")
                return
            }

            // Obtener estado actual del pedido
            var estadoAnterior = ""
            var domiciliarioAsignadoAnterior: Int? = null

            Log.d("DomiciliarioService", "🔍 [PASO 1] Consultando estado actual del pedido $pedidoId")

            // Unlike the status path, a missing order stops here before any write, including the
            // position upsert.
            var pedidoEncontrado = false
            connection.prepareStatement(
                "SELECT estado, id_domiciliario_asignado, estado_domiciliario FROM pedidos WHERE id_pedido = ?"
            ).use { pstmt ->
                pstmt.setInt(1, pedidoId)
                val rs = pstmt.executeQuery()

                if (rs.next()) {
                    pedidoEncontrado = true
                    estadoAnterior = rs.getString("estado")
                    // getInt gives 0 for SQL NULL; the ownership condition in the UPDATE below
                    // treats NULL and 0 alike as free.
                    domiciliarioAsignadoAnterior = rs.getInt("id_domiciliario_asignado")
                    val estadoDomiciliarioAnterior = rs.getString("estado_domiciliario") ?: "no_asignado"

                    Log.d("DomiciliarioService", "📊 [RESULTADO CONSULTA]")
                    Log.d("DomiciliarioService", "   - Estado: $estadoAnterior")
                    Log.d("DomiciliarioService", "   - Domiciliario asignado anterior: $domiciliarioAsignadoAnterior")
                    Log.d("DomiciliarioService", "   - Estado domiciliario anterior: $estadoDomiciliarioAnterior")

                    // Si el último valor leído es NULL, marcar el domiciliario como null
                    if (rs.wasNull()) {
                        domiciliarioAsignadoAnterior = null
                        Log.d("DomiciliarioService", "   - Domiciliario asignado: NULL (wasNull=true)")
                    }
                } else {
                    Log.e("DomiciliarioService", "❌ [ERROR] No se encontró el pedido $pedidoId en la BD")
                }
            }

            if (!pedidoEncontrado) return

            // Determinar si es NUEVA asignación o actualización
            val esNuevaAsignacion = (domiciliarioAsignadoAnterior == null ||
                    domiciliarioAsignadoAnterior!! == 0 ||
                    domiciliarioAsignadoAnterior!! != domiciliarioId)

            Log.d("DomiciliarioService", "🔍 [PASO 2] Determinando tipo de operación")
            Log.d("DomiciliarioService", "   - Es nueva asignación: $esNuevaAsignacion")
            Log.d("DomiciliarioService", "   - Razón: domiciliarioAsignadoAnterior=$domiciliarioAsignadoAnterior, domiciliarioId=$domiciliarioId")

            // Insertar/actualizar en ubicaciones_domiciliarios
            Log.d("DomiciliarioService", "🔍 [PASO 3] Insertando en ubicaciones_domiciliarios")
            // ON DUPLICATE KEY UPDATE turns a key collision into an update of position and time
            // instead of an error; the table's own keys decide what counts as a duplicate. This
            // runs before the ownership check on pedidos, so the position is stored even if the
            // order belongs to another courier.
            connection.prepareStatement(
                """
                INSERT INTO ubicaciones_domiciliarios 
                (domiciliario_id, pedido_id, latitud, longitud, fecha_actualizacion) 
                VALUES (?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE 
                latitud = VALUES(latitud), 
                longitud = VALUES(longitud), 
                fecha_actualizacion = VALUES(fecha_actualizacion)
                """.trimIndent()
            ).use { pstmt ->
                pstmt.setInt(1, domiciliarioId)
                pstmt.setInt(2, pedidoId)
                pstmt.setDouble(3, latitud)
                pstmt.setDouble(4, longitud)
                pstmt.setString(5, fechaHoraActual)
                val filasUbicaciones = pstmt.executeUpdate()
                Log.d("DomiciliarioService", "   - Filas afectadas en ubicaciones_domiciliarios: $filasUbicaciones")
            }

            // Actualizar tabla pedidos
            Log.d("DomiciliarioService", "🔍 [PASO 4] Actualizando tabla pedidos")
            var filasPedidosActualizadas = 0
            // estado_domiciliario is assigned before estado, so its CASE still sees the old
            // estado. An order in 'listo' therefore becomes estado 'confirmado' with
            // estado_domiciliario 'en_camino' in one statement, and other states keep estado. The
            // WHERE clause is the ownership rule. For example, assignee 7 with caller 9 changes 0
            // rows, while assignee NULL, 0 or 9 is updated and set to 9.
            val updateQuery = """
            UPDATE pedidos 
            SET 
                id_domiciliario_asignado = ?,
                estado_domiciliario = CASE 
                    WHEN estado = 'listo' THEN 'en_camino'
                    WHEN estado = 'confirmado' THEN 'en_camino'
                    WHEN estado = 'en_camino' THEN 'en_camino'
                    WHEN estado = 'llegando' THEN 'llegando'
                    WHEN estado = 'entregado' THEN 'entregado'
                    ELSE estado_domiciliario
                END,
                estado = CASE 
                    WHEN estado = 'listo' THEN 'confirmado'
                    ELSE estado
                END,
                actualizado_en = ?
            WHERE id_pedido = ?
              AND (id_domiciliario_asignado IS NULL OR id_domiciliario_asignado = 0 OR id_domiciliario_asignado = ?)
            """.trimIndent()

            connection.prepareStatement(updateQuery).use { pstmt ->
                Log.d("DomiciliarioService", "   - Parámetros actualización pedido:")
                Log.d("DomiciliarioService", "     - domiciliarioId: $domiciliarioId")
                Log.d("DomiciliarioService", "     - fechaHoraActual: $fechaHoraActual")
                Log.d("DomiciliarioService", "     - pedidoId: $pedidoId")

                pstmt.setInt(1, domiciliarioId)
                pstmt.setString(2, fechaHoraActual)
                pstmt.setInt(3, pedidoId)
                // The fourth placeholder is the ownership check and takes the same domiciliarioId
                // as the first.
                pstmt.setInt(4, domiciliarioId)
                filasPedidosActualizadas = pstmt.executeUpdate()
                Log.d("DomiciliarioService", "   - Filas afectadas en pedidos: $filasPedidosActualizadas")
            }

            // Zero rows means the order belongs to another courier or has disappeared since the
            // read; no tracking row is written in that case.
            if (filasPedidosActualizadas > 0) {
                Log.d("DomiciliarioService", "✅ [ÉXITO] Pedido $pedidoId actualizado correctamente")
                Log.d("DomiciliarioService", "   - Domiciliario asignado: $domiciliarioId")

                // Verificar el estado después de la actualización
                connection.prepareStatement(
                    "SELECT estado, estado_domiciliario, id_domiciliario_asignado FROM pedidos WHERE id_pedido = ?"
                ).use { pstmt ->
                    pstmt.setInt(1, pedidoId)
                    // This re-read only feeds the log lines and does not affect the later steps.
                    val rs = pstmt.executeQuery()
                    if (rs.next()) {
                        val estadoNuevo = rs.getString("estado")
                        val estadoDomiciliarioNuevo = rs.getString("estado_domiciliario")
                        val domiciliarioNuevo = rs.getInt("id_domiciliario_asignado")

                        Log.d("DomiciliarioService", "   - Estado nuevo: $estadoNuevo")
                        Log.d("DomiciliarioService", "   - Estado domiciliario nuevo: $estadoDomiciliarioNuevo")
                        Log.d("DomiciliarioService", "   - Domiciliario asignado nuevo: $domiciliarioNuevo")
                    }
                }

                // Registrar en seguimiento
                val estadoSeguimiento = if (estadoAnterior == "listo") "confirmado" else estadoAnterior
                // Example: estadoAnterior "listo" logs listo -> confirmado with "Domiciliario
                // asignado y en camino", while "en_camino" logs en_camino -> en_camino with
                // "Ubicación actualizada". Every accepted periodic update therefore adds a
                // tracking row.
                val descripcionSeguimiento = if (estadoAnterior == "listo") {
                    "Domiciliario asignado y en camino"
                } else {
                    "Ubicación actualizada"
                }

                Log.d("DomiciliarioService", "📝 Registrando seguimiento: $descripcionSeguimiento")
                registrarSeguimiento(
                    pedidoId, domiciliarioId, estadoAnterior, estadoSeguimiento,
                    descripcionSeguimiento, latitud, longitud, fechaHoraActual, connection
                )
            } else {
                // This branch is reached only when no row matched; the position upsert above has
                // already run.
                Log.w("DomiciliarioService", "⚠️ [ADVERTENCIA] No se actualizó ningún registro en pedidos")
                Log.w("DomiciliarioService", "   - El pedido $pedidoId no existe en la BD o tiene otro domiciliario asignado")
            }

            Log.d("DomiciliarioService", "✅ [FIN] Proceso completado para pedido $pedidoId")

        } catch (e: Exception) {
            Log.e("DomiciliarioService", "❌ [EXCEPCIÓN] Error en actualizarUbicacionYDomiciliarioCompleto")
            Log.e("DomiciliarioService", "   - Mensaje: ${e.message}")
            Log.e("DomiciliarioService", "   - Stack trace: ${e.stackTraceToString()}")
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Obtener pedidos activos
    private suspend fun actualizarPedidosActivos() {
        // Rebuilds pedidosActivos from orders that are assigned to the current courier, are in
        // confirmado, en_camino or llegando, and were created within one day by the database
        // clock. If no courier is logged in, the connection is null or the query throws, the
        // previous list is kept.
        withContext(Dispatchers.IO) {
            try {
                val domiciliarioId = getDomiciliarioId()
                // 0 is the preference default, meaning no user_id has been stored.
                if (domiciliarioId == 0) return@withContext

                val connection = DatabaseConnection.getConnection(this@DomiciliarioService)
                    ?: return@withContext

                val query = """
                SELECT id_pedido 
                FROM pedidos 
                WHERE id_domiciliario_asignado = ? 
                AND estado IN ('confirmado', 'en_camino', 'llegando')
                AND creado_en >= DATE_SUB(NOW(), INTERVAL 1 DAY)
            """.trimIndent()

                connection.prepareStatement(query).use { pstmt ->
                    pstmt.setInt(1, domiciliarioId)
                    val rs = pstmt.executeQuery()

                    val pedidos = mutableListOf<Int>()
                    while (rs.next()) {
                        pedidos.add(rs.getInt("id_pedido"))
                    }

                    // The list is replaced as a whole rather than edited, so an iteration over the
                    // previous list is unaffected.
                    pedidosActivos = pedidos
                    Log.d("DomiciliarioService", "📦 Pedidos activos: ${pedidosActivos.size}")
                }

            } catch (e: Exception) {
                Log.e("DomiciliarioService", "❌ Error obteniendo pedidos activos: ${e.message}")
            }
        }
    }

    // ✅ ID del domiciliario con sesión iniciada (user_session, que escribe MainActivity)
    private fun getDomiciliarioId(): Int {
        // Reads "user_id" from the private "user_session" preferences and returns 0 when the key
        // is absent.
        return getSharedPreferences("user_session", MODE_PRIVATE).getInt("user_id", 0)
    }

    // ✅ FUNCIONES AUXILIARES
    private fun obtenerFechaHoraActual(): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe and
        // this method runs on several coroutines. The time comes from the device clock in its
        // default time zone, while the active-orders query compares creado_en with the database's
        // NOW().
        val formato = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return formato.format(Date())
    }

    /**
     * Calls the callback once on each path: with the last known fused location, or with null when
     * permission is missing, the task fails or an exception is thrown. lastLocation can also
     * succeed with null when no fix is cached, and the caller receives that null too.
     */
    private fun obtenerUbicacionActual(callback: (Location?) -> Unit) {
        try {
            // Either permission is enough; with only coarse permission the position is less
            // precise.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                // Reads only the cached last location and requests no fresh fix.
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                fusedLocationClient.lastLocation
                    .addOnSuccessListener { location ->
                        callback(location)
                    }
                    .addOnFailureListener { e ->
                        Log.e("DomiciliarioService", "❌ Error obteniendo ubicación: ${e.message}")
                        callback(null)
                    }
            } else {
                Log.w("DomiciliarioService", "⚠️ Sin permisos de ubicación")
                callback(null)
            }
        } catch (e: Exception) {
            Log.e("DomiciliarioService", "❌ Error en obtenerUbicacionActual: ${e.message}")
            callback(null)
        }
    }

    /**
     * Appends one row to seguimiento_pedidos on the caller's connection, which this method does
     * not close. Errors are logged and swallowed, so a failed insert never aborts or undoes the
     * caller's earlier update.
     */
    private fun registrarSeguimiento(
        pedidoId: Int, domiciliarioId: Int, estadoAnterior: String, estadoActual: String,
        observaciones: String, latitud: Double, longitud: Double, fechaActualizacion: String,
        connection: Connection
    ) {
        try {
            connection.prepareStatement(
                """
                INSERT INTO seguimiento_pedidos 
                (pedido_id, domiciliario_id, estado_anterior, estado_actual, 
                 latitud, longitud, observaciones, fecha_actualizacion)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                """.trimIndent()
            ).use { pstmt ->
                pstmt.setInt(1, pedidoId)
                pstmt.setInt(2, domiciliarioId)
                pstmt.setString(3, estadoAnterior)
                pstmt.setString(4, estadoActual)
                // Coordinates are written as given, so status changes without a location store 0.0
                // here.
                pstmt.setDouble(5, latitud)
                pstmt.setDouble(6, longitud)
                pstmt.setString(7, observaciones)
                pstmt.setString(8, fechaActualizacion)
                pstmt.executeUpdate()
            }

            Log.d("DomiciliarioService", "📝 Seguimiento registrado - Pedido: $pedidoId, Estado: $estadoAnterior -> $estadoActual")
        } catch (e: Exception) {
            Log.e("DomiciliarioService", "❌ Error registrando seguimiento: ${e.message}")
        }
    }

    companion object
}
