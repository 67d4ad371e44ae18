/*
 * Shows the current state of one order, identified by the "pedido_id" intent extra, and keeps it
 * updated. onCreate reads the extras, binds the views, loads once and starts a timed refresh. Each
 * load reads the order, its detail lines and its restaurant on the IO dispatcher, then returns to
 * the main thread to fill the views through showPedido or to show a toast. The progress bar is
 * shown before each load and hidden on both the success and the error path. autoRefreshHandler is
 * shared by startAutoRefresh, which queues the refresh, and onDestroy, which clears that queue.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class EstadoPedidoActivity : AppCompatActivity() {

    private lateinit var textCodigoPedido: TextView
    private lateinit var textEstado: TextView
    private lateinit var textTiempoEstimado: TextView
    private lateinit var textRestaurante: TextView
    private lateinit var textTotal: TextView
    private lateinit var listViewDetalles: ListView
    private lateinit var btnActualizar: Button
    private lateinit var btnVolver: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Stays 0 when the extra is missing, and that 0 is passed to the lookups unchanged.
     */
    private var pedidoId: Int = 0
    private var userData: JSONObject? = null
    private val autoRefreshHandler = android.os.Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estado_pedido)

        pedidoId = intent.getIntExtra("pedido_id", 0)
        val userDataString = intent.getStringExtra("user_data")
        // Null when the extra is absent or empty; a non-empty string that is not valid JSON makes
        // the JSONObject constructor throw here.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null

        // initViews must run before loadEstadoPedido, because showProgress reads the lateinit
        // progressBar and would throw if it were unset.
        initViews()
        loadEstadoPedido()

        startAutoRefresh()
    }

    private fun initViews() {
        textCodigoPedido = findViewById(R.id.textCodigoPedido)
        textEstado = findViewById(R.id.textEstado)
        textTiempoEstimado = findViewById(R.id.textTiempoEstimado)
        textRestaurante = findViewById(R.id.textRestaurante)
        textTotal = findViewById(R.id.textTotal)
        listViewDetalles = findViewById(R.id.listViewDetalles)
        btnActualizar = findViewById(R.id.btnActualizar)
        btnVolver = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)

        // Starts an independent load each time it is pressed; when loads overlap, whichever
        // finishes last sets the views.
        btnActualizar.setOnClickListener {
            loadEstadoPedido()
        }
        btnVolver.setOnClickListener {
            finish()
        }
    }

    private fun loadEstadoPedido() {
        showProgress(true)
        // The lookups run off the main thread; views are only touched inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val pedido = PedidoManager.obtenerPedidoPorId(this@EstadoPedidoActivity, pedidoId)
                val detalles = PedidoManager.obtenerDetallesPedido(this@EstadoPedidoActivity, pedidoId)

                var restaurante: Restaurante? = null
                // The restaurant is looked up only when the order was found, and only the first
                // part of the returned pair is kept.
                pedido?.let {
                    val (rest, _) = RestauranteManager.obtenerRestaurantePorId(
                        this@EstadoPedidoActivity,
                        it.restauranteId
                    )
                    restaurante = rest
                }

                // Views may only be changed on the UI thread, so rendering switches back to Main.
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    if (pedido != null) {
                        showPedido(pedido, detalles, restaurante)
                    } else {
                        Toast.makeText(this@EstadoPedidoActivity, "Error cargando pedido", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the three lookups ends up here, so the spinner is still
                // hidden.
                Log.e("EstadoPedidoActivity", "❌ Error general: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    Toast.makeText(this@EstadoPedidoActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun showPedido(pedido: Pedido, detalles: List<DetallePedido>, restaurante: Restaurante?) {
        textCodigoPedido.text = "Pedido: ${pedido.codigoPedido}"
        textEstado.text = "Estado: ${pedido.estado.toEstadoLabel()}"
        textEstado.setTextColor(getEstadoColor(pedido.estado))

        val tiempoEstimado = pedido.tiempoEstimado
        // A null, zero or negative time shows the fallback text, while 15 gives "Tiempo estimado:
        // 15 min".
        textTiempoEstimado.text = if (tiempoEstimado != null && tiempoEstimado > 0) {
            "⏱️ Tiempo estimado: ${tiempoEstimado} min"
        } else {
            "⏱️ Tiempo estimado: En cálculo o no asignado"
        }

        textRestaurante.text = restaurante?.nombre ?: "Restaurante"
        // "%.0f" rounds to whole units, so a total of 12500.6 is shown as "$12501".
        textTotal.text = "💰 Total: $${String.format("%.0f", pedido.total)}"

        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            detalles.map {
                // A null name falls back to the id, so quantity 2, id 7 and subtotal 3000.0 give
                // "2x Producto #7 - $3000".
                val productoName = it.productoNombre ?: "Producto #${it.productoId}"
                "${it.cantidad}x $productoName - $${String.format("%.0f", it.subtotal)}"
            }
        )
        listViewDetalles.adapter = adapter
    }

    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun getEstadoColor(estado: String): Int {
        // Any state not listed here is shown in black, the same colour as "entregado".
        return when (estado) {
            "pendiente" -> getColor(android.R.color.holo_orange_dark)
            "confirmado" -> getColor(android.R.color.holo_blue_dark)
            "preparando" -> getColor(android.R.color.holo_purple)
            "listo" -> getColor(android.R.color.holo_green_dark)
            "entregado" -> getColor(android.R.color.black)
            "cancelado" -> getColor(android.R.color.holo_red_dark)
            else -> getColor(android.R.color.black)
        }
    }

    private fun String.toEstadoLabel(): String {
        // Any state not listed here is shown as its raw string.
        return when (this) {
            "pendiente" -> "⏳ Pendiente"
            "confirmado" -> "✅ Confirmado"
            "preparando" -> "👨‍🍳 En Preparación"
            "listo" -> "🎉 Listo para Recoger"
            "entregado" -> "📦 Entregado"
            "cancelado" -> "❌ Cancelado"
            else -> this
        }
    }

    /**
     * 🔧 AUTO-REFRESH: Recarga el estado del pedido cada 30 segundos
     */
    private fun startAutoRefresh() {
        val handler = autoRefreshHandler
        // The runnable posts itself again after each load, so it keeps repeating until its
        // callbacks are removed.
        val runnable = object : Runnable {
            override fun run() {
                loadEstadoPedido()
                handler.postDelayed(this, 30000) // 30 segundos
            }
        }
        // The first timed reload comes 30 seconds after start, because onCreate has already loaded
        // once.
        handler.postDelayed(runnable, 30000)
    }

    override fun onDestroy() {
        // A null token removes every pending runnable, which ends the refresh loop so no more
        // loads are queued after the activity is gone.
        autoRefreshHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
