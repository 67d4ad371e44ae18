package com.example.mesafastfood

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    companion object {
        private const val TAG = "CarritoActivity"
        private const val MIN_PEDIDOS_PROPINA = 25
    }

    // UI Components
    private lateinit var containerProgreso: LinearLayout
    private lateinit var progressBarHorizontal: ProgressBar
    private lateinit var textProgreso: TextView
    private lateinit var textEstado: TextView

    private lateinit var btnConfirmarPedido: Button

    private var datosUsuario: JSONObject? = null
    private var meseroId: Int = 0
    private var esMesero: Boolean = false
    private var esDomicilio: Boolean = false
    private var aplicarImpuesto: Boolean = true
    private var propinaMinimaActiva: Boolean = false
    private var propinaMinima: Double = 0.0

    // Datos precargados
    private var configCargada: Boolean = false
    private val enProceso = AtomicBoolean(false)
    /**
     * Watchdog limit: 60 000 ms, 60 seconds.
     */
    private val tiempoEsperaMs: Long = 60_000L
    private var pedidoStartTime: Long = 0L

    private var carritoItems: MutableList<carritoitems> = mutableListOf()
    private var total2: Double = 0.00
    private var propina: Double = 0.0
    private lateinit var editPropina: EditText
    private lateinit var actionButton: Button

    private fun confirmarPedido() {
        val tiempoInicio = System.currentTimeMillis()
        Log.d(TAG, "🎯 INICIANDO CONFIRMAR PEDIDO")
        
        // 1. VERIFICAR SI LA CONFIGURACIÓN ESTÁ CARGADA COMPLETAMENTE
        if (!configCargada) {
            // No lock is taken on this path; the progress panel shows 90% for 2 seconds and is
            // hidden again.
            Toast.makeText(this, "⏳ Por favor espere, aún se están cargando los datos de configuración...", Toast.LENGTH_LONG).show()
            containerProgreso.visibility = View.VISIBLE
            progressBarHorizontal.progress = 90
            textProgreso.text = "90%"
            textEstado.text = "Finalizando carga de configuración..."
            textProgreso.setTextColor(Color.parseColor("#FF9800"))
            
            // Ocultar después de 2 segundos
            Handler(Looper.getMainLooper()).postDelayed({
                ocultarContenedorProgreso()
            }, 2000)
            Log.w(TAG, "⏳ Configuración no cargada - datosCargados: $configCargada")
            return
        }
        
        // 2. VERIFICAR SI EL CARRITO ESTÁ VACÍO
        if (carritoItems.isEmpty()) {
            Toast.makeText(this, "🛒 El carrito está vacío. Agregue productos primero.", Toast.LENGTH_LONG).show()
            Log.w(TAG, "🛒 Carrito vacío - No se puede confirmar")
            return
        }
        
        // 3. BLOQUEO ATÓMICO PARA EVITAR PEDIDOS DUPLICADOS
        if (enProceso.get()) {
            Toast.makeText(this, "⏳ Ya hay un pedido en proceso...", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "🔒 Pedido ya en proceso - pedidoEnProgreso: true")
            return
        }
        // get() only rejects early; this getAndSet is the real claim, so of two near-simultaneous
        // taps only the one that flips false to true goes on.
        if (enProceso.getAndSet(true)) {
            Toast.makeText(this, "⏳ Ya hay un pedido en proceso...", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "🔒 Bloqueo atómico detectó proceso existente")
            return
        }
        // Set only after the lock is claimed, because the watchdog measures elapsed time from it.
        pedidoStartTime = System.currentTimeMillis()
        
        // Cambiar apariencia del botón
        btnConfirmarPedido.isEnabled = false
        btnConfirmarPedido.text = "⏳ Procesando..."
        btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
        btnConfirmarPedido.alpha = 0.7f
        containerProgreso.visibility = View.VISIBLE
        progressBarHorizontal.progress = 5
        textProgreso.text = "5%"
        textEstado.text = "Iniciando validación..."
        textProgreso.setTextColor(Color.RED)
        // Liberar el bloqueo si el pedido supera el tiempo de espera
        scope.launch {
            delay(tiempoEsperaMs)
            // The watchdog frees the lock only if it is still held and this order's start is over
            // 60 s ago. A later order resets pedidoStartTime, so an older watchdog will not
            // release it early.
            if (enProceso.get() && System.currentTimeMillis() - pedidoStartTime > tiempoEsperaMs) {
                withContext(Dispatchers.Main) {
                    liberarPedidoExpirado()
                }
            }
        }
        
        // 4. COMENZAR (10%)
        showAlert(10, "Validando propina...")
        
        // 5. VALIDAR PROPINA MÍNIMA
        val propinaUsuario = editPropina.text.toString().toDoubleOrNull() ?: 0.0
        // Minimum tip applies only to delivery orders with the rule active; table orders require
        // 0.0.
        val propinaMinimaRequerida = if (esDomicilio && propinaMinimaActiva) propinaMinima else 0.0

        // An empty or non-numeric tip field counts as 0.0 and fails the check. Every early return
        // from here on clears enProceso and restores the button.
        if (propinaMinimaActiva && propinaMinimaRequerida > 0 && propinaUsuario < propinaMinimaRequerida) {
            enProceso.set(false)
            
            // Restaurar botón
            btnConfirmarPedido.isEnabled = true
            btnConfirmarPedido.text = "✅ Confirmar Pedido"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
            btnConfirmarPedido.alpha = 1.0f
            containerProgreso.visibility = View.GONE
            
            // Poner el valor mínimo en el campo de propina
            editPropina.setText(propinaMinimaRequerida.toInt().toString())
            editPropina.setSelection(editPropina.text.length)
            propina = propinaMinimaRequerida
            calcularTotales()
            
            Toast.makeText(
                this, 
                "🚫 Propina mínima requerida: $${String.format("%.0f", propinaMinimaRequerida)} COP", 
                Toast.LENGTH_LONG
            ).show()
            Log.w(TAG, "🚫 Propina insuficiente: $propinaUsuario < $propinaMinimaRequerida")
            return
        }

    // 6. VALIDAR COORDENADAS DE DOMICILIO (20%)
        if (esDomicilio) {
            showAlert(20, "Verificando coordenadas...")
            val intent = intent
            
            val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
            val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)

            // 0.0 is the getDoubleExtra default, so it counts as missing; a real coordinate of
            // exactly zero is rejected too.
            if (latitud == 0.0 || longitud == 0.0) {
                enProceso.set(false)
                
                // Restaurar botón
                btnConfirmarPedido.isEnabled = true
                btnConfirmarPedido.text = "✅ Confirmar Pedido"
                btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
                btnConfirmarPedido.alpha = 1.0f
                containerProgreso.visibility = View.GONE
                
                Toast.makeText(this, "📍 Error: No se detectaron coordenadas para el domicilio", Toast.LENGTH_LONG).show()
                Log.e(TAG, "📍 Sin coordenadas para domicilio - Lat: $latitud, Lon: $longitud")
                return
            }
        }
        
        // 7. VALIDACIONES EXITOSAS (30%)
        showAlert(30, "Todas las validaciones pasaron ✓")
        
        Log.d(TAG, "✅✅✅ TODAS LAS VALIDACIONES PASADAS - Procediendo...")
        Log.d(TAG, "📊 RESUMEN - Carrito: ${carritoItems.size} items, Propina: $propinaUsuario, Mínima requerida: $propinaMinimaRequerida, Domicilio: $esDomicilio, IVA: $aplicarImpuesto")
        
        // Si todas las validaciones pasaron, proceder
        Handler(Looper.getMainLooper()).postDelayed({
            actualizarResumen()
        }, 500)
        
        val tiempoValidacion = System.currentTimeMillis() - tiempoInicio
        Log.d(TAG, "⏱️ confirmarPedido validación tomó ${tiempoValidacion}ms")
    }

    /**
     * Placeholder count must match the binding: 16 for table orders, 18 for delivery, and 20 when
     * a non-zero latitude adds the two coordinate columns. estado is the literal 'pendiente', not
     * a parameter.
     */
    private fun buildInsertPedidoSql(): String {
        if (esDomicilio) {
            // Only latitude is tested here; confirmarPedido already rejects delivery with either
            // coordinate at 0.0.
            val tieneCoordenadas = intent.getDoubleExtra("latitud_domicilio", 0.0) != 0.0
            val sqlDomicilio = """
            INSERT INTO pedidos (
                codigo_pedido, mesa_id, usuario_id, email_usuario, restaurante_id,
                estado, total, tipo_pedido, subtotal, impuestos, notas, turno, hora_llegada,
                propina, fecha, creado_en, actualizado_en,
                direccion_domicilio, instrucciones_domicilio
                ${if (tieneCoordenadas) ", latitud_domicilio, longitud_domicilio" else ""}
            ) VALUES (?, ?, ?, ?, ?, 'pendiente', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
                ${if (esDomicilio && intent.getDoubleExtra("latitud_domicilio", 0.0) != 0.0) ", ?, ?" else ""})
            """.trimIndent()
            return sqlDomicilio
        } else {
            return """INSERT INTO pedidos (
    codigo_pedido, mesa_id, usuario_id, email_usuario, restaurante_id,
    estado, total, tipo_pedido, subtotal, impuestos, notas, turno, hora_llegada,
    propina, fecha, creado_en, actualizado_en
) VALUES (?, ?, ?, ?, ?, 'pendiente', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""
        }
    }

    /**
     * Delivery returns true without querying. Otherwise true only with at least
     * MIN_PEDIDOS_PROPINA (25) matching orders in completado, entregado or confirmado state.
     */
    private suspend fun contarPedidosParaPropinaMinima(usuarioId: Int): Boolean {
        if (esDomicilio) return true
        return withContext(Dispatchers.IO) {
            try {
                val dbConnection = DatabaseConnection

                val queryMesas = """SELECT COUNT(*) as total_mesas 
FROM pedidos 
WHERE usuario_id = ? 
AND restaurante_id != 0
AND estado IN ('completado', 'entregado', 'confirmado')"""

                val mesas = dbConnection.executeQuerySimple(
                    this@CarritoActivity,
                    queryMesas,
                    listOf(usuarioId)
                ) { stmt ->
                    var existe = false
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val totalMesas = rs.getInt("total_mesas")
                        Log.d(TAG, "📊 Historial pedidos en mesas: $totalMesas")
                        if (totalMesas >= MIN_PEDIDOS_PROPINA) {
                            existe = true
                        }
                    }
                    existe
                }.getOrThrow()
                mesas
            } catch (e: Exception) {
                Log.e(TAG, "Error contando pedidos para propina: ${e.message}")
                false
            }
        }
    }
}
