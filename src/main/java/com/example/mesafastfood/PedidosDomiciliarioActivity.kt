/*
 * Shows a delivery courier the delivery orders of the restaurants they are actively linked to,
 * lets them move each order through its states, and exports the list through a remote report
 * service. Orders are read over a direct database connection on the IO dispatcher. The whole list
 * goes to the adapter, a date filter narrows it into currentPedidos, and a status filter narrows
 * that into what the list shows. Reloads come from the refresh button, a self-reposting 45-second
 * runnable, and a delayed refresh after each resume, and the loading flag gates most of them.
 * Status changes write the order row plus a tracking row, and the start and arriving actions first
 * try to store the device's last known location. Views must be bound and the adapter built before
 * the first load, because every result handler touches them.
 */
package com.example.mesafastfood

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds all state for the courier's order screen. The user_data intent extra supplies the courier
 * id that every query and update binds.
 */
class PedidosDomiciliarioActivity : AppCompatActivity() {

    // Views optimizadas
    private lateinit var recyclerPedidos: RecyclerView
    internal lateinit var textTitulo: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var textNoPedidos: TextView
    private lateinit var btnFiltroCiclico: Button
    private lateinit var btnFiltrarFecha: Button
    internal lateinit var btnExportarExcel: Button
    private lateinit var btnActualizar: Button
    private lateinit var btnVolver: Button

    // Estado optimizado
    private var userData: JSONObject? = null
    /**
     * Courier id read from the id_usuario key of user_data. It stays 0 when the extra is missing
     * or empty or lacks that key, and 0 is then bound into every query and update below.
     */
    internal var domiciliarioId: Int = 0
    /**
     * Created in setupRecyclerView. It must exist before any load result arrives, because the show
     * methods push lists into it and applyCurrentFilter and export read the full list back from
     * it.
     */
    internal lateinit var pedidosAdapter: PedidosDomiciliarioAdapter

    /**
     * Only its cached last location is used, in requestLocationThen.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    // Filtros optimizados
    private var statusFilterIndex = 0
    /**
     * Index into dateFilters. It starts at 0, the today entry, which is why todayOnly also starts
     * true.
     */
    private var dateFilterIndex = 0
    /**
     * Pairs of button label and filter, cycled by the status button. The label is written onto the
     * button, and its emoji picks the button color in updateFilterButtonColor. Each filter
     * compares estado with an exact lowercase string. An order whose state is none of these five
     * appears only under the first entry.
     */
    private val statusFilters = listOf(
        "🎯 Todos" to { pedidos: List<PedidoDomicilio> -> pedidos }, // Opción "Todos"
        "⏳ Pendientes" to { pedidos: List<PedidoDomicilio> -> pedidos.filter { it.estado == "pendiente" } },
        "✅ Confirmados" to { pedidos: List<PedidoDomicilio> -> pedidos.filter { it.estado == "confirmado" } },
        "🚗 En Camino" to { pedidos: List<PedidoDomicilio> -> pedidos.filter { it.estado == "en_camino" } },
        "📍 Llegando" to { pedidos: List<PedidoDomicilio> -> pedidos.filter { it.estado == "llegando" } },
        "📦 Entregados" to { pedidos: List<PedidoDomicilio> -> pedidos.filter { it.estado == "entregado" } }
    )
    /**
     * Pairs of date label and filter, cycled by the date button. Entry 0 keeps only orders whose
     * fecha starts with today's date, and entry 1 keeps everything. cycleDateFilter compares the
     * label text to set todayOnly, so that label must stay exactly as written.
     */
    private val dateFilters = listOf(
        "📅 Hoy" to { pedidos: List<PedidoDomicilio> -> filterPedidosHoy(pedidos) },
        "📅 Todos" to { pedidos: List<PedidoDomicilio> -> pedidos } // OPCIÓN "Todos" distinta
    )
    /**
     * Mirrors whether the date filter is the today entry. It only selects message texts and the
     * log wording, not which orders are shown.
     */
    internal var todayOnly = true

    // Estado de carga
    internal var loading = false

    /**
     * Holds the date-filtered orders before the status filter. applyCurrentFilter applies the
     * status filter on top of it each time, so changing the status never loses the date selection.
     */
    internal var currentPedidos = emptyList<PedidoDomicilio>()

    // Auto-refresh OPTIMIZADO
    private var autoRefreshRunnable: Runnable? = null
    /**
     * Combines the Main dispatcher with a SupervisorJob, so one failing child does not cancel the
     * others. onDestroy cancels it. Launches that pass Dispatchers.IO replace the Main dispatcher
     * for that block only.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Built without a Looper argument during construction on the main thread. Every runnable
     * posted here (auto-refresh, post-action refresh, resume refresh) therefore runs on the main
     * thread.
     */
    private val handler = Handler()
    /**
     * True between onResume and onPause. The auto-refresh runnable checks it before it loads.
     */
    internal var activityActive = true

    // Configuración simplificada
    internal val TAG = "PedidosDomiciliario"
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val LOCATION_PERMISSION_REQUEST = 1001

    // --- EXPORT PHP ---
    internal val EXPORT_URL = "https://reports.example/monitor/exppexcel.php"

    // Vibración optimizada
    private val vibrator: Vibrator? by lazy {
        // Lazy, with a safe cast, so a missing or unexpected service yields null and vibrateDevice
        // simply skips.
        getSystemService(VIBRATOR_SERVICE) as? Vibrator
    }

    // =============== MÉTODOS OPTIMIZADOS ===============

    private fun vibrateDevice() {
        // Gives a 50 ms pulse, through VibrationEffect on API 26 and later and the older call
        // below that. Any exception is only logged, so feedback never blocks the click action that
        // follows it.
        try {
            vibrator?.let { vibrate ->
                if (vibrate.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)
                        vibrate.vibrate(effect)
                    } else {
                        @Suppress("DEPRECATION")
                        vibrate.vibrate(50)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en vibración: ${e.message}")
        }
    }

    // =============== MÉTODOS DE INICIALIZACIÓN OPTIMIZADOS ===============

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before bindViews, because findViewById returns null for views
        // that are not yet inflated.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos_domiciliario)

        val userDataString = intent.getStringExtra("user_data")

        // A non-empty but malformed user_data string makes the JSONObject constructor throw a
        // JSONException at this point.
        userData = if (!userDataString.isNullOrEmpty()) {
            JSONObject(userDataString)
        } else {
            null
        }

        domiciliarioId = userData?.optInt("id_usuario", 0) ?: 0

        // Inicializar servicio de ubicación
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The order matters. The views must exist before the adapter is attached, and both must
        // exist before the initial load's result handler touches them.
        bindViews()
        setupRecyclerView()
        loadInitialPedidos()
        startAutoRefresh()
        Log.d(TAG, "📍 Inicializado sistema de ubicación para domiciliario: $domiciliarioId")
    }

