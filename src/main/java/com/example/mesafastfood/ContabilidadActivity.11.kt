package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "ContabilidadActivity"
    }
    
    private lateinit var actionButton: Button
    
    /**
     * Every query binds this value as restaurante_id or id_restaurante. -1 is the value until it
     * is assigned.
     */
    private var restauranteId: Int = -1

    /**
     * Obtener datos contables para un período específico
     */
    suspend fun obtenerDatosContablesPeriodo(fechaInicio: String, fechaFin: String): DatosContables {
        return withContext(Dispatchers.IO) {
            try {
                // Each helper returns 0.0 when this connection is null, so a failed connect shows
                // up as zero totals rather than an exception.
                val connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                
                // Obtener ingresos totales
                val totalIngresos = obtenerTotalIngresos(
                    connection, fechaInicio, fechaFin,
                )
                
                // Obtener gastos totales (si la tabla gastos existe)
                val totalGastos = try {
                    obtenerTotalGastos(connection, fechaInicio, fechaFin)
                } catch (e: Exception) {
                    // Si la tabla gastos no existe, usar 0 como valor por defecto
                    if (e.message?.contains("Table 'apprestaurante.gastos' doesn't exist") != true) throw e
                    // Only a missing gastos table falls back to 0.0. Any other message is
                    // rethrown, and the outer catch then returns an empty DatosContables() for the
                    // whole period.
                    android.util.Log.w(TAG, "Tabla gastos no existe, usando valor 0")
                    0.0
                }
                
                // Obtener órdenes
                val orders = loadOrders(connection, fechaInicio, fechaFin)
                
                // Obtener productos más vendidos
                val topProducts = loadTopSellingProducts(connection, fechaInicio, fechaFin)
                
                // Obtener propinas totales en el período
                val totalTips = sumTips(connection, fechaInicio, fechaFin)

                return@withContext DatosContables(
                    totalIngresos,
                    totalGastos,
                    orders,
                    topProducts,
                    totalTips,
                    "$fechaInicio a $fechaFin"
                )
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error obteniendo datos contables: ${e.message}")
                // Any failure here yields default DatosContables() instead of throwing, so callers
                // can't tell an error apart from a period with no data.
                return@withContext DatosContables()
            }
        }
    }
    
    /**
     * Obtener total de ingresos en el período
     */
    fun obtenerTotalIngresos(conn: Connection?, fechaInicio: String, fechaFin: String): Double {
        try {
            if (conn == null) return 0.0
            
            // BETWEEN includes both ends, and DATE() drops the time, so an order late on fechaFin
            // still counts. COALESCE turns the NULL sum of an empty period into 0.
            val query = """
                SELECT COALESCE(SUM(total), 0) as total_ingresos
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
            """.trimIndent()
            
            // use closes the statement and the nested result set even if reading throws.
            return conn.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, fechaInicio)
                stmt.setString(3, fechaFin)
                
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        rs.getDouble("total_ingresos")
                    } else {
                        // An aggregate without GROUP BY always returns one row, so this branch is
                        // only a guard.
                        0.0
                    }
                }
            } ?: 0.0
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error obteniendo ingresos: ${e.message}")
            // Errors are reported as 0.0, the same value as a period with no income.
            return 0.0
        }
    }
    
    /**
     * Obtener total de gastos en el período
     */
    fun obtenerTotalGastos(conn: Connection?, fechaInicio: String, fechaFin: String): Double {
        try {
            if (conn == null) return 0.0
            
            val query = """
                SELECT COALESCE(SUM(monto), 0) as total_gastos
                FROM gastos 
                WHERE restaurante_id = ? 
                AND DATE(fecha) BETWEEN ? AND ?
            """.trimIndent()
            
            return conn.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, fechaInicio)
                stmt.setString(3, fechaFin)
                
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        rs.getDouble("total_gastos")
                    } else {
                        0.0
                    }
                }
            } ?: 0.0
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error obteniendo gastos: ${e.message}")
            return 0.0
        }
    }

    /**
     * Obtener modo de pago actual del restaurante
     */
    suspend fun obtenerModoPagoActual(): String {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                val query = """
                    SELECT modo_pago 
                    FROM restaurantes 
                    WHERE id_restaurante = ?
                """.trimIndent()
                
                val modoPago = connection?.prepareStatement(query)?.use { ps ->
                    ps.setInt(1, restauranteId)
                    val rs = ps.executeQuery()
                    if (rs.next()) rs.getString("modo_pago") else null
                }
                
                // Falls back to "gratuito" when no restaurant row matches or modo_pago is SQL
                // NULL, since getString returns null then.
                modoPago ?: "gratuito"
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo modo_pago: ${e.message}")
                "gratuito"
            } finally {
                // Close errors are ignored so they can't replace the value already computed.
                try { connection?.close() } catch (_: Exception) {}
            }
        }
    }

    /**
     * Obtener estado actual de pagos del restaurante
     */
    suspend fun obtenerEstadoActualPagos(): String {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                val query = """
                    SELECT estado_pagos 
                    FROM restaurantes 
                    WHERE id_restaurante = ?
                """.trimIndent()
                
                val estadoPagos = connection?.prepareStatement(query)?.use { ps ->
                    ps.setInt(1, restauranteId)
                    val rs = ps.executeQuery()
                    if (rs.next()) rs.getString("estado_pagos") else null
                }
                
                // Falls back to "al_dia" when no row matches or estado_pagos is NULL, the same as
                // on any error.
                estadoPagos ?: "al_dia"
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo estado_pagos: ${e.message}")
                "al_dia"
            } finally {
                try { connection?.close() } catch (_: Exception) {}
            }
        }
    }

}
