/*
 * Shows an employee's order panel. On creation it parses the JSON from the launching intent's
 * "user_data" extra, fills a header from it and loads a list of orders. Each load runs in an IO
 * coroutine, waits one second and picks a fixed list of strings by tipo_usuario. It then switches
 * to the main thread to replace the shared pedidos list and rebind the list view. The progress bar
 * and refresh button are toggled around every load, and onDestroy cancels the scope.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PedidosEmpleadoActivity : AppCompatActivity() {
    private lateinit var listViewPedidos: ListView
    private lateinit var btnRefresh: Button
    private lateinit var textEmpty: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var textTipoEmpleado: TextView
    private val pedidos = mutableListOf<String>()
    private var userData: JSONObject? = null
    /**
     * Because this scope uses Dispatchers.IO, every launch starts off the main thread, so any view
     * update must go through withContext(Dispatchers.Main).
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos_empleado)

        // Recuperar datos del usuario (empleado)
        val userDataStr = intent.getStringExtra("user_data")
        // An absent or empty extra leaves userData null, while a non-empty string that is not
        // valid JSON makes the JSONObject constructor throw here.
        userData = if (!userDataStr.isNullOrEmpty()) JSONObject(userDataStr) else null

        // initViews must run first, because the two calls after it write to the lateinit views it
        // assigns.
        initViews()
        mostrarInfoEmpleado()
        cargarPedidos()
    }

    override fun onDestroy() {
        // Cancelling here stops a pending delay, so a load started before destruction does not
        // reach its main-thread block.
        scope.cancel()
        super.onDestroy()
    }

    private fun initViews() {
        listViewPedidos = findViewById(R.id.listViewPedidos)
        btnRefresh = findViewById(R.id.btnRefreshPedidos)
        textEmpty = findViewById(R.id.textNoPedidos)
        progressBar = findViewById(R.id.progressBarPedidos)
        textTipoEmpleado = findViewById(R.id.textTipoEmpleado)

        btnRefresh.setOnClickListener {
            cargarPedidos()
        }

        listViewPedidos.setOnItemClickListener { _, _, position, _ ->
            val pedido = pedidos[position]
            Toast.makeText(this, "Seleccionado: $pedido", Toast.LENGTH_SHORT).show()
        }
    }

    private fun mostrarInfoEmpleado() {
        userData?.let {
            val nombre = it.optString("nombres_apellidos", "Empleado")
            val tipo = it.optString("tipo_usuario", "empleado")
            val puesto = it.optString("puesto", "")

            // Known types map to a capitalised label, and any other type uses puesto if it is
            // non-empty, else "Empleado"; for example, tipo "admin" with puesto "Gerente" gives
            // "Panel de Gerente - " followed by the name.
            val tipoEmpleado = when (tipo) {
                "cajero" -> "Cajero"
                "mesero" -> "Mesero"
                "cocinero" -> "Cocinero"
                "barista" -> "Barista"
                else -> if (puesto.isNotEmpty()) puesto else "Empleado"
            }

            textTipoEmpleado.text = "Panel de $tipoEmpleado - $nombre"
        }
    }

    private fun cargarPedidos() {
        setLoading(true)
        scope.launch {
            try {
                // Simulación de pedidos según el tipo de empleado
                delay(1000)
                // When userData is null, tipo is null and falls to the else branch with the two
                // general orders.
                val tipo = userData?.optString("tipo_usuario")
                val listaSimulada = when (tipo) {
                    "cajero" -> listOf(
                        "Mesa #2 - $45.000 - Pendiente pago",
                        "Mesa #4 - $32.500 - Pagado",
                        "Domicilio #008 - $28.000 - Efectivo"
                    )
                    "mesero" -> listOf(
                        "Mesa #5 - Pedido #001 - Bebidas listas",
                        "Mesa #3 - Pedido #002 - Esperando postre",
                        "Mesa #7 - Pedido #003 - Nuevo pedido"
                    )
                    "cocinero" -> listOf(
                        "Pedido #004 - Hamburguesa + Papas - EN COCINA",
                        "Pedido #005 - Pizza Familiar - LISTO",
                        "Pedido #006 - Ensalada César - PREPARANDO"
                    )
                    "barista" -> listOf(
                        "Café Americano - Mesa #1",
                        "Capuchino x2 - Mesa #6",
                        "Mocha - Para llevar"
                    )
                    else -> listOf("Pedido #007 - General", "Pedido #008 - General")
                }

                withContext(Dispatchers.Main) {
                    // Emptied before adding so a refresh replaces the previous orders instead of
                    // adding a second copy of them.
                    pedidos.clear()
                    pedidos.addAll(listaSimulada)
                    refreshList()
                    setLoading(false)
                }

            } catch (e: Exception) {
                // On failure the spinner is hidden and the message is shown, and pedidos keeps its
                // previous contents.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@PedidosEmpleadoActivity, "Error cargando pedidos: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun refreshList() {
        // An empty list shows textNoPedidos in place of the list; otherwise a new ArrayAdapter
        // over pedidos is set on every refresh.
        if (pedidos.isEmpty()) {
            textEmpty.visibility = View.VISIBLE
            listViewPedidos.visibility = View.GONE
        } else {
            textEmpty.visibility = View.GONE
            listViewPedidos.visibility = View.VISIBLE
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, pedidos)
            listViewPedidos.adapter = adapter
        }
    }

    private fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // Disabling the button while loading keeps the user from starting overlapping loads.
        btnRefresh.isEnabled = !isLoading
    }
}