    /**
     * Looks up every view once and wires each button to its handler. The title text set here is
     * later overwritten during refreshes and then restored.
     */
    private fun bindViews() {
        recyclerPedidos = findViewById(R.id.recyclerPedidos)
        textTitulo = findViewById(R.id.textRestaurante)
        progressBar = findViewById(R.id.progressBar)
        textNoPedidos = findViewById(R.id.textNoPedidos)
        btnFiltroCiclico = findViewById(R.id.btnFiltroCiclico)
        btnFiltrarFecha = findViewById(R.id.btnFiltrarFecha)
        btnExportarExcel = findViewById(R.id.btnExportarExcel)
        btnActualizar = findViewById(R.id.btnActualizar)
        btnVolver = findViewById(R.id.btnVolver)

        // Configurar listeners optimizados
        btnFiltroCiclico.setOnClickListener { onFilterCycleClick(it) }
        btnFiltrarFecha.setOnClickListener { onDateFilterClick(it) }
        btnExportarExcel.setOnClickListener { onExportClick(it) }
        btnActualizar.setOnClickListener { onRefreshClick(it) }
        btnVolver.setOnClickListener { onBackClick(it) }
        textTitulo.text = "📦 Mis Pedidos de Domicilio"
    }

    /**
     * Each click handler vibrates first and then delegates. The View argument is not used.
     */
    private fun onFilterCycleClick(it: View) {
        vibrateDevice()
        cycleStatusFilter()
    }

    private fun onDateFilterClick(it: View) {
        vibrateDevice()
        cycleDateFilter()
    }

    private fun onExportClick(it: View) {
        vibrateDevice()
        exportToExcel()
    }

    /**
     * Taps made while a load is in progress are ignored, so no second query starts on top of the
     * first.
     */
    private fun onRefreshClick(it: View) {
        vibrateDevice()
        if (!loading) {
            Log.d(TAG, "🔄 BOTÓN ACTUALIZAR - Carga rápida")
            refreshPedidos()
        }
    }

    private fun onBackClick(it: View) {
        vibrateDevice()
        finish()
    }

    // =============== CICLO DE VIDA (OPTIMIZADO) ===============

