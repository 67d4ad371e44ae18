package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Holds the database queries that load orders, top-selling products, tip totals and the tip
// report for the restaurant.
class ContabilidadActivity : AppCompatActivity() {

    companion object

    // Configuracion
    private val TAG = "ContabilidadActivity"

    // Variables de control
    private var restauranteId: Int = 0

    /**
     * Every query below filters by this value, so results depend on it being set before a load
     * runs; it starts at 0.
     */
    private lateinit var actionButton: Button

    // Obtiene los pedidos recientes del rango
    fun loadOrders(connection: Connection?, startDate: String, endDate: String): List<PedidoContable> {
        val orders = mutableListOf<PedidoContable>()

        try {
            // A null connection yields an empty list, so callers cannot tell "no orders" from "no
            // database".
            connection ?: return orders

            // BETWEEN on DATE(creado_en) includes both end days, so startDate and endDate must be
            // in a form the database compares as a date. At most the 50 newest orders come back.
            val sql = """
                SELECT codigo_pedido, total, propina, estado, creado_en
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
                ORDER BY creado_en DESC
                LIMIT 50
            """.trimIndent()

            connection.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)

                stmt.executeQuery().use { rs ->
                    while (rs.next()) {
                        orders.add(PedidoContable(
                            rs.getString("codigo_pedido"),
                            rs.getDouble("total"),
                            rs.getDouble("propina"),
                            rs.getString("estado"),
                            rs.getString("creado_en")
                        ))
                    }
                }
            }

        } catch (e: Exception) {
            // Errors are only logged, so rows read before the failure stay in the returned list.
            Log.e(TAG, "Error obteniendo pedidos: ${e.message}")
        }

        return orders
    }

    // Obtiene lo realmente pendiente de pago para el restaurante.
    suspend fun obtenerPendienteRealDeBD(): Double {
        // The lookup runs on the IO dispatcher, so it can be called from the main thread inside a
        // coroutine.
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                // A row counts only if it is unpaid (0 or NULL) and nothing has been paid against
                // it. This is stricter than pendiente_real in obtenerReportePropinas, which treats
                // only pagado = 0 as pending and skips NULL. COALESCE turns an empty match into 0
                // instead of NULL.
                val sql = """
                    SELECT COALESCE(SUM(monto), 0) as total_pendiente
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                    AND (pagado = 0 OR pagado IS NULL)
                    AND (monto_pagado IS NULL OR monto_pagado = 0)
                """.trimIndent()

                connection?.prepareStatement(sql)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val pendiente = rs.getDouble("total_pendiente")
                        Log.d(TAG, "💰 Pendiente real obtenido: $$pendiente")
                        pendiente
                    } else {
                        0.0
                    }
                } ?: 0.0
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo pendiente real: ${e.message}")
                0.0
            }
        }
    }

    // Obtiene los productos mas vendidos del periodo.
    fun loadTopSellingProducts(connection: Connection?, startDate: String, endDate: String): List<ProductoVendido> {
        val productos = mutableListOf<ProductoVendido>()

        try {
            connection ?: return productos

            // Rows are grouped by product name, so different products with the same name merge
            // into one entry. The top 10 are ranked by units sold, not by income.
            val sql = """
                SELECT 
                    p.nombre,
                    SUM(dp.cantidad) as total_vendido,
                    SUM(dp.subtotal) as total_ingresos
                FROM detalles_pedido dp
                JOIN pedidos ped ON dp.pedido_id = ped.id_pedido
                JOIN productos p ON dp.producto_id = p.id_producto
                WHERE ped.restaurante_id = ?
                AND DATE(ped.creado_en) BETWEEN ? AND ?
                AND ped.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND ped.estado != 'cancelado'
                GROUP BY p.nombre
                ORDER BY total_vendido DESC
                LIMIT 10
            """.trimIndent()

            connection.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)

                stmt.executeQuery().use { rs ->
                    while (rs.next()) {
                        productos.add(ProductoVendido(
                            rs.getString("nombre"),
                            rs.getInt("total_vendido"),
                            rs.getDouble("total_ingresos")
                        ))
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error obteniendo productos vendidos: ${e.message}")
        }

        return productos
    }

    // Suma las propinas del rango de fechas.
    fun sumTips(connection: Connection?, startDate: String, endDate: String): Double {
        // A null connection or any error gives 0.0, the same value as a range with no tips.
        return try {
            val sql = """
                SELECT COALESCE(SUM(propina), 0) as total_propinas
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
            """.trimIndent()

            connection?.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)
                stmt.executeQuery().use { rs ->
                    if (rs.next()) rs.getDouble("total_propinas") else 0.0
                }
            } ?: 0.0
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo propinas: ${e.message}", e)
            0.0
        }
    }

    // Arma el reporte de propinas del restaurante a partir de la base de datos.
    suspend fun obtenerReportePropinas(startDate: String, endDate: String): JSONObject {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                // The report always has the same six keys. A missing connection, an empty result
                // or an exception each return all zeros with estado AL_DIA.
                connection?.prepareStatement(
                    """
                    SELECT 
                        COALESCE(SUM(monto), 0) AS total_generado,
                        COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) AS total_pagado,
                        COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) AS pendiente_real
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                    """.trimIndent()
                )?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    stmt.executeQuery().use { rs ->
                        if (!rs.next()) return@withContext JSONObject().apply {
                            put("total_generado", 0.0)
                            put("total_pagado", 0.0)
                            put("pendiente_real", 0.0)
                            put("propinas_hoy", 0.0)
                            put("propinas_vencidas", 0.0)
                            put("estado", "AL_DIA")
                        }
                        val totalGenerado = rs.getDouble("total_generado")
                        val totalPagado = rs.getDouble("total_pagado")
                        val pendienteReal = rs.getDouble("pendiente_real")

                        var hoy = 0.0
                        var vencidas = 0.0
                        // CURDATE() is the database server's date, not the device's. Unpaid rows
                        // dated after today count in pendiente_real but in neither hoy nor
                        // vencidas. For example, 30 pending could split as 10 today, 5 overdue and
                        // 15 future-dated.
                        connection.prepareStatement(
                            """
                            SELECT 
                                COALESCE(SUM(CASE WHEN fecha = CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as hoy,
                                COALESCE(SUM(CASE WHEN fecha < CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as vencidas
                            FROM pedidos_propina 
                            WHERE id_restaurante = ?
                            """.trimIndent()
                        ).use { stmtSum ->
                            stmtSum.setInt(1, restauranteId)
                            val rsSum = stmtSum.executeQuery()
                            if (rsSum.next()) {
                                hoy = rsSum.getDouble("hoy")
                                vencidas = rsSum.getDouble("vencidas")
                            }
                        }

                        // Overdue tips take priority. With vencidas = 5 and pendienteReal = 30 the
                        // result is VENCIDAS; with vencidas = 0 and pendienteReal = 12.5 it is
                        // PENDIENTES.
                        val estado = when {
                            vencidas > 0 -> "VENCIDAS"
                            pendienteReal > 0 -> "PENDIENTES"
                            else -> "AL_DIA"
                        }

                        JSONObject().apply {
                            put("total_generado", totalGenerado)
                            put("total_pagado", totalPagado)
                            put("pendiente_real", pendienteReal)
                            put("propinas_hoy", hoy)
                            put("propinas_vencidas", vencidas)
                            put("estado", estado)
                        }
                    }
                } ?: JSONObject().apply {
                    put("total_generado", 0.0)
                    put("total_pagado", 0.0)
                    put("pendiente_real", 0.0)
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("estado", "AL_DIA")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en obtenerReportePropinas: ${e.message}", e)
                JSONObject().apply {
                    put("total_generado", 0.0)
                    put("total_pagado", 0.0)
                    put("pendiente_real", 0.0)
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("estado", "AL_DIA")
                }
            }
        }
    }
}
