package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {
    lateinit var editFechaInicio: EditText
    lateinit var editFechaFin: EditText
    lateinit var actionButton: Button
    lateinit var tableLayout: TableLayout
    lateinit var textEstadoModoPago: TextView
    lateinit var textEstadoPropinas: TextView

    var restauranteId: Int = 0
    var modoPago: String = "gratuito"
    var isProcessing: Boolean = false
    var canRefresh: Boolean = true
    suspend fun updatePaymentStatusInDb(): Pair<Boolean, String> {
        // JDBC calls block, so they run on the IO dispatcher rather than the main thread.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                var totalGenerado = 0.0
                var totalPagado = 0.0
                var saldoPendiente = 0.0
                var pendientesVencidas = 0.0

                // A row counts as paid only when pagado = 1 and monto_pagado > 0. For example, a
                // 100 row paid with 100 plus a 50 row unpaid from yesterday give generado 150,
                // pagado 100, pendiente 50, vencidas 50.
                val calcularSQL = """
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(CASE WHEN pagado = 1 AND monto_pagado > 0 THEN monto_pagado ELSE 0 END), 0) as total_pagado,
                    COALESCE(SUM(CASE WHEN pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL THEN monto ELSE 0 END), 0) as saldo_pendiente,
                    COALESCE(SUM(CASE WHEN fecha < CURDATE() AND (pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as pendientes_vencidas,
                    COALESCE(SUM(CASE WHEN fecha = CURDATE() AND (pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as pendientes_hoy
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

                // If the connection is null, both statements are skipped: totals stay 0, the state
                // comes out "al_dia", and the result is (false, "al_dia").
                connection?.prepareStatement(calcularSQL)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        totalGenerado = rs.getDouble("total_generado")
                        totalPagado = rs.getDouble("total_pagado")
                        saldoPendiente = rs.getDouble("saldo_pendiente")
                        pendientesVencidas = rs.getDouble("pendientes_vencidas")

                        Log.d("ContabilidadActivity", "💰 Montos calculados:")
                        Log.d("ContabilidadActivity", "   • Total generado: $$totalGenerado")
                        Log.d("ContabilidadActivity", "   • Total pagado: $$totalPagado")
                        Log.d("ContabilidadActivity", "   • Saldo pendiente: $$saldoPendiente")
                        Log.d("ContabilidadActivity", "   • Vencidas: $$pendientesVencidas")
                    }
                }

                // Determinar estado_pagos
                val estadoPagos = when {
                    // Overdue is checked before plain pending, so any past-dated unpaid amount
                    // yields "en_deuda" even when today's rows are also open.
                    pendientesVencidas > 0 -> "en_deuda"
                    saldoPendiente > 0 -> "pendiente"
                    else -> "al_dia"
                }

                Log.d("ContabilidadActivity", "📊 Estado calculado: $estadoPagos")

                // Actualizar restaurante
                var updateExitoso = false
                val updateSQL = """
                UPDATE restaurantes 
                SET saldo_deudor = ?,
                    estado_pagos = ?,
                    total_propinas_generadas = ?,
                    total_propinas_pagadas = ?,
                    fecha_ultimo_ajuste = CURDATE(),
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent()

                connection?.prepareStatement(updateSQL)?.use { stmt ->
                    stmt.setDouble(1, saldoPendiente)
                    stmt.setString(2, estadoPagos)
                    stmt.setDouble(3, totalGenerado)
                    stmt.setDouble(4, totalPagado)
                    stmt.setInt(5, restauranteId)

                    val rowsUpdated = stmt.executeUpdate()
                    // Zero rows means no restaurant matched restauranteId, which is reported as a
                    // failed update.
                    updateExitoso = rowsUpdated > 0

                    if (updateExitoso) {
                        Log.d("ContabilidadActivity", "✅ Restaurante actualizado:")
                        Log.d("ContabilidadActivity", "   • Estado: $estadoPagos")
                        Log.d("ContabilidadActivity", "   • Saldo: $$saldoPendiente")
                    }
                }

                Pair(updateExitoso, estadoPagos)

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error actualizando estado pagos: ${e.message}")
                // On failure the second element holds the error text, not an estado_pagos value,
                // so callers must check the Boolean first.
                Pair(false, "Error: ${e.message}")
            } finally {
                // Close errors are swallowed so they cannot replace the result already computed.
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }

    fun setupDateListeners() {
        editFechaInicio.setOnClickListener { onFechaInicioClick(this, it) }
        editFechaFin.setOnClickListener { onFechaFinClick(this, it) }
    }

    suspend fun updatePaymentModeInDb(nuevoModo: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                val sql = """
                UPDATE restaurantes 
                SET modo_pago = ?,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent()

                connection?.prepareStatement(sql)?.use { stmt ->
                    stmt.setString(1, nuevoModo)
                    stmt.setInt(2, restauranteId)

                    val rowsUpdated = stmt.executeUpdate()
                    rowsUpdated > 0
                } ?: false

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error actualizando modo_pago: ${e.message}")
                false
            } finally {
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }

    fun updatePaymentStatusText() {
        val modoTexto = when (modoPago) {
            "procesado" -> "🔵 Modo Procesado - App gestiona pagos (5% comisión)"
            "premium" -> "\u2b50 Modo Premium - Arriendo mensual $99,000 COP"
            "gratuito" -> "🟢 Modo Gratuito - Gestión manual de propinas"
            "procesado_forzado" -> "🟠 Modo Procesado (Forzado) - App tomó control"
            else -> "\u26aa Modo no configurado"
        }

        // The Wompi label is driven by isProcessing, and the tips label by canRefresh.
        val wompiTexto = if (isProcessing) "✅ Wompi configurado" else "\u26a0\ufe0f Wompi no configurado"
        val diaTexto = if (canRefresh) "✅ Al día con propinas" else "🚨 Pendiente por enviar propinas"

        textEstadoModoPago.text = "$modoTexto\n$wompiTexto | $diaTexto"

        // Red for pending tips takes precedence over the orange used for forced processing mode.
        when {
            !canRefresh -> textEstadoModoPago.setTextColor(Color.RED)
            modoPago == "procesado_forzado" -> textEstadoModoPago.setTextColor(Color.parseColor("#FF9800"))
            else -> textEstadoModoPago.setTextColor(Color.parseColor("#4CAF50"))
        }
    }

}
