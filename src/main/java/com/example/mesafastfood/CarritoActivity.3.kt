package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    private var avisoListoMostrado = false

    private lateinit var recyclerCarrito: RecyclerView
    private lateinit var textSubtotal: TextView
    private lateinit var textImpuestos: TextView
    private lateinit var textTotal: TextView
    private lateinit var btnConfirmarPedido: Button

    private var datosUsuario: JSONObject? = null
    private var restauranteId: Int = 0

    private var subtotal: Double = 0.0
    private var total: Double = 0.0
    private var total2: Double = 0.0
    private var esDomicilio: Boolean = false
    private var costoDomicilio: Double = 0.0
    private var aplicarImpuesto: Boolean = false
    private var configCargada: Boolean = false

    /**
     * Atomic, so a flag set while an order is being submitted can be read safely from any thread.
     * The button logic reads it to block a second confirmation.
     */
    private val enProceso = AtomicBoolean(false)

    private var carritoItems = mutableListOf<CarritoItem>()

    private suspend fun registrarDistribucionPropina(
        idPedido: Int,
        distribucion: DistribucionPropina
    ): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    """
            INSERT INTO distribuciones_propina 
            (pedido_id, restaurante_id, monto_total, monto_app, monto_restaurante, monto_mesero, 
             porcentaje_app, porcentaje_restaurante, porcentaje_mesero, tipo_servicio)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
          """.trimIndent(),
                    listOf(
                        idPedido,
                        restauranteId,
                        distribucion.montoTotal,
                        distribucion.montoApp,
                        distribucion.montoRestaurante,
                        distribucion.montoMesero,
                        distribucion.porcentajeApp,
                        distribucion.porcentajeRestaurante,
                        distribucion.porcentajeMesero,
                        distribucion.tipoServicio
                    )
                ) { stmt ->
                    val rows = stmt.executeUpdate()
                    if (rows > 0) {
                        Log.d("CarritoActivity", "✅ Distribución de propina registrada en BD")
                        true
                    } else {
                        Log.w("CarritoActivity", "⚠️ No se pudo insertar distribución de propina")
                        false
                    }
                }.getOrThrow()
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error registrando distribución: ${e.message}")
                false
            }
        }
    }

    private suspend fun registrarPropinaPedido(idPedido: Int, idUsuario: Int, monto: Double): Boolean {
        return withContext(Dispatchers.IO) {
           registrarPropinaPedidoBloque(monto, this@CarritoActivity, idPedido, idUsuario)
        }
    }

    private fun registrarPropinaConexion(connection: Connection, idPedido: Int, idUsuario: Int, monto: Double): Boolean {
        return try {
            // Looks for an existing tip row for this order first, so a repeat call with the same
            // order id inserts nothing and still returns true.
            val consulta = connection.prepareStatement("SELECT COUNT(*) as count FROM pedidos_propina WHERE id_pedido = ?")
            consulta.setInt(1, idPedido)
            val resultado = consulta.executeQuery()
            if (resultado.next() && resultado.getInt("count") > 0) {
                resultado.close()
                consulta.close()
                Log.w("CarritoActivity", "⚠️ Propina ya registrada para pedido: $idPedido")
                return true
            }
            resultado.close()
            consulta.close()

            // Both dates come from the same device clock. fecha keeps only the day, and created_at
            // keeps the time to the second.
            val fechaHoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val fechaHora = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

            // A new tip row always starts unpaid: fecha_pago is NULL, pagado is 0 and monto_pagado
            // is 0.00. Only the amount owed is taken from the caller.
            val insercion = connection.prepareStatement(
                "INSERT INTO pedidos_propina \n(id_pedido, id_usuario, id_restaurante, fecha, fecha_pago, pagado, created_at, monto, monto_pagado) \nVALUES (?, ?, ?, ?, NULL, 0, ?, ?, 0.00)"
            )
            insercion.setInt(1, idPedido)
            insercion.setInt(2, idUsuario)
            insercion.setInt(3, restauranteId)
            insercion.setString(4, fechaHoy)
            insercion.setString(5, fechaHora)
            insercion.setDouble(6, monto)
            val filas = insercion.executeUpdate()
            insercion.close()
            if (filas > 0) Log.d("CarritoActivity", "✅ Propina registrada: $${monto.toInt()}")
            filas > 0
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error registrando propina: ${e.message}")
            false
        }
    }

    private fun actualizarResumenUI() {
        // The button state is restored on the main thread, because view changes are not allowed
        // from the IO threads used elsewhere in this class.
        runOnUiThread {
            restablecerBoton(this)
        }
    }

    // Una cantidad de 0 quita el producto del carrito
    private fun cambiarCantidad(item: CarritoItem, nuevaCantidad: Int) {
        // Items are matched by productoId, not by object identity. If no item matches, nothing is
        // removed or changed, but the totals are still recalculated.
        if (nuevaCantidad == 0) {
            val index = carritoItems.indexOfFirst { it.productoId == item.productoId }
            if (index != -1) {
                carritoItems.removeAt(index)
                // The index is read before removeAt, so the adapter is told which row was removed.
                recyclerCarrito.adapter?.notifyItemRemoved(index)
                Toast.makeText(this, "${item.productoNombre} eliminado", Toast.LENGTH_SHORT).show()
            }
        } else {
            val index = carritoItems.indexOfFirst { it.productoId == item.productoId }
            if (index != -1) {
                // The line subtotal is recalculated from the unit price. For example, 5000 × 3
                // gives 15000.
                carritoItems[index] = item.copy(
                    cantidad = nuevaCantidad,
                    subtotal = item.precioUnitario * nuevaCantidad
                )
                recyclerCarrito.adapter?.notifyItemChanged(index)
            }
        }
        // Runs after both branches, so removing an item and changing a quantity both refresh the
        // totals.
        calcularTotales()
    }

    private fun configurarRecyclerView() {
        val adapter = CarritoAdapter(
            carritoItems,
            { item, nuevaCantidad ->
                alCambiarItem(this, item, nuevaCantidad)
            }
        )
        recyclerCarrito.layoutManager = LinearLayoutManager(this)
        recyclerCarrito.adapter = adapter
    }

    private suspend fun actualizarCoordenadas(idPedido: Int, latitud: Double, longitud: Double) {
        // A coordinate of exactly 0.0 counts as missing, so the update is skipped if either value
        // is 0.0. It is also skipped for orders that are not home delivery.
        if (esDomicilio && latitud != 0.0 && longitud != 0.0) {
            withContext(Dispatchers.IO) {
                try {
                    DatabaseConnection.executeQuerySimple(
                        this@CarritoActivity,
                        """
                    UPDATE pedidos 
                    SET latitud_domicilio = ?, longitud_domicilio = ?
                    WHERE id_pedido = ?
                  """.trimIndent(),
                        listOf(latitud, longitud, idPedido)
                    ) { stmt ->
                        val rows = stmt.executeUpdate()
                        if (rows > 0) {
                            Log.d("CarritoActivity", "✅ Coordenadas guardadas para pedido #$idPedido")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("CarritoActivity", "❌ Error actualizando coordenadas: ${e.message}")
                }
            }
        }
    }

    private fun actualizarResumenPedido() {
        // "%.0f" rounds to whole units, so 1234.6 is shown as "1235".
        textSubtotal.text = "Subtotal: $${String.format("%.0f", subtotal)}"

        // The delivery fee is shown only when the order is home delivery and the fee is above
        // zero. A fee of 0 shows only the tax part.
        if (esDomicilio && costoDomicilio > 0) {
            if (aplicarImpuesto) {
                textImpuestos.text = "Costo domicilio: $${String.format("%.0f", costoDomicilio)} | Impuestos (19%): $${String.format("%.0f", total)}"
                textImpuestos.setTextColor(Color.BLACK)
            } else {
                textImpuestos.text = "Costo domicilio: $${String.format("%.0f", costoDomicilio)} | Impuestos: No aplica"
                textImpuestos.setTextColor(Color.GRAY)
            }
        } else {
            if (aplicarImpuesto) {
                textImpuestos.text = "Impuestos (19%): $${String.format("%.0f", total)}"
                textImpuestos.setTextColor(Color.BLACK)
            } else {
                textImpuestos.text = "Impuestos: No aplica"
                textImpuestos.setTextColor(Color.GRAY)
            }
        }

        textTotal.text = "Total: $${String.format("%.0f", total2)}"
        textTotal.setTextColor(Color.BLACK)

        // Estado del botón según carrito, pedido en proceso y configuración
        val carritoVacio = carritoItems.isEmpty()
        val pedidoEnProceso = enProceso.get()
        val configLista = configCargada

        // The checks run in a fixed priority order: empty cart, then an order in progress, then
        // configuration still loading. Only when none of these hold is the button enabled.
        if (carritoVacio) {
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "🛒 Carrito vacío"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#9E9E9E"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Carrito vacío")
        } else if (pedidoEnProceso) {
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "⏳ Procesando pedido..."
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Pedido en proceso")
        } else if (!configLista) {
            // Esperando a que la configuración esté cargada
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "⏳ Cargando configuración..."
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Configuración pendiente")
        } else {
            // Configuración cargada: se habilita la confirmación
            btnConfirmarPedido.isEnabled = true
            btnConfirmarPedido.text = "✅ Confirmar Pedido"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
            btnConfirmarPedido.alpha = 1.0f
            Log.d("CarritoActivity", "🔓 Botón: HABILITADO - Todo listo!")
            // The "ready" toast appears at most once per activity instance, however often the
            // summary is refreshed.
            if (!avisoListoMostrado) {
                avisoListoMostrado = true
                Toast.makeText(this, "✅ Todo listo. Ya puede confirmar su pedido!", Toast.LENGTH_LONG).show()
            }
        }
    }

}
