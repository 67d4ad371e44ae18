package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    lateinit var btnEnviarPropinas: Button
    lateinit var btnVerDistribuciones: Button
    lateinit var actionButton: Button

    lateinit var textEstadoPropinas: TextView

    var restauranteId: Int = 0

    // Copies payment reference, method and date from paid orders into tip rows that still lack a reference.
    suspend fun fixPaymentReferences(): Int = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            // Only tip rows with a NULL or empty reference are touched, so rows already filled
            // keep their values on repeated runs. A null connection yields 0 without running the
            // update.
            val stmt = connection?.prepareStatement("""
            UPDATE pedidos_propina pp
            INNER JOIN pedidos p ON pp.id_pedido = p.id_pedido AND pp.id_restaurante = p.restaurante_id
            SET pp.referencia_pago = p.referencia_pago,
                pp.metodo_pago = p.metodo_pago,
                pp.fecha_pago = DATE(p.fecha_pago),
                pp.actualizado_en = NOW()
            WHERE pp.id_restaurante = ?
            AND p.estado_pago = 'pagado'
            AND p.referencia_pago IS NOT NULL
            AND (pp.referencia_pago IS NULL OR pp.referencia_pago = '')
        """.trimIndent()) ?: return@withContext 0

            // `use` closes the statement, and the update count becomes the value returned from
            // `withContext`.
            stmt.use {
                it.setInt(1, restauranteId)
                val count = it.executeUpdate()
                if (count > 0) {
                    Log.d("ContabilidadActivity", "✅ Corregidas $count referencias de pago")
                }
                count
            }
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error corrigiendo referencias: ${e.message}")
            0
        } finally {
            // Close errors are ignored so they cannot replace the count already returned.
            try { connection?.close() } catch (e: Exception) { }
        }
    }

    // Runs every accounting update step in order and shows the collected results on the main thread.
    fun runCompleteUpdate() {
        setLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            val resultados = mutableListOf<String>()
            val detalles = mutableListOf<String>()

            // Steps run one after another in this order. An exception in any step skips the
            // remaining steps and the summary, and shows the error instead.
            try {
                val propinasActualizadas = sincronizarPropinasPedidosAPendientes()
                // Steps that change nothing add no line, so the summary may be empty.
                if (propinasActualizadas > 0) {
                    resultados.add("✅ $propinasActualizadas propinas sincronizadas")
                    detalles.add("🔄 Sincronizadas $propinasActualizadas propinas")
                }

                val (fechaActualizada, nuevaFecha) = actualizarFechaUltimaPropina()
                if (fechaActualizada) {
                    resultados.add("✅ Fecha última propina actualizada")
                    detalles.add("📅 Fecha ajustada: $nuevaFecha")
                }

                val (estadoActualizado, nuevoEstado) = updatePaymentStatusInDb()
                if (estadoActualizado) {
                    resultados.add("✅ Estado de pagos actualizado")
                    detalles.add("💰 Nuevo estado: $nuevoEstado")
                }

                val (modoActualizado, nuevoModo) = revisarModoPago()
                if (modoActualizado) {
                    resultados.add("✅ Modo de pago revisado")
                    detalles.add("🔄 Modo actualizado: $nuevoModo")
                }

                val totalesActualizados = recalcularTotalesRestaurante()
                if (totalesActualizados) {
                    resultados.add("✅ Totales recalculados")
                    detalles.add("📈 Total generado/pagado actualizado")
                }

                val pagosRecientes = contarPagosRecientesNoRegistrados()
                if (pagosRecientes > 0) {
                    resultados.add("✅ $pagosRecientes pagos recientes verificados")
                    detalles.add("💳 $pagosRecientes transacciones verificadas")
                }

                // The summary touches views, so it must run on the main thread.
                withContext(Dispatchers.Main) {
                    mostrarResumenActualizacion(resultados, detalles)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorActualizacion(e)
                }
            }
        }
    }

}
