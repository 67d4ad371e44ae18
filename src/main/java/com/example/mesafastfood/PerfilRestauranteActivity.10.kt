package com.example.mesafastfood

import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    lateinit var toggleSwitch: Switch
    var restaurantId: Int = 0

    fun mostrarDialogModosPago() {
        // 🔧 USAR VERIFICADOR SIMPLIFICADO PARA OBTENER INFORMACIÓN
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val estadoRestaurante = VerificadorPagosManager.verificarEstadoRestaurante(this@PerfilRestauranteActivity, restaurantId)
                val porcentajes = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity, restaurantId)
                val costos = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    mostrarDialogoModosPagoUi(this@PerfilRestauranteActivity, costos, porcentajes, estadoRestaurante)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorModosPago(this@PerfilRestauranteActivity, e)
                }
            }
        }
    }

    suspend fun verificarPagoPlanAprobado(plan: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                val query = """
                SELECT COUNT(*) as count 
                FROM pagos_planes 
                WHERE id_restaurante = ? 
                AND plan = ? 
                AND pagado = 1
                AND DATE(fecha_pago) >= DATE_SUB(CURDATE(), INTERVAL 30 DAY)
            """.trimIndent()

                statement = connection?.prepareStatement(query)
                statement?.setInt(1, restaurantId)
                statement?.setString(2, plan)

                resultSet = statement?.executeQuery()

                if (resultSet?.next() == true) {
                    val count = resultSet.getInt("count")
                    android.util.Log.d("PerfilRestauranteActivity", "✅ Pago $plan aprobado encontrado: $count")
                    return@withContext count > 0
                }

                false

            } catch (e: Exception) {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Error verificando pago plan: ${e.message}")
                false
            } finally {
                resultSet?.close()
                statement?.close()
                connection?.close()
            }
        }
    }

    // ✅ CARGAR PROPINAS: Función para buscar si el restaurante tiene propinas disponibles
    suspend fun cargarPropinasRestaurante(idRestaurante: Int) {
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                connection?.use { conn ->
                    // Buscar propinas del restaurante
                    val sql = """
                    SELECT 
                        COALESCE(SUM(monto), 0) AS total_generado,
                        COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) AS total_pagado,
                        COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) AS pendiente_real
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                """.trimIndent()

                    conn.prepareStatement(sql)?.use { statement ->
                        statement.setInt(1, idRestaurante)

                        val resultSet: ResultSet = statement.executeQuery()

                        if (resultSet.next()) {
                            val totalGenerado = resultSet.getDouble("total_generado")
                            val totalPagado = resultSet.getDouble("total_pagado")
                            val pendiente = resultSet.getDouble("pendiente_real")

                            withContext(Dispatchers.Main) {
                                mostrarPropinasUi(this@PerfilRestauranteActivity, totalGenerado, totalPagado, pendiente)
                            }

                            android.util.Log.d("PropinaManager", "✅ Propinas cargadas - Total: $$totalGenerado, Pagado: $$totalPagado, Pendiente: $$pendiente")

                        } else {
                            android.util.Log.d("PropinaManager", "ℹ️ No se encontraron propinas para el restaurante")

                            withContext(Dispatchers.Main) {
                                mostrarSinPropinasUi(this@PerfilRestauranteActivity)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                android.util.Log.e("PropinaManager", "❌ Error cargando propinas: ${e.message}")

                withContext(Dispatchers.Main) {
                    mostrarErrorPropinasUi(this@PerfilRestauranteActivity)
                }
            }
        }
    }
}
