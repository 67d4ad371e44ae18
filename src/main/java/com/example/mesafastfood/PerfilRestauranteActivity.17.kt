package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    // Variables principales
    var toggleSwitch: Switch? = null

    // FUNCIÓN PARA GUARDAR ACTIVACIÓN IVA EN BD
    suspend fun guardarActivacionIVAEnBD(restauranteId: Int, activo: Boolean): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: java.sql.PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                val sql = "UPDATE restaurantes SET activacion_iva = ? WHERE id_restaurante = ?"
                statement = connection.prepareStatement(sql)
                statement.setInt(1, if (activo) 1 else 0)
                statement.setInt(2, restauranteId)

                val rowsAffected = statement.executeUpdate()

                if (rowsAffected > 0) {
                    Log.d("PerfilRestauranteActivity", "✅ Activación IVA guardada en BD: $activo para restaurante $restauranteId")
                    return@withContext true
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar activacion_iva en BD")
                    return@withContext false
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error guardando activacion_iva en BD: ${e.message}")
                return@withContext false
            } finally {
                try {
                    statement?.close()
                    connection?.close()
                } catch (e: java.sql.SQLException) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    // OBTENER MODO DE PAGO DESDE BD
    suspend fun obtenerModoPagoDesdeBD(restauranteId: Int): String {
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            var statement: java.sql.PreparedStatement? = null
            var resultSet: java.sql.ResultSet? = null

            try {
                // Intentar conexión inicial con DatabaseConnection
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión inicial, intentando reconexión...")

                    // Intentar obtener una nueva conexión
                    connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)

                    if (connection == null || connection.isClosed) {
                        Log.e("PerfilRestauranteActivity", "❌ Falló incluso la reconexión")
                        return@withContext "error_conexion"
                    }
                }

                // Query específica para obtener modo_pago
                val sql = "SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?"
                statement = connection.prepareStatement(sql)
                statement.setInt(1, restauranteId)

                resultSet = statement.executeQuery()

                if (resultSet.next()) {
                    val modoPago = resultSet.getString("modo_pago") ?: "gratuito"

                    // 🎯 LOG ESPECÍFICO PARA DETECTAR EL MODO REAL
                    Log.d("PerfilRestauranteActivity", "🎯✅ MODO REAL EN BD para restaurante $restauranteId: '$modoPago'")

                    // Verificación específica de cada modo
                    when (modoPago.trim().lowercase()) {
                        "gratuito" -> Log.d("PerfilRestauranteActivity", "🆓 CONFIRMADO: MODO GRATUITO ACTIVO")
                        "oro" -> Log.d("PerfilRestauranteActivity", "🥇 CONFIRMADO: MODO ORO ACTIVO")
                        "premium" -> Log.d("PerfilRestauranteActivity", "⭐ CONFIRMADO: MODO PREMIUM ACTIVO")
                        else -> Log.w("PerfilRestauranteActivity", "⚠️ MODO DESCONOCIDO EN BD: '$modoPago'")
                    }

                    return@withContext modoPago.trim()
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restauranteId")
                    return@withContext "gratuito"
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ ERROR CRÍTICO obteniendo modo desde BD: ${e.message}")
                e.printStackTrace()
                return@withContext "error"
            } finally {
                // Cerrar recursos manualmente
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    fun savePaymentSettings(domiciliariosActivo: Boolean, costoDomicilio: Double, radioGroup: RadioGroup) {
        val modoPago =
            when {
                radioGroup.checkedRadioButtonId == R.id.radioGratuito -> "gratuito"
                radioGroup.checkedRadioButtonId == R.id.radioProcesado -> "procesado"
                radioGroup.checkedRadioButtonId == R.id.radioPremium -> "premium"
                radioGroup.checkedRadioButtonId == R.id.radioOro -> "oro"
                else -> "gratuito"
            }

        // CRUCIAL: Verificar que no exceda el límite de 20 caracteres
        if (modoPago.length > 20) {
            showThrottledToast("Error: Modo de pago demasiado largo", Toast.LENGTH_SHORT)
            Log.e("PerfilRestauranteActivity", "❌ Modo pago excede longitud: $modoPago (${modoPago.length} caracteres)")
            return
        }

        Log.d("PerfilRestauranteActivity", "🔍 Guardando configuración: modo=$modoPago, domicilio=$domiciliariosActivo, costo=$$costoDomicilio")
        if (modoPago == "premium" || modoPago == "oro") {
            validatePremiumOroChange(domiciliariosActivo, costoDomicilio, modoPago)
        } else {
            saveConfiguration(domiciliariosActivo, costoDomicilio, modoPago)
        }
    }

    fun showPaymentStatus(restaurante: EstadoRestaurante) {
        val estadoEmoji =
            if (restaurante.deudaPendiente > 0) "🚨 MENSUALIDAD PENDIENTE"
            else if (restaurante.modoPagoForzado) "⚡ MODO PROCESADO FORZADO"
            else if (restaurante.alDia) "✅ AL DÍA"
            else "⚠️ PENDIENTE"

        val infoText = StringBuilder()
        infoText.append("Modo: ${restaurante.modoPago}\n")
        infoText.append("Propinas hoy: $${String.format("%,.0f", restaurante.propinasAcumuladas)}\n")
        infoText.append("Mínimo diario: $${String.format("%,.0f", restaurante.minimoPropinaDiaria)}\n")

        if (restaurante.deudaPendiente > 0) {
            infoText.append("Deuda mensualidad: $${String.format("%,.0f", restaurante.deudaPendiente)}\n")
            infoText.append("Días vencidos: ${restaurante.diasVencidos}")
        }

        val infoTextStr = infoText.toString()

        // Buscar el TextView textEstado para cambiar su contenido y color
        val textEstado = findViewById<TextView>(R.id.textEstado)
        textEstado?.let {
            it.text = "Estado Pagos: $estadoEmoji"

            // Cambiar color según el estado
            when {
                restaurante.deudaPendiente > 0 -> it.setTextColor(Color.RED)
                restaurante.modoPagoForzado -> it.setTextColor(Color.parseColor("#FF9800"))
                restaurante.alDia -> it.setTextColor(Color.parseColor("#4CAF50"))
                else -> it.setTextColor(Color.parseColor("#FF9800"))
            }
        }

        // Buscar el TextView textDescripcion para mostrar la información detallada
        val textDescripcion = findViewById<TextView>(R.id.textDescripcion)
        textDescripcion?.let {
            it.text = infoTextStr
        }
    }
}
