package com.example.mesafastfood

import android.util.Log
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    private lateinit var toggleSwitch: Switch
    private var restaurantId: Int = -1
    private var userData: JSONObject? = null

    private suspend fun obtenerCostosDesdeBD(restaurantId: Int): CostosRestaurante {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                // ✅ FORZAR conexión fresca
                connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)

                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para obtener costos")
                    throw Exception("No se pudo establecer conexión con la base de datos")
                }

                Log.d("PerfilRestauranteActivity", "🔍🔍🔍 EJECUTANDO CONSULTA DE COSTOS para restaurante $restaurantId")
                val sql = """
            SELECT 
                minimo_propina_diaria,
                costo_plan_premium,
                costo_plan_oro,
                fecha_ultimo_ajuste
            FROM restaurantes
            WHERE id_restaurante = ?
        """.trimIndent()

                statement = connection.prepareStatement(sql)
                statement!!.setInt(1, restaurantId)
                resultSet = statement!!.executeQuery()

                if (resultSet!!.next()) {
                    val minimo = resultSet!!.getDouble("minimo_propina_diaria")
                    val premium = resultSet!!.getDouble("costo_plan_premium")
                    val oro = resultSet!!.getDouble("costo_plan_oro")
                    val fecha = resultSet!!.getString("fecha_ultimo_ajuste")

                    // DEBUG EXTREMO - Ver valores crudos
                    resultSet!!.getDouble("costo_plan_premium")
                    val premiumWasNull = resultSet!!.wasNull()
                    resultSet!!.getDouble("costo_plan_oro")
                    val oroWasNull = resultSet!!.wasNull()

                    Log.d("PerfilRestauranteActivity", "🔍 VALORES CRUDOS LEÍDOS:")
                    Log.d("PerfilRestauranteActivity", "   - minimo_propina_diaria: $minimo")
                    Log.d("PerfilRestauranteActivity", "   - costo_plan_premium: $premium (wasNull: $premiumWasNull)")
                    Log.d("PerfilRestauranteActivity", "   - costo_plan_oro: $oro (wasNull: $oroWasNull)")
                    Log.d("PerfilRestauranteActivity", "   - fecha_ultimo_ajuste: ${fecha ?: "NULL"}")

                    // ✅ USAR VALORES REALES, solo usar 2000 si es NULL o 0
                    var premiumFinal = premium
                    var oroFinal = oro

                    if (premiumWasNull || premium == 0.0) {
                        Log.w("PerfilRestauranteActivity", "⚠️ Costo premium es 0/NULL, usando 2000.00 como default REAL")
                        premiumFinal = 2000.0
                    }

                    if (oroWasNull || oro == 0.0) {
                        Log.w("PerfilRestauranteActivity", "⚠️ Costo oro es 0/NULL, usando 2000.00 como default REAL")
                        oroFinal = 2000.0
                    }

                    Log.d("PerfilRestauranteActivity", "✅✅✅ COSTOS FINALES para restaurante $restaurantId:")
                    Log.d("PerfilRestauranteActivity", "   - Mínimo diario: $$minimo")
                    Log.d("PerfilRestauranteActivity", "   - Premium: $$premiumFinal")
                    Log.d("PerfilRestauranteActivity", "   - Oro: $$oroFinal")
                    Log.d("PerfilRestauranteActivity", "   - Último ajuste: ${fecha ?: "Nunca"}")

                    CostosRestaurante(minimo, premiumFinal, oroFinal, fecha)

                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restaurantId")
                    throw Exception("Restaurante no encontrado en la base de datos")
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error crítico obteniendo costos: ${e.message}")
                e.printStackTrace()
                throw e
            } finally {
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión costos: ${e.message}")
                }
            }
        }
    }

    suspend fun actualizarConfiguracionDomicilioEnBD(
        activado: Boolean,
        costoDomicilio: Double,
        modoPago: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                Log.d("PerfilRestauranteActivity", "🔄 Actualizando configuración en BD:")
                Log.d("PerfilRestauranteActivity", "   - Restaurante ID: $restaurantId")
                Log.d("PerfilRestauranteActivity", "   - Habilitar domicilio: $activado")
                Log.d("PerfilRestauranteActivity", "   - Costo domicilio: $costoDomicilio")
                Log.d("PerfilRestauranteActivity", "   - Modo pago: '$modoPago' (${modoPago.length} caracteres)")

                val sql = """
                    UPDATE restaurantes 
                    SET habilitar_domicilio = ?, costo_domicilio = ?, modo_pago = ?
                    WHERE id_restaurante = ?
                """.trimIndent()

                statement = connection.prepareStatement(sql)
                statement?.setBoolean(1, activado)
                statement?.setDouble(2, costoDomicilio)
                statement?.setString(3, modoPago)
                statement?.setInt(4, restaurantId)

                val rowsAffected = statement?.executeUpdate() ?: 0
                val success = rowsAffected > 0

                if (success) {
                    Log.d("PerfilRestauranteActivity", "✅ Configuración domicilio actualizada EXITOSAMENTE")
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar configuración domicilio")
                }

                return@withContext success

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error SQL actualizando configuración domicilio: ${e.message}")
                Log.e("PerfilRestauranteActivity", "❌ SQL State: ${(e as? SQLException)?.sqlState}")
                Log.e("PerfilRestauranteActivity", "❌ Error Code: ${(e as? SQLException)?.errorCode}")
                e.printStackTrace()
                return@withContext false
            } finally {
                try {
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    private fun esRestauranteActual(idRestauranteConsulta: Int): Boolean {
        return try {
            val userIdActual = userData?.optInt("restaurante_id") ?: 0
            this.restaurantId == userIdActual
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun obtenerMenusYLogoDesdeBD(restaurantId: Int): Triple<String?, String?, String?> {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                val sql = "SELECT menu_dia_base64, menu_estandar_base64, logo_base64 FROM restaurantes WHERE id_restaurante = ?"

                statement = connection?.prepareStatement(sql)
                statement?.setInt(1, restaurantId)
                resultSet = statement?.executeQuery()

                return@withContext if (resultSet != null && resultSet.next()) {
                    Triple(
                        resultSet.getString("menu_dia_base64"),
                        resultSet.getString("menu_estandar_base64"),
                        resultSet.getString("logo_base64")
                    )
                } else {
                    Triple(null, null, null)
                }
            } catch (e: Exception) {
                // Ante cualquier error se devuelven menús y logo vacíos
                return@withContext Triple(null, null, null)
            } finally {
                resultSet?.close()
                statement?.close()
                connection?.close()
            }
        }
    }
}
