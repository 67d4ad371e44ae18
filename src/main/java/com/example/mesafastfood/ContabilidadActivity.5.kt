package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    private var restauranteId: Int = 0
    private lateinit var editFechaInicio: EditText
    private lateinit var editFechaFin: EditText
    private lateinit var actionButton: Button
    private var fechaInicio: String = ""
    private var fechaFin: String = ""

    /**
     * Sincroniza propinas de pedidos existentes con la tabla pedidos_propina
     */
    suspend fun sincronizarPropinasPedidosAPendientes(): Int = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can close it on every path.
        var conn: Connection? = null
        try {
            conn = DatabaseConnection.getConnection(this@ContabilidadActivity)

            // Buscar pedidos con propina que no están en pedidos_propina
            val sqlBuscar = """
            SELECT p.id_pedido, p.propina, DATE(p.creado_en) as fecha_pedido
            FROM pedidos p
            WHERE p.restaurante_id = ?
            AND p.propina > 0
            AND p.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
            AND p.estado != 'cancelado'
            AND NOT EXISTS (
                SELECT 1 FROM pedidos_propina pp 
                WHERE pp.id_pedido = p.id_pedido 
                AND pp.id_restaurante = p.restaurante_id
            )
            ORDER BY p.creado_en DESC
        """.trimIndent()

            // Each entry is order id, tip amount and the order's creation date as yyyy-MM-dd text.
            val pedidosSinPropina = mutableListOf<Triple<Int, Double, String>>()

            conn?.prepareStatement(sqlBuscar)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                val rs = stmt.executeQuery()

                while (rs.next()) {
                    pedidosSinPropina.add(
                        Triple(
                            rs.getInt("id_pedido"),
                            rs.getDouble("propina"),
                            rs.getString("fecha_pedido")
                        )
                    )
                }
            }

            // A null connection also ends here, since no query ran and the list stays empty.
            if (pedidosSinPropina.isEmpty()) {
                Log.d("ContabilidadActivity", "✅ No hay propinas pendientes por sincronizar")
                return@withContext 0
            }

            Log.d("ContabilidadActivity", "🔄 Encontradas ${pedidosSinPropina.size} propinas para sincronizar")

            // Insertar las propinas pendientes
            val sqlInsertar = """
            INSERT INTO pedidos_propina 
            (id_pedido, id_restaurante, fecha, monto, pagado, monto_pagado, created_at, plan_aplicado)
            VALUES (?, ?, ?, ?, 0, 0, NOW(), 'gratuito')
        """.trimIndent()

            var insertadas = 0
            conn?.prepareStatement(sqlInsertar)?.use { stmt ->
                for ((idPedido, propina, fechaPedido) in pedidosSinPropina) {
                    // One prepared statement serves every row; all four parameters are reset on
                    // each pass before it runs.
                    stmt.setInt(1, idPedido)
                    stmt.setInt(2, restauranteId)
                    stmt.setString(3, fechaPedido)
                    stmt.setDouble(4, propina)

                    // A failed insert is logged and skipped, so one bad order never stops the
                    // rest, and it is left out of the returned count.
                    try {
                        val rows = stmt.executeUpdate()
                        if (rows > 0) {
                            insertadas++
                            Log.d("ContabilidadActivity", "✅ Insertada propina: Pedido $idPedido - $$propina")
                        }
                    } catch (e: Exception) {
                        Log.e("ContabilidadActivity", "❌ Error insertando propina para pedido $idPedido: ${e.message}")
                    }
                }
            }

            Log.d("ContabilidadActivity", "✅ Total insertadas: $insertadas propinas")
            return@withContext insertadas

        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error sincronizando propinas: ${e.message}")
            // Failure returns 0 too, so callers cannot tell an error from having nothing to sync.
            return@withContext 0
        } finally {
            // A close error is ignored so it cannot replace the count already returned.
            try {
                conn?.close()
            } catch (e: Exception) {
                // Ignorar error al cerrar
            }
        }
    }

    fun setFechaActual() {
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        fechaInicio = hoy
        fechaFin = hoy
        editFechaInicio.setText(hoy)
        editFechaFin.setText(hoy)
        // Start and end are both today, so the period covers a single day.
        cargarDatosPorPeriodo(hoy, hoy)
    }
}
