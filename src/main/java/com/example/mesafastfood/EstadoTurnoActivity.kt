/*
 * Lists the orders of the customer carried in the "user_data" extra by reading them directly from
 * the database over JDBC on the IO dispatcher, and lets the user narrow them with a cycling state
 * button and a debounced text search. onCreate parses the extras, builds the views, loads the
 * orders, starts a 45-second refresh loop and reads the restaurant's payment settings, in that
 * order. Each load replaces the shared `pedidos` list on the main thread, and applyFilters builds
 * the adapter's list from it, `selectedFilter` and the search text. Per-order buttons open
 * details, payment dialogs, the dialer, WhatsApp or maps, and cancelling `scope` in onDestroy
 * stops pending loads and the loop.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds all database access, filtering and dialogs for the order list; the adapter receives
 * finished lists and reports clicks back through the lambdas built in setupRecyclerView.
 */
class EstadoTurnoActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyStateText: TextView
    private lateinit var searchView: SearchView
    private lateinit var cycleFilterButton: Button
    private lateinit var refreshButton: Button
    /**
     * Created in setupRecyclerView; applyFilters reads it, so any call to applyFilters before
     * initViews has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PedidosUsuarioAdapter

    /**
     * Null when the "user_data" extra is missing, empty or not valid JSON; its text is forwarded
     * to the payment screen and its token to the rating dialog.
     */
    private var userDataJson: JSONObject? = null
    /**
     * 0 means no user could be identified; loadOrders refuses to query and shows an empty-state
     * message in that case.
     */
    private var userId: Int = 0
    private var pedidoId: Int = 0
    /**
     * Read from the "restaurante_id" extra; when it is 0, loadPaymentModeInfo returns without
     * querying.
     */
    private var restaurantId: Int = 0
    private var turnNumber: Int = 0

    // Información de pagos
    private var paymentMode: String = "gratuito"
    /**
     * paymentMode and these two flags are assigned from an IO-dispatcher coroutine in
     * loadPaymentModeInfo; the defaults stay in place until that finishes, or for good if it fails
     * or never runs.
     */
    private var restaurantHasWompi: Boolean = false
    private var restaurantUpToDate: Boolean = true

    // Filtros cíclicos
    private var cycleFilterIndex = 0
    private val filterStates = listOf("Todos", "Pendiente", "En preparación", "Listo", "En camino", "Llegando", "Entregado", "Cancelado")
    private var selectedFilter = "Todos"

    /**
     * Full, unfiltered result of the last successful load. loadOrders clears and refills it on the
     * main thread, and applyFilters reads it to build what the adapter shows.
     */
    internal var pedidos = mutableListOf<PedidoUsuario>()
    /**
     * Main dispatcher, so launched blocks can touch views directly while the database helpers
     * switch to IO with withContext; cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    internal val TAG = "EstadoTurnoActivity"
    internal val DEBUG_TAG = "SPINNER_DEBUG"

    /**
     * Order matters: userId must be set before loadOrders, and initViews must run first because
     * loadOrders calls showProgress, which uses the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estado_turno)

        Log.d(TAG, "🚀 INICIANDO ACTIVIDAD DE LISTADO DE PEDIDOS")

        // getIntExtra falls back to 0 when an extra is absent, so a missing restaurant id silently
        // disables loadPaymentModeInfo.
        pedidoId = intent.getIntExtra("pedido_id", 0)
        restaurantId = intent.getIntExtra("restaurante_id", 0)
        turnNumber = intent.getIntExtra("turno_usuario", 0)

        val userDataString = intent.getStringExtra("user_data")
        // An empty or malformed string gives null here, which makes userId 0 and leads loadOrders
        // to show "No se pudo identificar al usuario".
        userDataJson = if (!userDataString.isNullOrEmpty()) {
            try {
                JSONObject(userDataString)
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error parseando user_data: ${e.message}")
                null
            }
        } else {
            null
        }

        // optInt returns 0 when "id_usuario" is missing or not numeric, so that case ends the same
        // way as a missing user_data extra.
        userId = userDataJson?.optInt("id_usuario", 0) ?: 0

        initViews()
        loadOrders()
        startAutomaticUpdates()
        loadPaymentModeInfo()

        Log.d(TAG, "✅ ACTIVIDAD INICIALIZADA - Usuario: $userId")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "🛑 onDestroy - Cancelando corrutinas")
        // Stops the refresh loop, any pending search debounce and in-flight loads or payment
        // updates; the coroutine started in loadPaymentModeInfo belongs to a separate scope and is
        // not affected.
        scope.cancel()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "🔄 onResume - Actualizando lista")
        // Reloads whenever the screen comes back to the front, for example after returning from
        // the payment screen, the dialer or WhatsApp.
        loadOrders()
    }

    private fun initViews() {
        Log.d(TAG, "🔧 Inicializando vistas para listado...")

        // On failure this only logs and shows a toast; any lateinit view left unassigned will
        // throw later on first use.
        try {
            recyclerView = findViewById(R.id.recyclerViewPedidos)
            progressBar = findViewById(R.id.progressBar)
            emptyStateText = findViewById(R.id.textEmptyState)
            searchView = findViewById(R.id.searchView)
            cycleFilterButton = findViewById(R.id.btnFiltroCiclico)
            refreshButton = findViewById(R.id.btnRefresh)

            // Configurar botón de actualización
            refreshButton.setOnClickListener {
                // Same path as the first load: the progress bar shows, the list hides, and the
                // filters are reapplied once the query returns.
                loadOrders()
                Toast.makeText(this, "Actualizando...", Toast.LENGTH_SHORT).show()
            }

            // Must run before setupFilters, because the cycle button and search listener call
            // applyFilters, which needs the adapter to exist.
            setupRecyclerView()
            setupFilters()

            Log.d(TAG, "✅ Vistas de listado inicializadas correctamente")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en initViews: ${e.message}", e)
            Toast.makeText(this, "Error inicializando interfaz", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupRecyclerView() {
        // Starts empty; the first real list arrives through applyFilters after loadOrders. The
        // cancel and delivered actions pass a status string to PedidoManager and do not reload the
        // list here.
        adapter = PedidosUsuarioAdapter(
            emptyList(),
            onDetallesClick = { pedido -> showOrderDetails(pedido) },
            onPagarClick = { pedido -> startPaymentFlow(pedido) },
            onLlamarClick = { pedido -> callRestaurant(pedido) },
            onWhatsAppClick = { pedido -> contactViaWhatsApp(pedido) },
            onMapaClick = { pedido -> showDriverLocation(pedido) },
            onCancelarPedido = { id -> PedidoManager.actualizarEstadoPedido(this, id, "cancelado") },
            onMarcarEntregado = { id -> PedidoManager.actualizarEstadoPedido(this, id, "entregado") }
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * The three lookups run one after another inside one try, so an exception in the second or
     * third leaves the earlier fields updated and the later ones at their defaults.
     */
    private fun loadPaymentModeInfo() {
        if (restaurantId == 0) {
            Log.w(TAG, "⚠️ No hay restauranteId para cargar información de pago")
            return
        }

        // Runs on its own IO scope rather than `scope`, so onDestroy does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                paymentMode = PropinaManager.obtenerModoPagoRestaurante(this@EstadoTurnoActivity, restaurantId)
                restaurantHasWompi = PropinaManager.restauranteTieneWompiConfigurado(this@EstadoTurnoActivity, restaurantId)
                restaurantUpToDate = PropinaManager.verificarRestauranteAlDia(this@EstadoTurnoActivity, restaurantId)

                Log.d(TAG, "💰 Modo pago cargado: $paymentMode, Wompi: $restaurantHasWompi, Al día: $restaurantUpToDate")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando información modo pago: ${e.message}")
            }
        }
    }

    /**
     * The delay comes before each reload, so the first automatic refresh happens 45 seconds after
     * start. Only onDestroy cancels `scope`, so the loop keeps running while the screen is paused;
     * isFinishing skips reloads once the activity is closing.
     */
    private fun startAutomaticUpdates() {
        scope.launch {
            while (isActive) {
                delay(45000) // 45 segundos para listado
                if (!isFinishing) {
                    Log.d(TAG, "🔄 Actualización automática de lista")
                    loadOrders()
                }
            }
        }
    }

    /**
     * Two guards reject orders that are not home deliveries or that have no courier assigned; only
     * an order passing both reaches the final toast.
     */
    private fun showDriverLocation(pedido: PedidoUsuario) {
        Log.d(TAG, "🗺️ Abriendo mapa para domiciliario de: ${pedido.codigoPedido}")

        if (!pedido.esDomicilio()) {
            Toast.makeText(this, "❌ Esta función solo está disponible para pedidos de domicilio", Toast.LENGTH_LONG).show()
            return
        }

        if (!pedido.tieneDomiciliarioAsignado()) {
            Toast.makeText(this, "❌ Aún no hay domiciliario asignado para este pedido", Toast.LENGTH_LONG).show()
            return
        }

        Toast.makeText(this, "Mostrando ubicación del domiciliario...", Toast.LENGTH_SHORT).show()
    }

    private fun callRestaurant(pedido: PedidoUsuario) {
        Log.d(TAG, "📞 Llamando al restaurante: ${pedido.restauranteNombre}")

        // isNullOrBlank also catches a number made only of spaces, so the `!!` below cannot fail.
        if (pedido.restauranteTelefono.isNullOrBlank()) {
            Toast.makeText(this, "❌ No hay teléfono del restaurante disponible", Toast.LENGTH_LONG).show()
            return
        }

        try {
            // Keeps digits and plus signs, for example "+1 (555) 010-99" becomes "+155501099".
            val telefonoLimpio = pedido.restauranteTelefono!!.trim().replace("[^0-9+]".toRegex(), "")
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$telefonoLimpio")
            }
            startActivity(intent)
            Toast.makeText(this, "Llamando al restaurante...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al realizar llamada: ${e.message}")
            Toast.makeText(this, "Error al iniciar la llamada", Toast.LENGTH_SHORT).show()
        }
    }

    private fun contactViaWhatsApp(pedido: PedidoUsuario) {
        Log.d(TAG, "💬 Contactando por WhatsApp: ${pedido.restauranteNombre}")

        if (pedido.restauranteTelefono.isNullOrBlank()) {
            Toast.makeText(this, "❌ No hay WhatsApp del restaurante disponible", Toast.LENGTH_LONG).show()
            return
        }

        try {
            // Unlike callRestaurant this also drops the plus sign, since the wa.me link takes bare
            // digits: "+1 (555) 010-99" becomes "155501099".
            val telefonoLimpio = pedido.restauranteTelefono!!.trim().replace("[^0-9]".toRegex(), "")
            // Spaces are written already as %20 because Uri.parse does not encode the string it
            // receives.
            val mensaje = "Hola,%20soy%20el%20cliente%20del%20pedido%20" +
                    "${pedido.codigoPedido}.%20Tengo%20una%20consulta.%20😊"

            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://wa.me/$telefonoLimpio?text=$mensaje")
            }
            startActivity(intent)
            Toast.makeText(this, "Abriendo WhatsApp del restaurante...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al abrir WhatsApp: ${e.message}")
            Toast.makeText(this, "Error al abrir WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Orders that esPagable rejects get a toast naming their payment state; the rest are routed to
     * a dialog by the restaurant mode stored on the order, not by the paymentMode field of this
     * activity.
     */
    private fun startPaymentFlow(pedido: PedidoUsuario) {
        Log.d(TAG, "💳 Iniciando proceso de pago para cliente: ${pedido.codigoPedido}")

        if (!pedido.esPagable()) {
            // Any estadoPago outside the three listed values, including null, shows "Estado
            // desconocido".
            val estadoTexto = when (pedido.estadoPago) {
                "pagado" -> "✅ Ya pagado"
                "fallido" -> "❌ Pago fallido"
                "reembolsado" -> "↩️ Reembolsado"
                else -> "❓ Estado desconocido"
            }
            Toast.makeText(this, "Este pedido $estadoTexto", Toast.LENGTH_LONG).show()
            return
        }

        // Verificar el modo de pago del restaurante
        val restauranteModoPago = pedido.restauranteModoPago ?: "gratuito"

        when (restauranteModoPago) {
            "gratuito" -> {
                // Restaurante gratuito - pago directo en el restaurante
                showDirectPaymentDialog(pedido)
            }
            "premium" -> {
                // Restaurante premium - pago por nuestra plataforma
                showSecurePaymentDialog(pedido)
            }
            "procesado", "procesado_forzado" -> {
                // Modo procesado - pago forzado por nuestra plataforma
                showSecurePaymentDialog(pedido)
            }
            else -> {
                // Por defecto, pago directo
                showDirectPaymentDialog(pedido)
            }
        }
    }

    /**
     * The cash button marks the order paid at once through markAsPaidManually, and the neutral
     * button opens the call, WhatsApp and address menu.
     */
    private fun showDirectPaymentDialog(pedido: PedidoUsuario) {
        AlertDialog.Builder(this)
            .setTitle("💵 Pago Directo en el Restaurante")
            .setMessage("""
                Este restaurante gestiona los pagos directamente.
                
                📦 Pedido: ${pedido.codigoPedido}
                🏪 Restaurante: ${pedido.restauranteNombre} 
                💰 Total a pagar: $${pedido.total}
                
                Opciones de pago:
            """.trimIndent())
            .setPositiveButton("💳 Pagar en Efectivo") { _, _ ->
                markAsPaidManually(pedido)
            }
            .setNeutralButton("📞 Contactar Restaurante") { _, _ ->
                showContactOptions(pedido)
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
            .show()
    }

    /**
     * The only path on from here is the positive button, which opens PasarelaPagosActivity with
     * this order.
     */
    private fun showSecurePaymentDialog(pedido: PedidoUsuario) {
        AlertDialog.Builder(this)
            .setTitle("💳 Pago Seguro con ServiPlato")
            .setMessage("""
                Este restaurante utiliza nuestro sistema de pagos seguro.
                
                📦 Pedido: ${pedido.codigoPedido}
                🏪 Restaurante: ${pedido.restauranteNombre}
                💰 Total a pagar: $${pedido.total}
                
                ✅ Pagos 100% seguros
                🔒 Datos protegidos
                ⚡ Confirmación inmediata
                
                ¿Proceder con el pago seguro?
            """.trimIndent())
            .setPositiveButton("💳 Pagar Ahora") { _, _ ->
                openPaymentScreen(pedido)
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
            .show()
    }

    /**
     * The extras give the payment screen the order id, restaurant, amount and code; "user_data" is
     * null when the extra could not be parsed in onCreate.
     */
    private fun openPaymentScreen(pedido: PedidoUsuario) {
        val intent = Intent(this, PasarelaPagosActivity::class.java).apply {
            putExtra("tipo_pago", "pedido_cliente")
            putExtra("pedido_id", pedido.idPedido)
            putExtra("restaurante_id", pedido.restauranteId)
            putExtra("monto_total", pedido.total)
            putExtra("codigo_pedido", pedido.codigoPedido)
            putExtra("user_data", userDataJson?.toString())
        }
        startActivity(intent)
    }

    /**
     * The progress bar hides the list until the update returns. actualizarEstadoPago handles its
     * own exceptions and returns false for a missing connection, zero matched rows or an SQL
     * error, so those cases all end in the "Error al registrar el pago" toast.
     */
    private fun markAsPaidManually(pedido: PedidoUsuario) {
        showProgress(true)

        scope.launch {
            try {
                Log.d(TAG, "💵 Marcando como pagado manualmente: ${pedido.codigoPedido}")
                val resultado = actualizarEstadoPago(pedido.idPedido, "pagado")

                withContext(Dispatchers.Main) {
                    showProgress(false)
                    if (resultado) {
                        // The dialog cannot be dismissed by tapping outside, so the list reloads
                        // only when the confirm button is tapped.
                        AlertDialog.Builder(this@EstadoTurnoActivity)
                            .setTitle("✅ Pago Registrado")
                            .setMessage("""
                Pago registrado para:
                📦 Pedido: ${pedido.codigoPedido}
                🏪 Restaurante: ${pedido.restauranteNombre}
                💰 Monto: $${pedido.total}
                
                El restaurante ha sido notificado.
                """.trimIndent())
                            .setPositiveButton("👍") { _, _ ->
                                loadOrders()
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    } else {
                        Toast.makeText(
                            this@EstadoTurnoActivity,
                            "Error al registrar el pago",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    Toast.makeText(
                        this@EstadoTurnoActivity,
                        "Error: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Loads the order's product lines before showing the dialog, with the progress bar up while
     * the query runs.
     */
    private fun showOrderDetails(pedido: PedidoUsuario) {
        Log.d(TAG, "🔍 Mostrando detalles COMPLETOS del pedido: ${pedido.codigoPedido}")

        showProgress(true)

        scope.launch {
            try {
                val productos = obtenerProductosPedido(pedido.idPedido)

                withContext(Dispatchers.Main) {
                    showProgress(false)
                    // showProgress(true) hid the list and empty text, and showProgress(false) does
                    // not restore them; applyFilters shows whichever one the current data calls
                    // for.
                    applyFilters()
                    showOrderDetailsDialog(productos, pedido)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    applyFilters()
                    showOrderDetailsError(e)
                }
            }
        }
    }

    private fun showOrderDetailsError(error: Exception) {
        Toast.makeText(
            this,
            "Error cargando detalles: ${error.message}",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Index 3, "Cancelar", has no branch, so choosing it just closes the menu.
     */
    private fun showContactOptions(pedido: PedidoUsuario) {
        val options = arrayOf("📞 Llamar al Restaurante", "💬 WhatsApp al Restaurante", "📍 Ver Dirección del Restaurante", "❌ Cancelar")

        AlertDialog.Builder(this)
            .setTitle("📞 Contactar Restaurante")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> callRestaurant(pedido)
                    1 -> contactViaWhatsApp(pedido)
                    2 -> showRestaurantAddress(pedido)
                }
            }
            .create()
            .show()
    }

    private fun showRestaurantAddress(pedido: PedidoUsuario) {
        // When the address is null the dialog still offers the maps button, but
        // openRestaurantInMaps then does nothing.
        val address = pedido.restauranteDireccion ?: "Dirección no disponible"

        AlertDialog.Builder(this)
            .setTitle("📍 Dirección del Restaurante")
            .setMessage("""
                🏪 ${pedido.restauranteNombre}
                
                📍 Dirección:
                $address
                
                ¿Quieres abrir en Google Maps?
            """.trimIndent())
            .setPositiveButton("🗺️ Abrir en Maps") { _, _ ->
                openRestaurantInMaps(pedido)
            }
            .setNegativeButton("✅ Cerrar", null)
            .create()
            .show()
    }

    /**
     * With a null address the let block is skipped and nothing opens.
     */
    private fun openRestaurantInMaps(pedido: PedidoUsuario) {
        pedido.restauranteDireccion?.let { address ->
            try {
                // geo:0,0?q= asks the maps app to search for the text instead of centring on fixed
                // coordinates; Uri.encode escapes spaces and commas in the address.
                val gmmIntentUri = Uri.parse("geo:0,0?q=${Uri.encode(address)}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                    setPackage("com.google.android.apps.maps")
                }

                // A null resolveActivity means no activity of the Google Maps package answers the
                // intent, so the same search opens as a web URL instead.
                if (mapIntent.resolveActivity(packageManager) != null) {
                    startActivity(mapIntent)
                } else {
                    // Fallback a navegador web
                    val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/search/?api=1&query=${Uri.encode(address)}")
                    )
                    startActivity(webIntent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error abriendo Google Maps: ${e.message}")
                Toast.makeText(this, "Error al abrir Google Maps", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Consultas a BD
    private suspend fun obtenerPedidosUsuario(userId: Int): List<PedidoUsuario> {
        Log.d(DEBUG_TAG, "🗃️ OBTENER_PEDIDOS_USUARIO - INICIO")
        // A missing connection returns an empty list, which loadOrders shows as "No tienes pedidos
        // registrados"; SQL errors are logged and rethrown so that loadOrders shows the error
        // text.
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@EstadoTurnoActivity)
                if (connection == null) {
                    Log.e(TAG, "❌ Conexión BD es null")
                    return@withContext emptyList()
                }

                // The LEFT JOINs keep orders that have no restaurant or courier row, giving null
                // names and phones. The subquery counts the same restaurant's orders in state
                // 'entregado' on the order's calendar day. Rows come back newest first.
                val query = """
SELECT 
    p.id_pedido,
    p.codigo_pedido,
    p.estado,
    p.tiempo_estimado,
    p.total,
    p.tipo_pedido,
    p.turno,
    p.direccion_domicilio,
    p.instrucciones_domicilio,
    p.id_domiciliario_asignado,
    p.estado_domiciliario,
    p.estado_pago,
    p.creado_en,
    p.fecha,
    p.latitud_domicilio,
    p.longitud_domicilio,
    p.subtotal,
    p.impuestos,
    p.propina,
    p.restaurante_id,
    r.nombre as restaurante_nombre,
    r.telefono as restaurante_telefono,
    r.direccion as restaurante_direccion,
    r.modo_pago as restaurante_modo_pago,
    -- ✅ DATOS DEL DOMICILIARIO
    u.nombres_apellidos as domiciliario_nombre,
    u.telefono as domiciliario_telefono,
    -- ✅ Total de pedidos entregados
    (
        SELECT COUNT(*) 
        FROM pedidos p2 
        WHERE p2.restaurante_id = p.restaurante_id 
        AND DATE(p2.fecha) = DATE(p.fecha)
        AND p2.estado = 'entregado'
    ) as entregados_hasta_ahora
FROM pedidos p
LEFT JOIN restaurantes r ON p.restaurante_id = r.id_restaurante
LEFT JOIN usuarios u ON p.id_domiciliario_asignado = u.id_usuario
WHERE p.usuario_id = ?
ORDER BY p.creado_en DESC
""".trimIndent()

                // use closes the PreparedStatement when the block ends, including when mapping a
                // row throws.
                connection.prepareStatement(query).use { statement ->
                    statement.setInt(1, userId)
                    val resultSet = statement.executeQuery()

                    val pedidos = mutableListOf<PedidoUsuario>()

                    while (resultSet.next()) {
                        // JDBC getInt returns 0 for an SQL NULL, so an order with no turn gets
                        // turn 0.
                        val turno = resultSet.getInt("turno")
                        val estado = resultSet.getString("estado")
                        val entregadosHastaAhora = resultSet.getInt("entregados_hasta_ahora")

                        Log.d(TAG, "📊 CONSULTA - Turno: #$turno, Estado: $estado, Entregados hasta ahora: $entregadosHastaAhora")

                        // Exact, case-sensitive match. For example turno 12, estado "pendiente"
                        // and 5 delivered give "🎫 Turno #12 (Entregados: 5)", while estado
                        // "entregado" gives "✅ Entregado (turno #12)".
                        val textoTurno = if (estado == "entregado") {
                            "✅ Entregado (turno #$turno)"
                        } else {
                            "🎫 Turno #$turno (Entregados: $entregadosHastaAhora)"
                        }

                        Log.d(TAG, "📊 TEXTO TURNO GENERADO: $textoTurno")

                        // getDouble returns 0.0 for NULL, so a NULL or an exact 0.0 latitude or
                        // longitude both become null. A NULL courier id becomes 0, a NULL courier
                        // state becomes "disponible", and a NULL payment mode becomes "efectivo".
                        val pedido = PedidoUsuario(
                            idPedido = resultSet.getInt("id_pedido"),
                            codigoPedido = resultSet.getString("codigo_pedido"),
                            estado = estado,
                            tipoPedido = resultSet.getString("tipo_pedido"),
                            turno = turno,
                            tiempoEstimado = resultSet.getInt("tiempo_estimado"),
                            total = resultSet.getDouble("total"),
                            fecha = resultSet.getString("fecha"),
                            estadoPago = resultSet.getString("estado_pago"),
                            direccionDomicilio = resultSet.getString("direccion_domicilio"),
                            instruccionesDomicilio = resultSet.getString("instrucciones_domicilio"),
                            idDomiciliarioAsignado = resultSet.getInt("id_domiciliario_asignado"),
                            creadoEn = resultSet.getString("creado_en"),
                            restauranteId = resultSet.getInt("restaurante_id"),
                            restauranteNombre = resultSet.getString("restaurante_nombre"),
                            restauranteTelefono = resultSet.getString("restaurante_telefono"),
                            restauranteDireccion = resultSet.getString("restaurante_direccion"),
                            domiciliarioNombre = resultSet.getString("domiciliario_nombre"),
                            domiciliarioTelefono = resultSet.getString("domiciliario_telefono"),
                            latitudDomicilio = if (resultSet.getDouble("latitud_domicilio") == 0.0) null else resultSet.getDouble("latitud_domicilio"),
                            longitudDomicilio = if (resultSet.getDouble("longitud_domicilio") == 0.0) null else resultSet.getDouble("longitud_domicilio"),
                            estadoDomiciliario = resultSet.getString("estado_domiciliario") ?: "disponible",
                            subtotal = resultSet.getDouble("subtotal"),
                            impuestos = resultSet.getDouble("impuestos"),
                            propina = resultSet.getDouble("propina"),
                            restauranteModoPago = resultSet.getString("restaurante_modo_pago") ?: "efectivo",
                            textoTurnoFormateado = textoTurno
                        )
                        pedidos.add(pedido)
                        Log.d(TAG, "✅ Pedido creado: ${pedido.codigoPedido}, Domiciliario: ${pedido.domiciliarioNombre}, Tel: ${pedido.domiciliarioTelefono}")
                    }

                    Log.d(DEBUG_TAG, "🗃️ OBTENER_PEDIDOS_USUARIO - ${pedidos.size} pedidos encontrados en BD")
                    pedidos
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en obtenerPedidosUsuario: ${e.message}", e)
                throw e
            }
        }
    }

    // Obtener productos detallados del pedido
    private suspend fun obtenerProductosPedido(pedidoId: Int): List<ProductoPedido> {
        // A missing connection returns an empty list, which the details dialog shows as "No hay
        // productos en este pedido"; SQL errors are rethrown to showOrderDetails.
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@EstadoTurnoActivity)
                if (connection == null) {
                    Log.e(TAG, "❌ Conexión BD es null")
                    return@withContext emptyList()
                }

                // The INNER JOIN drops detail rows whose product no longer exists in productos,
                // and id_detalle ordering keeps lines in insertion order.
                val query = """
SELECT 
    dp.id_detalle,
    dp.producto_id,
    dp.cantidad,
    dp.precio_unitario,
    dp.subtotal,
    dp.notas,
    p.nombre as producto_nombre
FROM detalles_pedido dp
INNER JOIN productos p ON dp.producto_id = p.id_producto
WHERE dp.pedido_id = ?
ORDER BY dp.id_detalle ASC
""".trimIndent()

                connection.prepareStatement(query).use { statement ->
                    statement.setInt(1, pedidoId)
                    val resultSet = statement.executeQuery()

                    val productos = mutableListOf<ProductoPedido>()

                    while (resultSet.next()) {
                        productos.add(
                            ProductoPedido(
                                idDetalle = resultSet.getInt("id_detalle"),
                                productoId = resultSet.getInt("producto_id"),
                                nombre = resultSet.getString("producto_nombre"),
                                cantidad = resultSet.getInt("cantidad"),
                                precioUnitario = resultSet.getDouble("precio_unitario"),
                                subtotal = resultSet.getDouble("subtotal"),
                                notas = resultSet.getString("notas")
                            )
                        )
                    }

                    Log.d(TAG, "✅ Obtenidos ${productos.size} productos para pedido: $pedidoId")
                    productos
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo productos del pedido: ${e.message}")
                throw e
            }
        }
    }

    private suspend fun actualizarEstadoPago(idPedido: Int, nuevoEstado: String): Boolean {
        // Returns true only when at least one row changed, so an unknown order id gives false.
        // Exceptions are caught and also give false, so callers never see them.
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@EstadoTurnoActivity)
                if (connection == null) {
                    Log.e(TAG, "❌ Conexión BD es null")
                    return@withContext false
                }

                // actualizado_en takes the database server's clock, not the device's.
                val query = """
UPDATE pedidos 
SET estado_pago = ?, actualizado_en = NOW()
WHERE id_pedido = ?
""".trimIndent()

                connection.prepareStatement(query).use { statement ->
                    statement.setString(1, nuevoEstado)
                    statement.setInt(2, idPedido)

                    val rowsUpdated = statement.executeUpdate()
                    Log.d(TAG, "✅ Filas actualizadas en pago: $rowsUpdated")
                    rowsUpdated > 0
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en actualizarEstadoPago: ${e.message}")
                false
            }
        }
    }

    private fun showOrderDetailsDialog(
        productos: List<ProductoPedido>,
        pedido: PedidoUsuario
    ) {
        // The separator repeats the 16-space indent of the raw string below; trimIndent runs after
        // interpolation, and a bare "\n" would drop the common indent to zero so no line would be
        // trimmed.
        val productosText = if (productos.isNotEmpty()) {
            productos.joinToString("\n                ") { "• ${it.nombre} x${it.cantidad} - $${it.subtotal}" }
        } else {
            "No hay productos en este pedido"
        }

        // Verificar si se muestra diálogo de puntuación
        val debeMostrarPuntuacion = PuntuacionManager.debeMostrarDialogoCalificacion(
            this@EstadoTurnoActivity,
            pedido.idPedido
        )

        // Built in steps so that the rating button can be added only when PuntuacionManager allows
        // it for this order; this runs on the main thread inside showOrderDetails.
        val builder = AlertDialog.Builder(this)
            .setTitle("📦 Detalles del Pedido")
            .setMessage("""
                📦 Código: ${pedido.codigoPedido}
                🏪 Restaurante: ${pedido.restauranteNombre}
                📋 Estado: ${pedido.estado?.uppercase()}
                💰 Total: $${pedido.total}
                
                🛒 Productos:
                $productosText
            """.trimIndent())
            .setNegativeButton("❌ Cerrar", null)

        // Agregar diálogo de puntuación si es necesario
        if (debeMostrarPuntuacion) {
            // Shows the rating as a dialog fragment tagged "puntuacion", passing the token read
            // from user_data.
            builder.setNeutralButton("⭐ Calificar") { _, _ ->
                val dialogoPuntuacion = PuntuacionActivity.nuevaInstancia(
                    idPedido = pedido.idPedido,
                    idRestaurante = pedido.restauranteId,
                    token = userDataJson?.optString("token") ?: "",
                    userData = userDataJson
                )

                dialogoPuntuacion.show(supportFragmentManager, "puntuacion")
            }
        }

        builder.create().show()
    }

    /**
     * Showing hides both the list and the empty text; hiding only removes the progress bar, so
     * callers must then call showEmptyState, hideEmptyState or applyFilters to bring content back.
     */
    internal fun showProgress(show: Boolean) {
        Log.d(DEBUG_TAG, "🌀 SHOW_PROGRESS: $show")
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            recyclerView.visibility = View.GONE
            emptyStateText.visibility = View.GONE
        }
    }

    /**
     * Switches visibility from the list to the message; hideEmptyState does the reverse.
     */
    internal fun showEmptyState(message: String) {
        Log.d(DEBUG_TAG, "📭 MOSTRAR_EMPTY_STATE: $message")
        emptyStateText.text = message
        emptyStateText.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    internal fun hideEmptyState() {
        Log.d(DEBUG_TAG, "📭 OCULTAR_EMPTY_STATE")
        emptyStateText.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    // Configuración de filtros cíclicos
    private fun setupFilters() {
        Log.d(DEBUG_TAG, "🎯 SETUP_FILTROS - Configurando botón cíclico")

        // Botón cíclico
        cycleFilterButton.setOnClickListener {
            cycleFilter()
        }

        // SearchView
        var searchJob: kotlinx.coroutines.Job? = null

        // searchJob is a local captured by this listener, so it survives between callbacks and
        // lets each keystroke cancel the previous one.
        searchView.setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d(DEBUG_TAG, "🔍 SEARCHVIEW_ON_QUERY_SUBMIT: $query")
                // Returning false leaves submission to the SearchView's default handling; the
                // filter already runs on text change.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d(DEBUG_TAG, "🔍 SEARCHVIEW_ON_QUERY_CHANGE: '$newText'")
                // Debounce: typing "a" then "ab" within 300 ms cancels the first job, so
                // applyFilters runs once, with "ab". An empty query also reapplies, which brings
                // back the full list.
                searchJob?.cancel()

                searchJob = scope.launch {
                    kotlinx.coroutines.delay(300)
                    applyFilters()
                }
                return false
            }
        })

        Log.d(DEBUG_TAG, "✅ SETUP_FILTROS - Botón cíclico configurado correctamente")
    }

    // Cambiar filtro cíclico
    private fun cycleFilter() {
        Log.d(DEBUG_TAG, "🔄 CAMBIAR_FILTRO_CICLICO - Índice actual: $cycleFilterIndex")

        // Efecto táctil sutil
        val vibrator = getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
        // A 15 ms haptic tick; devices with no vibrator skip it.
        if (vibrator.hasVibrator()) {
            // VibrationEffect exists from API 26; older versions fall back to the deprecated
            // duration-only call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(android.os.VibrationEffect.createOneShot(15, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(15)
            }
        }

        // Cambiar a siguiente estado
        cycleFilterIndex = (cycleFilterIndex + 1) % filterStates.size
        selectedFilter = filterStates[cycleFilterIndex]

        Log.d(DEBUG_TAG, "🔄 CAMBIAR_FILTRO_CICLICO - Nuevo estado: '$selectedFilter'")

        // Actualizar texto del botón
        cycleFilterButton.text = selectedFilter

        // Efecto visual (escala rápida)
        cycleFilterButton.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(80)
            .withEndAction {
                // Second half of the press effect: shrink to 95% over 80 ms, then return to full
                // size over another 80 ms.
                cycleFilterButton.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
            }
            .start()

        // Aplicar filtros
        applyFilters()
    }

    // Aplicar filtros
    internal fun applyFilters() {
        // Builds the visible list from `pedidos` with the state filter first and the text search
        // second, then pushes it to the adapter and toggles the empty state.
        Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - INICIO")

        val startTime = System.currentTimeMillis()

        try {
            // filter returns new lists, so `pedidos` itself is never narrowed; when neither filter
            // applies, the adapter receives `pedidos` itself.
            var filteredList = pedidos
            // Reads the live SearchView text, so the state-filter and search paths always use the
            // current query.
            val searchText = searchView.query.toString().lowercase()

            Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Estado: '$selectedFilter', Búsqueda: '$searchText'")
            Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Pedidos totales: ${pedidos.size}")

            // 1. Filtrar por estado
            if (selectedFilter != "Todos") {
                // Maps a label to the stored status, for example "En preparación" to "en_proceso".
                // The else branch passes the label through unchanged.
                val estadoTexto = when (selectedFilter) {
                    "Pendiente" -> "pendiente"
                    "En preparación" -> "en_proceso"  // ← Muestra "En preparación", busca "en_proceso"
                    "Listo" -> "listo"
                    "En camino" -> "en_camino"
                    "Llegando" -> "llegando"
                    "Entregado" -> "entregado"
                    "Cancelado" -> "cancelado"
                    else -> selectedFilter
                }

                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Filtrando por estado: $estadoTexto")

                // Case-insensitive comparison; orders with a null estado never match a state
                // filter.
                filteredList = filteredList.filter { pedido ->
                    pedido.estado?.lowercase() == estadoTexto.lowercase()
                }.toMutableList()

                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Resultado filtro estado: ${filteredList.size} pedidos")
            } else {
                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Mostrando TODOS los pedidos")
            }

            // 2. Filtrar por texto
            if (searchText.isNotEmpty()) {
                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Aplicando filtro de texto: '$searchText'")

                // Matches the code, restaurant name or raw status anywhere, so searching "proceso"
                // also finds orders in "en_proceso".
                filteredList = filteredList.filter { pedido ->
                    pedido.codigoPedido?.contains(searchText, ignoreCase = true) == true ||
                            pedido.restauranteNombre?.contains(searchText, ignoreCase = true) == true ||
                            pedido.estado?.contains(searchText, ignoreCase = true) == true
                }.toMutableList()

                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Resultado filtro texto: ${filteredList.size} pedidos")
            }

            Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Lista final: ${filteredList.size} pedidos")

            // 3. Actualizar UI
            Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Actualizando adapter...")
            adapter.actualizarLista(filteredList)
            Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Adapter actualizado")

            // Reached with an empty result even when `pedidos` has orders, so this message is
            // about the filters, not about a missing history.
            if (filteredList.isEmpty()) {
                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Mostrando empty state")
                showEmptyState("No se encontraron pedidos con los filtros aplicados")
            } else {
                Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - Ocultando empty state")
                hideEmptyState()
            }

        } catch (e: Exception) {
            // Errors only get logged here, so the adapter and views keep whatever they last
            // showed.
            Log.e(DEBUG_TAG, "❌ APLICAR_FILTROS - Error: ${e.message}", e)
        }

        val endTime = System.currentTimeMillis()
        Log.d(DEBUG_TAG, "⏱️ APLICAR_FILTROS - Tiempo total: ${endTime - startTime}ms")
        Log.d(DEBUG_TAG, "🎛️ APLICAR_FILTROS - FIN")
    }

    // Método principal de carga
    internal fun loadOrders() {
        // Main entry for refreshes: onCreate, onResume, the refresh button, the 45-second loop and
        // the paid-confirmation dialog all call it.
        Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - INICIO")

        // Checked before touching the database, so no query runs without a user id.
        if (userId == 0) {
            Log.e(TAG, "❌ User ID es 0")
            showEmptyState("No se pudo identificar al usuario")
            return
        }

        showProgress(true)

        scope.launch {
            try {
                Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - Obteniendo pedidos de BD...")
                // Suspends while the query runs on IO; exceptions it rethrows land in the catch
                // below.
                val pedidosUsuario = obtenerPedidosUsuario(userId)

                withContext(Dispatchers.Main) {
                    showProgress(false)
                    // Replacing the list on the main thread keeps applyFilters, which also runs on
                    // main, from reading it half-filled.
                    pedidos.clear()
                    pedidos.addAll(pedidosUsuario)

                    // An empty result skips applyFilters and shows its own message, whatever
                    // filter is selected.
                    if (pedidosUsuario.isEmpty()) {
                        Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - No hay pedidos, mostrando empty state")
                        showEmptyState("No tienes pedidos registrados")
                    } else {
                        Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - Mostrando ${pedidosUsuario.size} pedidos")
                        applyFilters()
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando pedidos: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    showEmptyState("Error al cargar los pedidos: ${e.message}")
                }
            }
        }

        // Logged right after launch, before the query has finished.
        Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - FIN")
    }
}
