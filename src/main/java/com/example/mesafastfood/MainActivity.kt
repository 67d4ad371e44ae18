/*
 * Drives the home screen after login. It restores the user's session JSON, fits the buttons to the
 * user type, and starts each feature from a click listener: QR table lookup, waiter call, dish
 * search, nearby restaurants, voluntary tips, order turn progress and notifications. Most features
 * launch a coroutine on lifecycleScope, run their SQL through consultar on the IO dispatcher, and
 * pass the outcome to helpers that are given this activity back. userJson must be loaded by
 * cargarSesion before anything reads it, so onCreate stops early when no session exists.
 * mesaActual links a scanned table to the later waiter call.
 */
package com.example.mesafastfood

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.mesafastfood.databinding.ActivityMainBinding
import com.google.android.material.button.MaterialButton
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.sql.PreparedStatement
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Newest order that is not in a finished state for a user, as read by loadLastActiveTurn;
     * estado and codigoPedido may be null when the columns are null.
     */
    data class TurnoActivo(
        val pedidoId: Int,
        val restauranteId: Int,
        val turno: Int,
        val estado: String?,
        val codigoPedido: String?
    )

    /**
     * Pairs a restaurant with its distance in meters from the user, as filled by
     * Location.distanceBetween; it is only used to sort in buscarRestaurantesCercanos.
     */
    data class RestauranteConDistancia(val restaurante: Restaurante, val distancia: Float)

    private lateinit var binding: ActivityMainBinding
    /**
     * Parsed session of the logged-in user, set by cargarSesion; it stays null when no session was
     * found, and the null checks in onResume and the tip and turn methods rely on that.
     */
    var userJson: JSONObject? = null
    /**
     * Table from the last successful QR scan; it stays null until a scan finds a table, and the
     * waiter call on mesaTextView needs it.
     */
    private var mesaActual: Mesa? = null

    /**
     * These getters read through binding and are public so code that receives this activity can
     * reach the views; they only work after onCreate has set binding.
     */
    val btnNotificaciones: MaterialButton get() = binding.btnNotificaciones
    val textContadorPedidos: TextView get() = binding.textContadorPedidos
    val textWelcome: TextView get() = binding.textWelcome
    val btnProgresoTurnos: MaterialButton get() = binding.btnProgresoTurnos
    val mesaTextView: TextView get() = binding.tvMesa
    val scanQrButton: MaterialButton get() = binding.btnScanQr

    /**
     * contents is null when the scan is cancelled, so nothing is processed in that case.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { procesarCodigoQR(it) }
    }

    // Respuesta de la pasarela de pagos a una propina voluntaria: solo un pago aprobado la marca como pagada
    private val propinaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data?.getBooleanExtra("pago_exitoso", false) == true) {
            // Only a result with RESULT_OK and the pago_exitoso flag set to true counts as paid;
            // any other outcome falls to the failure toast.
            PropinaManager.marcarPropinaPagada(this)
            // data is non-null here because the condition above read pago_exitoso from it. "%.0f"
            // shows the amount with no decimals, so 2500.4 is shown as 2500.
            Toast.makeText(this, "🙏 Gracias por tu propina de $${"%.0f".format(result.data!!.getDoubleExtra("monto_pagado", 0.0))}", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "❌ El pago de la propina no se realizó", Toast.LENGTH_LONG).show()
        }
        // Runs for both outcomes, so the tip counter on screen is refreshed even after a failed
        // payment.
        actualizarEstadoPropina()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding has to exist before setContentView and before any of the public view getters are
        // read.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // cargarSesion has already started the login screen when it returns false; returning here
        // keeps userJson!! below from running without a session.
        if (!cargarSesion()) return
        val user = userJson!!
        val tipo = user.optString("tipo_usuario", "cliente")
        // 0 stands for no linked restaurant; setupRoleUi receives it as the tieneRestaurante flag
        // through the restauranteId > 0 check.
        val restauranteId = user.optInt("restaurante_id", 0)
        Log.d("MainActivity", "👤 Usuario: ${user.optString("email")} - Tipo: $tipo")

        setupRoleUi(tipo, user.optBoolean("es_propietario_restaurante", false), restauranteId > 0, restauranteId)
        if (tipo == "restaurante") {
            // A restaurant user with no restaurante_id in the session is looked up by owner id
            // instead of by restaurant id.
            if (restauranteId > 0) cargarEstadoRestaurante(restauranteId) else verificarRestaurante(user.optInt("id_usuario"))
            PedidoForegroundService.iniciarServicio(this) // verificación de pedidos nuevos (lee user_session)
        }
        configurarBotones()
        testDatabaseConnection()
        lifecycleScope.launch { verificarEstadoConexiones() }

        // The urgent alert dialog is shown only when the launching intent carries alerta_urgente;
        // its details are read from the same intent.
        if (intent.getBooleanExtra("alerta_urgente", false)) mostrarAlertaUrgente()
    }

    override fun onResume() {
        super.onResume()
        // Skips the refreshes when no session was loaded in onCreate.
        if (userJson == null) return
        actualizarEstadoPropina()
        actualizarContadorNotificaciones()
    }

    // ✅ Lee user_data del intent o de la sesión guardada, y la guarda en user_session
    private fun cargarSesion(): Boolean {
        // The intent extra takes priority over the stored session, so a fresh login replaces
        // whatever was saved before.
        val prefs = getSharedPreferences("user_session", MODE_PRIVATE)
        val datos = intent.getStringExtra("user_data") ?: prefs.getString("user_data", null)
        // Both a missing and an empty string send the user back to login.
        if (datos.isNullOrEmpty()) {
            Log.w("MainActivity", "⚠️ Sin datos de usuario - Volviendo al login")
            volverALogin()
            return false
        }
        val user = JSONObject(datos)
        userJson = user
        // Saves the session back to user_session so later launches without the extra still find
        // it. user_id is saved as -1 when id_usuario is absent.
        prefs.edit()
            .putString("user_data", datos)
            .putString("user_type", user.optString("tipo_usuario", "cliente"))
            .putInt("user_id", user.optInt("id_usuario", -1))
            .apply()
        return true
    }

    private fun volverALogin() {
        // CLEAR_TASK together with NEW_TASK removes this activity's task, so Back from login
        // cannot return here.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private fun abrir(destino: Class<*>, restauranteId: Int = 0) {
        // Every screen opened this way receives the full session JSON; restaurante_id defaults to
        // 0 when the caller gives none.
        startActivity(Intent(this, destino).putExtra("user_data", userJson.toString()).putExtra("restaurante_id", restauranteId))
    }

    private fun configurarBotones() {
        scanQrButton.setOnClickListener {
            scanLauncher.launch(
                ScanOptions().setCaptureActivity(CaptureActivityPortrait::class.java)
                    .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    .setOrientationLocked(true)
                    .setPrompt("Escanea el código QR de tu mesa")
            )
        }
        // Does nothing until a QR scan has set mesaActual.
        mesaTextView.setOnClickListener { mesaActual?.let { llamarMesero(it) } }
        binding.btnBuscarPlato.setOnClickListener { mostrarDialogoBuscarPlato() }
        binding.btnRestaurantesCercanos.setOnClickListener { buscarRestaurantesCercanos() }
        binding.btnPropinaVoluntaria.setOnClickListener { mostrarDialogoPropinaVoluntaria() }
        btnProgresoTurnos.setOnClickListener { verProgresoTurno() }
        btnNotificaciones.setOnClickListener { abrir(NotificacionesActivity::class.java) }
        binding.btnProbarNotificaciones.setOnClickListener {
            NotificacionManager.mostrarNotificacionLocal(this, "🔔 Notificación de prueba", "Las notificaciones funcionan correctamente")
        }
        binding.btnProfile.setOnClickListener { abrir(ProfileActivity::class.java) }
        binding.btnViewLogs.setOnClickListener { abrir(ErrorActivity::class.java) }
        binding.btnLogout.setOnClickListener {
            // Clears every key in user_session, so the next start goes to login unless an intent
            // brings user_data again.
            getSharedPreferences("user_session", MODE_PRIVATE).edit().clear().apply()
            volverALogin()
        }
    }

    // ===============================
    // ROLES
    // ===============================

    fun setupRoleUi(tipo: String, esPropietario: Boolean, tieneRestaurante: Boolean, restauranteId: Int) {
        val esCliente = tipo == "cliente"
        // These four buttons are only for clients; every other type has them hidden with GONE.
        listOf(binding.btnBuscarPlato, binding.btnRestaurantesCercanos, binding.btnPropinaVoluntaria, btnProgresoTurnos)
            .forEach { it.visibility = if (esCliente) View.VISIBLE else View.GONE }

        val rol = when (tipo) {
            "restaurante" -> "🏪 Dueño de Restaurante"
            "mesero" -> "👔 Mesero"
            "domiciliario" -> "🏍️ Domiciliario"
            "empleado", "cocinero", "cajero", "barista" -> "👨‍🍳 Empleado"
            else -> "👤 Cliente"
        }
        // A missing name gives an empty string from optString, so the greeting then shows only the
        // role.
        textWelcome.text = "Bienvenido ${userJson?.optString("nombres_apellidos") ?: ""}\nTipo: $rol"

        // The order of the branches matters: mesero, domiciliario and the employee types win
        // before the owner check. A mesero flagged as owner with a restaurant still gets the Panel
        // Mesero button.
        val (destino, texto) = when {
            tipo == "mesero" -> PanelMeseroActivity::class.java to "👔 Panel Mesero"
            tipo == "domiciliario" -> PanelDomiciliarioActivity::class.java to "🏍️ Panel Domiciliario"
            tipo in listOf("empleado", "cocinero", "cajero", "barista") -> PanelEmpleadoActivity::class.java to "👨‍🍳 Panel Empleado"
            // For example, tipo "restaurante" with restauranteId 5 opens
            // PerfilRestauranteActivity, while the same type with restauranteId 0 falls to the
            // register screen.
            tieneRestaurante && (esPropietario || tipo == "restaurante") -> PerfilRestauranteActivity::class.java to "🏪 Mi Restaurante"
            else -> RegisterRestaurantActivity::class.java to getString(R.string.register_restaurant_button)
        }
        binding.btnRegistrarRestaurante.text = texto
        binding.btnRegistrarRestaurante.setOnClickListener { abrir(destino, restauranteId) }
    }

    fun showRestaurantInfo(restaurante: Restaurante) {
        mesaTextView.text = "🏪 ${restaurante.nombre}\n📍 ${restaurante.direccion}, ${restaurante.ciudad}"
    }

    private fun cargarEstadoRestaurante(idRestaurante: Int) {
        lifecycleScope.launch {
            try {
                // consultar runs the query on the IO dispatcher and rethrows a failed result, so
                // database errors reach the catch below and are only logged here.
                consultar(
                    "SELECT nombre, modo_pago, habilitar_domicilio FROM restaurantes WHERE id_restaurante = ?",
                    listOf(idRestaurante)
                ) { obtenerYMostrarEstadoRestaurante(this@MainActivity, it, idRestaurante) }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error cargando estado del restaurante: ${e.message}", e)
            }
        }
    }

    private fun verificarRestaurante(userId: Int) {
        lifecycleScope.launch {
            try {
                // The same userId fills both placeholders, so it matches as either id_propietario
                // or usuario_id. LIMIT 1 and firstOrNull give null when the user owns no
                // restaurant.
                val restaurante = consultar(
                    "SELECT * FROM restaurantes WHERE id_propietario = ? OR usuario_id = ? LIMIT 1",
                    listOf(userId, userId)
                ) { obtenerTodosLosRestaurantesActivos(it).firstOrNull() }
                // Receives null when no restaurant was found; a query failure goes to the error
                // display instead.
                handleRestauranteLookup(restaurante, this@MainActivity, userId)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error verificando restaurante: ${e.message}", e)
                showRestauranteLookupError(this@MainActivity)
            }
        }
    }

    // ===============================
    // BASE DE DATOS
    // ===============================

    private suspend fun <T> consultar(sql: String, parametros: List<Any>, lectura: suspend (PreparedStatement) -> T): T =
        withContext(Dispatchers.IO) { DatabaseConnection.executeQuery(this@MainActivity, sql, parametros, lectura).getOrThrow() }

    private fun testDatabaseConnection() {
        lifecycleScope.launch {
            try {
                // Passes the connection, which may be null, straight to showConnectionResult; only
                // a thrown exception reaches showConnectionError.
                showConnectionResult(DatabaseConnection.getConnection(this@MainActivity), this@MainActivity)
            } catch (e: Exception) {
                showConnectionError(this@MainActivity, e)
            }
        }
    }

    // ===============================
    // MESA (QR)
    // ===============================

    private fun procesarCodigoQR(codigo: String) {
        Log.d("MainActivity", "📷 QR escaneado: $codigo")
        mesaTextView.text = "🔍 Buscando mesa..."
        lifecycleScope.launch {
            // The lookup returns the table, or null, together with a message. mesaActual is
            // replaced even with null, so a failed scan disables the waiter call from a previous
            // table.
            val (mesa, mensaje) = MySQLManagerMesas.buscarMesaPorCodigoQR(this@MainActivity, codigo)
            mesaActual = mesa
            mostrarResultadoMesa(mesa, this@MainActivity, mensaje)
        }
    }

    fun loadRestaurantForTable(mesa: Mesa, onResult: (Restaurante?) -> Unit) {
        lifecycleScope.launch {
            try {
                // Looks up the single restaurant of the scanned table; the read callback passes it
                // to onResult, and a failure still calls onResult through
                // notificarRestauranteSinDatos.
                consultar("SELECT * FROM restaurantes WHERE id_restaurante = ?", listOf(mesa.restauranteId)) {
                    obtenerRestauranteParaMesa(it, mesa, onResult)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error cargando restaurante de la mesa: ${e.message}", e)
                notificarRestauranteSinDatos(onResult)
            }
        }
    }

    fun mostrarDialogoDireccionDomicilio(mesa: Mesa, restaurante: Restaurante) {
        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        val vista = layoutInflater.inflate(R.layout.dialog_direccion_domicilio, null)
        val editDireccion = vista.findViewById<EditText>(R.id.editDireccion)
        val editInstrucciones = vista.findViewById<EditText>(R.id.editInstrucciones)
        // Auto-detect only fills the address field; the order still uses whatever text is in the
        // field when Continuar is pressed.
        vista.findViewById<Button>(R.id.btnDetectarDireccion).setOnClickListener { detectarDireccion(editDireccion) }

        AlertDialog.Builder(this)
            .setTitle("🏍️ Domicilio - ${restaurante.nombre}")
            .setView(vista)
            .setPositiveButton("Continuar") { _, _ ->
                val direccion = editDireccion.text.toString().trim()
                lifecycleScope.launch {
                    // The order screen is only started inside the geocoding callback, with the
                    // coordinates it returns next to the typed address and instructions.
                    geocodeAddressToCoordinates(direccion) { latitud, longitud ->
                        val intent = Intent(this@MainActivity, OrderActivity::class.java).apply {
                            putExtra("mesa_id", mesa.idMesa)
                            putExtra("user_data", userJson.toString())
                            putExtra("es_domicilio", true)
                            putExtra("direccion_domicilio", direccion)
                            putExtra("instrucciones_domicilio", editInstrucciones.text.toString().trim())
                            putExtra("latitud_domicilio", latitud)
                            putExtra("longitud_domicilio", longitud)
                        }
                        startActivity(intent)
                    }
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun detectarDireccion(campoDireccion: EditText) {
        obtenerUbicacion { ubicacion ->
            if (ubicacion == null) {
                // A null location means no permission or no last known fix.
                mostrarDireccionNoObtenida()
                return@obtenerUbicacion
            }
            lifecycleScope.launch {
                try {
                    val geocoder = Geocoder(this@MainActivity, Locale.getDefault())
                    // Geocoder lookups can block, so they run on the IO dispatcher.
                    val direcciones = withContext(Dispatchers.IO) {
                        obtenerDirecciones(geocoder, ubicacion.latitude, ubicacion.longitude)
                    }
                    // Uses the first line of the first result; an empty or null list shows the
                    // not-found message.
                    val direccion = direcciones?.firstOrNull()?.getAddressLine(0)
                    if (direccion != null) mostrarDireccionAutomatica(campoDireccion, StringBuilder(direccion))
                    else mostrarDireccionNoObtenida()
                } catch (e: Exception) {
                    mostrarErrorDireccion(e)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun obtenerUbicacion(alObtener: (Location?) -> Unit) {
        // The code continues as soon as either fine or coarse location is granted; it requests
        // both only when neither is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request code is 100. The permission answer is not awaited here; the callback
            // below gets null at once, and the location is only used on a later call.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                100
            )
            alObtener(null)
            return
        }
        val gestor = getSystemService(LOCATION_SERVICE) as LocationManager
        // Tries the GPS provider first and then the network provider, taking the first non-null
        // last known location; it gives null when neither has one.
        alObtener(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstNotNullOfOrNull { gestor.getLastKnownLocation(it) })
    }

    // ===============================
    // LLAMADO AL MESERO
    // ===============================

    private fun llamarMesero(mesa: Mesa) {
        lifecycleScope.launch {
            try {
                // Looks up the email of the table's restaurant on the IO dispatcher; a null email
                // stops the call with a status message.
                val correo = withContext(Dispatchers.IO) {
                    MySQLManagerRestaurantes.obtenerCorreoPorId(this@MainActivity, mesa.restauranteId)
                }
                if (correo == null) {
                    showWaiterCallStatus("No se encontró el correo del restaurante")
                    return@launch
                }
                // "Cliente" is used as the name when the session has none.
                notifyWaiterCall(mesa, userJson?.optString("nombres_apellidos") ?: "Cliente", correo)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error llamando al mesero: ${e.message}", e)
                showWaiterCallFailed()
            }
        }
    }

    // ===============================
    // BÚSQUEDA DE PLATOS
    // ===============================

    private fun mostrarDialogoBuscarPlato() {
        val vista = layoutInflater.inflate(R.layout.dialog_buscar_plato, null)
        val editBuscar = vista.findViewById<EditText>(R.id.editBuscarPlato)
        val progressBar = vista.findViewById<ProgressBar>(R.id.progressBar)
        val recycler = vista.findViewById<RecyclerView>(R.id.recyclerResultados)
        val textMensaje = vista.findViewById<TextView>(R.id.textMensaje)
        // Tapping a result only shows its restaurant in a toast.
        val adapter = PlatoBusquedaAdapter(emptyList()) { item ->
            Toast.makeText(this, "🏪 ${item.restaurante.nombre}\n📍 ${item.restaurante.direccion}", Toast.LENGTH_LONG).show()
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        progressBar.visibility = View.GONE
        textMensaje.text = ""
        // The adapter gets the location, or null, for its own use; the search itself does not wait
        // for it.
        obtenerUbicacion { adapter.miUbicacion = it }

        val dialog = AlertDialog.Builder(this).setView(vista).create()
        vista.findViewById<Button>(R.id.btnCancelar).setOnClickListener { dialog.dismiss() }
        vista.findViewById<Button>(R.id.btnBuscar).setOnClickListener {
            val query = editBuscar.text.toString().trim()
            // An empty query is rejected without touching the database.
            if (query.isEmpty()) {
                textMensaje.text = "⚠️ Escribe el nombre de un plato"
                return@setOnClickListener
            }
            // The spinner and searching text are set before the coroutine starts; the result and
            // error helpers get the same views to update.
            progressBar.visibility = View.VISIBLE
            textMensaje.text = "🔍 Buscando \"$query\"..."
            lifecycleScope.launch {
                try {
                    val resultados = BuscarPlatosResultados(this@MainActivity, query)()
                    MostrarResultadosBusqueda(progressBar, resultados, adapter, textMensaje, recycler, query)()
                } catch (e: Exception) {
                    Log.e("MainActivity", "Error buscando platos: ${e.message}", e)
                    MostrarErrorBusqueda(progressBar, textMensaje, this@MainActivity, e)()
                }
            }
        }
        dialog.show()
    }

    /**
     * Substring match through LIKE with %query% around it, so "burg" matches "Hamburguesa".
     * Restaurant and product must both be activo. The LEFT JOIN keeps products with no category,
     * with a null categoria_nombre.
     */
    suspend fun searchDishesInDatabase(query: String): List<RestaurantePlato> = consultar(
        """
        SELECT r.id_restaurante, r.nombre AS restaurante_nombre, r.direccion, r.ciudad, r.barrio, r.telefono,
               r.latitud, r.longitud, r.tiempo_preparacion_promedio, r.costo_envio,
               p.id_producto, p.nombre AS producto_nombre, p.descripcion, p.precio, p.ingredientes,
               c.nombre AS categoria_nombre
        FROM productos p
        JOIN restaurantes r ON r.id_restaurante = p.id_restaurante
        LEFT JOIN categorias_menu c ON c.id_categoria = p.id_categoria
        WHERE p.nombre LIKE ? AND r.estado = ? AND p.estado = ?
        """.trimIndent(),
        listOf("%$query%", "activo", "activo")
    ) { BuscarPlatoEnBaseDeDatosQuery()(it) }

    // ===============================
    // RESTAURANTES CERCANOS
    // ===============================

    private fun buscarRestaurantesCercanos() {
        mesaTextView.text = "🔍 Buscando restaurantes cercanos..."
        // The restaurant list is loaded even when no location is available.
        obtenerUbicacion { ubicacion ->
            lifecycleScope.launch {
                try {
                    val restaurantes = CargarRestaurantesCercanos(this@MainActivity)()
                    if (restaurantes.isEmpty()) {
                        MostrarSinRestaurantes(this@MainActivity)()
                        return@launch
                    }
                    // With no location the distance array stays at 0f, so every restaurant has
                    // distance 0 before sorting.
                    val ordenados = restaurantes.map { restaurante ->
                        val distancia = FloatArray(1)
                        if (ubicacion != null) {
                            Location.distanceBetween(ubicacion.latitude, ubicacion.longitude, restaurante.latitud, restaurante.longitud, distancia)
                        }
                        RestauranteConDistancia(restaurante, distancia[0])
                    }.sortedWith(RestauranteConDistanciaComparator()).map { it.restaurante }
                    mesaTextView.text = "✅ ${ordenados.size} restaurantes encontrados"
                    MostrarRestaurantesCercanos(this@MainActivity, ordenados)()
                } catch (e: Exception) {
                    Log.e("MainActivity", "Error buscando restaurantes: ${e.message}", e)
                    MostrarErrorRestaurantes(this@MainActivity)()
                }
            }
        }
    }

    /**
     * Loads every restaurant whose estado is activo.
     */
    suspend fun loadActiveRestaurants(): List<Restaurante> =
        consultar("SELECT * FROM restaurantes WHERE estado = ?", listOf("activo")) { obtenerTodosLosRestaurantesActivos(it) }

    /**
     * The padding and the 120×120 logo size are raw pixels, not dp.
     */
    fun showRestaurantesDialog(restaurantes: List<Restaurante>) {
        val lista = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
        }
        restaurantes.forEach { restaurante ->
            val fila = LinearLayout(this).apply { setPadding(0, 12, 0, 12) }
            val logo = ImageView(this).apply { layoutParams = LinearLayout.LayoutParams(120, 120) }
            // The helper gets the logo URL and the ImageView to fill for each row.
            MostrarLogoRestaurante(restaurante.logoUrl, this, logo)()
            val texto = TextView(this).apply {
                text = "🏪 ${restaurante.nombre}\n📍 ${restaurante.direccion}, ${restaurante.barrio}\n🏙️ ${restaurante.ciudad}"
                setPadding(24, 0, 0, 0)
            }
            fila.addView(logo)
            fila.addView(texto)
            lista.addView(fila)
        }
        AlertDialog.Builder(this)
            .setTitle("🍽️ Restaurantes cercanos")
            .setView(ScrollView(this).apply { addView(lista) })
            .setPositiveButton("Cerrar", null)
            .show()
    }

    /**
     * Base64.DEFAULT accepts line breaks in the text. A string that is not valid Base64 throws,
     * which is caught and shows the default logo.
     */
    fun loadBase64Logo(imageView: ImageView, base64: String) {
        try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } catch (e: Exception) {
            Log.e("MainActivity", "Error cargando logo desde Base64: ${e.message}")
            MostrarLogoPorDefecto(imageView)()
        }
    }

    // ===============================
    // PROPINAS
    // ===============================

    fun actualizarEstadoPropina() {
        // Returns with no session. A session without id_usuario still goes on, with id 0 from
        // optInt.
        val userId = userJson?.optInt("id_usuario") ?: return
        // The loading state is shown before the coroutine starts and replaced by either the UI
        // update or the error view.
        mostrarCargandoPedidos(this)
        lifecycleScope.launch {
            try {
                val estado = PropinaManager.getEstadoPropina(this@MainActivity, userId)
                // getBoolean and getInt throw when a key is missing, so an incomplete estado ends
                // in mostrarErrorGrave.
                actualizarEstadoPropinaUi(
                    this@MainActivity,
                    estado.getBoolean("propina_pagada"),
                    estado.getInt("transacciones_permitidas"),
                    estado.getInt("pedidos_restantes"),
                    estado.getInt("pedidos_realizados"),
                    estado
                )
            } catch (e: Exception) {
                Log.e("MainActivity", "Error actualizando estado de propina: ${e.message}", e)
                mostrarErrorGrave(this@MainActivity)
            }
        }
    }

    private fun mostrarDialogoPropinaVoluntaria() {
        val vista = layoutInflater.inflate(R.layout.dialog_propina_voluntaria, null)
        val editPropina = vista.findViewById<EditText>(R.id.editPropina)
        // Copies the current order counter text into the dialog.
        vista.findViewById<TextView>(R.id.textInfoPropina).text = textContadorPedidos.text
        AlertDialog.Builder(this)
            .setTitle("💝 Propina voluntaria")
            .setView(vista)
            .setPositiveButton("Enviar") { _, _ ->
                val monto = editPropina.text.toString().trim().toDoubleOrNull()
                lifecycleScope.launch {
                    // The minimum tip is read fresh each time Enviar is pressed.
                    val minima = PropinaManager.getEstadoPropina(this@MainActivity, userJson!!.optInt("id_usuario")).getInt("propina_minima")
                    // A non-numeric entry gives null and is rejected like a low amount. For
                    // example, with minima 2000 an entry of 1500 shows the warning and nothing is
                    // charged.
                    if (monto == null || monto < minima) {
                        Toast.makeText(this@MainActivity, "⚠️ La propina mínima es de $$minima", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // The payment result comes back to propinaLauncher, which marks the tip and
                    // refreshes the counter.
                    propinaLauncher.launch(
                        Intent(this@MainActivity, PasarelaPagosActivity::class.java)
                            .putExtra("tipo_pago", "propinas")
                            .putExtra("monto_total", monto)
                            .putExtra("user_data", userJson.toString())
                    )
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    // ===============================
    // TURNOS
    // ===============================

    private fun verProgresoTurno() {
        val userId = userJson?.optInt("id_usuario") ?: return
        // The button is disabled during the lookup and turned back on in finally, whatever the
        // outcome.
        btnProgresoTurnos.isEnabled = false
        mesaTextView.text = "🔍 Buscando tu turno..."
        lifecycleScope.launch {
            try {
                navegarATurnoActivo(userId, obtenerUltimoTurno(userId))
            } catch (e: Exception) {
                Log.e("MainActivity", "Error cargando turno: ${e.message}", e)
                mostrarErrorCargaTurno(e)
            } finally {
                habilitarBotonProgresoTurnos()
            }
        }
    }

    /**
     * The three placeholders exclude entregado, cancelado and completado. The highest id_pedido
     * among the other orders is taken as the current turn, or null when there is none.
     */
    suspend fun loadLastActiveTurn(usuarioId: Int): TurnoActivo? = consultar(
        """
        SELECT id_pedido, restaurante_id, turno, estado, codigo_pedido
        FROM pedidos
        WHERE usuario_id = ? AND estado NOT IN (?, ?, ?)
        ORDER BY id_pedido DESC
        LIMIT 1
        """.trimIndent(),
        listOf(usuarioId, "entregado", "cancelado", "completado")
    ) { obtenerUltimoTurnoActivo(it, usuarioId) }

    fun showShiftDiagnostic(usuarioId: Int) {
        lifecycleScope.launch { mostrarDiagnosticoTurnos(usuarioId) }
    }

    /**
     * Reads the last five orders of the user in any state, newest first.
     */
    suspend fun obtenerDiagnosticoTurnos(usuarioId: Int): List<String> = consultar(
        "SELECT id_pedido, codigo_pedido, turno, estado FROM pedidos WHERE usuario_id = ? ORDER BY id_pedido DESC LIMIT 5",
        listOf(usuarioId)
    ) { leerUltimosPedidos(it, usuarioId) }

    // ===============================
    // NOTIFICACIONES Y ALERTAS
    // ===============================

    private fun actualizarContadorNotificaciones() {
        val userId = userJson?.optInt("id_usuario") ?: return
        lifecycleScope.launch {
            // The unread count is read on the IO dispatcher and then passed to the UI update on
            // the main thread.
            val total = withContext(Dispatchers.IO) { NotificacionManager.contarNoVistas(this@MainActivity, userId) }
            actualizarContadorNotificacionesUpdate(this@MainActivity, total)
        }
    }

    private fun mostrarAlertaUrgente() {
        // Missing extras give pedido_id 0 and an empty tipo_alerta.
        val pedidoId = intent.getIntExtra("pedido_id", 0)
        val tipoAlerta = intent.getStringExtra("tipo_alerta") ?: ""
        val esCliente = intent.getBooleanExtra("es_cliente", false)
        // setCancelable(false) means only the two buttons close the dialog; only Confirmar runs
        // the action, with the client flag inverted.
        AlertDialog.Builder(this)
            .setTitle(intent.getStringExtra("titulo_alerta"))
            .setMessage(intent.getStringExtra("mensaje_alerta"))
            .setCancelable(false)
            .setPositiveButton("✅ Confirmar") { _, _ ->
                lifecycleScope.launch { ejecutarAccionAlertaUrgente(!esCliente, pedidoId, tipoAlerta) }
            }
            .setNegativeButton("Cerrar", null)
            .show()
    }
}
