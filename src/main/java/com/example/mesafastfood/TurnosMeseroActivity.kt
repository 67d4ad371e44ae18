/*
 * Shows a waiter's scheduled shifts and their current shift, and lets them start or finish that
 * shift, for a user passed in as JSON on the launching intent. onCreate parses the user, binds the
 * views and list, then cargarDatosTurnos fetches the shift list and current shift from
 * TurnosMeseroManager on the IO dispatcher and hands them to actualizarUI on the main thread. The
 * fields turnos and turnoActual are the shared state: loading writes them, actualizarUI renders
 * them, and the start and finish buttons read turnoActual's id when clicked. A start or finish
 * that the manager reports as successful triggers a full reload, so the buttons follow the new
 * shift state.
 */
package com.example.mesafastfood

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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class TurnosMeseroActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var textEmpty: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnBack: Button
    private lateinit var btnAgregarDisponibilidad: Button
    private lateinit var textTurnoActual: TextView
    private lateinit var btnIniciarTurno: Button
    private lateinit var btnFinalizarTurno: Button

    /**
     * Parsed from the "user_data" extra in onCreate; null when that extra is missing or empty, and
     * its id_usuario field selects whose shifts are loaded.
     */
    private var userData: JSONObject? = null
    /**
     * Null means there is no active shift; only cargarDatosTurnos assigns it, and the button
     * handlers and actualizarUI read it.
     */
    private var turnoActual: TurnoMesero? = null

    private lateinit var adapter: TurnosMeseroAdapter
    /**
     * Starts empty, so a render before the first load finishes shows the empty message; each load
     * replaces the whole list.
     */
    private var turnos = listOf<TurnoMesero>()

    private val TAG = "TurnosMeseroActivity"

    /**
     * Cancelled in onDestroy, so shift loads and statistics requests launched on it stop with the
     * activity.
     */
    private val uiScope = MainScope()


    /**
     * Renders the list and the current-shift panel from the turnos and turnoActual fields, so it
     * must run on the main thread after they are assigned; the two halves are independent.
     */
    private fun actualizarUI() {
        if (turnos.isEmpty()) {
            recyclerView.visibility = View.GONE
            textEmpty.visibility = View.VISIBLE
            textEmpty.text = "📅 No tienes turnos programados"
        } else {
            adapter.actualizarLista(turnos)
            recyclerView.visibility = View.VISIBLE
            textEmpty.visibility = View.GONE
        }

        // Actualizar información del turno actual
        if (turnoActual != null) {
            // Copied into a local so every read below uses the same shift object.
            val turno = turnoActual!!
            // Hours go through formatHora, so a stored "14:30:00" shows as "02:30 PM" in an
            // English locale.
            textTurnoActual.text = """
                🕒 **TURNO ACTUAL**
                🏪 ${turno.restauranteNombre}
                📍 ${turno.restauranteDireccion}
                🕐 ${formatHora(turno.horaInicio)} - ${formatHora(turno.horaFin)}
                📊 ${turno.totalMesasAsignadas} mesas asignadas
            """.trimIndent()

            // Configurar botones según estado del turno
            when (turno.estado) {
                "programado" -> {
                    // A "programado" shift can only be started, not finished.
                    btnIniciarTurno.isEnabled = true
                    btnFinalizarTurno.isEnabled = false
                    btnIniciarTurno.text = "▶️ Iniciar Turno"
                }
                "en_curso" -> {
                    // A shift "en_curso" can only be finished; the start button is disabled and
                    // relabelled as a status.
                    btnIniciarTurno.isEnabled = false
                    btnFinalizarTurno.isEnabled = true
                    btnIniciarTurno.text = "🟢 Turno en Curso"
                }
                else -> {
                    // Any other estado keeps the panel and buttons visible but disables both
                    // actions.
                    btnIniciarTurno.isEnabled = false
                    btnFinalizarTurno.isEnabled = false
                    btnIniciarTurno.text = "▶️ Iniciar Turno"
                }
            }

            // Restores visibility because the no-shift branch hides the buttons; without this, a
            // render after a no-shift render would leave them hidden.
            textTurnoActual.visibility = View.VISIBLE
            btnIniciarTurno.visibility = View.VISIBLE
            btnFinalizarTurno.visibility = View.VISIBLE
        } else {
            // Hiding the buttons means their click handlers cannot fire while there is no current
            // shift.
            textTurnoActual.text = "📭 No tienes un turno activo en este momento"
            btnIniciarTurno.visibility = View.GONE
            btnFinalizarTurno.visibility = View.GONE
        }
    }

    /**
     * Converts a yyyy-MM-dd date to dd/MM/yyyy; if parsing throws, the input is returned
     * unchanged, and a null parse result falls back to the current date.
     */
    private fun formatFecha(fecha: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val date = inputFormat.parse(fecha) ?: Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            fecha
        }
    }

    /**
     * Must run before setupRecyclerView and any code that touches the lateinit views. The button
     * handlers read turnoActual at click time, so they act on the latest loaded shift and do
     * nothing while it is null.
     */
    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerViewTurnos)
        textEmpty = findViewById(R.id.textEmpty)
        progressBar = findViewById(R.id.progressBar)
        btnBack = findViewById(R.id.btnBack)
        btnAgregarDisponibilidad = findViewById(R.id.btnAgregarDisponibilidad)
        textTurnoActual = findViewById(R.id.textTurnoActual)
        btnIniciarTurno = findViewById(R.id.btnIniciarTurno)
        btnFinalizarTurno = findViewById(R.id.btnFinalizarTurno)

        btnBack.setOnClickListener { finish() }
        btnAgregarDisponibilidad.setOnClickListener { mostrarDisponibilidad() }

        btnIniciarTurno.setOnClickListener {
            turnoActual?.let { iniciarTurno(it.idTurno) }
        }

        btnFinalizarTurno.setOnClickListener {
            turnoActual?.let { confirmarFinalizarTurno(it.idTurno) }
        }
    }

    /**
     * The adapter starts empty and is filled later by actualizarUI through actualizarLista;
     * tapping a row opens the detail dialog for that shift.
     */
    private fun setupRecyclerView() {
        adapter = TurnosMeseroAdapter(emptyList()) { turno ->
            mostrarDetalleTurno(turno)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * One progress bar is shared by every operation; each async path hides it on both its success
     * path and its error path.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Integer percentage of delivered orders over total orders, truncated by toInt: 7 of 9 gives
     * 77.7, which becomes 77. A zero total returns 0 without dividing.
     */
    private fun calcularEficiencia(estadisticas: EstadisticasTurno): Int {
        return if (estadisticas.totalPedidos > 0) {
            ((estadisticas.pedidosEntregados.toDouble() / estadisticas.totalPedidos) * 100).toInt()
        } else 0
    }

    private fun cargarDatosTurnos() {
        setLoading(true)

        uiScope.launch(Dispatchers.IO) {
            try {
                // A missing user or a missing id_usuario key both resolve to 0, which is then
                // passed to the manager.
                val idUsuario = userData?.optInt("id_usuario") ?: 0

                // Cargar turnos programados
                val todosLosTurnos = TurnosMeseroManager.obtenerTurnosMesero(this@TurnosMeseroActivity, idUsuario)
                // Both fields are assigned on the IO thread, and actualizarUI reads them only
                // after the switch to Main below.
                turnos = todosLosTurnos

                // Cargar turno actual
                val turnoActualData = TurnosMeseroManager.obtenerTurnoActual(this@TurnosMeseroActivity, idUsuario)
                turnoActual = turnoActualData

                withContext(Dispatchers.Main) {
                    setLoading(false)
                    actualizarUI()
                }

            } catch (e: Exception) {
                // Any exception from either manager call lands here. If the second call throws,
                // turnos has already been replaced but the screen is not re-rendered, and
                // turnoActual keeps its previous value.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@TurnosMeseroActivity, "Error cargando turnos: ${e.message}", Toast.LENGTH_LONG).show()
                    Log.e(TAG, "❌ Error cargando turnos: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Finalization runs only from the positive button; the negative button has no listener, so it
     * just closes the dialog.
     */
    private fun confirmarFinalizarTurno(idTurno: Int) {
        AlertDialog.Builder(this)
            .setTitle("⏹️ Finalizar Turno")
            .setMessage("¿Estás seguro de que quieres finalizar tu turno actual?")
            .setPositiveButton("✅ Sí, Finalizar") { dialog, _ ->
                procesarFinalizacionTurno(idTurno)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    /**
     * Converts a 24-hour HH:mm:ss time to a 12-hour hh:mm a time; input that fails to parse is
     * returned as is.
     */
    private fun formatHora(hora: String): String {
        return try {
            val inputFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            val date = inputFormat.parse(hora) ?: Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            hora
        }
    }

    private fun iniciarTurno(idTurno: Int) {
        setLoading(true)

        // Launched in a new CoroutineScope instead of uiScope, so onDestroy does not cancel this
        // call.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val exito = TurnosMeseroManager.iniciarTurno(this@TurnosMeseroActivity, idTurno)

                withContext(Dispatchers.Main) {
                    setLoading(false)
                    // The manager's boolean decides the outcome: true reloads everything so the
                    // buttons move to the "en_curso" layout, and false leaves the shown state
                    // untouched.
                    if (exito) {
                        Toast.makeText(this@TurnosMeseroActivity, "✅ Turno iniciado exitosamente", Toast.LENGTH_LONG).show()
                        cargarDatosTurnos() // Recargar datos
                    } else {
                        Toast.makeText(this@TurnosMeseroActivity, "❌ No se pudo iniciar el turno", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@TurnosMeseroActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Builds a text summary of one shift. A null seccionAsignada prints "No asignada", and the
     * per-table list is added only when the shift has assigned tables.
     */
    private fun mostrarDetalleTurno(turno: TurnoMesero) {
        val detalle = buildString {
            append("🏪 **${turno.restauranteNombre}**\n\n")
            append("📅 **Fecha:** ${formatFecha(turno.fechaTurno)}\n")
            append("🕐 **Horario:** ${formatHora(turno.horaInicio)} - ${formatHora(turno.horaFin)}\n")
            append("📋 **Tipo:** ${turno.tipoTurno.uppercase()}\n")
            append("📍 **Sección:** ${turno.seccionAsignada ?: "No asignada"}\n")
            append("🪑 **Mesas asignadas:** ${turno.mesasAsignadas.size}\n")
            append("📊 **Estado:** ${turno.estado.uppercase()}\n\n")

            if (turno.mesasAsignadas.isNotEmpty()) {
                append("**Mesas asignadas:**\n")
                turno.mesasAsignadas.forEach { mesa ->
                    append("• Mesa #${mesa.numeroMesa} (${mesa.capacidad} personas)\n")
                }
                append("\n")
            }
        }

        // The neutral button opens statistics for this same shift id, reusing the shared progress
        // bar.
        AlertDialog.Builder(this)
            .setTitle("📋 Detalle del Turno")
            .setMessage(detalle)
            .setPositiveButton("✅ Entendido", null)
            .setNeutralButton("📊 Ver Estadísticas") { dialog, _ ->
                mostrarEstadisticas(turno.idTurno)
                dialog.dismiss()
            }
            .show()
    }

    private fun mostrarDisponibilidad() {
        // Implementar lógica para agregar disponibilidad
        Toast.makeText(this, "🗓️ Gestión de disponibilidad - En desarrollo", Toast.LENGTH_SHORT).show()
    }

    /**
     * Fetches the statistics for one shift off the main thread and shows them in a dialog;
     * failures show a short toast.
     */
    private fun mostrarEstadisticas(idTurno: Int) {
        setLoading(true)

        uiScope.launch(Dispatchers.IO) {
            try {
                val estadisticas = TurnosMeseroManager.obtenerEstadisticasTurno(this@TurnosMeseroActivity, idTurno)

                withContext(Dispatchers.Main) {
                    setLoading(false)

                    // Sales use two decimals through String.format with the default locale, and
                    // the doubled dollar sign prints a literal "$" before the amount. Average
                    // attention time is truncated to whole minutes.
                    val mensaje = """
                        📊 **ESTADÍSTICAS DEL TURNO**
                        
                        📦 **Total pedidos:** ${estadisticas.totalPedidos}
                        💰 **Ventas totales:** $${String.format("%.2f", estadisticas.ventasTotales)}
                        ⏱️ **Tiempo promedio:** ${estadisticas.tiempoPromedioAtencion.toInt()} min
                        ✅ **Pedidos entregados:** ${estadisticas.pedidosEntregados}
                        ⏳ **Pedidos pendientes:** ${estadisticas.pedidosPendientes}
                        
                        🎯 **Eficiencia:** ${calcularEficiencia(estadisticas)}%
                    """.trimIndent()

                    AlertDialog.Builder(this@TurnosMeseroActivity)
                        .setTitle("📊 Estadísticas")
                        .setMessage(mensaje)
                        .setPositiveButton("✅ Entendido", null)
                        .show()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@TurnosMeseroActivity, "Error cargando estadísticas: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun procesarFinalizacionTurno(idTurno: Int) {
        setLoading(true)

        // Mirrors iniciarTurno: it runs outside uiScope, and only a true result from the manager
        // reloads the shift data.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val exito = TurnosMeseroManager.finalizarTurno(this@TurnosMeseroActivity, idTurno)

                withContext(Dispatchers.Main) {
                    setLoading(false)
                    if (exito) {
                        Toast.makeText(this@TurnosMeseroActivity, "✅ Turno finalizado exitosamente", Toast.LENGTH_LONG).show()
                        cargarDatosTurnos() // Recargar datos
                    } else {
                        Toast.makeText(this@TurnosMeseroActivity, "❌ No se pudo finalizar el turno", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@TurnosMeseroActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Order matters: the user must be parsed before cargarDatosTurnos reads id_usuario, and the
     * views and adapter must exist before any render.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turnos_mesero)

        // Obtener datos del usuario
        val userDataString = intent.getStringExtra("user_data") ?: ""
        // A missing or empty extra leaves userData null, which leads the loads to use user id 0.
        userData = if (userDataString.isNotEmpty()) JSONObject(userDataString) else null

        Log.d(TAG, "📅 INICIANDO GESTIÓN DE TURNOS")
        Log.d(TAG, "👤 Usuario: ${userData?.optString("nombres_apellidos")}")

        initViews()
        setupRecyclerView()
        cargarDatosTurnos()
    }

    override fun onDestroy() {
        // Cancels the coroutines launched on uiScope before the activity is torn down.
        uiScope.cancel()
        super.onDestroy()
    }
}
