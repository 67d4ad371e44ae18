/*
 * Shows the tables assigned to the signed-in waiter and lets them act on each one. onCreate reads
 * the user JSON from the launching intent, binds the views, sets up the list and starts the first
 * load; the refresh button repeats that load. Each load asks MeseroManager for the tables on the
 * IO dispatcher, then switches to the main thread to fill the adapter and write either a summary
 * or the empty message. Tapping a row opens a menu that starts OrderActivity with the table and
 * user extras, or shows a status or detail dialog.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MesasAsignadasActivity : AppCompatActivity() {

    /**
     * These lateinit views are only assigned in initViews, so initViews must run before
     * setupRecyclerView or any load touches them.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var textEmpty: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnBack: Button
    private lateinit var btnRefresh: Button
    private lateinit var textResumen: TextView

    private var userData: JSONObject? = null

    private lateinit var adapter: MesasAsignadasAdapter
    /**
     * Holds the most recent result and is overwritten from the IO coroutine on each load.
     */
    private var mesasAsignadas: List<MesaAsignada> = emptyList()
    /**
     * Each load replaces this reference, so onDestroy cancels only the most recently started job.
     */
    private var loadJob: Job? = null

    private val TAG = "MesasAsignadasActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mesas_asignadas)

        // Obtener datos del usuario
        val userDataString = intent.getStringExtra("user_data")
        // A missing or empty extra leaves userData null; text that is not valid JSON makes the
        // JSONObject constructor throw JSONException.
        userData = if (userDataString.isNullOrEmpty()) null else JSONObject(userDataString)

        Log.d(TAG, "🪑 INICIANDO MESAS ASIGNADAS")
        Log.d(TAG, "👤 Usuario: ${userData?.optString("nombres_apellidos")}")

        initViews()
        setupRecyclerView()
        loadMesasAsignadas()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerViewMesas)
        textEmpty = findViewById(R.id.textEmpty)
        progressBar = findViewById(R.id.progressBar)
        btnBack = findViewById(R.id.btnBack)
        btnRefresh = findViewById(R.id.btnRefresh)
        textResumen = findViewById(R.id.textResumen)

        btnBack.setOnClickListener {
            finish()
        }

        btnRefresh.setOnClickListener {
            loadMesasAsignadas()
        }
    }

    private fun setupRecyclerView() {
        adapter = MesasAsignadasAdapter(emptyList()) { mesa ->
            showOpcionesMesa(mesa)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        // Disabling refresh while loading keeps the button from starting a second overlapping
        // load.
        btnRefresh.isEnabled = !show
    }

    fun loadMesasAsignadas() {
        showLoading(true)
        textEmpty.visibility = View.GONE

        // The manager call runs on the IO dispatcher, and every view change is wrapped in
        // withContext(Dispatchers.Main) because views may only be touched on the main thread.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // Falls back to 0 when userData is null or has no id_usuario.
                val userId = userData?.optInt("id_usuario", 0) ?: 0
                mesasAsignadas = MeseroManager.obtenerMesasAsignadas(this@MesasAsignadasActivity, userId)

                withContext(Dispatchers.Main) {
                    showLoading(false)

                    if (mesasAsignadas.isNotEmpty()) {
                        adapter.actualizarLista(mesasAsignadas)
                        recyclerView.visibility = View.VISIBLE
                        textEmpty.visibility = View.GONE

                        // Calcular estadísticas
                        val totalMesas = mesasAsignadas.size
                        // For tables with 2, 0 and 1 active orders, totalPedidos is 3;
                        // mesasOcupadas counts only an exact, case-sensitive "ocupada".
                        val totalPedidos = mesasAsignadas.sumOf { it.pedidosActivos }
                        val mesasOcupadas = mesasAsignadas.count { it.estadoMesa == "ocupada" }

                        textResumen.text = "📊 Resumen: $totalMesas mesas • $totalPedidos pedidos activos • $mesasOcupadas ocupadas"

                        Log.d(TAG, "✅ $totalMesas mesas cargadas - $totalPedidos pedidos activos")
                    } else {
                        recyclerView.visibility = View.GONE
                        textEmpty.visibility = View.VISIBLE
                        textEmpty.text = "🪑 No tienes mesas asignadas en este momento"
                        textResumen.text = "📊 Resumen: 0 mesas asignadas"
                        Log.d(TAG, "🪑 No hay mesas asignadas")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    Toast.makeText(this@MesasAsignadasActivity, "Error cargando mesas: ${e.message}", Toast.LENGTH_LONG).show()
                    Log.e(TAG, "❌ Error cargando mesas: ${e.message}", e)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops a load that is still running from updating the views of a
        // destroyed activity.
        loadJob?.cancel()
        super.onDestroy()
    }

    fun showOpcionesMesa(mesaAsignada: MesaAsignada) {
        val opciones = arrayOf(
            "📝 Tomar Pedido",
            "👀 Ver Pedidos Activos",
            "📊 Estado de la Mesa",
            "ℹ️ Información de la Mesa"
        )

        AlertDialog.Builder(this)
            .setTitle("🪑 Mesa #${mesaAsignada.numeroMesa}")
            .setItems(opciones) { dialog, which ->
                when (which) {
                    // The which index follows the order of opciones, so reordering that array
                    // means reordering these branches too.
                    0 -> openOrder(mesaAsignada)
                    1 -> showVerPedidos(mesaAsignada)
                    2 -> showEstadoMesa(mesaAsignada)
                    3 -> showInfoMesa(mesaAsignada)
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    fun openOrder(mesaAsignada: MesaAsignada) {
        Log.d(TAG, "📝 Iniciando pedido para Mesa ID: ${mesaAsignada.mesaId}, Número: ${mesaAsignada.numeroMesa}")

        val intent = Intent(this, OrderActivity::class.java)
        intent.putExtra("mesa_id", mesaAsignada.mesaId)
        // If userData is null, toString gives the text "null" rather than JSON.
        intent.putExtra("user_data", userData.toString())
        intent.putExtra("es_mesero", true)
        // optInt without a default gives 0 when id_usuario is absent.
        intent.putExtra("mesero_id", userData?.optInt("id_usuario"))
        intent.putExtra("restaurante_id", getRestauranteId(mesaAsignada))
        startActivity(intent)
    }

    fun getRestauranteId(mesaAsignada: MesaAsignada): Int {
        // Por ahora usar restaurante_id = 1
        return 1
    }

    fun showVerPedidos(mesaAsignada: MesaAsignada) {
        Toast.makeText(this, "👀 Ver pedidos de Mesa #${mesaAsignada.numeroMesa} - En desarrollo", Toast.LENGTH_SHORT).show()
    }

    fun showEstadoMesa(mesaAsignada: MesaAsignada) {
        // Any state other than the four listed gets the white circle.
        val emoji = when(mesaAsignada.estadoMesa) {
            "ocupada" -> "🔴"
            "disponible" -> "🟢"
            "reservada" -> "🟡"
            "limpieza" -> "🔵"
            else -> "⚪"
        }

        // trimIndent strips the common leading indentation of the template; the last line reports
        // pending orders only when pedidosActivos is above 0.
        val mensaje = """
            $emoji Mesa #${mesaAsignada.numeroMesa}

            📊 Estado: ${mesaAsignada.estadoMesa.uppercase()}
            👥 Capacidad: ${mesaAsignada.capacidad} personas
            📦 Pedidos activos: ${mesaAsignada.pedidosActivos}
            🕒 Turno: ${mesaAsignada.turno}
            🏪 Restaurante: ${mesaAsignada.restauranteNombre}

            ${if (mesaAsignada.pedidosActivos > 0) "⚠️ Tiene pedidos en proceso" else "✅ Sin pedidos activos"}
        """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle("📊 Estado de la Mesa")
            .setMessage(mensaje)
            .setPositiveButton("Aceptar", null)
            .show()
    }

    fun showInfoMesa(mesaAsignada: MesaAsignada) {
        // Unlike the status dialog, this one shows estadoMesa as stored, without uppercasing, and
        // adds both ids and the assignment state.
        val info = """
            🪑 Mesa #${mesaAsignada.numeroMesa}

            📍 ID Mesa: ${mesaAsignada.mesaId}
            📍 ID Asignación: ${mesaAsignada.idAsignacion}
            👥 Capacidad: ${mesaAsignada.capacidad} personas
            🏪 Restaurante: ${mesaAsignada.restauranteNombre}
            🕒 Turno: ${mesaAsignada.turno}
            📊 Estado: ${mesaAsignada.estadoMesa}
            📦 Pedidos activos: ${mesaAsignada.pedidosActivos}

            💡 Asignación: ${mesaAsignada.estadoAsignacion}
        """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle("ℹ️ Información de la Mesa")
            .setMessage(info)
            .setPositiveButton("Aceptar", null)
            .show()
    }
}
