/*
 * Records a tip for an order in pedidos_propina and reports the outcome as a Boolean. A tip that
 * is not positive, or an order that already has a tip, returns true without writing anything.
 * Otherwise it stamps the current date and time and inserts one unpaid row. Any exception becomes
 * false.
 */
package com.example.mesafastfood

import android.util.Log
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun registrarPropinaPedidoBloque(monto: Double,activity: CarritoActivity,pedidoId:Int, usuarioId:Int): Boolean {
    return try {
        // Si no hay propina, registrar y salir
        if (monto <= 0) {
            Log.d("CarritoActivity", "💰 Propina no registrada (valor 0 o negativo)")
            // A zero tip, for example monto = 0.0, counts as success and never touches the
            // database.
            return true
        }

        // Verificar si la propina ya fue registrada
        if (activity.verificarPropinaYaRegistrada(pedidoId)) {
            Log.w("CarritoActivity", "⚠️ Propina YA registrada para pedido: $pedidoId, omitiendo...")
            // It reports success, so calling it again for the same order acts like the first call
            // did.
            return true
        }

        // Obtener fechas
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // fecha keeps only the day, while createdAt keeps the time to the second. Both use the
        // device's default zone.
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val fecha = dateFormat.format(Date())
        val createdAt = dateTimeFormat.format(Date())

        Log.d("CarritoActivity", "💰💰💰 INSERTANDO PROPINA - Pedido: $pedidoId, Usuario: $usuarioId, Restaurante: ${activity.restauranteId}, Monto: $$monto")

        // Query de inserción
        val params = listOf<Any>(
            pedidoId,
            usuarioId,
            activity.restauranteId,
            fecha,
            createdAt,
            monto
        )

        // The six params fill the six placeholders in order. fecha_pago, pagado and monto_pagado
        // are fixed to NULL, 0 and 0.00, so each tip starts unpaid. getOrThrow rethrows any failed
        // result into the catches below.
        val success = DatabaseConnection.executeQuerySimple(
            context = activity,
            query = """
            INSERT INTO pedidos_propina 
            (id_pedido, id_usuario, id_restaurante, fecha, fecha_pago, pagado, created_at, monto, monto_pagado) 
            VALUES (?, ?, ?, ?, NULL, 0, ?, ?, 0.00)
        """.trimIndent(),
            parameters = params
        ) { statement ->
            val rows = statement.executeUpdate()
            // For this single-row insert, executeUpdate returns 1 on success and 0 when nothing
            // was written.
            if (rows > 0) {
                Log.d("CarritoActivity", "✅✅✅ PROPINA REGISTRADA EXITOSAMENTE EN pedidos_propina")
                Log.d("CarritoActivity", "   📊 Detalles: Pedido=$pedidoId, Usuario=$usuarioId, Monto=$$monto")
                true
            } else {
                Log.e("CarritoActivity", "❌ No se insertó la propina en pedidos_propina")
                false
            }
        }.getOrThrow()

        success
    } catch (e: SQLException) {
        // SQL errors are logged on their own, and every other exception falls through to the
        // general catch. Either way the caller only sees false.
        Log.e("CarritoActivity", "❌ ERROR SQL registrando propina: ${e.message}")
        false
    } catch (e: Exception) {
        Log.e("CarritoActivity", "❌ Error registrando propina: ${e.message}")
        false
    }
}
