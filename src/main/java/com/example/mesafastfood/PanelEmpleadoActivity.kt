/*
 * Shows the active orders of one restaurant to an employee, taking the restaurant id from JSON
 * user data passed in the launching intent. onCreate binds the views, wires the adapter's two
 * callbacks to state changes and to the detail screen, then runs a first load and starts a
 * periodic reload. Each load and each state change runs on an IO coroutine and switches to the
 * main thread for every view update, toast and loading-indicator change. A successful state change
 * triggers a new load, and onDestroy clears the handler that drives the periodic reload.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PanelEmpleadoActivity : AppCompatActivity() {

    private lateinit var recyclerPedidos: RecyclerView
    private lateinit var pedidosAdapter: PedidosEmpleadoAdapter
    private lateinit var textRestaurante: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var textNoPedidos: TextView

    private var userData: JSONObject? = null
    private var restauranteId: Int = 0
    private val TAG = "PanelEmpleadoActivity"
    private val refreshHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panel_empleado_simple)

        val userDataString = intent.getStringExtra("user_data")
        // A missing or empty extra leaves userData null; a non-empty but malformed string makes
        // the JSONObject constructor throw JSONException, which nothing here catches.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null
        // Falls back to 0 both when userData is null and when the key is absent, so the order
        // query then runs with restaurant id 0.
        restauranteId = userData?.optInt("restaurante_id", 0) ?: 0

        // Order matters: the lateinit views and adapter must be assigned before cargarPedidos
        // touches them, or Kotlin throws UninitializedPropertyAccessException.
        bindViews()
        setupRecyclerView()
        cargarPedidos()
        scheduleRefresh()
    }

    /**
     * Passing null removes every pending callback, which stops the self-reposting refresh
     * runnable; without it the loop would keep reposting itself.
     */
    override fun onDestroy() { refreshHandler.removeCallbacksAndMessages(null); super.onDestroy() }

    private fun bindViews() {
        recyclerPedidos = findViewById(R.id.recyclerPedidos)
        textRestaurante = findViewById(R.id.textRestaurante)
        progressBar = findViewById(R.id.progressBar)
        textNoPedidos = findViewById(R.id.textNoPedidos)
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled by the first load; the first callback receives an
        // order and its target state, the second opens that order's details.
        pedidosAdapter = PedidosEmpleadoAdapter(
            emptyList(),
            { pedido, nuevoEstado -> actualizarEstadoPedido(pedido, nuevoEstado) },
            { pedido -> openPedidoDetails(pedido) }
        )
        recyclerPedidos.layoutManager = LinearLayoutManager(this)
        recyclerPedidos.adapter = pedidosAdapter
    }

    private fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun cargarPedidos() {
        showLoading(true)

        // Database work stays off the main thread; every view access below is wrapped in
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PanelEmpleadoActivity)
                // The connection is only checked for null here; PedidoManager receives the
                // activity, not this connection object.
                if (connection == null) {
                    withContext(Dispatchers.Main) {
                        showLoading(false)
                        Toast.makeText(this@PanelEmpleadoActivity, "Sin conexi\u00f3n con la base de datos", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                // Only these four states are requested, so an order moved to "entregado" drops out
                // of the list on the next load.
                val pedidos = PedidoManager.obtenerPedidosPorRestaurante(
                    this@PanelEmpleadoActivity,
                    restauranteId,
                    listOf("pendiente", "confirmado", "preparando", "listo")
                )

                withContext(Dispatchers.Main) {
                    showLoading(false)
                    pedidosAdapter.actualizarLista(pedidos)
                    textRestaurante.text = "Restaurante ID: $restauranteId - ${pedidos.size} pedidos"

                    // Exactly one of the empty message and the list is visible after each load.
                    if (pedidos.isEmpty()) {
                        textNoPedidos.visibility = View.VISIBLE
                        recyclerPedidos.visibility = View.GONE
                        textNoPedidos.text = "\uD83C\uDF89 No hay pedidos activos"
                    } else {
                        textNoPedidos.visibility = View.GONE
                        recyclerPedidos.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any exception from the connection or the manager ends here; the loading
                // indicator is hidden so it does not stay visible.
                Log.e(TAG, "Error cargando pedidos: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    Toast.makeText(this@PanelEmpleadoActivity, "Error cargando pedidos: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun actualizarEstadoPedido(pedido: Pedido, nuevoEstado: String) {
        showLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PanelEmpleadoActivity)
                if (connection == null) {
                    withContext(Dispatchers.Main) {
                        showLoading(false)
                        Toast.makeText(this@PanelEmpleadoActivity, "No hay conexi\u00f3n con la base de datos", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val pedidoId = pedido.idPedido
                val exito = PedidoManager.actualizarEstadoPedido(this@PanelEmpleadoActivity, pedidoId, nuevoEstado)

                withContext(Dispatchers.Main) {
                    showLoading(false)
                    if (exito) {
                        // The toast text follows the target state, for example "listo" picks the
                        // ready message, and any state not listed gets the generic text.
                        val mensaje = when (nuevoEstado) {
                            "confirmado" -> "Pedido confirmado \u2705"
                            "preparando" -> "Comenzando preparaci\u00f3n \uD83D\uDC68\u200D\uD83C\uDF73"
                            "listo" -> "Pedido listo \uD83C\uDF89"
                            "entregado" -> "Pedido entregado \uD83D\uDCE6"
                            else -> "Estado actualizado"
                        }
                        Toast.makeText(this@PanelEmpleadoActivity, mensaje, Toast.LENGTH_SHORT).show()
                        // The list is reloaded only on success; on failure the adapter keeps the
                        // rows it already shows.
                        cargarPedidos()
                    } else {
                        Toast.makeText(this@PanelEmpleadoActivity, "Error actualizando estado", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error actualizando estado: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    Toast.makeText(this@PanelEmpleadoActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun openPedidoDetails(pedido: Pedido) {
        val intent = Intent(this, DetallesPedidoActivity::class.java).apply {
            putExtra("pedido_id", pedido.idPedido)
            // Forwards the same user data string, or null when none was received, so the detail
            // screen starts from the same session data.
            putExtra("user_data", userData?.toString())
        }
        startActivity(intent)
    }

    // Reloads the order list every 15 seconds while the activity is active and the network is available
    private fun scheduleRefresh() {
        val handler = refreshHandler
        // With 15000 ms the first reload runs about 15 seconds after onCreate, since onCreate has
        // already loaded once.
        val delayMs = 15000L
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A reload is skipped while finishing or without network, but the runnable is
                // still reposted below, so the loop continues until onDestroy clears the handler.
                if (!isFinishing && DatabaseConnection.isNetworkAvailable(this@PanelEmpleadoActivity)) {
                    cargarPedidos()
                }
                handler.postDelayed(this, delayMs)
            }
        }, delayMs)
    }
}