    override fun onResume() {
        // startAutoRefresh cancels any earlier runnable first. Because onCreate also calls it, the
        // first start still leaves a single 45-second loop.
        super.onResume()
        activityActive = true
        Log.d(TAG, "🔄 ACTIVIDAD REANUDADA")
        startAutoRefresh()
        if (!loading) {
            // Queues a refresh 2 s after resume and checks loading both now and when it fires. On
            // the first start, loadInitialPedidos has normally set loading already, so nothing
            // extra is queued.
            handler.postDelayed({
                if (!loading) refreshPedidos()
            }, 2000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the auto-refresh loop. activityActive also makes any run that is already posted
        // skip its load.
        activityActive = false
        Log.d(TAG, "⏸️ ACTIVIDAD PAUSADA")
        cancelAutoRefresh()
    }

    /**
     * Drops every pending post, including the delayed refreshes queued by order actions and by
     * resume. It then cancels scope. Work launched in the standalone CoroutineScope of
     * updateEstadoPedido and saveLocationToDb is not part of scope, so it keeps running.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityActive = false
        Log.d(TAG, "🗑️ ACTIVIDAD DESTRUIDA")
        cancelAutoRefresh()
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
        recyclerPedidos.adapter = null
    }

    // =============== MANEJO DE PERMISOS (OPTIMIZADO) ===============

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The outcome is only logged. requestLocationThen has already run the action that asked
        // for permission.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "✅ Permisos de ubicación concedidos")
                } else {
                    Log.w(TAG, "❌ Permisos de ubicación denegados")
                }
            }
        }
    }

    // =============== CARGA DE DATOS OPTIMIZADA ===============

    private fun loadInitialPedidos() {
        // The guard and the flag are set on the main thread, and the flag is cleared in both
        // result handlers.
        if (loading) return

        loading = true
        // Hides both the list and the empty message while the progress bar shows.
        showLoading(true)

        // The query runs on IO, and the result or failure is handed back to the main thread,
        // because both handlers change views.
        scope.launch(Dispatchers.IO) {
            try {
                val pedidos = loadPedidosDomicilio()
                withContext(Dispatchers.Main) {
                    showInitialPedidos(pedidos)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showInitialLoadError(e)
                }
            }
        }
    }

    /**
     * The rows already arrive in creado_en order from the query, so no sort is done here, unlike
     * in showRefreshedPedidos. The status filter is not applied, and the button is reset to the
     * all label, which matches the index of 0 on a first load.
     */
    private fun showInitialPedidos(pedidos: List<PedidoDomicilio>) {
        loading = false
        currentPedidos = dateFilters[dateFilterIndex].second(pedidos)
        pedidosAdapter.actualizarListaCompleta(pedidos)
        pedidosAdapter.actualizarLista(currentPedidos)
        // Resetear filtro visual
        btnFiltroCiclico.text = "🎯 Todos"
        updateFilterButtonColor("🎯 Todos")

        // Picks the message that mentions the current date period when the date filter leaves
        // nothing.
        if (currentPedidos.isEmpty()) showNoPedidosMessage() else updateEmptyView(false)
        showLoading(false)
        btnActualizar.text = "🔄 Actualizar"
        Log.d(TAG, "📊 Carga OPTIMIZADA: ${pedidos.size} pedidos")
    }

    /**
     * Clears loading so that a retry can start, and relabels the refresh button. The previous
     * list, which is empty on a first load, stays in the adapter.
     */
    private fun showInitialLoadError(error: Exception) {
        loading = false
        Log.e(TAG, "❌ Error carga rápida: ${error.message}")
        showConnectionError()
        showLoading(false)
        btnActualizar.text = "🔄 Reintentar"
        btnActualizar.isEnabled = true
    }

    /**
     * Uses the title as its progress indicator instead of showLoading, so the current list stays
     * visible while the query runs.
     */
    internal fun refreshPedidos() {
        if (loading) return

        loading = true
        textTitulo.text = "🔄 Actualizando..."

        scope.launch(Dispatchers.IO) {
            try {
                val pedidos = loadPedidosDomicilio()
                withContext(Dispatchers.Main) {
                    showRefreshedPedidos(pedidos)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showRefreshError(e)
                }
            }
        }
    }

    /**
     * Sorts ascending by creadoEn with a stable sort, rebuilds currentPedidos from the new rows
     * with the active date filter, and lets applyCurrentFilter apply the status filter and the
     * empty view. The auto-refresh loop also calls it.
     */
    private fun showRefreshedPedidos(pedidos: List<PedidoDomicilio>) {
        loading = false
        val listaActualizada = pedidos.sortedBy { it.creadoEn } // ✅ ORDENAR POR CREADO EN ASCENDENTE
        currentPedidos = dateFilters[dateFilterIndex].second(listaActualizada)
        pedidosAdapter.actualizarListaCompleta(listaActualizada)
        applyCurrentFilter()
        textTitulo.text = "📦 Mis Pedidos de Domicilio"
        Log.d(TAG, "🔄 Refresh rápido: ${pedidos.size} pedidos")
    }

    /**
     * On failure the list already shown is kept, and only the title is restored.
     */
    private fun showRefreshError(error: Exception) {
        loading = false
        textTitulo.text = "📦 Mis Pedidos de Domicilio"
        Log.e(TAG, "❌ Error refresh: ${error.message}")
    }

    // =============== FILTROS OPTIMIZADOS ===============

    internal fun applyCurrentFilter() {
        // Example: with the today filter on, the status set to en camino, and four orders today of
        // which one is en_camino, the adapter shows one order. An empty currentPedidos is first
        // rebuilt from the adapter's full list. If it is still empty, the method returns before it
        // relabels the status button.
        if (currentPedidos.isEmpty()) {
            // Si no hay datos, cargar con el filtro de fecha actual
            val (_, dateFilterFunction) = dateFilters[dateFilterIndex]
            currentPedidos = dateFilterFunction(pedidosAdapter.obtenerListaCompleta())
        }

        if (currentPedidos.isEmpty()) {
            updateEmptyView(true)
            return
        }

        val (statusFilterName, statusFilterFunction) = statusFilters[statusFilterIndex]

        // Actualizar botón de estado
        btnFiltroCiclico.text = statusFilterName
        updateFilterButtonColor(statusFilterName)

        val filteredPedidos = statusFilterFunction(currentPedidos)
        pedidosAdapter.actualizarLista(filteredPedidos)
        updateEmptyView(filteredPedidos.isEmpty())

        Log.d(TAG, "🔀 Filtro aplicado: $statusFilterName | ${if (todayOnly) "Hoy" else "Todos"} - ${filteredPedidos.size} pedidos")
    }

    /**
     * Wraps around. With six entries, index 5 becomes (5 + 1) % 6 = 0, back to the all filter.
     */
    private fun cycleStatusFilter() {
        statusFilterIndex = (statusFilterIndex + 1) % statusFilters.size
        applyCurrentFilter()
    }

    private fun updateFilterButtonColor(filterName: String) {
        // The first emoji found wins. The all label contains none of these, so it falls through to
        // success_green.
        val colorRes = when {
            filterName.contains("⏳") -> R.color.estado_pendiente
            filterName.contains("✅") -> R.color.estado_listo
            filterName.contains("🚗") -> R.color.colorPrimary
            filterName.contains("📍") -> R.color.colorAccent
            filterName.contains("📦") -> R.color.estado_entregado
            else -> R.color.success_green
        }
        btnFiltroCiclico.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    /**
     * With two entries this toggles the index between 0 and 1. currentPedidos is rebuilt from the
     * full list and not from the current one, so switching from today back to all brings the older
     * orders back.
     */
    private fun cycleDateFilter() {
        dateFilterIndex = (dateFilterIndex + 1) % dateFilters.size
        val (dateFilterName, dateFilterFunction) = dateFilters[dateFilterIndex]
        btnFiltrarFecha.text = dateFilterName
        todayOnly = dateFilterName == "📅 Hoy"

        // Actualizar currentPedidos con el nuevo filtro de fecha
        currentPedidos = dateFilterFunction(pedidosAdapter.obtenerListaCompleta())
        applyCurrentFilter()

        val message = if (todayOnly) "📅 Mostrando pedidos de hoy" else "📂 Mostrando todos los pedidos"
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The message depends only on todayOnly, so an empty status filter on a non-empty date range
     * still shows the date-based text.
     */
    private fun updateEmptyView(empty: Boolean) {
        if (empty) {
            textNoPedidos.visibility = View.VISIBLE
            recyclerPedidos.visibility = View.GONE
            // MENSAJE OPTIMIZADO según el filtro
            if (todayOnly) {
                textNoPedidos.text = "📅 No hay pedidos para hoy\n\n¡Es un buen día para empezar!"
            } else {
                textNoPedidos.text = "📂 No hay pedidos históricos\n\nCambia a \"Hoy\" para ver pedidos actuales"
            }
        } else {
            textNoPedidos.visibility = View.GONE
            recyclerPedidos.visibility = View.VISIBLE
        }
    }

    /**
     * Reached only from a failed initial load. A failed refresh keeps the old list and shows no
     * message.
     */
    internal fun showConnectionError() {
        textNoPedidos.text = "💥 Error de conexión\n\nVerifica tu internet y presiona ACTUALIZAR"
        textNoPedidos.visibility = View.VISIBLE
        recyclerPedidos.visibility = View.GONE
    }

    /**
     * trimIndent strips the shared leading whitespace of the raw string and its first and last
     * blank lines.
     */
    internal fun showNoPedidosMessage() {
        val periodo = if (todayOnly) "hoy" else "históricos"
        textNoPedidos.text = """
            🎉 No hay pedidos disponibles $periodo

            Presiona ACTUALIZAR 🔄 para revisar
        """.trimIndent()
        textNoPedidos.visibility = View.VISIBLE
        recyclerPedidos.visibility = View.GONE
    }

    // =============== RECYCLERVIEW OPTIMIZADO ===============

    private fun setupRecyclerView() {
        // Each action callback receives the tapped PedidoDomicilio. Calling and chat pass only its
        // clienteTelefono, which can be null or empty.
        pedidosAdapter = PedidosDomiciliarioAdapter(
            pedidos = emptyList(),
            onAceptarClick = { acceptPedido(it) },
            onIniciarEntregaClick = { startDelivery(it) },
            onLlegandoClick = { markArriving(it) },
            onEntregadoClick = { markDelivered(it) },
            onDetallesClick = { showPedidoDetails(it) },
            onLlamarClick = { dialPhone(it.clienteTelefono) },
            onWhatsAppClick = { openWhatsApp(it.clienteTelefono) }
        )

        recyclerPedidos.layoutManager = LinearLayoutManager(this)
        recyclerPedidos.adapter = pedidosAdapter
    }

    // =============== CARGA DE PEDIDOS OPTIMIZADA ===============

    private suspend fun loadPedidosDomicilio(): List<PedidoDomicilio> = withContext(Dispatchers.IO) {
        // A null connection returns an empty list without throwing. The caller then shows the
        // no-orders state, not the connection error.
        val pedidos = mutableListOf<PedidoDomicilio>()

        try {
            val connection = DatabaseConnection.getConnection(this@PedidosDomiciliarioActivity)
            if (connection == null) return@withContext pedidos

            // Keeps delivery orders from restaurants where this courier has an active link,
            // provided the order is unassigned or already assigned to this courier. If the courier
            // has more than one active link row for the same restaurant, the join returns that
            // order once per row.
            val query = """
            SELECT 
                p.id_pedido, p.codigo_pedido, p.estado, p.total,
                p.direccion_domicilio, p.instrucciones_domicilio,
                p.fecha, p.creado_en, p.id_domiciliario_asignado,
                p.estado_domiciliario,
                r.nombre as restaurante_nombre, r.direccion as restaurante_direccion,
                u.nombres_apellidos as cliente_nombre, u.telefono as cliente_telefono,
                p.latitud_domicilio, p.longitud_domicilio
            FROM pedidos p
            INNER JOIN restaurante_domiciliarios rd ON p.restaurante_id = rd.restaurante_id
            INNER JOIN usuarios u ON p.usuario_id = u.id_usuario
            INNER JOIN restaurantes r ON p.restaurante_id = r.id_restaurante
            WHERE p.tipo_pedido = 'domicilio'
            AND rd.domiciliario_id = ?
            AND rd.estado = 'activo'
            AND (p.id_domiciliario_asignado IS NULL OR p.id_domiciliario_asignado = ?)
            ORDER BY p.creado_en ASC
        """.trimIndent()

            // use closes the statement, and under JDBC closing a statement also closes its current
            // ResultSet. Both placeholders receive the same courier id.
            connection.prepareStatement(query).use { statement ->
                statement.setInt(1, domiciliarioId)
                statement.setInt(2, domiciliarioId)
                val resultSet = statement.executeQuery()

                while (resultSet.next()) {
                    val id = resultSet.getInt("id_pedido")
                    val codigo = resultSet.getString("codigo_pedido")
                    val estado = resultSet.getString("estado")
                    val total = resultSet.getDouble("total")
                    val direccion = resultSet.getString("direccion_domicilio")
                    val instrucciones = resultSet.getString("instrucciones_domicilio")
                    val fecha = resultSet.getString("fecha")
                    val creadoEn = resultSet.getString("creado_en")
                    // getInt returns 0 for SQL NULL, so unassigned orders carry 0 here.
                    val domiciliarioAsignado = resultSet.getInt("id_domiciliario_asignado")
                    val estadoDomiciliario = resultSet.getString("estado_domiciliario")
                    val restauranteNombre = resultSet.getString("restaurante_nombre")
                    val restauranteDireccion = resultSet.getString("restaurante_direccion")
                    val clienteNombre = resultSet.getString("cliente_nombre")
                    val clienteTelefono = resultSet.getString("cliente_telefono")

                    // Obtener ubicación
                    val latitud = try {
                        val lat = resultSet.getDouble("latitud_domicilio")
                        if (!resultSet.wasNull() && lat != 0.0) lat else null
                    } catch (e: Exception) { null }

                    val longitud = try {
                        val lon = resultSet.getDouble("longitud_domicilio")
                        if (!resultSet.wasNull() && lon != 0.0) lon else null
                    } catch (e: Exception) { null }

                    pedidos.add(PedidoDomicilio(
                        id, codigo, estado, total, direccion, instrucciones,
                        fecha, creadoEn, domiciliarioAsignado, estadoDomiciliario,
                        restauranteNombre, restauranteDireccion, clienteNombre, clienteTelefono,
                        latitud, longitud
                    ))
                }
            }
        } catch (e: Exception) {
            // Rethrown after logging, so the caller's catch picks the error UI. A null connection
            // does not reach this path.
            Log.e(TAG, "❌ Error obteniendo pedidos: ${e.message}")
            throw e
        }
        return@withContext pedidos
    }

    // =============== ACCIONES DE PEDIDOS OPTIMIZADAS ===============

    private fun acceptPedido(pedido: PedidoDomicilio) {
        // Uses the assigning form of the update. It claims the order only if it is unassigned or
        // already this courier's, and it records en_camino as the courier state. The refresh timer
        // starts when the update is launched, not when it finishes.
        Log.d(TAG, "✅ Aceptando pedido ${pedido.idPedido}")
        updateEstadoPedido(pedido.idPedido, "confirmado", true)
        handler.postDelayed({ refreshPedidos() }, 500)
    }

    /**
     * The location lookup comes first, and the status update runs from its callback. That update
     * requires the order to be assigned to this courier already.
     */
    private fun startDelivery(pedido: PedidoDomicilio) {
        Log.d(TAG, "🚗 Iniciando entrega pedido ${pedido.idPedido}")
        requestLocationThen(pedido.idPedido) {
            updateEstadoPedido(pedido.idPedido, "en_camino", verificarAsignacion = true)
            handler.postDelayed({ refreshPedidos() }, 500)
        }
    }

    private fun markArriving(pedido: PedidoDomicilio) {
        Log.d(TAG, "📍 Marcando llegando pedido ${pedido.idPedido}")
        requestLocationThen(pedido.idPedido) {
            updateEstadoPedido(pedido.idPedido, "llegando", verificarAsignacion = true)
            handler.postDelayed({ refreshPedidos() }, 500)
        }
    }

    /**
     * Unlike the start and arriving actions, this one skips the location lookup and updates at
     * once.
     */
    private fun markDelivered(pedido: PedidoDomicilio) {
        Log.d(TAG, "📦 Marcando entregado pedido ${pedido.idPedido}")
        updateEstadoPedido(pedido.idPedido, "entregado", verificarAsignacion = true)
        handler.postDelayed({ refreshPedidos() }, 500)
    }

    /**
     * Picks one of three UPDATE forms. asignarDomiciliario is checked before verificarAsignacion,
     * so it wins if both are true. With neither flag set, only estado and the timestamp change,
     * with no check on the assignee.
     */
    private fun updateEstadoPedido(
        pedidoId: Int,
        nuevoEstado: String,
        asignarDomiciliario: Boolean = false,
        verificarAsignacion: Boolean = false
    ) {
        // Shows the progress bar, which hides the list, until onEstadoUpdated or showEstadoError
        // hides it again.
        showLoading(true)

        // Maps the order state to the courier state. For example, confirmado maps to en_camino, so
        // an accepted order already shows the courier as on the way, and any unlisted state maps
        // to no_asignado.
        val estadoDomiciliario = when(nuevoEstado) {
            "en_camino", "confirmado" -> "en_camino"
            "llegando" -> "llegando"
            "entregado" -> "entregado"
            else -> "no_asignado"
        }

        Log.d(TAG, "🔄 Actualizando pedido $pedidoId a $nuevoEstado, estado_domiciliario: $estadoDomiciliario")

        // Runs in its own scope, not in scope, so onDestroy does not cancel it. Its result still
        // goes to the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PedidosDomiciliarioActivity)
                if (connection == null) {
                    Log.e(TAG, "❌ Conexión BD nula")
                    throw Exception("Conexión BD nula")
                }

                // The timestamp comes from the device clock and time zone and is bound as text
                // into actualizado_en and the tracking row.
                val fechaActual = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                    .format(java.util.Date())

                // The assigning form matches when the order is unassigned or already this
                // courier's. The verifying form matches only when it is assigned to this courier.
                // The plain form matches by id only.
                val query = when {
                    asignarDomiciliario -> {
                        """
                    UPDATE pedidos 
                    SET 
                        estado = ?, 
                        id_domiciliario_asignado = ?, 
                        estado_domiciliario = ?,
                        actualizado_en = ? 
                    WHERE id_pedido = ? AND (id_domiciliario_asignado IS NULL OR id_domiciliario_asignado = ?)
                    """.trimIndent()
                    }
                    verificarAsignacion -> {
                        """
                    UPDATE pedidos 
                    SET 
                        estado = ?, 
                        estado_domiciliario = ?,
                        actualizado_en = ? 
                    WHERE id_pedido = ? AND id_domiciliario_asignado = ?
                    """.trimIndent()
                    }
                    else -> {
                        """
                    UPDATE pedidos 
                    SET 
                        estado = ?, 
                        actualizado_en = ? 
                    WHERE id_pedido = ?
                    """.trimIndent()
                    }
                }

                Log.d(TAG, "📝 Query: $query")

                // The parameter positions must follow the placeholder order of the chosen query.
                // For the verifying form that order is estado, estado_domiciliario,
                // actualizado_en, id_pedido and then the courier id.
                connection.prepareStatement(query).use { statement ->
                    // Parámetros según el tipo de query
                    if (asignarDomiciliario) {
                        statement.setString(1, nuevoEstado)
                        statement.setInt(2, domiciliarioId)
                        statement.setString(3, estadoDomiciliario)
                        statement.setString(4, fechaActual)
                        statement.setInt(5, pedidoId)
                        statement.setInt(6, domiciliarioId)
                    } else if (verificarAsignacion) {
                        statement.setString(1, nuevoEstado)
                        statement.setString(2, estadoDomiciliario)
                        statement.setString(3, fechaActual)
                        statement.setInt(4, pedidoId)
                        statement.setInt(5, domiciliarioId)
                    } else {
                        statement.setString(1, nuevoEstado)
                        statement.setString(2, fechaActual)
                        statement.setInt(3, pedidoId)
                    }

                    val filasActualizadas = statement.executeUpdate()
                    Log.d(TAG, "✅ Filas actualizadas: $filasActualizadas")
                    // Zero rows means the order id did not match or the assignee condition failed,
                    // for example when the order belongs to another courier. The exception leads
                    // to showEstadoError, and no tracking row is written.
                    if (filasActualizadas == 0) throw Exception("El pedido no se pudo actualizar")

                    // Registrar seguimiento si se actualizó
                    if (filasActualizadas > 0) {
                        val seguimientoQuery = """
                    INSERT INTO seguimiento_pedidos 
                    (pedido_id, domiciliario_id, estado_anterior, estado_actual, 
                     observaciones, fecha_actualizacion)
                    VALUES (?, ?, ?, ?, ?, ?)
                    """.trimIndent()

                        connection.prepareStatement(seguimientoQuery).use { seguimientoStatement ->
                            seguimientoStatement.setInt(1, pedidoId)
                            seguimientoStatement.setInt(2, domiciliarioId)
                            // Writes the fixed text cambio_estado into the previous-state column
                            // and the new order state into the current-state column.
                            seguimientoStatement.setString(3, "cambio_estado")
                            seguimientoStatement.setString(4, nuevoEstado)
                            seguimientoStatement.setString(5, "Estado actualizado por domiciliario: $nuevoEstado")
                            seguimientoStatement.setString(6, fechaActual)
                            seguimientoStatement.executeUpdate()
                        }
                    }
                }

                // Switches to the main thread before the toast and view changes.
                withContext(Dispatchers.Main) {
                    onEstadoUpdated(nuevoEstado)
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error actualizando estado: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showEstadoError(e)
                }
            }
        }
    }

    private fun onEstadoUpdated(nuevoEstado: String) {
        // showLoading(false) makes the list visible again after the update hid it.
        showLoading(false)
        Log.d(TAG, "✅ Estado actualizado exitosamente a: $nuevoEstado")

        val message = when(nuevoEstado) {
            "confirmado" -> "✅ Pedido aceptado correctamente"
            "en_camino" -> "🚗 Iniciaste la entrega del pedido"
            "llegando" -> "📍 Marcado como llegando al cliente"
            "entregado" -> "📦 Pedido entregado correctamente"
            else -> "✅ Estado actualizado: $nuevoEstado"
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The exception message goes straight into a long toast. For zero updated rows that is the
     * could-not-update text thrown above.
     */
    private fun showEstadoError(error: Exception) {
        showLoading(false)
        Log.e(TAG, "❌ Error en actualización: ${error.message}")
        Toast.makeText(this, "❌ Error al actualizar: ${error.message}", Toast.LENGTH_LONG).show()
    }

    // =============== DETALLES DE PEDIDO ===============

    private fun showPedidoDetails(pedido: PedidoDomicilio) {
        // Loads the item lines on IO first, and the dialog or an error toast follows on the main
        // thread.
        showLoading(true)

        scope.launch(Dispatchers.IO) {
            try {
                val detalles = loadPedidoDetails(pedido.idPedido)
                withContext(Dispatchers.Main) {
                    showPedidoDetailsDialog(detalles, pedido)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showDetailsError(e)
                }
            }
        }
    }

    /**
     * Builds the message from the order fields already loaded plus the fetched lines. Instructions
     * and line notes are added only when they are non-empty.
     */
    private fun showPedidoDetailsDialog(detalles: List<DetallePedido>, pedido: PedidoDomicilio) {
        showLoading(false)
        val mensaje = StringBuilder()
        mensaje.append("🏪 ${pedido.restauranteNombre}\n")
        mensaje.append("📍 ${pedido.direccionDomicilio}\n")
        if (!pedido.instruccionesDomicilio.isNullOrEmpty()) {
            mensaje.append("📝 ${pedido.instruccionesDomicilio}\n")
        }
        mensaje.append("\n")
        for (detalle in detalles) {
            // Numbers use Kotlin's default formatting. For example, quantity 2, product Arepa and
            // subtotal 7000.0 give the line • 2 x Arepa = 7000.0.
            mensaje.append("• ${detalle.cantidad} x ${detalle.productoNombre} = ${detalle.subtotal}\n")
            if (!detalle.notas.isNullOrEmpty()) {
                mensaje.append("   📝 ${detalle.notas}\n")
            }
        }
        mensaje.append("\n💰 Total: ${pedido.total}")

        AlertDialog.Builder(this)
            .setTitle("📦 Pedido ${pedido.codigoPedido}")
            .setMessage(mensaje.toString())
            .setPositiveButton("Cerrar", null)
            .show()
    }

    private fun showDetailsError(error: Exception) {
        showLoading(false)
        Toast.makeText(this, "❌ Error cargando detalles: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * A null connection gives an empty list, so the dialog shows only the header and the total.
     * Query failures are rethrown to showPedidoDetails.
     */
    private suspend fun loadPedidoDetails(pedidoId: Int): List<DetallePedido> = withContext(Dispatchers.IO) {
        val detalles = mutableListOf<DetallePedido>()

        try {
            val connection = DatabaseConnection.getConnection(this@PedidosDomiciliarioActivity)
            if (connection == null) return@withContext detalles

            val query = """
                SELECT 
                    dp.id_detalle, dp.pedido_id, dp.producto_id, dp.cantidad,
                    dp.precio_unitario, dp.subtotal, dp.notas, dp.creado_en,
                    p.nombre as producto_nombre
                FROM detalles_pedido dp
                INNER JOIN productos p ON dp.producto_id = p.id_producto
                WHERE dp.pedido_id = ?
                ORDER BY dp.id_detalle ASC
            """.trimIndent()

            connection.prepareStatement(query).use { statement ->
                statement.setInt(1, pedidoId)
                val resultSet = statement.executeQuery()

                while (resultSet.next()) {
                    detalles.add(DetallePedido(
                        idDetalle = resultSet.getInt("id_detalle"),
                        pedidoId = resultSet.getInt("pedido_id"),
                        productoId = resultSet.getInt("producto_id"),
                        cantidad = resultSet.getInt("cantidad"),
                        precioUnitario = resultSet.getDouble("precio_unitario"),
                        subtotal = resultSet.getDouble("subtotal"),
                        notas = resultSet.getString("notas"),
                        creadoEn = resultSet.getString("creado_en"),
                        productoNombre = resultSet.getString("producto_nombre")
                    ))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo detalles del pedido: ${e.message}")
            throw e
        }

        return@withContext detalles
    }

    // =============== CONTACTO CON CLIENTE ===============

    private fun dialPhone(phoneNumber: String?) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
        // null or empty number shows a toast instead.
        if (!phoneNumber.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$phoneNumber")
            }
            startActivity(intent)
        } else {
            Toast.makeText(this, "No hay número disponible", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openWhatsApp(phoneNumber: String?) {
        if (!phoneNumber.isNullOrEmpty()) {
            // Only spaces and plus signs are removed. For example, +12 345 678 becomes 12345678,
            // and dashes or parentheses stay in the number.
            val formattedNumber = phoneNumber.replace(" ", "").replace("+", "")
            val url = "https://wa.me/$formattedNumber"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        } else {
            Toast.makeText(this, "No hay número de WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    // =============== EXPORTAR A EXCEL - VERSIÓN PHP ===============
    // Envía los datos al PHP, que genera el Excel.

    private fun exportToExcel() {
        // Exports from the adapter's full list, whatever status or date filter is on screen.
        val listaCompleta = pedidosAdapter.obtenerListaCompleta()
        if (listaCompleta.isEmpty()) {
            Toast.makeText(this, "📭 No hay pedidos para exportar", Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog item order decides which value arrives: 0 is today, 1 is all, and 2, cancel,
        // matches no branch and only closes the dialog.
        val opciones = arrayOf("📅 Exportar pedidos de HOY", "📂 Exportar TODOS los pedidos", "❌ Cancelar")

        AlertDialog.Builder(this)
            .setTitle("📊 Exportar a Excel")
            .setItems(opciones) { dialog, which ->
                when (which) {
                    0 -> { // Exportar HOY
                        // The today filter is recomputed at tap time, so an empty result here ends
                        // with a toast and sends nothing.
                        val pedidosHoy = filterPedidosHoy(listaCompleta)
                        if (pedidosHoy.isNotEmpty()) {
                            exportPedidosPhp(pedidosHoy, "hoy")
                        } else {
                            Toast.makeText(this, "📭 No hay pedidos de hoy para exportar", Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> { // Exportar TODOS
                        exportPedidosPhp(listaCompleta, "todos")
                    }
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Computes today once per call, as yyyy-MM-dd in the device time zone. The export and the date
     * filter both call it.
     */
    internal fun filterPedidosHoy(pedidos: List<PedidoDomicilio>): List<PedidoDomicilio> {
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        Log.d(TAG, "📅 Filtrando pedidos de hoy: $hoy")

        // Compares the first 10 characters of fecha with today's date. A fecha shorter than 10
        // characters throws inside substring, and the catch counts that order as not today.
        return pedidos.filter { pedido ->
            try {
                // Los primeros 10 caracteres de 'fecha' se comparan con yyyy-MM-dd
                val fechaPedido = pedido.fecha.substring(0, 10)
                val esHoy = fechaPedido == hoy

                if (esHoy) {
                    Log.d(TAG, "✅ Pedido de hoy: ${pedido.codigoPedido} - Fecha: $fechaPedido")
                }
                esHoy
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error filtrando fecha pedido ${pedido.codigoPedido}: ${e.message}")
                false
            }
        }
    }

    // Envía los pedidos como JSON al PHP y muestra la URL del archivo
    private fun exportPedidosPhp(pedidos: List<PedidoDomicilio>, tipoExportacion: String) {
        // Disables the export button and relabels it until showExcelReady or showExcelError
        // restores both.
        showLoading(true)
        btnExportarExcel.isEnabled = false
        btnExportarExcel.text = "⏳ Generando Excel..."

        scope.launch(Dispatchers.IO) {
            // The JSON is built first and then posted, both on IO. Any exception from sending or
            // from reading the reply goes to the catch and becomes the error toast.
            try {
                // JSON con todos los datos para el PHP
                val postData = buildExportJson(pedidos, tipoExportacion)

                // Envío al PHP
                val fileUrl = sendExportToPhp(postData)

                withContext(Dispatchers.Main) {
                    showExcelReady(fileUrl, tipoExportacion, pedidos)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error exportando a Excel via PHP: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showExcelError(e)
                }
            }
        }
    }

    // Crea el JSON que recibe el PHP
    private suspend fun buildExportJson(pedidos: List<PedidoDomicilio>, tipoExportacion: String): String =
        withContext(Dispatchers.IO) {
            // Sends the courier id, the export type, a local timestamp and the order count, then
            // one object per order with the state translated to its display text. If building
            // fails, the method returns {} and that still gets posted.
            try {
                val fechaExportacion = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(Date())

                val root = JSONObject()
                root.put("tipo_usuario", "domiciliario")
                root.put("domiciliario_id", domiciliarioId)
                root.put("tipo_exportacion", tipoExportacion)
                root.put("fecha_exportacion", fechaExportacion)
                root.put("total_pedidos", pedidos.size)

                val pedidosArray = JSONArray()

                for (pedido in pedidos) {
                    val pedidoJson = JSONObject()
                    pedidoJson.put("id_pedido", pedido.idPedido)
                    pedidoJson.put("codigo_pedido", pedido.codigoPedido)
                    pedidoJson.put("fecha", pedido.fecha)
                    pedidoJson.put("estado", translateEstado(pedido.estado))
                    pedidoJson.put("tipo_pedido", "🏍️ Domicilio")
                    // With org.json on Android, putting a null value removes the key, which is why
                    // the client fields get defaults. Other null fields, such as
                    // restaurante_nombre, are simply left out of that order's object.
                    pedidoJson.put("cliente_nombre", pedido.clienteNombre ?: "Cliente")
                    pedidoJson.put("cliente_telefono", pedido.clienteTelefono ?: "")
                    pedidoJson.put("restaurante_nombre", pedido.restauranteNombre)
                    pedidoJson.put("restaurante_direccion", pedido.restauranteDireccion)
                    pedidoJson.put("direccion_entrega", pedido.direccionDomicilio)
                    pedidoJson.put("instrucciones", pedido.instruccionesDomicilio ?: "")
                    pedidoJson.put("total", pedido.total)
                    pedidosArray.put(pedidoJson)
                }

                root.put("pedidos", pedidosArray)
                root.toString()
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error preparando datos para PHP: ${e.message}")
                "{}"
            }
        }

    // Envía el JSON al PHP (en IO) y devuelve la URL del archivo generado
    private suspend fun sendExportToPhp(postData: String): String =
        withContext(Dispatchers.IO) {
            // openConnection does not connect yet. Writing the body below opens the connection and
            // sends the request.
            val connection = URL(EXPORT_URL).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(postData.toByteArray(Charsets.UTF_8)) }

                // Only status 200 is accepted. Any other code, other 2xx codes included, throws
                // with the code in its message.
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw Exception("HTTP $responseCode")
                }

                val respuesta = connection.inputStream.bufferedReader().use { it.readText() }
                // The reply must be a JSON object with a string url field. If it is not, the
                // JSONException propagates to exportPedidosPhp and is shown as an export error.
                JSONObject(respuesta).getString("url")
            } finally {
                // Runs on success and on every exception path after the connection object exists.
                connection.disconnect()
            }
        }

    // =============== MUESTRA DIÁLOGO DE ÉXITO CON LA URL DEL PHP ===============
    internal fun showExcelReady(fileUrl: String, tipoExportacion: String, pedidos: List<PedidoDomicilio>) {
        // Restores the export button before the dialog opens. The count in the message is the
        // number of orders sent, not a figure returned by the report service.
        showLoading(false)
        btnExportarExcel.isEnabled = true
        btnExportarExcel.text = "📊 Exportar Excel"

        val titulo = "📊 Exportación Exitosa"
        val mensaje = when (tipoExportacion) {
            "hoy" -> "✅ Se exportaron ${pedidos.size} pedidos de hoy\n\n📁 El archivo Excel está listo para descargar\n\n¿Qué quieres hacer?"
            else -> "✅ Se exportaron ${pedidos.size} pedidos totales\n\n📁 El archivo Excel está listo para descargar\n\n¿Qué quieres hacer?"
        }

        AlertDialog.Builder(this)
            .setTitle(titulo)
            .setMessage(mensaje)
            .setPositiveButton("🌐 Descargar") { dialog, _ ->
                dialog.dismiss()
                openExportUrl(fileUrl)
            }
            .setNegativeButton("📤 Compartir Enlace") { dialog, _ ->
                dialog.dismiss()
                shareExportLink(fileUrl, tipoExportacion)
            }
            .setNeutralButton("✅ Listo") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    // Abre en navegador la URL devuelta por el PHP
    private fun openExportUrl(url: String) {
        // FLAG_ACTIVITY_NEW_TASK is added to the view intent. If starting it throws, for example
        // because nothing can open the URL, the link is copied to the clipboard and two toasts
        // explain this.
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "❌ No se puede abrir el navegador. Copia este enlace: $url",
                Toast.LENGTH_LONG
            ).show()
            // Copiar al portapapeles
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Excel URL", url)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "📋 Enlace copiado al portapapeles", Toast.LENGTH_SHORT).show()
        }
    }

    // Comparte el enlace
    private fun shareExportLink(url: String, tipoExportacion: String) {
        try {
            // Puts the local generation time and the link into a plain-text share, and the chooser
            // lets the user pick the target app on every share.
            val fechaGenerado = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
            val mensaje = "📊 Reporte de Pedidos Domicilio - MesaFastFood\n" +
                    "🗓️ Generado: $fechaGenerado\n📎 Enlace de descarga: $url\n\n" +
                    "Descarga el archivo Excel con todos los detalles."
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Reporte de Pedidos Domicilio Excel")
                putExtra(Intent.EXTRA_TEXT, mensaje)
            }
            startActivity(Intent.createChooser(shareIntent, "Compartir enlace de Excel"))
        } catch (e: Exception) {
            Toast.makeText(this, "❌ Error compartiendo: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // Errores
    private fun showExcelError(error: Exception) {
        // Restores the export button the same way showExcelReady does, then shows the error
        // message in a long toast.
        showLoading(false)
        btnExportarExcel.isEnabled = true
        btnExportarExcel.text = "📊 Exportar Excel"
        Toast.makeText(this@PedidosDomiciliarioActivity,
            "❌ Error al exportar Excel: ${error.message}", Toast.LENGTH_LONG).show()
    }

    // =============== UTILIDADES OPTIMIZADAS ===============

    internal fun showLoading(show: Boolean) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
        // background code may call this. Hiding the spinner only makes the list visible and leaves
        // textNoPedidos as it was. The export button follows !show, so it re-enables after any
        // load ends.
        runOnUiThread {
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
            btnExportarExcel.isEnabled = !show
            when {
                show -> {
                    recyclerPedidos.visibility = View.GONE
                    textNoPedidos.visibility = View.GONE
                }
                !show -> {
                    recyclerPedidos.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Unknown states pass through unchanged into the export.
     */
    private fun translateEstado(estado: String): String {
        return when (estado) {
            "pendiente" -> "⏳ Pendiente"
            "confirmado" -> "✅ Confirmado"
            "en_camino" -> "🚗 En Camino"
            "llegando" -> "📍 Llegando"
            "entregado" -> "📦 Entregado"
            else -> estado
        }
    }

    /**
     * Cancels any earlier runnable, so repeated calls from onCreate and onResume never leave two
     * loops. The first run comes 45 s after this call.
     */
    private fun startAutoRefresh() {
        cancelAutoRefresh()
        autoRefreshRunnable = object : Runnable {
            override fun run() {
                // Skips the load while another load is running or while the activity is paused.
                // This path neither sets nor clears loading.
                if (!loading && activityActive) {
                    scope.launch(Dispatchers.IO) {
                        try {
                            val pedidos = loadPedidosDomicilio()
                            withContext(Dispatchers.Main) {
                                // Checks loading again on the main thread, because a manual
                                // refresh may have started while this query ran.
                                if (!loading) showRefreshedPedidos(pedidos)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "❌ Error auto-refresh: ${e.message}")
                        }
                    }
                }
                // Reposts itself every 45 s whether or not it loaded. Only cancelAutoRefresh or
                // onDestroy stops the loop.
                handler.postDelayed(this, 45000)
            }
        }
        handler.postDelayed(autoRefreshRunnable!!, 45000)
        Log.d(TAG, "🔄 Auto-refresh iniciado (45s)")
    }

    /**
     * Both this method and run() execute on the main thread, so a cancel cannot interleave with a
     * run that is reposting itself.
     */
    private fun cancelAutoRefresh() {
        autoRefreshRunnable?.let {
            handler.removeCallbacks(it)
            autoRefreshRunnable = null
        }
    }

    /**
     * Without either the fine or the coarse permission, it asks for both and runs onCompleted at
     * once, so the status update proceeds with no location saved. The return keeps the location
     * lookup from running as well.
     */
    private fun requestLocationThen(pedidoId: Int, onCompleted: () -> Unit) {
        Log.d(TAG, "📍 Obteniendo ubicación para pedido: $pedidoId")

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

            Log.w(TAG, "⚠️ Sin permisos de ubicación, solicitando...")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                LOCATION_PERMISSION_REQUEST
            )

            // Ejecutar onCompleted inmediatamente si no hay permisos
            onCompleted()
            return
        }

        // Obtener ubicación actual
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    Log.d(TAG, "📍 Ubicación obtenida: ${location.latitude}, ${location.longitude}")
                    // The save is launched and not awaited. Its writes and the status update that
                    // onCompleted starts run with no defined order between them.
                    saveLocationToDb(pedidoId, location.latitude, location.longitude)
                } else {
                    Log.w(TAG, "📍 No se pudo obtener ubicación")
                }
                onCompleted()
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "❌ Error obteniendo ubicación: ${e.message}")
                onCompleted()
            }
    }

    /**
     * Runs three steps on one connection in its own scope: storing the courier position, assigning
     * the order if it is free, and adding a tracking row. A failure in any step skips the steps
     * after it.
     */
    private fun saveLocationToDb(pedidoId: Int, latitud: Double, longitud: Double) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val fechaActual = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                    .format(java.util.Date())

                val connection = DatabaseConnection.getConnection(this@PedidosDomiciliarioActivity)
                // A null connection ends the save silently, and the caller has already moved on to
                // onCompleted.
                if (connection == null) return@launch

                // 1. Actualizar tabla de ubicaciones del domiciliario
                val ubicacionQuery = """
                INSERT INTO ubicaciones_domiciliarios 
                (domiciliario_id, pedido_id, latitud, longitud, fecha_actualizacion) 
                VALUES (?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE 
                latitud = VALUES(latitud), 
                longitud = VALUES(longitud), 
                fecha_actualizacion = VALUES(fecha_actualizacion)
            """.trimIndent()

                // This is a MySQL upsert. Whether it inserts a row or updates the coordinates and
                // time depends on the unique keys of ubicaciones_domiciliarios.
                connection.prepareStatement(ubicacionQuery).use { ubicacionStatement ->
                    ubicacionStatement.setInt(1, domiciliarioId)
                    ubicacionStatement.setInt(2, pedidoId)
                    ubicacionStatement.setDouble(3, latitud)
                    ubicacionStatement.setDouble(4, longitud)
                    ubicacionStatement.setString(5, fechaActual)

                    val ubicacionResult = ubicacionStatement.executeUpdate()
                    Log.d(TAG, "📍 Ubicación guardada para pedido: $pedidoId, Filas: $ubicacionResult")
                }

                // 2. Asignar domiciliario al pedido en tabla PRINCIPAL
                var domiciliarioActual: Int? = null
                val verificarQuery = "SELECT id_domiciliario_asignado FROM pedidos WHERE id_pedido = ?"
                connection.prepareStatement(verificarQuery).use { verificarStatement ->
                    verificarStatement.setInt(1, pedidoId)
                    val verificarResult = verificarStatement.executeQuery()

                    if (verificarResult.next()) {
                        // getInt gives 0 for SQL NULL, so wasNull separates an unassigned order
                        // from one assigned to id 0. If the order row is missing, the value stays
                        // null and the update below changes nothing.
                        domiciliarioActual = verificarResult.getInt("id_domiciliario_asignado")
                        if (verificarResult.wasNull()) domiciliarioActual = null
                    }
                }

                // Si el pedido no tiene domiciliario asignado, asignarlo
                if (domiciliarioActual == null) {
                    // The IS NULL condition repeats the check inside the UPDATE itself. If another
                    // courier claims the order between the SELECT and this update, zero rows
                    // change and the existing assignee stays.
                    val asignarQuery = """
                    UPDATE pedidos 
                    SET id_domiciliario_asignado = ?, actualizado_en = ?
                    WHERE id_pedido = ? AND id_domiciliario_asignado IS NULL
                """.trimIndent()

                    connection.prepareStatement(asignarQuery).use { asignarStatement ->
                        asignarStatement.setInt(1, domiciliarioId)
                        asignarStatement.setString(2, fechaActual)
                        asignarStatement.setInt(3, pedidoId)
                        val asignarResult = asignarStatement.executeUpdate()
                        Log.d(TAG, "✅ Domiciliario asignado al pedido: $pedidoId, Filas: $asignarResult")
                    }
                }

                // 3. Registrar seguimiento de la ubicación
                val seguimientoQuery = """
                INSERT INTO seguimiento_pedidos 
                (pedido_id, domiciliario_id, estado_anterior, estado_actual, 
                 latitud, longitud, observaciones, fecha_actualizacion)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?)
            """.trimIndent()

                // Writes ubicacion_actualizada into both state columns, together with the
                // coordinates, so this row records a position and not a state change.
                connection.prepareStatement(seguimientoQuery).use { seguimientoStatement ->
                    seguimientoStatement.setInt(1, pedidoId)
                    seguimientoStatement.setInt(2, domiciliarioId)
                    seguimientoStatement.setString(3, "ubicacion_actualizada")
                    seguimientoStatement.setString(4, "ubicacion_actualizada")
                    seguimientoStatement.setDouble(5, latitud)
                    seguimientoStatement.setDouble(6, longitud)
                    seguimientoStatement.setString(7, "Ubicación actualizada por domiciliario")
                    seguimientoStatement.setString(8, fechaActual)
                    seguimientoStatement.executeUpdate()

                    Log.d(TAG, "📝 Seguimiento registrado para pedido: $pedidoId")
                }

            } catch (e: Exception) {
                // Errors are only logged. The courier sees no message, and the status update that
                // onCompleted started goes on independently.
                Log.e(TAG, "❌ Error guardando ubicación: ${e.message}", e)
            }
        }
    }
}
