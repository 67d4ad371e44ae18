package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    private lateinit var editFechaInicio: EditText
    private lateinit var editFechaFin: EditText
    private lateinit var actionButton: Button
    private lateinit var botonExportar: Button

    private var restauranteId: Int = 0
    private var fechaInicio: String = ""
    private var fechaFin: String = ""

    // Returns (no inconsistencies found, number of inconsistent tip records)
    private suspend fun validarIntegridadDatos(): Pair<Boolean, Int> = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            var totalInconsistencias = 0
            connection?.let { conn ->
                val query = """
                SELECT 
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND (pagado = 1 AND (monto_pagado = 0 OR monto_pagado IS NULL))) as tipo1,
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND (monto_pagado > 0 AND pagado = 0)) as tipo2,
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND fecha IS NULL) as tipo3
            """.trimIndent()

                conn.prepareStatement(query)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    // Each subquery has its own placeholder, so the same id is bound three times.
                    stmt.setInt(2, restauranteId)
                    stmt.setInt(3, restauranteId)

                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        // Tipo1 and tipo2 cannot overlap because pagado differs, but a row with a
                        // null fecha can also match one of them and is then counted twice. For
                        // example, counts 2, 1 and 3 give 6.
                        totalInconsistencias = rs.getInt("tipo1") + rs.getInt("tipo2") + rs.getInt("tipo3")
                    }
                }
            }
            return@withContext Pair(totalInconsistencias == 0, totalInconsistencias)
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error validando integridad: ${e.message}")
            // This is the only path that returns false with a count of 0. A successful check with
            // no findings returns (true, 0).
            return@withContext Pair(false, 0)
        } finally {
            // Close failures are ignored so they cannot replace the result already chosen.
            try { connection?.close() } catch (e: Exception) { /* Ignorar */ }
        }
    }

    private fun cargarRangoFechasPorDefecto() {
        val calendar = Calendar.getInstance()
        val fechaFinParam = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        // Calendar clamps the day when subtracting a month, so March 31 becomes the last day of
        // February.
        calendar.add(Calendar.MONTH, -1)
        val fechaInicioParam = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

        fechaInicio = fechaInicioParam
        fechaFin = fechaFinParam
        editFechaInicio.setText(fechaInicio)
        editFechaFin.setText(fechaFin)

        cargarDatosPorPeriodo(fechaInicioParam, fechaFinParam)
    }

    private suspend fun verificarPagosRecientesNoRegistrados(): Int = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            // A missing connection reports 0, the same as no pending payments or an error.
            if (connection == null) return@withContext 0

            val query = """
            SELECT COUNT(*) as total_pagos_recientes
            FROM pedidos p
            WHERE p.restaurante_id = ?
            AND p.estado_pago = 'pagado'
            AND p.fecha_pago IS NOT NULL
            AND p.fecha_pago >= DATE_SUB(NOW(), INTERVAL 7 DAY)
            AND NOT EXISTS (
                SELECT 1 FROM pedidos_propina pp 
                WHERE pp.id_pedido = p.id_pedido 
                AND pp.pagado = 1
            )
        """.trimIndent()

            connection.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                val rs = stmt.executeQuery()

                if (rs.next()) {
                    return@withContext rs.getInt("total_pagos_recientes")
                }
            }
            0
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "Error verificando pagos recientes: ${e.message}")
            0
        } finally {
            try { connection?.close() } catch (e: Exception) { /* Ignorar */ }
        }
    }

}
