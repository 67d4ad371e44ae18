/*
 * Runs a background check that alerts a restaurant account about new orders. doWork first reads
 * the saved session into the worker's fields, then calls the database pool reset. Only when the
 * session belongs to a restaurant with a positive id does it query recent pending orders that have
 * not been notified. Each order found fires an urgent alert and is then flagged in the pedidos
 * table, so later runs skip it. The helper methods log and swallow their own errors, so only
 * exceptions raised elsewhere in doWork turn into a retry.
 */
package com.example.mesafastfood

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.json.JSONObject

class PedidoWorkerReal(
    val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    lateinit var prefs: SharedPreferences
    /**
     * Set by loadUserSession; these stay null, 0 and false when no session is stored, which makes
     * doWork skip the order query.
     */
    var userData: JSONObject? = null
    var restaurantId: Int = 0
    var isRestaurant: Boolean = false

    /**
     * The alert is fired before the order is marked, so if the alert throws, that order stays
     * unflagged and a retried run can pick it up again while it is still under five minutes old.
     */
    override suspend fun doWork(): Result {
        Log.d("PedidoWorker", "🔥🔥🔥 EJECUTANDO VERIFICACIÓN DE PEDIDOS 🔥🔥🔥")

        return try {
            // 1. Cargar información del usuario
            loadUserSession()

            // 2. Limpiar recursos
            clearResources()

            // 3. Solo verificar si es restaurante
            if (isRestaurant && restaurantId > 0) {
                // 4. Obtener pedidos pendientes sin notificar
                val pedidos = getPendingOrders(restaurantId)

                if (pedidos.isEmpty()) {
                    Log.d("PedidoWorker", "📭 No hay pedidos pendientes")
                }

                // 5. Notificar CADA pedido individualmente
                for (pedido in pedidos) {
                    val titulo = "🆕 NUEVO PEDIDO #${pedido.codigoPedido}"
                    // Rounds to whole pesos with no decimals, so 25500.4 becomes "25500".
                    val total = String.format("%.0f", pedido.total)
                    val mensaje = """
                            📋 Mesa: #${pedido.numeroMesa}
                            💰 Total: $$total COP
                            
                            ⏰ Toca para ACEPTAR y comenzar preparación
                        """.trimIndent()

                    // Disparar alerta urgente
                    AlertaUrgenteManager.dispararAlertaRestaurante(
                        appContext,
                        pedido.idPedido,
                        titulo,
                        mensaje
                    )

                    // Marcar como notificado
                    markAsNotified(pedido.idPedido)
                }
            }

            Log.d("PedidoWorker", "✅✅✅ VERIFICACIÓN COMPLETADA CON ÉXITO")
            Result.success()
        } catch (e: Exception) {
            Log.e("PedidoWorker", "❌ ERROR en verificación: ${e.message}", e)
            // Asks WorkManager to run this work again later under its retry policy.
            Result.retry()
        }
    }

    fun loadUserSession() {
        try {
            prefs = appContext.getSharedPreferences("user_session", Context.MODE_PRIVATE)
            val userDataJson = prefs.getString("user_data", null)

            // A missing or empty string leaves the fields at their defaults, and malformed JSON
            // throws before any field is set, giving the same result.
            if (!userDataJson.isNullOrEmpty()) {
                userData = JSONObject(userDataJson)
                restaurantId = userData?.optInt("restaurante_id", 0) ?: 0
                // Only the exact value "restaurante" turns on order checks; a missing key compares
                // "" and yields false.
                isRestaurant = userData?.optString("tipo_usuario", "") == "restaurante"

                Log.d("PedidoWorker", "✅ Usuario cargado - Restaurante ID: $restaurantId")
            }
        } catch (e: Exception) {
            Log.e("PedidoWorker", "❌ Error cargando usuario", e)
        }
    }

    fun clearResources() {
        try {
            // Runs before each query in this worker; a failure here is only logged and the order
            // check still goes ahead.
            DatabaseConnection.resetearPoolDeEmergenciaCompleto()
            Log.d("PedidoWorker", "✅ Recursos limpiados")
        } catch (e: Exception) {
            Log.e("PedidoWorker", "⚠️ Error limpiando recursos", e)
        }
    }

    suspend fun markAsNotified(idPedido: Int) {
        try {
            // Without a connection the order is quietly left unflagged, so it can be alerted again
            // on the next run within its five-minute window.
            val connection = DatabaseConnection.getConnection(appContext) ?: return
            connection.prepareStatement("UPDATE pedidos SET notificado_urgente = 1 WHERE id_pedido = ?").use { statement ->
                statement.setInt(1, idPedido)
                statement.executeUpdate()
                Log.d("PedidoWorker", "✅ Pedido #$idPedido marcado como notificado")
            }
        } catch (e: Exception) {
            Log.e("PedidoWorker", "❌ Error marcando pedido", e)
        }
    }

    /**
     * Returns at most five pending orders of this restaurant created in the last five minutes,
     * newest id first, where a NULL notificado_urgente counts as not notified; a missing
     * connection or any SQL error gives an empty list.
     */
    suspend fun getPendingOrders(restauranteId: Int): List<SimplePedido> {
        return try {
            val connection = DatabaseConnection.getConnection(appContext)

            if (connection == null) {
                Log.e("PedidoWorker", "❌ No hay conexión BD")
                return emptyList()
            }

            // Solo obtener pedidos NO notificados y de los últimos 5 minutos
            connection.prepareStatement("""
                SELECT 
                    p.id_pedido, 
                    p.codigo_pedido, 
                    p.total,
                    p.mesa_id,
                    m.numero_mesa,
                    DATE_FORMAT(p.creado_en, '%Y-%m-%d %H:%i:%s') as creado_en
                FROM pedidos p
                LEFT JOIN mesas m ON p.mesa_id = m.id_mesa
                WHERE p.restaurante_id = ? 
                AND p.estado = 'pendiente'
                AND (p.notificado_urgente = 0 OR p.notificado_urgente IS NULL)
                AND p.creado_en > DATE_SUB(NOW(), INTERVAL 5 MINUTE)
                ORDER BY p.id_pedido DESC
                LIMIT 5
            """.trimIndent()).use { stmt ->

                stmt.setInt(1, restauranteId)
                val rs = stmt.executeQuery()

                val pedidos = mutableListOf<SimplePedido>()

                while (rs.next()) {
                    // A NULL table number, as when the LEFT JOIN finds no mesas row, becomes 0,
                    // and a null code or timestamp gets a placeholder string.
                    pedidos.add(
                        SimplePedido(
                            idPedido = rs.getInt("id_pedido"),
                            codigoPedido = rs.getString("codigo_pedido") ?: "SIN-CODIGO",
                            total = rs.getDouble("total"),
                            mesaId = rs.getInt("mesa_id"),
                            numeroMesa = if (rs.getObject("numero_mesa") != null) rs.getInt("numero_mesa") else 0,
                            creadoEn = rs.getString("creado_en") ?: "NO-REGISTRADA"
                        )
                    )
                }
                pedidos
            }
        } catch (e: Exception) {
            Log.e("PedidoWorker", "❌ Error obteniendo pedidos", e)
            emptyList()
        }
    }
}
