/*
 * Computes payment-distribution statistics for one restaurant over the last `dias` days with a
 * single SQL aggregate run on the IO dispatcher. Direct payments, net payments and app commissions
 * each join on their own row of a three-row marker set, and the sums are taken over all rows at
 * once. The one result row is copied into a map of named values, and the percentages are computed
 * against total sales. Any exception, or a null connection, yields a map holding only an "error"
 * key. The result set, statement and connection are closed in the finally block.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * Stateless holder, so each call opens and closes its own connection.
 */
object DistribucionPagosManager {
    /**
     * Obtener estadísticas de distribución para un restaurante
     */
    suspend fun obtenerEstadisticasDistribucion(
        context: Context,
        restauranteId: Int,
        dias: Int = 30
    ): Map<String, Any> = withContext(Dispatchers.IO) {
        // Declared nullable outside the try so the finally block can close whatever was opened
        // before a failure.
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null
        
        try {
            connection = DatabaseConnection.getConnection(context)
            // Returning here still runs the finally block, where the null references are skipped.
            if (connection == null) return@withContext mapOf("error" to "Error de conexión")
            
            // The cross join gives three copies of the restaurant row, and the k.n condition lets
            // only one table match each copy. Without it, N direct payments joined with M net
            // payments would repeat every amount N×M times in the sums. Copies with no match keep
            // nulls, which the CASE and COALESCE expressions turn into 0 and COUNT DISTINCT
            // ignores. An aggregate with no GROUP BY returns one row even for an unknown
            // restaurant, with every value at zero.
            val sql = """
                SELECT 
                    -- Totales generales
                    COALESCE(SUM(
                        CASE 
                            WHEN pdr.monto_total IS NOT NULL THEN pdr.monto_total 
                            WHEN pnr.monto_neto IS NOT NULL THEN pnr.total_pedido 
                            ELSE 0 
                        END
                    ), 0) as total_ventas,
                    
                    COALESCE(SUM(
                        CASE 
                            WHEN pdr.modo_pago = 'directo' THEN pdr.monto_total 
                            ELSE 0 
                        END
                    ), 0) as ventas_directas,
                    
                    COALESCE(SUM(
                        CASE 
                            WHEN pnr.monto_neto IS NOT NULL THEN pnr.monto_neto 
                            ELSE 0 
                        END
                    ), 0) as ventas_netas,
                    
                    COALESCE(SUM(ca.monto_comision), 0) as total_comisiones,
                    
                    -- Conteos
                    COUNT(DISTINCT pdr.pedido_id) as count_directos,
                    COUNT(DISTINCT pnr.pedido_id) as count_procesados,
                    
                    -- Por modo de pago
                    COALESCE(SUM(CASE WHEN pdr.modo_pago = 'gratuito' THEN pdr.monto_total ELSE 0 END), 0) as gratuito_total,
                    COALESCE(SUM(CASE WHEN pdr.modo_pago = 'premium' THEN pdr.monto_total ELSE 0 END), 0) as premium_total,
                    COALESCE(SUM(pnr.monto_neto), 0) as procesado_total
                    
                FROM restaurantes r
                CROSS JOIN (SELECT 1 AS n UNION ALL SELECT 2 UNION ALL SELECT 3) k
                LEFT JOIN pagos_directos_restaurante pdr ON r.id_restaurante = pdr.restaurante_id 
                    AND k.n = 1 AND pdr.fecha_pago >= DATE_SUB(NOW(), INTERVAL ? DAY)
                LEFT JOIN pagos_netos_restaurante pnr ON r.id_restaurante = pnr.restaurante_id 
                    AND k.n = 2 AND pnr.fecha_pago >= DATE_SUB(NOW(), INTERVAL ? DAY)
                LEFT JOIN comisiones_app ca ON r.id_restaurante = ca.restaurante_id 
                    AND k.n = 3 AND ca.fecha_comision >= DATE_SUB(NOW(), INTERVAL ? DAY)
                WHERE r.id_restaurante = ?
            """.trimIndent()
            
            statement = connection.prepareStatement(sql)
            // Placeholders 1–3 are the date windows for the three joins and placeholder 4 is the
            // restaurant id, matching their order in the SQL text.
            statement.setInt(1, dias)
            statement.setInt(2, dias)
            statement.setInt(3, dias)
            statement.setInt(4, restauranteId)
            
            resultSet = statement.executeQuery()
            
            val estadisticas = mutableMapOf<String, Any>()
            // The map stays empty if no row comes back, and no percentage keys are then set.
            if (resultSet.next()) {
                val totalVentas = resultSet.getDouble("total_ventas")
                
                estadisticas["total_ventas"] = totalVentas
                estadisticas["ventas_directas"] = resultSet.getDouble("ventas_directas")
                estadisticas["ventas_netas"] = resultSet.getDouble("ventas_netas")
                estadisticas["total_comisiones"] = resultSet.getDouble("total_comisiones")
                estadisticas["count_directos"] = resultSet.getInt("count_directos")
                estadisticas["count_procesados"] = resultSet.getInt("count_procesados")
                estadisticas["gratuito_total"] = resultSet.getDouble("gratuito_total")
                estadisticas["premium_total"] = resultSet.getDouble("premium_total")
                estadisticas["procesado_total"] = resultSet.getDouble("procesado_total")
                
                // Calcular porcentajes (previene división por cero)
                if (totalVentas > 0) {
                    estadisticas["porcentaje_comisiones"] = (resultSet.getDouble("total_comisiones") / totalVentas * 100)
                    estadisticas["porcentaje_directos"] = (resultSet.getDouble("ventas_directas") / totalVentas * 100)
                    estadisticas["porcentaje_procesados"] = (resultSet.getDouble("ventas_netas") / totalVentas * 100)
                } else {
                    estadisticas["porcentaje_comisiones"] = 0.0
                    estadisticas["porcentaje_directos"] = 0.0
                    estadisticas["porcentaje_procesados"] = 0.0
                }
            }
            
            Log.d("DistribucionPagos", "📊 Estadísticas obtenidas para restaurante: $restauranteId")
            return@withContext estadisticas
            
        } catch (e: Exception) {
            Log.e("DistribucionPagos", "❌ Error obteniendo estadísticas: ${e.message}")
            // Callers tell failure from success by the presence of the "error" key.
            return@withContext mapOf("error" to (e.message ?: "Error desconocido"))
        } finally {
            // Closed in reverse order of opening.
            resultSet?.close()
            statement?.close()
            connection?.close()
        }
    }
}
