/*
 * Manages a restaurant's waiters from one screen: it lists the active ones, counts and shows
 * pending hiring requests, invites by email, assigns tables and shifts, deactivates contracts, and
 * builds weekly statistics that can be shared as text. Each action shows the spinner, runs its SQL
 * through conConexion on the IO dispatcher, and hands the result or the exception to a small
 * result class. That class receives this activity and calls back into its public members, such as
 * hideLoading, showAsignarMesasDialog or showTurnosDialog. restauranteId and userData come from
 * the launching intent and scope every query and every screen opened from here.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.sql.Connection
import org.json.JSONObject

/**
 * Gestión completa de meseros del restaurante: lista de meseros activos, asignación de mesas y
 * de turnos. Los resultados de cada carga los muestran las clases GestionMeserosCompletaActivity*.
 */
class GestionMeserosCompletaActivity : AppCompatActivity() {

    /**
     * Log tag for the load and save methods below.
     */
    val TAG = "GestionMeserosCompleta"

    /**
     * Defaults to 0 when the intent has no restaurante_id; every query and forwarded intent uses
     * this value.
     */
    var restauranteId: Int = 0
    /**
     * Null when the intent has no user_data; screens opened from here get it back as JSON text.
     */
    var userData: JSONObject? = null

    lateinit var textInfo: TextView
    private lateinit var progressBar: ProgressBar
    val listaMeseros = mutableListOf<Mesero>()
    lateinit var meserosAdapter: MeserosAdapter
    val cacheMeseros = mutableMapOf<String, List<Mesero>>()
    val tiemposCache = mutableMapOf<String, Long>()
    /**
     * Set in onCreate to "meseros_" plus the restaurant id, so restaurant 7 gives "meseros_7";
     * each successful load passes it along with the list.
     */
    var claveActual = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_meseros_completa)

        // Extras are read before initViews and the first load, because both depend on
        // restauranteId.
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        claveActual = "meseros_$restauranteId"
        val userDataString = intent.getStringExtra("user_data")
        // Only non-empty text is parsed into a JSONObject.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null

        initViews()
        // The list loads as soon as the screen is built, without waiting for a tap.
        recargarMeseros()
    }

    private fun initViews() {
        textInfo = findViewById(R.id.textInfo)
        progressBar = findViewById(R.id.progressBar)

        // The adapter reads listaMeseros itself rather than a copy, so rows change only when that
        // list changes and the adapter is notified.
        meserosAdapter = MeserosAdapter(listaMeseros, MeseroClickListener(this))
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewMeseros)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = meserosAdapter

        findViewById<Button>(R.id.btnAsignarMesas).setOnClickListener { gestionarMesasMeseros() }
        findViewById<Button>(R.id.btnAsignarTurnos).setOnClickListener { gestionarTurnosMeseros() }
        findViewById<Button>(R.id.btnContratar).setOnClickListener { mostrarDialogoContratar() }
        findViewById<Button>(R.id.btnVerSolicitudes).setOnClickListener { verSolicitudesPendientes() }
        findViewById<Button>(R.id.btnEstadisticas).setOnClickListener { actualizarEstadisticas() }
        findViewById<Button>(R.id.btnRefresh).setOnClickListener { recargarMeseros() }
        // Closing this activity returns to whatever screen launched it.
        findViewById<Button>(R.id.btnMenuPrincipal).setOnClickListener { finish() }
    }

    fun mostrarCargando(mostrar: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.visibility = if (mostrar) View.VISIBLE else View.GONE
    }

    /**
     * hideLoading, ocultarCarga and ocultarProgreso all make the same call; the result classes
     * shown here use hideLoading.
     */
    fun hideLoading() = mostrarCargando(false)

    fun ocultarCarga() = mostrarCargando(false)

    fun ocultarProgreso() = mostrarCargando(false)

    fun recargarMeseros() {
        mostrarCargando(true)
        // Launched on Main so the result classes can touch views; conConexion moves the queries to
        // IO. Pending requests are loaded only after the success class has run, so a failure there
        // still reaches the error class afterwards.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                CargarMeserosActivosExito(this@GestionMeserosCompletaActivity, cargarMeseros(), claveActual).ejecutar()
                actualizarContadorSolicitudes(cargarSolicitudesPendientes())
            } catch (e: Exception) {
                CargarMeserosActivosError(this@GestionMeserosCompletaActivity, e).ejecutar()
            }
        }
    }

    // Calcula las estadísticas de meseros y las muestra en su diálogo.
    fun actualizarEstadisticas() {
        // This method hides the spinner only on failure, right before the toast.
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                construirDialogoEstadisticas(cargarEstadisticas())
            } catch (e: Exception) {
                ocultarCarga()
                Toast.makeText(this@GestionMeserosCompletaActivity, "Error generando estadísticas: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun exportarReporteMeseros(estadisticas: EstadisticasMeseros) {
        try {
            // Runs on the caller's thread; any exception thrown by the success class is handed to
            // ExportarReporteError.
            ExportarReporteExito(this, estadisticas).ejecutar()
        } catch (e: Exception) {
            ExportarReporteError(this, e).ejecutar()
        }
    }

    // El reporte se exporta como texto a la app que elija el usuario.
    fun mostrarReporte(estadisticas: EstadisticasMeseros) {
        // Money is formatted with grouping and no decimals in the default locale, so 1234567.8
        // prints as 1,234,568 in a comma-grouping locale; the $ before each ${...} is printed
        // literally.
        val reporte = with(estadisticas) {
            "📊 Reporte de Meseros - MesaFastFood\n👥 Total meseros: $totalMeseros\n✅ Activos: $meserosActivos\n" +
                "📅 Turnos asignados: $turnosAsignados\n🪑 Mesas asignadas: $mesasAsignadas\n" +
                "💰 Propinas esta semana: $${String.format("%,.0f", propinasSemana)} (por mesero: $${String.format("%,.0f", propinasPorMesero)})\n" +
                "⭐ Mejor mesero: $mejorMesero ($${String.format("%,.0f", propinasMejorMesero)}, $mesasAtendidasMejorMesero mesas)"
        }
        // ACTION_SEND with text/plain lets any app that accepts shared text receive the report.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Reporte de Meseros")
            putExtra(Intent.EXTRA_TEXT, reporte)
        }
        // The chooser is shown every time, so the user picks the target instead of a remembered
        // default.
        startActivity(Intent.createChooser(intent, "Exportar Reporte"))
    }

    fun mostrarErrorAsignacion(mesero: Mesero, error: Exception) {
        Toast.makeText(this, "Error asignando mesas a ${mesero.nombres}: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    fun mostrarSolicitudes(solicitudes: List<SolicitudPendiente>) {
        // Rows get no click handler, so the dialog only lists them.
        AlertDialog.Builder(this)
            .setTitle("📭 Todas las Solicitudes (${solicitudes.size})")
            .setItems(solicitudes.map { "${it.tipo}: ${it.detalle}" }.toTypedArray(), null)
            .setPositiveButton("✅ Cerrar", null)
            .show()
    }

    // La pantalla de búsqueda y contratación, para quien aún no tiene meseros.
    fun openHireMeseros() {
        // Passes restauranteId and userData on, so the hiring screen works for the same restaurant
        // and user.
        val intent = Intent(this, GestionMeserosActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun onMeseroClicked(mesero: Mesero) {
        // Option order matters. The which index maps 0 to tables, 1 to a new shift and 2 to
        // listing shifts. Anything else, here only index 3, sets the contract to inactivo.
        AlertDialog.Builder(this)
            .setTitle("👤 ${mesero.nombres} ${mesero.apellidos}")
            .setItems(arrayOf("🪑 Asignar Mesas", "📅 Asignar Turno", "📋 Ver Turnos", "⛔ Desactivar")) { _, which ->
                when (which) {
                    0 -> mostrarDialogoAsignarMesasMesero(mesero)
                    1 -> showTurnosDialog(mesero)
                    2 -> verTurnosMesero(mesero)
                    else -> actualizarEstadoMesero(mesero, "inactivo")
                }
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    // Invitación por nombre y correo; el diálogo sigue abierto si falla, para reintentar.
    private fun mostrarDialogoContratar() {
        val vista = layoutInflater.inflate(R.layout.dialog_contratar_mesero, null)
        // The positive button gets a null listener here and its own handler after show(), which
        // stops AlertDialog from dismissing on tap.
        val dialogo = AlertDialog.Builder(this)
            .setTitle("➕ Contratar Mesero")
            .setView(vista)
            .setPositiveButton("✉️ Enviar Invitación", null)
            .setNegativeButton("❌ Cancelar", null)
            .show()
        // getButton returns the button only after show(), so this wiring must follow it.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val nombre = vista.findViewById<EditText>(R.id.editNombresMesero).text.toString().trim()
            // The fields are trimmed but not checked here; the dialog itself is handed on along
            // with them.
            val correo = vista.findViewById<EditText>(R.id.editEmailMesero).text.toString().trim()
            mostrarCargando(true)
            // Launched on IO, unlike the other actions, so whatever ContratarNuevoMeseroEnvio does
            // runs off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                ContratarNuevoMeseroEnvio(this@GestionMeserosCompletaActivity, nombre, correo, "mesero", dialogo).ejecutar()
            }
        }
    }

    // Solicitudes de contratación que los meseros aún no han respondido.
    private suspend fun cargarSolicitudesPendientes(): List<SolicitudPendiente> = cargarMeseros("pendiente").map { mesero ->
        object : SolicitudPendiente() {
            // Each pending contract row becomes one "contratacion" entry whose detail is the name
            // and email, so three pending waiters give three entries.
            override fun getTipo() = "contratacion"
            override fun getMesero() = mesero
            override fun getDetalle() = "${mesero.nombres} (${mesero.email})"
        }
    }

    private fun verSolicitudesPendientes() {
        // The counter is refreshed from the same list before the dialog opens, so both show the
        // same number.
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val solicitudes = cargarSolicitudesPendientes()
                actualizarContadorSolicitudes(solicitudes)
                mostrarSolicitudesPendientes(solicitudes)
            } catch (e: Exception) {
                mostrarErrorSolicitudes(e)
            }
        }
    }

    // Turnos del mesero en este restaurante.
    private fun verTurnosMesero(mesero: Mesero) {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            // The filter keeps only the shifts whose restauranteId matches this screen's.
            val turnos = TurnosMeseroManager.obtenerTurnosMesero(this@GestionMeserosCompletaActivity, mesero.id)
            mostrarTurnosMesero(turnos.filter { it.restauranteId == restauranteId }, mesero)
        }
    }

    private fun actualizarEstadoMesero(mesero: Mesero, estado: String) {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A missing connection yields 0 rows updated instead of an exception; SQL errors
                // still reach the catch.
                val filas = conConexion { connection ->
                    connection.prepareStatement(
                        "UPDATE restaurante_meseros SET estado = ?, updated_at = NOW() WHERE restaurante_id = ? AND mesero_id = ?"
                    ).use { statement ->
                        statement.setString(1, estado)
                        // Both ids are bound, so only this restaurant's contract with the waiter
                        // changes.
                        statement.setInt(2, restauranteId)
                        statement.setInt(3, mesero.id)
                        statement.executeUpdate()
                    }
                } ?: 0
                ActualizarEstadoMeseroExito(this@GestionMeserosCompletaActivity, filas).ejecutar()
            } catch (e: Exception) {
                ActualizarEstadoMeseroError(this@GestionMeserosCompletaActivity, e).ejecutar()
            }
        }
    }

    private fun gestionarMesasMeseros() {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val meseros = cargarMeseros()
                // Waiters and tables must both load before the success class runs; either failure
                // goes to the error class.
                val mesas = MySQLManagerMesas.obtenerMesasPorRestaurante(this@GestionMeserosCompletaActivity, restauranteId)
                GestionarMesasMeserosExito(this@GestionMeserosCompletaActivity, meseros, mesas)()
            } catch (e: Exception) {
                GestionarMesasMeserosError(this@GestionMeserosCompletaActivity, e)()
            }
        }
    }

    private fun gestionarTurnosMeseros() {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Only active waiters are offered for shifts, because cargarMeseros defaults to
                // activo.
                GestionarTurnosMeserosExito(this@GestionMeserosCompletaActivity, cargarMeseros())()
            } catch (e: Exception) {
                GestionarTurnosMeserosError(this@GestionMeserosCompletaActivity, e)()
            }
        }
    }

    private fun mostrarDialogoAsignarMesasMesero(mesero: Mesero) {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Tables are reloaded each time, not reused from gestionarMesasMeseros.
                val mesas = MySQLManagerMesas.obtenerMesasPorRestaurante(this@GestionMeserosCompletaActivity, restauranteId)
                MostrarDialogoAsignarMesasMeseroExito(this@GestionMeserosCompletaActivity, mesas, mesero)()
            } catch (e: Exception) {
                mostrarErrorCargaMesas(e)
            }
        }
    }

    fun showSinMesasDisponibles(mesero: Mesero) {
        AlertDialog.Builder(this)
            .setTitle("🪑 Sin Mesas")
            .setMessage("No hay mesas disponibles para asignar a ${mesero.nombres}.\n\nConfigura mesas en tu restaurante.")
            .setPositiveButton("✅ Cerrar", null)
            .show()
    }

    fun showAsignarMesasDialog(mesero: Mesero, mesas: List<Mesa>) {
        // Holds one flag per table, all false at first. The multi-choice listener keeps it in step
        // with the checkboxes, so with three tables and the first and third checked, the saved
        // list holds those two.
        val seleccion = BooleanArray(mesas.size)
        AlertDialog.Builder(this)
            .setTitle("🪑 Mesas para ${mesero.nombres}")
            .setMultiChoiceItems(mesas.map { "Mesa ${it.numeroMesa}" }.toTypedArray(), seleccion) { _, which, marcada ->
                seleccion[which] = marcada
            }
            .setPositiveButton("✅ Asignar") { _, _ ->
                guardarMesasAsignadas(mesero, mesas.filterIndexed { i, _ -> seleccion[i] })
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    private fun guardarMesasAsignadas(mesero: Mesero, mesas: List<Mesa>) {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // An empty selection still reaches the database call, which then inserts nothing
                // and reports true.
                val ok = asignarMesasEnBd(mesero.id, mesas)
                GuardarMesasAsignadasResultado(this@GestionMeserosCompletaActivity, ok, mesas)()
            } catch (e: Exception) {
                GuardarMesasAsignadasError(this@GestionMeserosCompletaActivity, e)()
            }
        }
    }

    fun showTurnosDialog(mesero: Mesero) {
        val vista = layoutInflater.inflate(R.layout.dialog_asignar_turno, null)
        val datePicker = vista.findViewById<DatePicker>(R.id.datePickerTurno)
        val timePickerInicio = vista.findViewById<TimePicker>(R.id.timePickerInicio)
        val timePickerFin = vista.findViewById<TimePicker>(R.id.timePickerFin)

        AlertDialog.Builder(this)
            .setTitle("📅 Turno para ${mesero.nombres}")
            .setView(vista)
            .setPositiveButton("✅ Asignar") { _, _ ->
                val fecha = String.format("%04d-%02d-%02d", datePicker.year, datePicker.month + 1, datePicker.dayOfMonth)
                // DatePicker months start at 0, hence the +1 above; times are padded to HH:mm:00,
                // so 9:05 becomes 09:05:00.
                val horaEntrada = String.format("%02d:%02d:00", timePickerInicio.hour, timePickerInicio.minute)
                val horaSalida = String.format("%02d:%02d:00", timePickerFin.hour, timePickerFin.minute)
                mostrarCargando(true)
                // Launched on IO, so asignarTurnoMesero runs off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    asignarTurnoMesero(mesero, fecha, horaEntrada, horaSalida)
                }
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    // Meseros con contrato en [estado] en este restaurante, con sus turnos próximos y mesas activas.
    private suspend fun cargarMeseros(estado: String = "activo"): List<Mesero> = conConexion { connection ->
        val query = """
            SELECT u.id_usuario, u.nombres_apellidos, u.email, u.telefono, rm.estado,
                   u.fecha_creacion, rm.fecha_aceptacion,
                   (SELECT COUNT(*) FROM turnos_meseros t
                    WHERE t.mesero_id = u.id_usuario AND t.restaurante_id = rm.restaurante_id
                    AND t.fecha_turno >= CURDATE()) AS turnos_activos,
                   (SELECT COUNT(*) FROM mesas_asignadas ma
                    WHERE ma.mesero_id = u.id_usuario AND ma.restaurante_id = rm.restaurante_id
                    AND ma.activo = 1) AS mesas_asignadas
            FROM restaurante_meseros rm
            INNER JOIN usuarios u ON u.id_usuario = rm.mesero_id
            WHERE rm.restaurante_id = ? AND rm.estado = ?
            ORDER BY u.nombres_apellidos
        """.trimIndent()
        // Placeholders bind in order: the restaurant id, then the contract estado. The subqueries
        // count shifts dated today or later and tables still flagged activo, both for the same
        // restaurant.
        connection.prepareStatement(query).use { statement ->
            statement.setInt(1, restauranteId)
            statement.setString(2, estado)
            val rs = statement.executeQuery()
            // A missing connection makes conConexion return null, and the elvis after the block
            // throws, so callers always see an exception rather than an empty list.
            val meseros = mutableListOf<Mesero>()
            // Each row becomes one Mesero; null text columns fall back to empty strings, or to
            // activo for estado.
            while (rs.next()) {
                // The full name lands in nombres with apellidos empty, so labels built as nombres
                // plus a space plus apellidos end in a space; the adapter trims it.
                meseros.add(Mesero(
                    id = rs.getInt("id_usuario"),
                    nombres = rs.getString("nombres_apellidos") ?: "",
                    apellidos = "",
                    email = rs.getString("email") ?: "",
                    telefono = rs.getString("telefono") ?: "",
                    estado = rs.getString("estado") ?: "activo",
                    fechaRegistro = rs.getString("fecha_creacion") ?: "",
                    fechaAceptacion = rs.getString("fecha_aceptacion") ?: "",
                    turnosActivos = rs.getInt("turnos_activos"),
                    mesasAsignadas = rs.getInt("mesas_asignadas"),
                    propinasHoy = 0.0,
                    activo = true,
                    estadisticas = null
                ))
            }
            Log.d(TAG, "✅ ${meseros.size} meseros $estado")
            meseros
        }
    } ?: throw Exception("No hay conexión a la BD")

    // Conteos del restaurante, turnos desde hoy, mesas activas y propinas de meseros de esta semana.
    private suspend fun cargarEstadisticas(): EstadisticasMeseros = conConexion { connection ->
        val query = """
            SELECT (SELECT COUNT(*) FROM restaurante_meseros WHERE restaurante_id = ?) AS total_meseros,
                   (SELECT COUNT(*) FROM restaurante_meseros WHERE restaurante_id = ? AND estado = 'activo') AS meseros_activos,
                   (SELECT COUNT(*) FROM turnos_meseros WHERE restaurante_id = ? AND fecha_turno >= CURDATE()) AS turnos_asignados,
                   (SELECT COUNT(*) FROM mesas_asignadas WHERE restaurante_id = ? AND activo = 1) AS mesas_asignadas,
                   (SELECT COALESCE(SUM(pt.propina_total), 0) FROM propinas_transacciones pt
                    INNER JOIN pedidos p ON p.id_pedido = pt.pedido_id
                    WHERE p.restaurante_id = ? AND pt.mesero_id IS NOT NULL
                    AND YEARWEEK(p.fecha, 1) = YEARWEEK(CURDATE(), 1)) AS propinas_semana
        """.trimIndent()
        // Picks the waiter with the highest tip sum this week, with weeks starting on Monday
        // (YEARWEEK mode 1). The inner join on usuarios drops tips with no mesero_id, and COUNT(*)
        // counts tip transactions, which are shown as tables served.
        val mejor = """
            SELECT u.nombres_apellidos, SUM(pt.propina_total) AS propinas, COUNT(*) AS mesas_atendidas
            FROM propinas_transacciones pt
            INNER JOIN pedidos p ON p.id_pedido = pt.pedido_id
            INNER JOIN usuarios u ON u.id_usuario = pt.mesero_id
            WHERE p.restaurante_id = ? AND YEARWEEK(p.fecha, 1) = YEARWEEK(CURDATE(), 1)
            GROUP BY pt.mesero_id, u.nombres_apellidos
            ORDER BY propinas DESC LIMIT 1
        """.trimIndent()
        // The five placeholders all take the restaurant id, one per subquery.
        connection.prepareStatement(query).use { statement ->
            for (i in 1..5) statement.setInt(i, restauranteId)
            val rs = statement.executeQuery()
            // A SELECT of scalar subqueries always returns exactly one row, so the result of
            // next() is not checked.
            rs.next()
            val activos = rs.getInt("meseros_activos")
            val propinasSemana = rs.getDouble("propinas_semana")
            // totalMeseros counts contracts in any estado, while the average uses only activos:
            // 300000 in tips with 4 active gives 75000, and 0 active gives 0.0.
            var estadisticas = EstadisticasMeseros(
                totalMeseros = rs.getInt("total_meseros"),
                meserosActivos = activos,
                turnosAsignados = rs.getInt("turnos_asignados"),
                mesasAsignadas = rs.getInt("mesas_asignadas"),
                propinasSemana = propinasSemana,
                propinasPorMesero = if (activos > 0) propinasSemana / activos else 0.0
            )
            // Runs on the same connection, before it is released.
            connection.prepareStatement(mejor).use { st ->
                st.setInt(1, restauranteId)
                val rsMejor = st.executeQuery()
                // With no tips this week there is no row, and the best-waiter fields keep the
                // constructor's values.
                if (rsMejor.next()) {
                    estadisticas = estadisticas.copy(
                        mejorMesero = rsMejor.getString("nombres_apellidos") ?: "",
                        propinasMejorMesero = rsMejor.getDouble("propinas"),
                        mesasAtendidasMejorMesero = rsMejor.getInt("mesas_atendidas")
                    )
                }
            }
            Log.d(TAG, "✅ Estadísticas: $estadisticas")
            estadisticas
        }
    } ?: throw Exception("No hay conexión a la BD")

    /**
     * Returns false only when there is no connection; SQL errors propagate to
     * guardarMesasAsignadas.
     */
    private suspend fun asignarMesasEnBd(meseroId: Int, mesas: List<Mesa>): Boolean = conConexion { connection ->
        connection.prepareStatement(
            "INSERT INTO mesas_asignadas (id_mesa, mesero_id, restaurante_id, activo, fecha_asignacion) VALUES (?, ?, ?, 1, NOW())"
        ).use { statement ->
            for (mesa in mesas) {
                // One statement is reused and executed once per table, so three tables mean three
                // inserted rows.
                statement.setInt(1, mesa.idMesa)
                statement.setInt(2, meseroId)
                statement.setInt(3, restauranteId)
                statement.executeUpdate()
            }
        }
        Log.d(TAG, "✅ ${mesas.size} mesas asignadas al mesero $meseroId")
        // Reached even for an empty list, where nothing was inserted.
        true
    } ?: false

    // La invitación es una solicitud de contratación pendiente al usuario registrado con ese correo.
    suspend fun enviarInvitacion(nombre: String, correo: String, rol: String): Boolean = conConexion { connection ->
        connection.prepareStatement(
            // Only whom the search screen offers: an active waiter not already active or pending
            "INSERT INTO restaurante_meseros (restaurante_id, mesero_id, estado, fecha_solicitud) SELECT ?, id_usuario, 'pendiente', NOW() " +
                "FROM usuarios WHERE email = ? AND tipo_usuario = 'mesero' AND estado = 'activo' " +
                "AND id_usuario NOT IN (SELECT rm.mesero_id FROM restaurante_meseros rm WHERE rm.estado IN ('activo', 'pendiente'))"
        ).use { statement ->
            statement.setInt(1, restauranteId)
            // The INSERT copies from usuarios, so an address with no eligible user inserts 0 rows
            // and yields false.
            statement.setString(2, correo)
            val enviada = statement.executeUpdate() > 0
            Log.d(TAG, "✉️ Invitación a $nombre ($correo, $rol): $enviada")
            enviada
        }
    } ?: false

    /**
     * Dates and times go in as text, in the yyyy-MM-dd and HH:mm:ss forms built by
     * showTurnosDialog. True means a row was inserted; false also covers a missing connection.
     */
    suspend fun asignarTurnoEnBd(meseroId: Int, fecha: String, horaInicio: String, horaFin: String): Boolean = conConexion { connection ->
        connection.prepareStatement(
            "INSERT INTO turnos_meseros (restaurante_id, mesero_id, fecha_turno, hora_inicio, hora_fin) VALUES (?, ?, ?, ?, ?)"
        ).use { statement ->
            statement.setInt(1, restauranteId)
            statement.setInt(2, meseroId)
            statement.setString(3, fecha)
            statement.setString(4, horaInicio)
            statement.setString(5, horaFin)
            statement.executeUpdate() > 0
        }
    } ?: false

    // Runs [usar] on a pooled connection and gives it back; null when there is no connection.
    private suspend fun <T> conConexion(usar: (Connection) -> T): T? = withContext(Dispatchers.IO) {
        // Returning null from withContext lets each caller choose its own fallback with an elvis.
        val connection = DatabaseConnection.getConnection(this@GestionMeserosCompletaActivity) ?: return@withContext null
        try {
            usar(connection)
        } finally {
            // Released in finally, so the connection goes back even when usar throws; the
            // exception itself still propagates.
            DatabaseConnection.releaseConnection(connection)
        }
    }

    /**
     * Lists the active waiters (item_mesero); tapping a row passes its Mesero to onClick.
     */
    class MeserosAdapter(
        private val meseros: List<Mesero>,
        private val onClick: (Mesero) -> Unit
    ) : RecyclerView.Adapter<MeserosAdapter.ViewHolder>() {

        /**
         * Row views are looked up once per holder, not on every bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textNombre: TextView = itemView.findViewById(R.id.textNombre)
            val textEmail: TextView = itemView.findViewById(R.id.textEmail)
            val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
            val textEstadisticas: TextView = itemView.findViewById(R.id.textEstadisticas)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mesero, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val mesero = meseros[position]
            // Trimmed because cargarMeseros leaves apellidos empty, which would otherwise leave a
            // trailing space.
            holder.textNombre.text = "${mesero.nombres} ${mesero.apellidos}".trim()
            holder.textEmail.text = mesero.email
            holder.textTelefono.text = mesero.telefono
            holder.textEstadisticas.text = "📅 Turnos: ${mesero.turnosActivos}  🪑 Mesas: ${mesero.mesasAsignadas}"
            // The listener is reset on each bind, so a recycled row reports the waiter now shown
            // in it.
            holder.itemView.setOnClickListener { onClick(mesero) }
        }

        override fun getItemCount(): Int = meseros.size
    }
}
