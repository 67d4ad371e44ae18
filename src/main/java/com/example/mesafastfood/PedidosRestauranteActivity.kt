/*
 * Shows one restaurant's orders from a SQL database in a RecyclerView and lets staff change order
 * and payment states and export orders; it also raises a dialog, vibration and ringtone when a
 * newer pending order appears. Loads run in a coroutine scope: cargarPedidosSimple fetches orders,
 * table numbers and restaurant state on IO, and the caller stores them in pedidos. From pedidos
 * the caller derives pedidosFiltrados with the date filter, and aplicarFiltros applies the cyclic
 * filter and feeds the adapter. The cargando flag keeps loads and state changes from overlapping,
 * and activo follows the lifecycle so that polling does nothing while paused. A single Handler
 * drives a 5-second new-order poll, a 45-second auto-refresh and the 30-second alarm stops, and
 * onDestroy tears all of them down. Methods that take a connection from DatabaseConnection hand it
 * back through releaseConnection.
 */
package com.example.mesafastfood

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

class PedidosRestauranteActivity : AppCompatActivity() {

    /**
     * View references are bound in vincularVistas, which onCreate calls before anything else
     * touches them. Reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerPedidos: RecyclerView
    private lateinit var btnFiltroCiclico: Button
    private lateinit var btnFiltrarFecha: Button
    internal lateinit var btnExportarExcel: Button
    private lateinit var btnActualizar: Button
    private lateinit var btnVolver: Button
    private lateinit var progressBar: ProgressBar
    internal lateinit var textRestaurante: TextView
    private lateinit var textContadores: TextView
    private lateinit var textNoPedidos: TextView

    /**
     * Comes from the "restaurante_id" extra and is 0 when the extra is absent. It is bound into
     * every restaurant query and forms the suffix of the SharedPreferences keys that remember the
     * last order seen.
     */
    internal var restauranteId: Int = 0
    /**
     * Parsed from the "user_data" extra. It stays null when the extra is missing or empty;
     * non-JSON text makes the JSONObject constructor throw inside onCreate.
     */
    internal var userData: JSONObject? = null
    /**
     * Built while the activity is constructed on the main thread, so every runnable posted here
     * runs on the main looper. That includes the new-order poll, the auto-refresh, the delayed
     * reload from onResume and the alarm stops.
     */
    internal val handler = Handler()
    /**
     * Kept so that cancelarAutoRefresh can remove exactly this runnable without touching the other
     * callbacks on the shared handler.
     */
    private var autoRefreshRunnable: Runnable? = null
    /**
     * Stop actions for alarms that are still sounding. Each action removes itself when it runs, so
     * the list holds only alarms whose 30-second timer has not fired yet.
     */
    private val detenerAlarmas = mutableListOf<Runnable>()
    /**
     * True while a load runs. It is set and cleared on the main thread, and the load paths, the
     * state change, the payment update and the new-order check all return early while it is set.
     */
    internal var cargando = false
    /**
     * Full result of the last successful load, with numeroMesa already filled in. Filters read
     * from it but never write to it.
     */
    internal var pedidos: List<Pedido> = emptyList()
    /**
     * pedidos after the date filter only. The cyclic filter is applied on top in aplicarFiltros
     * and its result is not stored, so counters and export messages see this date-only list.
     */
    internal var pedidosFiltrados: List<Pedido> = emptyList()
    /**
     * Maps id_mesa to numero_mesa as text, taken from the last load.
     */
    internal var mesas: Map<Int, String> = emptyMap()
    /**
     * Holds at most one entry, keyed by restauranteId, and is empty when the state lookup failed.
     */
    internal var estadosRestaurante: Map<Int, EstadoRestaurante> = emptyMap()
    /**
     * True between onResume and onPause. The new-order check and the auto-refresh tick both skip
     * their work when it is false.
     */
    internal var activo = true

    /**
     * Resolved on first use. The as? cast yields null instead of throwing when the service is not
     * a Vibrator, and vibrarBreve checks for that null.
     */
    private val vibrator by lazy {
        getSystemService(VIBRATOR_SERVICE) as? Vibrator
    }

    // Filtros disponibles
    private var fechaInicioApp: Date = Date()
    /**
     * Mirrors whether the current date filter is "Hoy". Its start value true matches
     * indiceFiltroFecha 0, and texts in the counters and empty-list messages are chosen from it.
     */
    internal var soloHoy = true

    private var indiceFiltroCiclico = 0

