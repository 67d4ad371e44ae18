package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    // ===== CONSTANTES =====
    private val TAG = "ContabilidadActivity"

    // ===== VARIABLES DE DATOS =====
    private var restauranteId: Int = 0
    // ===== Reparar registros inconsistentes =====
    private suspend fun repararRegistrosInconsistentes(): Int {
        // JDBC calls block, so they run on the IO dispatcher and off the main thread.
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                var totalReparados = 0

                // 1. Reparar pedidos marcados como pagados pero con monto_pagado=0
                val sqlRepararPagado = """
                UPDATE pedidos_propina 
                SET monto_pagado = monto,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND pagado = 1
                AND (monto_pagado = 0 OR monto_pagado IS NULL)
            """.trimIndent()

                // With a null connection both steps are skipped and the result is 0.
                connection?.prepareStatement(sqlRepararPagado)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val reparados = stmt.executeUpdate()
                    if (reparados > 0) {
                        totalReparados += reparados
                        Log.d(TAG, "✅ Reparados $reparados registros (pagado=1, monto_pagado=0)")
                    }
                }

                // 2. Reparar pedidos con monto_pagado>0 pero pagado=0
                val sqlRepararNoPagado = """
                UPDATE pedidos_propina 
                SET pagado = 1,
                    fecha_pago = COALESCE(fecha_pago, CURDATE()),
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND monto_pagado > 0
                AND pagado = 0
            """.trimIndent()

                // Runs after the first repair, but the row sets are disjoint: step 1 touches only
                // pagado = 1 and step 2 only pagado = 0, so no row is counted twice. Rows with
                // pagado = 0 and monto_pagado 0 or NULL are left as they are.
                connection?.prepareStatement(sqlRepararNoPagado)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val reparados = stmt.executeUpdate()
                    if (reparados > 0) {
                        totalReparados += reparados
                        Log.d(TAG, "✅ Reparados $reparados registros (monto_pagado>0, pagado=0)")
                    }
                }

                totalReparados
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error reparando registros inconsistentes: ${e.message}")
                // Any failure returns 0, so counts from a step that already finished are not
                // reported.
                0
            } finally {
                // Close errors are ignored so they cannot replace the returned count.
                try { connection?.close() } catch (e: Exception) {}
            }
        }
    }

    // ===== Revisar y corregir modo_pago =====
    private suspend fun revisarYCorregirModoPagoConTablasReales(): Pair<Boolean, String> {
        return withContext(Dispatchers.IO) {
            try {
                // 1. Obtener valores actuales
                val modoPagoActual = obtenerModoPagoActual()
                // Both reads happen before any write, so the decision uses values from before this
                // check.
                val estadoPagos = obtenerEstadoActualPagos()

                // 2. Determinar modo_pago correcto
                val modoPagoCorrecto = when {
                    // A debt always forces procesado_forzado, and being up to date only undoes
                    // that forced mode, always to gratuito. Example: al_dia with a current mode
                    // other than procesado_forzado keeps that mode.
                    estadoPagos == "en_deuda" && modoPagoActual != "procesado_forzado" -> "procesado_forzado"
                    estadoPagos == "al_dia" && modoPagoActual == "procesado_forzado" -> "gratuito"
                    else -> modoPagoActual // Mantener el actual si ya es correcto
                }

                // 3. Si hay diferencia, actualizar
                if (modoPagoActual != modoPagoCorrecto) {
                    val actualizado = updatePaymentModeInDb(modoPagoCorrecto)

                    if (actualizado) {
                        val mensaje = "$modoPagoActual → $modoPagoCorrecto"
                        Log.d(TAG, "🔄 Modo_pago cambiado: $mensaje")
                        Pair(true, mensaje)
                    } else {
                        val mensaje = "Sin cambios ($modoPagoActual)"
                        Pair(false, mensaje)
                    }
                } else {
                    val mensaje = "Sin cambios ($modoPagoActual)"
                    Pair(false, mensaje)
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error revisando modo_pago: ${e.message}")
                Pair(false, "Error: ${e.message}")
            }
        }
    }

    // Elementos de la UI
    private lateinit var btnVolver: Button
    private lateinit var btnActualizar: Button
    private lateinit var btnHoy: Button
    private lateinit var btnSemana: Button
    private lateinit var btnMes: Button
    private lateinit var btnBuscar: Button
    private lateinit var btnEnviarPropinas: Button
    private lateinit var textEstadoModoPago: TextView

    // ===== Configurar listeners =====
    private fun setupClickListeners() {

        // Each handler gets the clicked view.
        btnVolver.setOnClickListener {
            onVolverClick(it)
        }

        btnActualizar.setOnClickListener {
            onActualizarClick(it)
        }

        btnHoy.setOnClickListener {
            onHoyClick(it)
        }

        btnSemana.setOnClickListener {
            onSemanaClick(it)
        }

        btnMes.setOnClickListener {
            onMesClick(it)
        }

        btnBuscar.setOnClickListener {
            onBuscarClick(it)
        }

        btnEnviarPropinas.setOnClickListener {
            onEnviarPropinasClick(it)
        }
    }
}