    // Lista CÍCLICA de filtros (se repiten)
    private val filtrosCiclicos = listOf(
        "🎯 Todos" to { pedidos: List<Pedido> -> pedidos },

        // Estado de preparación
        "⏳ Pendientes" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "pendiente" } },
        "👨‍🍳 En Proceso" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "en_proceso" } },
        "✅ Listos" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "listo" } },
        "📦 Entregados" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "entregado" } },
        "❌ Cancelados" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "cancelado" } },
        "📋 Confirmados" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "confirmado" } },
        "🚚 En Camino" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "en_camino" } },
        "📍 Llegando" to { pedidos: List<Pedido> -> pedidos.filter { it.estado == "llegando" } },

        // Estado de pago
        "💰 Pendientes Pago" to { pedidos: List<Pedido> ->
            pedidos.filter { it.estadoPago?.lowercase(Locale.getDefault()) in listOf("pendiente", "pendiente_revision") }
        }
    )

    // Filtros de fecha
    internal val filtrosFecha = listOf(
        "📅 Hoy" to { pedidos: List<Pedido> -> filtrarPedidosDeHoy(pedidos) },
        "📅 Todos" to { pedidos: List<Pedido> -> pedidos }
    )

    internal var indiceFiltroFecha = 0

    /**
     * Bundles the three results of one load so the caller can assign pedidos, mesas and
     * estadosRestaurante together on the main thread.
     */
    data class ResultadoCarga(
        val pedidos: List<Pedido>,
        val mesas: Map<Int, String>,
        val cache: Map<Int, EstadoRestaurante>
    )

    /**
     * Launches run on the main thread unless a dispatcher is passed. The SupervisorJob keeps one
     * failed coroutine from cancelling the others, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal var intentos = 0
    private val reintentosMaximos = 3
    internal var mostrandoDialogo = false
    /**
     * When true, the auto-refresh tick and the delayed reload in onResume are allowed to load. It
     * also makes mostrarProgreso(true) leave the list visible.
     */
    internal var reintentoPendiente = false

    companion object {
        private const val TAG = "PedidosRestaurante"
    }

    /**
     * The calls keep a fixed order. Views must be bound before the adapter is attached, and the
     * adapter must exist before the first load, because aplicarFiltros finds it through a cast and
     * does nothing when it is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos_restaurante)

        // An Int extra is read, so a missing or differently typed extra gives 0.
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        val userDataString = intent.getStringExtra("user_data")
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null

        Log.d(TAG, "🏪 INICIANDO PEDIDOS RESTAURANTE - ID: $restauranteId")

        // Also installs the click handlers and the "Cargando pedidos..." texts, which the first
        // load later overwrites.
        vincularVistas()
        configurarRecycler()
        // Shows the progress bar and runs the one load that has no timeout; on failure it shows
        // mostrarErrorCarga.
        cargarPedidosInicialSimple()
        // The first auto-refresh tick fires 45 seconds after creation, not immediately.
        iniciarAutoRefresh()
        // Posted at once, so a pending order newer than the stored id can open its dialog right
        // after the screen appears.
        iniciarMonitoreoPedidos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks the screen inactive before teardown so that any poll tick still queued returns
        // early.
        activo = false
        Log.d(TAG, "🗑️ ACTIVIDAD DESTRUIDA..")
        cancelarAutoRefresh()
        // Iterates over a copy because each stop runnable removes itself from detenerAlarmas, and
        // mutating the live list during iteration would throw ConcurrentModificationException.
        // Running the stops now halts ringtones and vibration without waiting for their 30-second
        // timers.
        detenerAlarmas.toList().forEach { it.run() }
        // Clears every callback on the handler, including the 5-second monitoring loop, which has
        // no other way to stop.
        handler.removeCallbacksAndMessages(null)
        // Coroutines still in flight are cancelled at their next suspension point, so their
        // main-thread UI updates never run against the destroyed views.
        scope.cancel()
    }

    override fun onPause() {
        super.onPause()
        // The monitoring runnable keeps rescheduling while paused; only its body returns early
        // because activo is false.
        activo = false
        Log.d(TAG, "⏸️ ACTIVIDAD PAUSADA")
        cancelarAutoRefresh()
    }

    override fun onResume() {
        super.onResume()
        activo = true
        Log.d(TAG, "🔄 ACTIVIDAD REANUDADA")
        // Checks for a new order immediately on return instead of waiting for the next 5-second
        // tick.
        verificarPedidoNuevoDesdeBD()
        // A reload is scheduled only when a retry is pending. The delayed block tests cargando
        // again because another load may have started during the 2 seconds.
        if (reintentoPendiente && !cargando) {
            handler.postDelayed({
                if (!cargando) {
                    cargarPedidosRapido()
                }
            }, 2000)
        }
    }

    /**
     * The adapter starts with an empty list and receives rows only through actualizarLista in
     * aplicarFiltros. Its three callbacks route state changes, detail requests and payment
     * confirmations back into this activity.
     */
    private fun configurarRecycler() {
      val adapter = PedidosRestauranteAdapter(
            pedidos = emptyList(),
            onEstadoClick = { pedido, nuevoEstado ->
                cambiarEstadoPedido(pedido, nuevoEstado)
            },
            onDetallesClick = { pedido ->
                mostrarDetallesPedido(pedido)
            },
            onConfirmarPagoClick = { pedido, nuevoEstadoPago ->
                // Callback para confirmación de pagos
                confirmarPagoPedido(pedido, nuevoEstadoPago)
            }
        )

        // A vertical LinearLayoutManager must be set, or the RecyclerView lays out no rows at all.
        recyclerPedidos.layoutManager = LinearLayoutManager(this)
        recyclerPedidos.adapter = adapter

        // ACTUALIZAR INFO DE FECHA DE INICIO
        adapter.setFechaInicioApp(fechaInicioApp)
    }


    /**
     * Binds every view by id and wires the buttons. The starting texts set here stay until the
     * first load replaces them, and the empty-list message starts hidden.
     */
    private fun vincularVistas() {
        recyclerPedidos = findViewById(R.id.recyclerPedidos)
        btnFiltroCiclico = findViewById(R.id.btnFiltroCiclico)
        btnFiltrarFecha = findViewById(R.id.btnFiltrarFecha)
        btnExportarExcel = findViewById(R.id.btnExportarExcel)
        btnActualizar = findViewById(R.id.btnActualizar)
        btnVolver = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        textRestaurante = findViewById(R.id.textRestaurante)
        textContadores = findViewById(R.id.textContadores)
        textNoPedidos = findViewById(R.id.textNoPedidos)

        // Configurar clicks con VIBRACIÓN
        btnFiltroCiclico.setOnClickListener {
            vibrarBreve()
            siguienteFiltroCiclico()
        }

        btnFiltrarFecha.setOnClickListener {
            vibrarBreve()
            siguienteFiltroFecha()
        }

        btnExportarExcel.setOnClickListener {
            vibrarBreve()
            exportarPedidosExcel()
        }

        btnActualizar.setOnClickListener {
            vibrarBreve()
            // BOTÓN MANUAL - carga más RÁPIDA
            if (!cargando) {
                Log.d(TAG, "🔄 BOTÓN ACTUALIZAR - Carga rápida")
                cargarPedidosRapido()
            }
        }

        btnVolver.setOnClickListener {
            vibrarBreve()
            // Finishing leads through onPause and onDestroy, which stop polling, alarms and
            // coroutines.
            finish()
        }

        // TEXTO INICIAL
        textRestaurante.text = "Cargando pedidos..."
        textContadores.text = "📊 Esperando datos..."
        textNoPedidos.visibility = View.GONE // INICIALMENTE OCULTO
    }


    /**
     * Keeps the orders whose fecha begins with today's date in yyyy-MM-dd form, using the device's
     * default time zone. Only the first ten characters are compared, so any time part after the
     * date is ignored.
     */
    private fun filtrarPedidosDeHoy(pedidos: List<Pedido>): List<Pedido> {
        val hoy = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fechaHoy = sdf.format(hoy)

        Log.d(TAG, "📅 Filtrando pedidos de hoy: $fechaHoy")
        val pedidosDeHoy = pedidos.filter { pedido ->
            try {
                // A fecha shorter than ten characters makes substring throw; the catch logs the
                // error and leaves that order out. This includes the empty string that
                // mapearPedido uses for a null fecha.
                val fechaPedidoStr = pedido.fecha.substring(0, 10)
                val esDeHoy = fechaPedidoStr == fechaHoy
                if (esDeHoy) {
                    Log.d(TAG, "✅ Pedido de hoy: ${pedido.codigoPedido} - Fecha: $fechaPedidoStr")
                }
                esDeHoy
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error filtrando fecha pedido ${pedido.codigoPedido}: ${e.message}")
                false
            }
        }
        return pedidosDeHoy
    }

    private fun siguienteFiltroCiclico() {
        indiceFiltroCiclico = (indiceFiltroCiclico + 1) % filtrosCiclicos.size
        aplicarFiltros()
    }
    /**
     * Combines the two filters: first the date-filtered list in pedidosFiltrados, then the current
     * cyclic filter, before the result goes to the adapter, the counters and the list visibility.
     */
    internal fun aplicarFiltros() {
        // Aplicar filtro de fecha si aún no hay lista filtrada
        if (pedidosFiltrados.isEmpty() && pedidos.isNotEmpty()) {
            // Rebuilds the date-filtered list only when it is empty but orders exist, so callers
            // that already set pedidosFiltrados keep their value.
            pedidosFiltrados = filtrosFecha[indiceFiltroFecha].second(pedidos)
        }
        // If the date filter leaves nothing, this clears the adapter, the counters and the list
        // view, then returns before touching the button.
        if (pedidosFiltrados.isEmpty()) {
            (recyclerPedidos.adapter as? PedidosRestauranteAdapter)?.actualizarLista(emptyList())
            actualizarContadores()
            actualizarVisibilidadLista(true)
            return
        }

        // Aplicar filtro cíclico
        val (textoFiltro, filtro) = filtrosCiclicos[indiceFiltroCiclico]
        // The button shows the current filter's label, and its background colour is derived from
        // that label next.
        btnFiltroCiclico.text = textoFiltro

        actualizarColorFiltro(textoFiltro)
        // The cyclic filter runs on the date-filtered list. "Pendientes" under "Hoy" therefore
        // shows only today's pending orders.
        val pedidosFiltradosFinal = filtro(pedidosFiltrados)

        // ACTUALIZAR ADAPTADOR
        val adapter = recyclerPedidos.adapter as? PedidosRestauranteAdapter
        adapter?.actualizarLista(pedidosFiltradosFinal)

        // Counters read pedidosFiltrados, not the cyclic result, so moving through the cyclic
        // filters leaves the counter line unchanged.
        actualizarContadores()
        actualizarVisibilidadLista(pedidosFiltradosFinal.isEmpty())

        Log.d(TAG, "🔀 Filtro combinado: $textoFiltro | ${if (soloHoy) "Hoy" else "Todos"} - ${pedidosFiltradosFinal.size} pedidos")
    }

    /**
     * The empty-list text depends only on soloHoy. "Hoy" combined with "Cancelados" and no
     * cancelled orders today still reads "No hay pedidos para hoy".
     */
    private fun actualizarVisibilidadLista(vacia: Boolean) {
        if (vacia) {
            textNoPedidos.visibility = View.VISIBLE
            recyclerPedidos.visibility = View.GONE

            if (soloHoy) {
                textNoPedidos.text = "📅 No hay pedidos para hoy\n\n¡Es un buen día para empezar!"
            } else {
                textNoPedidos.text = "📂 No hay pedidos históricos\n\nCambia a \"Hoy\" para ver pedidos actuales"
            }
        } else {
            textNoPedidos.visibility = View.GONE
            recyclerPedidos.visibility = View.VISIBLE
        }
    }


    private fun actualizarColorFiltro(textoFiltro: String) {
        val colorResId = when {
            textoFiltro.contains("⏳") -> R.color.estado_pendiente
            textoFiltro.contains("👨‍🍳") -> R.color.estado_proceso
            textoFiltro.contains("✅") -> R.color.estado_listo
            textoFiltro.contains("📦") -> R.color.estado_entregado
            textoFiltro.contains("❌") -> R.color.estado_cancelado
            textoFiltro.contains("📋") -> R.color.estado_confirmado
            textoFiltro.contains("🚚") -> R.color.estado_en_camino
            textoFiltro.contains("📍") -> R.color.estado_llegando
            textoFiltro.contains("💰") -> R.color.colorPrimary
            else -> R.color.success_green
        }
        btnFiltroCiclico.setBackgroundColor(ContextCompat.getColor(this, colorResId))
    }

    /**
     * Advances the date filter and recomputes pedidosFiltrados from the full list, while the
     * cyclic filter keeps its position.
     */
    private fun siguienteFiltroFecha() {
        indiceFiltroFecha = (indiceFiltroFecha + 1) % filtrosFecha.size

        val (textoFiltro, filtro) = filtrosFecha[indiceFiltroFecha]
        btnFiltrarFecha.text = textoFiltro

        // soloHoy comes from an exact comparison with the label text, so changing the "📅 Hoy"
        // string in filtrosFecha requires changing this literal too.
        soloHoy = textoFiltro == "📅 Hoy"
        // APLICAR FILTRO DE FECHA (sin reset del cíclico)
        pedidosFiltrados = filtro(pedidos)
        // APLICAR AMBOS FILTROS
        aplicarFiltros()

        Toast.makeText(
            this,
            if (soloHoy) "📅 Mostrando pedidos de hoy" else "📂 Mostrando todos los pedidos",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The user lookup runs on IO and the dialog is shown back on the main thread. When the lookup
     * throws, the catch shows the details without user data instead.
     */
    private fun mostrarDetallesPedido(pedido: Pedido) {
        Log.d(TAG, "🔍 Mostrando detalles del pedido: ${pedido.codigoPedido}")

        scope.launch(Dispatchers.IO) {
            try {
                val datosUsuario = obtenerDatosUsuarioDesdeBD(pedido.usuarioId)

                withContext(Dispatchers.Main) {
                    mostrarDetallesConUsuario(pedido, datosUsuario)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo datos usuario: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarDetallesSinUsuario(pedido)
                }
            }
        }
    }

    /**
     * Only tipo "hoy" changes the wording. Any other value is described as all orders, and
     * totalPedidos appears in the message as given.
     */
    internal fun mostrarDialogoExportacion(rutaArchivo: String, tipo: String, totalPedidos: Int) {
        val mensaje = if (tipo == "hoy") {
            "✅ Se exportaron $totalPedidos pedidos de hoy\n\n📁 El archivo Excel está listo para descargar\n\n¿Qué quieres hacer?"
        } else {
            "✅ Se exportaron $totalPedidos pedidos totales\n\n📁 El archivo Excel está listo para descargar\n\n¿Qué quieres hacer?"
        }

        // Three actions are offered: open the link, share it as text, or just close the dialog.
        AlertDialog.Builder(this)
            .setTitle("📊 Exportación Exitosa")
            .setMessage(mensaje)
            .setPositiveButton("🌐 Descargar") { dialog, _ ->
                dialog.dismiss()
                abrirEnlaceExcel(rutaArchivo)
            }
            .setNegativeButton("📤 Compartir Enlace") { dialog, _ ->
                dialog.dismiss()
                compartirEnlaceExcel(rutaArchivo, tipo)
            }
            .setNeutralButton("✅ Listo") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Shares the link as plain text through the system chooser, with the current time formatted in
     * the device locale. Any exception, such as no app being able to receive the text, becomes a
     * short toast.
     */
    private fun compartirEnlaceExcel(rutaArchivo: String, tipo: String) {
        try {
            val fechaExportacion = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())

            val mensaje = "📊 Reporte de Pedidos - MesaFastFood\n🗓️ Generado: $fechaExportacion\n📎 Enlace de descarga: $rutaArchivo\n\nDescarga el archivo Excel con todos los detalles."

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Reporte de Pedidos Excel")
                putExtra(Intent.EXTRA_TEXT, mensaje)
            }

            val chooser = Intent.createChooser(intent, "Compartir enlace de Excel")
            startActivity(chooser)

        } catch (e: Exception) {
            Toast.makeText(this, "❌ Error compartiendo: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The total uses "%.0f", which rounds half up in the default locale, so 12345.6 is shown as
     * $12346.
     */
    private fun confirmarCancelacion(pedido: Pedido) {
        AlertDialog.Builder(this)
            .setTitle("⚠️ CONFIRMAR CANCELACIÓN")
            .setMessage("""
                ¿Estás seguro de cancelar el pedido?
                
                📦 Pedido: ${pedido.codigoPedido}
                💰 Total: $${"%.0f".format(pedido.total)}
                
                Esta acción no se puede deshacer.
            """.trimIndent())
            .setPositiveButton("✅ SÍ, CANCELAR") { dialog, _ ->
                dialog.dismiss()
                // Confirming sets the order to cancelado in the database, notifies the client and
                // reloads the list.
                buscarYRechazarPedido(pedido.idPedido)
            }
            .setNegativeButton("❌ NO, MANTENER") { dialog, _ ->
                dialog.dismiss()
                // Declining reopens the new-order dialog with id-only user data, so its client
                // line falls back to the order's email or "Cliente".
                mostrarDialogoNuevoPedido(pedido, crearDatosUsuarioSinBD(pedido.usuarioId))
            }
            .show()
    }


    /**
     * Sets the order to en_proceso by id, then notifies the client and reloads. When no connection
     * is available the coroutine returns with no message shown.
     */
    private fun buscarYAceptarPedido(pedidoId: Int) {
        scope.launch(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@launch

                val query = "UPDATE pedidos SET estado = 'en_proceso' WHERE id_pedido = ?"
                try {
                    connection.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.executeUpdate()
                    }
                } finally {
                    // The connection is released before the notification step because
                    // enviarNotificacionCliente takes its own connection from the pool.
                    DatabaseConnection.releaseConnection(connection)
                }

                // Avisar al cliente del cambio de estado
                enviarNotificacionCliente(pedidoId, "en_proceso")

                withContext(Dispatchers.Main) {
                    cargarPedidosRapido()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error aceptando pedido: ${e.message}")
                withContext(Dispatchers.Main) { mostrarErrorConexion() }
            }
        }
    }
    /**
     * Mirrors buscarYAceptarPedido, but sets cancelado and records a fixed cancellation reason in
     * the same UPDATE.
     */
    private fun buscarYRechazarPedido(pedidoId: Int) {
        scope.launch(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@launch

                val query = "UPDATE pedidos SET estado = 'cancelado', motivo_cancelacion = 'Rechazado por restaurante' WHERE id_pedido = ?"
                try {
                    connection.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.executeUpdate()
                    }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }

                // Avisar al cliente del cambio de estado
                enviarNotificacionCliente(pedidoId, "cancelado")

                withContext(Dispatchers.Main) {
                    cargarPedidosRapido()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error rechazando pedido: ${e.message}")
                withContext(Dispatchers.Main) { mostrarErrorConexion() }
            }
        }
    }
    /**
     * Writes any state string the adapter passes in. The method checks cargando but never sets it,
     * so it does not block a load that starts meanwhile.
     */
    private fun cambiarEstadoPedido(pedido: Pedido, nuevoEstado: String) {
        if (cargando) return
        // Hides the list while the update runs, unless a retry is pending.
        mostrarProgreso(true)

        scope.launch(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity)

                if (connection == null) {
                    withContext(Dispatchers.Main) {
                        mostrarProgreso(false)
                        mostrarErrorConexion()
                    }
                    return@launch
                }

                try {
                    val query = "UPDATE pedidos SET estado = ? WHERE id_pedido = ?"
                    connection.prepareStatement(query).use { stmt ->
                        stmt.setString(1, nuevoEstado)
                        stmt.setInt(2, pedido.idPedido)
                        val filasAfectadas = stmt.executeUpdate()

                        // The connection is released inside the use block, before the main-thread
                        // hop; use then closes the statement when the block ends.
                        DatabaseConnection.releaseConnection(connection)

                        withContext(Dispatchers.Main) {
                            // A row count of 0 means no order had that id.
                            finalizarCambioEstado(filasAfectadas, nuevoEstado, pedido)
                        }
                    }
                } catch (e: Exception) {
                    // Liberar la conexión antes de propagar el error
                    DatabaseConnection.releaseConnection(connection)
                    // Rethrowing sends the error to the outer catch, which hides the progress bar
                    // and shows the connection error.
                    throw e
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cambiando estado: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarProgreso(false)
                    mostrarErrorConexion()
                }
            }
        }
    }

    /**
     * Patches one order's payment state in memory instead of reloading. copy leaves the other
     * orders unchanged, and the date filter and aplicarFiltros then run again so the row and
     * counters reflect the change. Nothing happens when no adapter is attached.
     */
    internal fun actualizarPedidoLocal(pedidoId: Int, nuevoEstadoPago: String) {
        try {
            val adapter = recyclerPedidos.adapter as? PedidosRestauranteAdapter
            if (adapter != null) {
                pedidos = pedidos.map { pedido ->
                    if (pedido.idPedido == pedidoId) {
                        pedido.copy(estadoPago = nuevoEstadoPago)
                    } else pedido
                }
                pedidosFiltrados = filtrosFecha[indiceFiltroFecha].second(pedidos)
                aplicarFiltros()
                Log.d(TAG, "🔄 Lista actualizada localmente - Pedido: $pedidoId, Estado: $nuevoEstadoPago")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error actualizando lista local: ${e.message}")
        }
    }

    /**
     * Recomputes only the date-filtered list and the counters. The adapter keeps its current rows
     * until aplicarFiltros runs.
     */
    internal fun recalcularFiltroFecha() {
        pedidosFiltrados = filtrosFecha[indiceFiltroFecha].second(pedidos)
        actualizarContadores()
    }

    /**
     * Counts each state in the date-filtered list. Payment matching lower-cases estadoPago first,
     * so "Pendiente_Revision" counts as pending. For example, today's orders {pendiente with
     * estadoPago "PENDIENTE", listo with "pagado"} give ⏳1 ✅1 💰1 and zero for the rest.
     */
    private fun actualizarContadores() {
        val base = pedidosFiltrados

        val contPendientes = base.count { it.estado == "pendiente" }
        val contProceso    = base.count { it.estado == "en_proceso" }
        val contListos     = base.count { it.estado == "listo" }
        val contEntregados = base.count { it.estado == "entregado" }
        val contCancelados = base.count { it.estado == "cancelado" }
        val contConfirmados = base.count { it.estado == "confirmado" }
        val contEnCamino = base.count { it.estado == "en_camino" }
        val contLlegando = base.count { it.estado == "llegando" }
        val contPendientesPago = base.count {
            it.estadoPago?.lowercase(Locale.getDefault()) in listOf("pendiente", "pendiente_revision")
        }

        val textoContador = if (soloHoy) {
            "📊 Hoy: ⏳$contPendientes 👨‍🍳$contProceso ✅$contListos 📦$contEntregados ❌$contCancelados 📋$contConfirmados 🚚$contEnCamino 📍$contLlegando 💰$contPendientesPago"
        } else {
            "📊 Todos: ⏳$contPendientes 👨‍🍳$contProceso ✅$contListos 📦$contEntregados ❌$contCancelados 📋$contConfirmados 🚚$contEnCamino 📍$contLlegando 💰$contPendientesPago"
        }
        textContadores.text = textoContador
        // The header shows the size of the date-filtered list, not of the cyclic result.
        textRestaurante.text = "Pedidos - ${base.size} ${if (soloHoy) "Hoy" else "Todos"}"
    }
    /**
     * Writes fixed all-zero counters and hides the list. The wording follows soloHoy.
     */
    internal fun mostrarSinPedidos() {
        val filtroFechaTexto = if (soloHoy) "hoy" else "históricos"
        textRestaurante.text = "Sin pedidos $filtroFechaTexto"

        // CONTADORES PARA SIN PEDIDOS
        val textoContador = if (soloHoy) {
            "📊 Hoy: ⏳0 👨‍🍳0 ✅0 📦0 ❌0 📋0 🚚0 📍0 💰0"
        } else {
            "📊 Todos: ⏳0 👨‍🍳0 ✅0 📦0 ❌0 📋0 🚚0 📍0 💰0"
        }
        textContadores.text = textoContador

        textNoPedidos.text = """
            🎉 No hay pedidos disponibles $filtroFechaTexto
            
            Presiona ACTUALIZAR 🔄 para revisar
        """.trimIndent()

        textNoPedidos.visibility = View.VISIBLE
        recyclerPedidos.visibility = View.GONE
    }

    /**
     * Updates estado_pago, marks any tip as paid when the new state is "pagado", and patches the
     * local list without reloading.
     */
    private fun confirmarPagoPedido(pedido: Pedido, nuevoEstadoPago: String) {
        Log.d(TAG, "💰💰💰 INICIANDO CONFIRMACIÓN DE PAGO 💰💰💰")
        // Cleanup is launched and not awaited, and it runs even when the cargando check below
        // returns early.
        forzarLimpiezaConexiones()
        if (cargando) return

        mostrarProgreso(true)

        scope.launch(Dispatchers.IO) {
            // Declared outside the try so the catch can close the statement and release the
            // connection whichever step failed.
            var connection: Connection? = null
            var stmt: PreparedStatement? = null
            try {
                // A getConnection exception becomes null here, so the null-or-closed check below
                // handles both cases the same way.
                connection = try {
                    DatabaseConnection.getConnection(this@PedidosRestauranteActivity)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error obteniendo conexión para pago: ${e.message}")
                    null
                }

                if (connection == null || connection.isClosed) {
                    withContext(Dispatchers.Main) {
                        mostrarProgreso(false)
                        mostrarErrorConexion()
                    }
                    return@launch
                }

                Log.d(TAG, "💰 ACTUALIZANDO PAGO - Pedido: ${pedido.idPedido}, Nuevo estado: $nuevoEstadoPago")

                val query = """
                    UPDATE pedidos 
                    SET estado_pago = ?, 
                        actualizado_en = NOW()
                    WHERE id_pedido = ?
                """.trimIndent()

                val statement = connection.prepareStatement(query)
                stmt = statement
                statement.setString(1, nuevoEstadoPago)
                statement.setInt(2, pedido.idPedido)
                // executeUpdate runs inside the log argument. Removing or changing this log line
                // removes the payment update itself.
                Log.d(TAG, "📊 Filas actualizadas: ${statement.executeUpdate()}")

                // Registrar la propina cuando el pedido queda pagado
                if (nuevoEstadoPago == "pagado" && (pedido.propina ?: 0.0) > 0.0) {
                    try {
                        registrarPropinaPagada(connection, pedido.idPedido, pedido.propina ?: 0.0)
                    } catch (e: Exception) {
                        Log.e(TAG, "⚠️ Error registrando propina: ${e.message}")
                    }
                }

                statement.close()
                DatabaseConnection.releaseConnection(connection)

                withContext(Dispatchers.Main) {
                    mostrarProgreso(false)
                    // Patches the row locally, so the list does not flash through a reload.
                    actualizarPedidoLocal(pedido.idPedido, nuevoEstadoPago)
                }
            } catch (e: Exception) {
                Log.e(TAG, "💥 ERROR CRÍTICO actualizando pago: ${e.message}")
                e.printStackTrace()
                // Both cleanups swallow their own errors, so the UI still resets even when closing
                // or releasing fails.
                if (stmt != null) {
                    try {
                        stmt.close()
                    } catch (e2: Exception) {
                        // Ignorar
                    }
                }
                if (connection != null) {
                    try {
                        DatabaseConnection.releaseConnection(connection)
                    } catch (e2: Exception) {
                        // Ignorar
                    }
                }
                withContext(Dispatchers.Main) {
                    mostrarProgreso(false)
                    mostrarErrorConexion()
                }
            }
        }
    }


    /**
     * Wrapped in runOnUiThread so it can be called from IO code. When progress ends, visibility
     * follows whether the full pedidos list is empty, not the filtered one.
     */
    internal fun mostrarProgreso(mostrar: Boolean) {
        runOnUiThread {
            progressBar.visibility = if (mostrar) View.VISIBLE else View.GONE
            // Export stays disabled while any progress is shown.
            btnExportarExcel.isEnabled = !mostrar

            if (mostrar) {
                if (!reintentoPendiente) {
                    recyclerPedidos.visibility = View.GONE
                    textNoPedidos.visibility = View.GONE
                }
            } else {
                recyclerPedidos.visibility = if (pedidos.isEmpty()) View.GONE else View.VISIBLE
                textNoPedidos.visibility = if (pedidos.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * A 50 ms pulse. API 26 and later use VibrationEffect; older versions fall back to the
     * deprecated duration call.
     */
    private fun vibrarBreve() {
        try {
            val vibrador = obtenerVibrador()
            if (vibrador != null && vibrador.hasVibrator()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)
                    obtenerVibrador()?.vibrate(effect)
                } else {
                    @Suppress("DEPRECATION")
                    obtenerVibrador()?.vibrate(50)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en vibración: ${e.message}")
        }
    }

    private fun obtenerVibrador(): Vibrator? {
        return vibrator
    }

    /**
     * A failed order query is thrown to the caller, which keeps the orders shown or says the load
     * failed, instead of looking like a restaurant with no orders.
     */
    internal suspend fun cargarPedidosSimple(): ResultadoCarga = withContext(Dispatchers.IO) {
        try {
            val pedidosTemp = try {
                // Only orders in these eight states are requested.
                PedidoManager.obtenerPedidosPorRestaurante(
                    this@PedidosRestauranteActivity,
                    restauranteId,
                    listOf("pendiente", "en_proceso", "listo", "entregado", "cancelado",     "confirmado",
                        "en_camino",
                        "llegando")
                )
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando pedidos: ${e.message}")
                throw e
            }

            // Tables are queried only when there are orders. A table-lookup failure gives an empty
            // map, so orders still load and show "?" as their table.
            val mesasTemp = if (pedidosTemp.isNotEmpty()) {
                try {
                    cargarMapaMesasSimple()
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error cargando mesas: ${e.message}")
                    emptyMap()
                }
            } else {
                emptyMap()
            }

            // An order whose mesaId is not in the map gets "?". For example, mesaId 7 with the map
            // {3 to "5"} gives "?", while mesaId 3 gives "5".
            val pedidosConMesa = pedidosTemp.map { pedido ->
                val numeroMesa = mesasTemp[pedido.mesaId] ?: "?"
                pedido.copy(numeroMesa = numeroMesa)
            }

            // A failed restaurant-state check leaves the cache empty and does not fail the load.
            val cacheEstados = try {
                val estadoRestaurante = VerificadorPagosManager.verificarEstadoRestaurante(
                    this@PedidosRestauranteActivity, restauranteId
                )
                mapOf(restauranteId to estadoRestaurante)
            } catch (e: Exception) {
                emptyMap()
            }

            ResultadoCarga(pedidosConMesa, mesasTemp, cacheEstados)
        } catch (e: Exception) {
            Log.e(TAG, "💥 Error en carga simple: ${e.message}")
            throw e
        }
    }

    /**
     * Maps each table id of this restaurant to its number as text. No connection or any query
     * error gives an empty map. A NULL numero_mesa reads as 0 through getInt, so it becomes "0".
     */
    private suspend fun cargarMapaMesasSimple(): Map<Int, String> = withContext(Dispatchers.IO) {
        try {
            val connection = DatabaseConnection.getConnection(this@PedidosRestauranteActivity)
            val mapaMesas = mutableMapOf<Int, String>()
            if (connection == null) return@withContext mapaMesas

            val query = "SELECT id_mesa, numero_mesa FROM mesas WHERE restaurante_id = ?"
            try {
                connection.prepareStatement(query).use { stmt ->
                    stmt.setInt(1, restauranteId)
                    stmt.executeQuery().use { rs ->
                        while (rs.next()) {
                            mapaMesas[rs.getInt("id_mesa")] = rs.getInt("numero_mesa").toString()
                        }
                    }
                }
            } finally {
                DatabaseConnection.releaseConnection(connection)
            }
            mapaMesas
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * The manual and retry load keeps the current list visible and replaces it only when new data
     * arrives. Running on the main scope lets it write views directly before and after the IO
     * work.
     */
    internal fun cargarPedidosRapido() {
        if (cargando) return

        cargando = true
        // MOSTRAR MENSAJE DE ACTUALIZANDO
        textRestaurante.text = "🔄 Actualizando..."

        scope.launch {
            try {
                // TIMEOUT MÁS CORTO PARA CARGAS MANUALES
                val resultado = withTimeoutOrNull(8000) {
                    cargarPedidosSimple()
                }

                withContext(Dispatchers.Main) {
                    if (resultado != null) {
                        pedidos = resultado.pedidos
                        mesas = resultado.mesas
                        estadosRestaurante = resultado.cache

                        // ACTUALIZAR LISTA
                        pedidosFiltrados = filtrosFecha[indiceFiltroFecha].second(pedidos)
                        aplicarFiltros()

                        actualizarContadores()

                        // VISIBILIDAD INMEDIATA
                        if (pedidos.isEmpty()) {
                            mostrarSinPedidos()
                        } else {
                            textNoPedidos.visibility = View.GONE
                            recyclerPedidos.visibility = View.VISIBLE
                        }
                    } else {
                        mostrarErrorConexion()
                    }
                    // Cleared in both branches so that a failed or timed-out load does not block
                    // later loads.
                    cargando = false
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorConexion()
                    cargando = false
                }
            }
        }
    }

    /**
     * The first load shows progress and has no timeout. On failure it replaces the screen with
     * mostrarErrorCarga, because there is no earlier list to keep.
     */
    private fun cargarPedidosInicialSimple() {
        if (cargando) return
        cargando = true
        mostrarProgreso(true)

        scope.launch(Dispatchers.IO) {
            try {
                val resultado = cargarPedidosSimple()

                withContext(Dispatchers.Main) {
                    pedidos = resultado.pedidos
                    mesas = resultado.mesas
                    estadosRestaurante = resultado.cache

                    pedidosFiltrados = filtrosFecha[indiceFiltroFecha].second(pedidos)
                    aplicarFiltros()

                    actualizarContadores()
                    // Runs after aplicarFiltros, so visibility ends up following whether pedidos
                    // is empty.
                    mostrarProgreso(false)
                    cargando = false

                    if (pedidos.isEmpty()) {
                        mostrarSinPedidos()
                    }
                    Log.d(TAG, "✅ Carga inicial: ${pedidos.size} pedidos")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorCarga()
                    cargando = false
                    mostrarProgreso(false)
                    Log.e(TAG, "❌ Error en carga inicial: ${e.message}")
                }
            }
        }
    }

    /**
     * Replaces the list with a full-screen error and sets the header to "❌ Error".
     */
    internal fun mostrarErrorCarga() {
        textRestaurante.text = "❌ Error"
        textNoPedidos.text = "💥 Error de conexión\n\nVerifica tu internet y presiona ACTUALIZAR"
        textNoPedidos.visibility = View.VISIBLE
        recyclerPedidos.visibility = View.GONE
    }

    /**
     * With no orders loaded it shows an error text; otherwise it keeps the current list, shows a
     * toast with the date-filtered count, and re-applies the filters to the data already loaded.
     */
    internal fun mostrarErrorConexion() {
        // MANTENER PEDIDOS ACTUALES Y SOLO MOSTRAR ALERTA
        if (pedidos.isEmpty()) {
            textNoPedidos.text = "⚠️ Error de conexión\n\nPresiona ACTUALIZAR para reintentar"
            textNoPedidos.visibility = View.VISIBLE
            textContadores.text = "📊 Esperando conexión..."
        } else {
            // MANTENER LISTA ACTUAL Y MOSTRAR ALERTA TEMPORAL
            Toast.makeText(
                this,
                "⚠️ Error al actualizar - Manteniendo ${pedidosFiltrados.size} pedidos",
                Toast.LENGTH_SHORT
            ).show()
            textNoPedidos.visibility = View.GONE
            recyclerPedidos.visibility = View.VISIBLE
            aplicarFiltros() // RECALCULAR CON PEDIDOS ACTUALES
        }
    }

    /**
     * Cancelling first keeps a second call from starting a parallel loop. The runnable reschedules
     * itself every 45 s whether or not it loads, and it loads only when no load is running, the
     * screen is active and a retry is pending.
     */
    private fun iniciarAutoRefresh() {
        cancelarAutoRefresh()

        val runnable = object : Runnable {
            override fun run() {
                if (!cargando && activo && reintentoPendiente) {
                    // The IO launch switches straight back to Main, so cargarPedidosRapido always
                    // runs on the main thread.
                    scope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            cargarPedidosRapido()
                        }
                    }
                }
                handler.postDelayed(this, 45000) // 45 segundos
            }
        }
        autoRefreshRunnable = runnable
        handler.postDelayed(runnable, 45000)
        Log.d(TAG, "🔄 Auto-refresh iniciado (45s)")
    }

    /**
     * Removes only the auto-refresh runnable and forgets it; the monitoring loop and the alarm
     * stops keep running.
     */
    private fun cancelarAutoRefresh() {
        autoRefreshRunnable?.let { handler.removeCallbacks(it) }
        autoRefreshRunnable = null
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW. When that throws, for example because no
     * app can open it, the link is copied to the clipboard and two toasts tell the user.
     */
    private fun abrirEnlaceExcel(urlWeb: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(urlWeb)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "❌ No se puede abrir el navegador. Copia este enlace: $urlWeb", Toast.LENGTH_LONG).show()
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Excel URL", urlWeb)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "📋 Enlace copiado al portapapeles", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Offers three choices: index 0 exports today's orders, index 1 exports all orders, and index
     * 2 only closes the dialog.
     */
    private fun exportarPedidosExcel() {
        if (pedidos.isEmpty()) {
            Toast.makeText(this, "📭 No hay pedidos para exportar", Toast.LENGTH_SHORT).show()
            return
        }

        val opciones = arrayOf("📅 Exportar pedidos de HOY", "📂 Exportar TODOS los pedidos", "❌ Cancelar")

        AlertDialog.Builder(this)
            .setTitle("📊 Exportar a Excel")
            .setItems(opciones) { dialog, which ->
                when (which) {
                    0 -> {
                        // Today's orders are taken from the full list, whatever date and cyclic
                        // filters are showing.
                        val pedidosHoy = filtrarPedidosDeHoy(pedidos)
                        if (pedidosHoy.isNotEmpty()) exportarPedidosPHP(pedidosHoy, "hoy")
                        else Toast.makeText(this, "📭 No hay pedidos de hoy para exportar", Toast.LENGTH_SHORT).show()
                    }
                    1 -> exportarPedidosPHP(pedidos, "todos")
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Builds the JSON and sends it on IO, then on the main thread restores the button and hands
     * the result on. Any exception restores the button and shows the connection error.
     */
    private fun exportarPedidosPHP(pedidosExport: List<Pedido>, tipo: String) {
        mostrarProgreso(true)
        btnExportarExcel.isEnabled = false
        // The button label changes until the export ends, and both the success and failure
        // branches put "📊 Exportar" back.
        btnExportarExcel.text = "⏳ Generando Excel..."

        scope.launch(Dispatchers.IO) {
            try {
                val jsonData = prepararDatosParaPHP(pedidosExport, tipo)
                val resultado = enviarDatosAPHP(jsonData, this@PedidosRestauranteActivity)

                withContext(Dispatchers.Main) {
                    mostrarProgreso(false)
                    btnExportarExcel.isEnabled = true
                    btnExportarExcel.text = "📊 Exportar"
                    procesarRespuestaExportacion(this@PedidosRestauranteActivity, resultado, tipo, pedidosExport)
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error exportando a Excel via PHP: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    mostrarProgreso(false)
                    btnExportarExcel.isEnabled = true
                    btnExportarExcel.text = "📊 Exportar"
                    mostrarErrorConexion()
                }
            }
        }
    }

    /**
     * Builds the export payload: restaurant header fields, one object per order with translated
     * labels, then the sums. For two orders with subtotals 10.0 and 5.5, total_subtotal is 15.5.
     * Any exception gives "{}".
     */
    private suspend fun prepararDatosParaPHP(pedidos: List<Pedido>, tipo: String): String = withContext(Dispatchers.IO) {
        try {
            val fechaExportacion = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

            // This lookup, and each per-order client lookup, takes and releases its own
            // connection, so an export of N orders runs N+1 queries.
            val nombreRestaurante = obtenerNombreRestaurante()

            val json = JSONObject().apply {
                put("restaurante_id", restauranteId)
                put("restaurante_nombre", nombreRestaurante)
                put("tipo_exportacion", tipo)
                put("fecha_exportacion", fechaExportacion)
                put("total_pedidos", pedidos.size)

                val pedidosArray = JSONArray()
                pedidos.forEach { pedido ->
                    val datosCliente = obtenerDatosClienteParaExportacion(pedido.usuarioId)
                    pedidosArray.put(JSONObject().apply {
                        put("id_pedido", pedido.idPedido)
                        put("codigo_pedido", pedido.codigoPedido)
                        put("fecha", pedido.fecha)
                        put("estado", traducirEstado(pedido.estado))
                        // Any tipoPedido other than "domicilio" or "recoger" is labelled as a
                        // table order.
                        put("tipo_pedido", when(pedido.tipoPedido) {
                            "domicilio" -> "🏍️ Domicilio"
                            "recoger" -> "🛵 Para llevar"
                            else -> "🪑 Mesa"
                        })
                        put("mesa", pedido.numeroMesa ?: "N/A")
                        put("cliente_nombre", datosCliente.nombre ?: "Cliente")
                        put("cliente_telefono", datosCliente.telefono ?: "")
                        // The email from the users table wins; otherwise the order's own email is
                        // used, and an empty string when both are null.
                        put("cliente_email", datosCliente.email ?: pedido.emailUsuario ?: "")
                        put("subtotal", pedido.subtotal)
                        put("impuestos", pedido.impuestos)
                        put("propina", pedido.propina ?: 0.0)
                        put("total", pedido.total)
                        put("estado_pago", pedido.estadoPago ?: "pendiente")
                        put("notas", pedido.notas ?: "")
                        put("direccion", pedido.direccionDomicilio ?: "")
                        put("instrucciones", pedido.instruccionesDomicilio ?: "")
                    })
                }
                put("pedidos", pedidosArray)

                put("total_subtotal", pedidos.sumOf { it.subtotal })
                put("total_impuestos", pedidos.sumOf { it.impuestos })
                put("total_propina", pedidos.sumOf { it.propina ?: 0.0 })
                put("total_general", pedidos.sumOf { it.total })
            }

            json.toString()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error preparando datos para PHP: ${e.message}")
            "{}"
        }
    }

    /**
     * All three fields are null when the user row is missing or the lookup failed.
     */
    data class ClienteExportacion(
        val nombre: String?,
        val telefono: String?,
        val email: String?
    )

    /**
     * Looks up name, phone and email for one user on its own connection. No connection, no
     * matching row or any error gives an all-null result instead of an exception.
     */
    private suspend fun obtenerDatosClienteParaExportacion(usuarioId: Int?): ClienteExportacion {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@withContext ClienteExportacion(null, null, null)

                val query = """
                SELECT nombres_apellidos, telefono, email
                FROM usuarios 
                WHERE id_usuario = ?
            """.trimIndent()

                try {
                connection.prepareStatement(query).use { stmt ->
                    usuarioId?.let { stmt.setInt(1, it) }
                    val resultSet = stmt.executeQuery()

                    if (resultSet.next()) {
                        ClienteExportacion(
                            nombre = resultSet.getString("nombres_apellidos"),
                            telefono = resultSet.getString("telefono"),
                            email = resultSet.getString("email")
                        )
                    } else {
                        ClienteExportacion(null, null, null)
                    }
                }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo datos cliente para exportación: ${e.message}")
                ClienteExportacion(null, null, null)
            }
        }
    }

    /**
     * Falls back to "Restaurante <id>" when there is no connection, no matching row, a NULL name
     * or an error. With id 12 that gives "Restaurante 12".
     */
    private suspend fun obtenerNombreRestaurante(): String {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@withContext "Restaurante $restauranteId"

                val query = "SELECT nombre FROM restaurantes WHERE id_restaurante = ?"
                try {
                connection.prepareStatement(query).use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val resultSet = stmt.executeQuery()

                    if (resultSet.next()) {
                        resultSet.getString("nombre") ?: "Restaurante $restauranteId"
                    } else {
                        "Restaurante $restauranteId"
                    }
                }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo nombre restaurante: ${e.message}")
                "Restaurante $restauranteId"
            }
        }
    }

    private suspend fun enviarDatosAPHP(jsonData: String): String {
        return withContext(Dispatchers.IO) {
            ""
        }
    }
    /**
     * Maps stored states to emoji labels for the export. Any other value comes back unchanged.
     */
    internal fun traducirEstado(estado: String): String {
        return when(estado) {
            "pendiente" -> "⏳ Pendiente"
            "confirmado" -> "📋 Confirmado"
            "en_proceso" -> "👨‍🍳 En Proceso"
            "listo" -> "✅ Listo"
            "llegando" -> "📍 Llegando"
            "en_camino" -> "🚚 En Camino"
            "entregado" -> "📦 Entregado"
            "cancelado" -> "❌ Cancelado"
            else -> estado
        }
    }

    /**
     * Pairs the newest pending order with its client data for the new-order dialog.
     */
    data class ResultadoPedidoConUsuario(
        val pedido: Pedido,
        val datosUsuario: DatosUsuarioPedido
    )

    /**
     * Fields are null when the user is unknown. idUsuario is 0 when crearDatosUsuarioSinBD had no
     * id to use.
     */
    data class DatosUsuarioPedido(
        val idUsuario: Int,
        val nombreCompleto: String?,
        val telefono: String?,
        val email: String?
    )

    // Obtiene el último pedido + número de mesa + datos básicos del usuario
    private suspend fun obtenerUltimoPedidoConDatosUsuario(): ResultadoPedidoConUsuario? {
        /**
         * The newest pending order, or null when there is none, no connection or an error.
         */
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@withContext null

                // "Newest" means highest id_pedido, not latest fecha, among orders still pending
                // (as the new-order worker counts them), so one already accepted, delivered or
                // cancelled is never offered as new. The LEFT JOIN keeps orders that have no
                // matching table and leaves numero_mesa null for them.
                val query = """
                    SELECT p.*, m.numero_mesa
                    FROM pedidos p
                    LEFT JOIN mesas m ON p.mesa_id = m.id_mesa
                    WHERE p.restaurante_id = ?
                    AND p.estado = 'pendiente'
                    ORDER BY p.id_pedido DESC
                    LIMIT 1
                """.trimIndent()

                try {
                connection.prepareStatement(query).use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val pedido = mapearPedido(rs)
                        // The client lookup reuses this same connection, which the finally below
                        // releases only after the lookup has finished.
                        val datosUsuario = obtenerDatosUsuario(connection, rs.getInt("usuario_id"))
                        // Returning from inside use still closes the statement and runs the
                        // finally, so the connection is handed back on both the row and the no-row
                        // paths.
                        return@withContext ResultadoPedidoConUsuario(pedido, datosUsuario)
                    } else {
                        return@withContext null
                    }
                }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo último pedido: ${e.message}")
                null
            }
        }
    }

    // Lee el último ID guardado desde SharedPreferences (clave por restaurante)
    private fun obtenerUltimoPedidoIdGuardado(): Int {
        // Stored per restaurant under "ultimo_pedido_id_<id>"; 0 is returned when nothing is
        // stored yet.
        val prefs = getSharedPreferences("monitoreo_pedidos", MODE_PRIVATE)
        return prefs.getInt("ultimo_pedido_id_$restauranteId", 0)
    }

    // Construye un Pedido a partir de la fila actual del ResultSet
    @Throws(SQLException::class)
    private fun mapearPedido(rs: ResultSet): Pedido {
        val idPedido = rs.getInt("id_pedido")
        val codigoPedido = rs.getString("codigo_pedido") ?: ""
        val mesaId = rs.getInt("mesa_id")
        // Never null here; a NULL usuario_id reads as 0.
        val usuarioId: Int? = rs.getInt("usuario_id")
        val emailUsuario = rs.getString("email_usuario")
        val tokenNotificacion = rs.getString("token_notificacion")
        val restauranteIdPedido = rs.getInt("restaurante_id")
        val fecha = rs.getString("fecha") ?: ""
        val estado = rs.getString("estado") ?: "pendiente"
        val total = rs.getDouble("total")
        val tipoPedido = rs.getString("tipo_pedido") ?: "mesa"
        val subtotal = rs.getDouble("subtotal")
        val impuestos = rs.getDouble("impuestos")
        val notas = rs.getString("notas")
        val creadoEn = rs.getString("creado_en") ?: ""
        val actualizadoEn = rs.getString("actualizado_en") ?: ""
        val tiempoEstimado = if (rs.getObject("tiempo_estimado") != null) rs.getInt("tiempo_estimado") else null
        val turno = try {
            val turnoObj = rs.getObject("turno")
            // The value goes through toString, so a numeric or text "3" becomes 3 and non-numeric
            // text becomes null.
            if (turnoObj == null) null else turnoObj.toString().toIntOrNull()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error leyendo turno: ${e.message}")
            null
        }
        val horaLlegada = rs.getString("hora_llegada")
        val propina = if (rs.getObject("propina") != null) rs.getDouble("propina") else null
        val direccionDomicilio = rs.getString("direccion_domicilio")
        val instruccionesDomicilio = rs.getString("instrucciones_domicilio")
        // 1 gives true, and any other value, including NULL read as 0, gives false, so these three
        // flags are never null.
        val notificadoListo: Boolean? = rs.getInt("notificado_listo") == 1
        val notificadoProceso: Boolean? = rs.getInt("notificado_proceso") == 1
        val notificadoEntregado: Boolean? = rs.getInt("notificado_entregado") == 1
        val idDomiciliarioAsignado = if (rs.getObject("id_domiciliario_asignado") != null) rs.getInt("id_domiciliario_asignado") else null
        val estadoDomiciliario = rs.getString("estado_domiciliario")
        val latitudDomicilio = if (rs.getObject("latitud_domicilio") != null) rs.getDouble("latitud_domicilio") else null
        val longitudDomicilio = if (rs.getObject("longitud_domicilio") != null) rs.getDouble("longitud_domicilio") else null
        val estadoPago = rs.getString("estado_pago")
        // Null when the LEFT JOIN found no table, so the dialog falls back to "?".
        val numeroMesa = if (rs.getObject("numero_mesa") != null) rs.getInt("numero_mesa").toString() else null

        // Arguments are positional and must follow Pedido's parameter order exactly.
        return Pedido(
            idPedido, codigoPedido, mesaId, usuarioId, emailUsuario, tokenNotificacion,
            restauranteIdPedido, fecha, estado, total, tipoPedido, subtotal, impuestos, notas,
            creadoEn, actualizadoEn, tiempoEstimado, turno, horaLlegada, propina,
            direccionDomicilio, instruccionesDomicilio, notificadoListo, notificadoProceso,
            notificadoEntregado, idDomiciliarioAsignado, estadoDomiciliario, latitudDomicilio,
            longitudDomicilio, estadoPago, numeroMesa
        )
    }

    /**
     * Uses the caller's connection and never releases it. A missing row or an error gives a result
     * carrying only the id.
     */
    private fun obtenerDatosUsuario(connection: Connection, usuarioId: Int): DatosUsuarioPedido {
        val query = "SELECT id_usuario, nombres_apellidos, telefono, email FROM usuarios WHERE id_usuario = ?"
        return try {
            connection.prepareStatement(query).use { stmt ->
                stmt.setInt(1, usuarioId)
                val rs = stmt.executeQuery()
                if (rs.next()) {
                    DatosUsuarioPedido(
                        idUsuario = rs.getInt("id_usuario"),
                        nombreCompleto = rs.getString("nombres_apellidos"),
                        telefono = rs.getString("telefono"),
                        email = rs.getString("email")
                    )
                } else {
                    DatosUsuarioPedido(usuarioId, null, null, null)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo datos usuario: ${e.message}")
            DatosUsuarioPedido(usuarioId, null, null, null)
        }
    }

    /**
     * Marks the tip row of one order as paid, with the amount and the current time. The statements
     * are MySQL syntax, and errors are logged and then rethrown to the caller.
     */
    @Throws(SQLException::class)
    private fun registrarPropinaPagada(connection: Connection, pedidoId: Int, montoPropina: Double) {
        try {
            // VERIFICAR PRIMERO SI LA TABLA EXISTE
            connection.createStatement().use { checkTable ->
                if (!checkTable.executeQuery("SHOW TABLES LIKE 'pedidos_propina'").next()) {
                    Log.w(TAG, "⚠️ Tabla pedidos_propina no existe")
                    // Returning inside use still closes the check statement. When the table is
                    // absent nothing is written and the payment is still kept.
                    return
                }
            }

            val query = """
            UPDATE pedidos_propina 
            SET pagado = 1, 
                fecha_pago = NOW(),
                monto_pagado = ?
            WHERE id_pedido = ?
        """.trimIndent()

            connection.prepareStatement(query).use { stmt ->
                stmt.setDouble(1, montoPropina)
                stmt.setInt(2, pedidoId)
                // 0 rows means this order has no tip row; that is only logged.
                val filas = stmt.executeUpdate()
                Log.d(TAG, "💰 Propina marcada como pagada: $filas filas actualizadas")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error registrando propina pagada: ${e.message}")
            throw e
        }
    }

    // Verifica por BD si hay un pedido nuevo (id mayor al guardado) y notifica si procede
    private fun verificarPedidoNuevoDesdeBD() {
        // Evitar conflicto con la recarga general
        if (cargando || !activo) return

        scope.launch(Dispatchers.IO) {
            try {
                // Read before the query, so an order seen on an earlier run is not announced
                // again.
                val ultimoId = obtenerUltimoPedidoIdGuardado()
                val lastInfo = obtenerUltimoPedidoConDatosUsuario()

                // An order counts as new only when its id is above the id stored for this
                // restaurant. The stored id starts at 0, so on a first run the newest pending
                // order always raises the dialog.
                if (lastInfo != null && lastInfo.pedido.idPedido > ultimoId) {
                    Log.d(TAG, "🚨🚨🚨 NUEVO PEDIDO DETECTADO EN BD! 🚨🚨🚨")
                    // The id is stored before the dialog opens, so the next 5-second tick does not
                    // raise the same order again.
                    guardarUltimoPedidoId(lastInfo.pedido.idPedido)

                    withContext(Dispatchers.Main) {
                        mostrarDialogoNuevoPedido(lastInfo.pedido, lastInfo.datosUsuario)
                        // La recarga toca vistas, por eso se hace en el hilo principal
                        cargarPedidosRapido()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error verificando pedidos nuevos: ${e.message}")
            }
        }
    }

    /**
     * Fire-and-forget: callers continue without waiting, and an error is only logged.
     */
    private fun forzarLimpiezaConexiones() {
        scope.launch(Dispatchers.IO) {
            try {
                DatabaseConnection.cleanupIdleConnections()
            } catch (e: Exception) {
                Log.e(TAG, "⚠️ Error limpiando conexiones: ${e.message}")
            }
        }
    }

    /**
     * Creates a notification for the order's client with a title and text chosen by state:
     * en_proceso, cancelado, or a generic change. The inner join skips users without a row, and
     * all errors are logged here rather than thrown.
     */
    internal suspend fun enviarNotificacionCliente(pedidoId: Int, nuevoEstado: String) {
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection
                    .getConnection(this@PedidosRestauranteActivity) ?: return@withContext Unit

                val query = """
                    SELECT p.usuario_id, p.codigo_pedido, u.email, u.nombres_apellidos
                    FROM pedidos p
                    JOIN usuarios u ON p.usuario_id = u.id_usuario
                    WHERE p.id_pedido = ?
                """.trimIndent()

                try {
                connection.prepareStatement(query).use { stmt ->
                    stmt.setInt(1, pedidoId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val usuarioId = rs.getInt("usuario_id")
                        val codigoPedido = rs.getString("codigo_pedido")
                        val email = rs.getString("email")
                        val nombre = rs.getString("nombres_apellidos")

                        val titulo = when (nuevoEstado) {
                            "en_proceso" -> "👨‍🍳 Tu pedido está en preparación"
                            "cancelado" -> "❌ Tu pedido fue cancelado"
                            else -> "📦 Estado de tu pedido actualizado"
                        }
                        val mensaje = when (nuevoEstado) {
                            "en_proceso" -> "¡Tu pedido #$codigoPedido ya está siendo preparado! Estará listo pronto."
                            "cancelado" -> "Tu pedido #$codigoPedido ha sido cancelado por el restaurante."
                            else -> "El estado de tu pedido #$codigoPedido ha cambiado."
                        }

                        // The state code and the order's number are carried into the notification
                        // text, for example "Tu pedido #<code> ha sido cancelado por el
                        // restaurante."
                        NotificationDBManager.crearNotificacion(
                            this@PedidosRestauranteActivity,
                            titulo,
                            mensaje,
                            "cambio_estado_pedido",
                            pedidoId,
                            usuarioId
                        )
                        Log.d(TAG, "🔔 Notificación enviada al usuario $usuarioId")
                    }
                }
                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }
                Unit
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error enviando notificación: ${e.message}")
            }
        }
    }

    /**
     * Plays the default notification sound once and releases the player after 3 s.
     * MediaPlayer.create returns null when the sound cannot be prepared, and then nothing plays.
     */
    private fun reproducirSonidoNuevoPedido() {
        try {
            val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mediaPlayer = MediaPlayer.create(this, notificationUri)
            mediaPlayer?.start()

            // Liberar después de 3 segundos
            handler.postDelayed({
                mediaPlayer?.release()
            }, 3000)
        } catch (e: Exception) {
            // Ignorar
        }
    }
    /**
     * Builds the new-order message: the type line, the client line (name and phone when a name
     * exists, otherwise an email or "Cliente") and the total, plus a tip line only when the tip is
     * above 0.
     */
    internal fun mostrarDialogoNuevoPedido(pedido: Pedido, datosUsuario: DatosUsuarioPedido) {
        val tipoPedido = when (pedido.tipoPedido) {
            "domicilio" -> "🏍️ Domicilio - ${pedido.direccionDomicilio ?: "Dirección no especificada"}"
            "recoger" -> "🛵 Para llevar"
            else -> "🪑 Mesa #${pedido.numeroMesa ?: "?"}"
        }

        // An empty or null name falls through to the email chain: the user's email, then the
        // order's email, then "Cliente".
        val nombreCliente = if (datosUsuario.nombreCompleto?.isNotEmpty() == true) {
            "👤 ${datosUsuario.nombreCompleto} (${datosUsuario.telefono ?: "Sin teléfono"})"
        } else {
            "👤 ${datosUsuario.email ?: pedido.emailUsuario ?: "Cliente"}"
        }

        val mensaje = """
                📦 PEDIDO NUEVO RECIBIDO!
                
                🔢 Código: ${pedido.codigoPedido}
                🎯 Tipo: $tipoPedido
                $nombreCliente
                💰 Total: $${"%.0f".format(pedido.total)}
                ${if ((pedido.propina ?: 0.0) > 0) "💝 Propina: $${"%.0f".format(pedido.propina)}" else ""}
                
                ⚡ ¿ACEPTAS EL PEDIDO?
                
                • ACEPTAR → Cambia a "En preparación"
                • RECHAZAR → Cancela el pedido
                • VER DETALLES → Revisar completo
            """.trimIndent()

        // Cancelable is false, so back or an outside tap cannot dismiss it and one of the three
        // actions must be chosen.
        AlertDialog.Builder(this)
            .setTitle("🚨🚨🚨 NUEVO PEDIDO 🚨🚨🚨")
            .setMessage(mensaje)
            .setPositiveButton("✅ ACEPTAR") { dialog, _ ->
                dialog.dismiss()
                // Accepting also plays the short notification sound, on top of the alarm that is
                // still running.
                buscarYAceptarPedido(pedido.idPedido)
                // SONIDO SOLO AL ACEPTAR
                reproducirSonidoNuevoPedido()
            }
           .setNegativeButton("❌ RECHAZAR") { dialog, _ ->
                dialog.dismiss()
                // Rejecting asks for confirmation first; declining there reopens this dialog.
                confirmarCancelacion(pedido)
            }
            .setNeutralButton("🔍 VER DETALLES") { dialog, _ ->
                dialog.dismiss()
                mostrarDetallesPedido(pedido)
            }
            .setCancelable(false)
            .show()

        // Every call starts its own looping vibration and ringtone. This includes the dialog
        // reopened from "NO, MANTENER". Answering the dialog does not
        // stop them; only each call's own 30 s timer, or closing the screen, does.
        iniciarAlarma()
    }

    /**
     * Starts vibration and a looping ringtone, then schedules a stop after 30 s and registers that
     * stop so onDestroy can run it early.
     */
    private fun iniciarAlarma() {
        try {
            // PRIMERO LA VIBRACIÓN
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                // Starts at 0 ms, then alternates 1000 ms on and 1000 ms off three times. Repeat
                // index 0 loops the whole pattern until cancel is called.
                val pattern = longArrayOf(0, 1000, 1000, 1000, 1000, 1000, 1000)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(pattern, 0)
                }
            }

            // LUEGO EL SONIDO (PUEDE FALLAR)
            val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // The default ringtone, set to loop. A null player leaves the vibration running and
            // the stop below still cancels it.
            val mediaPlayer = MediaPlayer.create(this, defaultUri)
            mediaPlayer?.isLooping = true
            mediaPlayer?.start()

            // Detener sonido y vibración tras 30 segundos como máximo
            val detener = object : Runnable {
                override fun run() {
                    detenerAlarmas.remove(this)
                    try {
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                        vibrator.cancel()
                    } catch (e: Exception) {
                        // Ignorar
                    }
                }
            }
            detenerAlarmas.add(detener)
            // 30000 ms is the upper bound; only onDestroy can end the alarm sooner.
            handler.postDelayed(detener, 30000)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error reproduciendo sonido: ${e.message}")
        }
    }


    /**
     * Runs one check immediately, then every 5 s. The runnable is not stored, so only
     * removeCallbacksAndMessages(null) in onDestroy stops it; while paused, each tick runs but the
     * check returns early.
     */
    private fun iniciarMonitoreoPedidos() {
        Log.d(TAG, "🚨 INICIANDO MONITOREO DE PEDIDOS NUEVOS")


        val runnableMonitoreo = object : Runnable {
            override fun run() {
                verificarPedidoNuevoDesdeBD()
                handler.postDelayed(this, 5000) // Cada 5 segundos
            }
        }
        handler.post(runnableMonitoreo)
    }

    /**
     * edit {} applies asynchronously. The id and a timestamp are stored under keys suffixed with
     * restauranteId, matching obtenerUltimoPedidoIdGuardado.
     */
    private fun guardarUltimoPedidoId(pedidoId: Int) {
        val prefs = getSharedPreferences("monitoreo_pedidos", MODE_PRIVATE)
        prefs.edit {
            putInt("ultimo_pedido_id_$restauranteId", pedidoId)
            putLong("ultimo_pedido_timestamp_$restauranteId", System.currentTimeMillis())
        }
    }
    /**
     * Builds user data from the id alone; a null id becomes 0, and all contact fields stay null.
     */
    private fun crearDatosUsuarioSinBD(usuarioId: Int?): DatosUsuarioPedido {
        return if (usuarioId != null) {
            DatosUsuarioPedido(usuarioId, null, null, null)
        } else {
            DatosUsuarioPedido(0, null, null, null)
        }
    }
    /**
     * This builds the placeholder from the id alone, and no query runs. The details screen
     * therefore gets an empty name and phone.
     */
    private suspend fun obtenerDatosUsuarioDesdeBD(usuarioId: Int?): DatosUsuarioPedido {
        return withContext(Dispatchers.IO) {
            try {
                crearDatosUsuarioSinBD(usuarioId)
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo datos usuario: ${e.message}")
                crearDatosUsuarioSinBD(usuarioId)
            }
        }
    }

}
