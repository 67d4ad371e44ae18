/*
 * Drives the waiter's home screen. It reads the logged-in user JSON from the launching intent,
 * then pulls assigned tables, upcoming shifts, pending requests and restaurant invitations from
 * the database over JDBC on background coroutines, and shows counts and a shift summary on the
 * main thread. Invitations stored in restaurante_meseros can be accepted, rejected or unlinked
 * through confirmation dialogs; each change is written back with an UPDATE and then triggers a
 * full reload. The userData field is the shared state: every query reads id_usuario from it, and
 * every navigation forwards it as the user_data extra. onCreate must parse userData and call
 * initViews before any load, because the load and update methods write to lateinit views; the
 * background MeseroService is started after each successful load and sent a stop action on logout
 * and destroy.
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Locale

class PanelMeseroActivity : AppCompatActivity() {

    /**
     * Parsed in onCreate from the "user_data" extra; null when that extra is missing, empty or not
     * valid JSON. While null, the loaders fall back to meseroId 0, and intents built from it carry
     * the text "null", because Kotlin's nullable toString returns that.
     */
    private var userData: JSONObject? = null
    /**
     * Shared by every Log call in this activity; internal, so other code in the same module can
     * reuse it.
     */
    internal val TAG = "PanelMeseroActivity"

    // Views
    private lateinit var textWelcome: TextView
    /**
     * Like every lateinit view here, assigned only in initViews; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var textMesasAsignadas: TextView
    private lateinit var textSolicitudesPendientes: TextView
    private lateinit var textInfoTurnos: TextView
    private lateinit var textInvitacionesPendientes: TextView
    private lateinit var textInfoPedidos: TextView
    private lateinit var btnMesasAsignadas: Button
    private lateinit var btnSolicitudesTrabajo: Button
    private lateinit var btnTurnos: Button
    private lateinit var btnPerfil: Button
    private lateinit var btnLogout: Button
    private lateinit var btnInvitaciones: Button
    private lateinit var btnTomarPedidoCliente: Button
    /**
     * Shown and hidden only through showProgress, which lets background coroutines toggle it
     * safely.
     */
    private lateinit var progressBar: ProgressBar

    /**
     * Forwards the whole user JSON as a string, so ProfileActivity gets the same fields this panel
     * parsed.
     */
    private fun openProfile() {
        val intent = Intent(this, ProfileActivity::class.java)
        intent.putExtra("user_data", userData.toString())
        startActivity(intent)
    }

    /**
     * finish() removes the panel from the back stack, so pressing back on the login screen does
     * not return to it.
     */
    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Clears the user before leaving, so anything still reading userData in this instance falls
     * back to id 0.
     */
    private fun logout() {
        userData = null
        stopMeseroService()
        goToLogin()
    }

    /**
     * Returns only rows in state 'pendiente' for this waiter, newest first, with the date already
     * formatted by MySQL as day/month/year hour:minute. If the connection is null, every step is
     * skipped and an empty list comes back. Any JDBC error is logged and rethrown, so
     * loadInitialData shows it instead of partial data.
     */
    suspend fun fetchPendingRequests(meseroId: Int): List<SolicitudTrabajo> = withContext(
        Dispatchers.IO) {
        val list = ArrayList<SolicitudTrabajo>()
        var connection: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: ResultSet? = null

        try {
            connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)

            // COALESCE turns a NULL restaurant name into 'Restaurante', and mensaje is a constant
            // column, so every row carries the same text.
            val query = """
                SELECT 
                    rm.id_relacion as id,
                    COALESCE(r.nombre, 'Restaurante') as restaurante_nombre,
                    DATE_FORMAT(rm.fecha_solicitud, '%d/%m/%Y %H:%i') as fecha,
                    rm.estado,
                    'Invitación para unirte como mesero' as mensaje
                FROM restaurante_meseros rm
                INNER JOIN restaurantes r ON rm.restaurante_id = r.id_restaurante
                WHERE rm.mesero_id = ?
                AND rm.estado = 'pendiente'
                ORDER BY rm.fecha_solicitud DESC
            """.trimIndent()

            stmt = connection?.prepareStatement(query)
            stmt?.setInt(1, meseroId)
            rs = stmt?.executeQuery()

            // Comparing with true also ends the loop when rs is null, so no row is read without a
            // result set.
            while (rs?.next() == true) {
                list.add(
                    SolicitudTrabajo(
                        id = rs.getInt("id"),
                        restauranteNombre = rs.getString("restaurante_nombre"),
                        fecha = rs.getString("fecha") ?: "",
                        estado = rs.getString("estado") ?: "pendiente",
                        mensaje = rs.getString("mensaje") ?: ""
                    )
                )
            }

            Log.d(TAG, "✅ Solicitudes pendientes obtenidas: ${list.size} para mesero $meseroId")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo solicitudes pendientes: ${e.message}", e)
            // The finally block still runs after the rethrow, so the resources are closed on both
            // the success and the failure path.
            throw e
        } finally {
            // Closed in reverse order of opening; the null-safe calls cover a failure partway,
            // such as a statement that was never prepared.
            rs?.close()
            stmt?.close()
            connection?.close()
        }

        return@withContext list
    }

    /**
     * Lists every invitation for the waiter in any state, but also writes: each pending invitation
     * that is 7 or more days old is set to 'inactivo' and left out of the list. Callers that only
     * want to read still cause this expiry.
     */
    suspend fun fetchRestaurantInvitations(meseroId: Int): List<InvitacionRestaurante> =
        withContext(Dispatchers.IO) {
            val list = ArrayList<InvitacionRestaurante>()
            var connection: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)

                // The CASE ranks pendiente, activo, inactivo, rechazado as 1 to 4; any other state
                // yields NULL, which MySQL sorts before 1 in ascending order. TIMESTAMPDIFF(DAY)
                // counts whole days, so a request sent 6 days and 23 hours ago gives 6.
                val query =
                    """
                    SELECT 
                        rm.id_relacion,
                        rm.restaurante_id,
                        r.nombre AS restaurante_nombre,
                        r.telefono AS restaurante_telefono,
                        rm.estado,
                        DATE_FORMAT(rm.fecha_solicitud, '%d/%m/%Y %H:%i') AS fecha_solicitud,
                        DATE_FORMAT(rm.fecha_aceptacion, '%d/%m/%Y %H:%i') AS fecha_aceptacion,
                        TIMESTAMPDIFF(DAY, rm.fecha_solicitud, NOW()) as dias_pendiente
                    FROM restaurante_meseros rm
                    INNER JOIN restaurantes r ON rm.restaurante_id = r.id_restaurante
                    WHERE rm.mesero_id = ?
                    ORDER BY 
                        CASE rm.estado 
                            WHEN 'pendiente' THEN 1
                            WHEN 'activo' THEN 2
                            WHEN 'inactivo' THEN 3
                            WHEN 'rechazado' THEN 4
                        END,
                        rm.fecha_solicitud DESC
                """.trimIndent()

                stmt = connection?.prepareStatement(query)
                stmt?.setInt(1, meseroId)
                rs = stmt?.executeQuery()

                while (rs?.next() == true) {
                    val estado = rs.getString("estado") ?: "pendiente"
                    val diasPendiente = rs.getInt("dias_pendiente")

                    // Verificar expiración (7 días)
                    if (estado == "pendiente" && diasPendiente >= 7) {
                        // Runs on the same connection while the outer result set is still open;
                        // use closes this statement after each expired row.
                        val updateStmt = connection?.prepareStatement(
                            """
                            UPDATE restaurante_meseros 
                            SET estado = 'inactivo',
                                updated_at = NOW()
                            WHERE id_relacion = ?
                        """.trimIndent()
                        )
                        updateStmt?.use {
                            it.setInt(1, rs.getInt("id_relacion"))
                            it.executeUpdate()
                        }
                        // The expired row is skipped only on this pass; later calls read it as
                        // 'inactivo' and list it under that state.
                        continue
                    }

                    val fechaSolicitud = rs.getString("fecha_solicitud") ?: ""

                    // The message counts down from 7 days: dias_pendiente 0 gives "7 días
                    // restantes", and 2 gives 5. Only non-expired pending rows reach here, so the
                    // count is 1 to 7.
                    list.add(InvitacionRestaurante(
                        idRelacion = rs.getInt("id_relacion"),
                        restauranteId = rs.getInt("restaurante_id"),
                        restauranteNombre = rs.getString("restaurante_nombre") ?: "Restaurante",
                        restauranteTelefono = rs.getString("restaurante_telefono") ?: "",
                        estado = estado,
                        fechaSolicitud = fechaSolicitud,
                        fechaAceptacion = rs.getString("fecha_aceptacion"),
                        mensaje = if (estado == "pendiente") {
                            "Invitación pendiente (${7 - diasPendiente} días restantes)"
                        } else {
                            "Te ha invitado a unirte como mesero"
                        }
                    ))
                }

                Log.d(TAG, "✅ Invitaciones obtenidas: ${list.size}")

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo invitaciones: ${e.message}")
                throw e
            } finally {
                rs?.close()
                stmt?.close()
                connection?.close()
            }

            return@withContext list
        }

    /**
     * Returns shifts dated today or later, earliest date and start time first, so the first
     * element is the next shift, which updateShiftInfo displays.
     */
    suspend fun fetchActiveShifts(meseroId: Int): List<TurnoMesero> = withContext(Dispatchers.IO) {
        val turnos = ArrayList<TurnoMesero>()
        var connection: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: ResultSet? = null

        try {
            connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)

            val query = """
                SELECT 
                    t.restaurante_id,
                    DATE_FORMAT(t.fecha_turno, '%Y-%m-%d') AS fecha_turno,
                    t.hora_inicio,
                    t.hora_fin,
                    r.nombre AS restaurante_nombre,
                    r.direccion AS restaurante_direccion
                FROM turnos_meseros t
                INNER JOIN restaurantes r ON t.restaurante_id = r.id_restaurante
                WHERE t.mesero_id = ?
                AND t.fecha_turno >= CURDATE()
                ORDER BY t.fecha_turno ASC, t.hora_inicio ASC
            """.trimIndent()

            stmt = connection?.prepareStatement(query)
            stmt?.setInt(1, meseroId)
            rs = stmt?.executeQuery()

            while (rs?.next() == true) {
                val fechaTurno = rs.getString("fecha_turno") ?: ""
                // Receives the still-open connection while this result set is being iterated, so
                // the table lookup for each shift shares it.
                val mesas = TurnosMeseroManager.fetchTablesForShift(meseroId, rs.getInt("restaurante_id"), fechaTurno, connection)

                // The query selects no shift id, type, state or section, so those fields get 0,
                // empty strings and null; totalMesasAsignadas is the size of the table list
                // fetched just above.
                turnos.add(TurnoMesero(
                    idTurno = 0,
                    restauranteId = rs.getInt("restaurante_id"),
                    fechaTurno = fechaTurno,
                    horaInicio = rs.getString("hora_inicio") ?: "",
                    horaFin = rs.getString("hora_fin") ?: "",
                    restauranteNombre = rs.getString("restaurante_nombre") ?: "Restaurante",
                    restauranteDireccion = rs.getString("restaurante_direccion") ?: "",
                    tipoTurno = "",
                    estado = "",
                    seccionAsignada = null,
                    mesasAsignadas = mesas,
                    totalMesasAsignadas = mesas.size
                ))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo turnos activos: ${e.message}")
            throw e
        } finally {
            rs?.close()
            stmt?.close()
            connection?.close()
        }

        return@withContext turnos
    }

    /**
     * Only assignments with activo = 1, ordered by table number; a NULL capacity is read as 0
     * through COALESCE.
     */
    suspend fun fetchAssignedTables(meseroId: Int): List<MesaTurno> = withContext(Dispatchers.IO) {
        val mesas = ArrayList<MesaTurno>()
        var connection: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: ResultSet? = null

        try {
            connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)

            val query = """
                SELECT 
                    ma.id_mesa,
                    m.numero_mesa,
                    COALESCE(m.capacidad, 0) as capacidad
                FROM mesas_asignadas ma
                INNER JOIN mesas m ON ma.id_mesa = m.id_mesa
                WHERE ma.mesero_id = ?
                AND ma.activo = 1
                ORDER BY m.numero_mesa ASC
            """.trimIndent()

            stmt = connection?.prepareStatement(query)
            stmt?.setInt(1, meseroId)
            rs = stmt?.executeQuery()

            while (rs?.next() == true) {
                mesas.add(MesaTurno(rs.getInt("id_mesa"), rs.getInt("numero_mesa"), rs.getInt("capacidad")))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo mesas asignadas: ${e.message}")
            throw e
        } finally {
            rs?.close()
            stmt?.close()
            connection?.close()
        }

        return@withContext mesas
    }


    /**
     * Fills the dialog's list, wiring the three row actions to onAcceptInvitation,
     * onRemoveInvitation and showRestaurantDetails. Each action opens its own dialog on top of
     * this one. The empty branch shows the placeholder text, although showRestaurantInvitations
     * routes empty lists to showNoInvitationsDialog instead.
     */
    fun showInvitationsDialog(invitaciones: List<InvitacionRestaurante>) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_lista_invitaciones, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerViewInvitaciones)
        val textNoInvitaciones = dialogView.findViewById<TextView>(R.id.textNoInvitaciones)

        if (invitaciones.isNotEmpty()) {
            textNoInvitaciones.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = InvitacionesAdapter(
                invitaciones = invitaciones,
                onAceptarClick = { onAcceptInvitation(it) },
                onRechazarClick = { onRemoveInvitation(it) },
                onVerDetallesClick = { showRestaurantDetails(it) }
            )
        } else {
            textNoInvitaciones.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }

        AlertDialog.Builder(this)
            .setTitle("👥 Mis Invitaciones")
            .setView(dialogView)
            .setPositiveButton("Cerrar", null)
            .show()
    }

    /**
     * Informational only; its button just closes the dialog.
     */
    fun showNoInvitationsDialog() {
        AlertDialog.Builder(this)
            .setTitle("📭 No hay invitaciones")
            .setMessage(
                "No tienes invitaciones pendientes de restaurantes.\n\n" +
                        "Los restaurantes te enviarán invitaciones para unirte a su equipo de meseros."
            )
            .setPositiveButton("✅ Entendido", null)
            .show()
    }

    /**
     * Toasts only for the three known states; any other value gets no toast but still reloads. The
     * reload also refreshes the invitation counts and the button labels.
     */
    fun showStatusFeedback(estado: String) {
        when (estado) {
            "activo" -> {
                Toast.makeText(this, "✅ ¡Bienvenido al restaurante!", Toast.LENGTH_LONG).show()
            }
            "inactivo", "rechazado" -> {
                Toast.makeText(this, "✅ Invitación actualizada", Toast.LENGTH_SHORT).show()
            }
        }

        // Refrescar datos
        loadInitialData()
    }

    /**
     * Shows the message to the user and logs the full stack trace.
     */
    fun showLoadError(e: Exception) {
        Toast.makeText(this, "Error cargando datos: ${e.message}", Toast.LENGTH_LONG).show()
        Log.e(TAG, "❌ Error en cargarDatosIniciales: ${e.message}", e)
    }

    /**
     * Must run on the main thread; loadInitialData calls it from Dispatchers.Main. Button labels
     * show a count only when it is nonzero: 3 tables give "Ver Mis Mesas (3)", and 0 gives the
     * bare label.
     */
    fun updateUI(
        mesas: List<MesaTurno>,
        turnos: List<TurnoMesero>,
        solicitudes: List<SolicitudTrabajo>,
        invitacionesPendientes: Int,
        restaurantesActivos: Int
    ) {
        textMesasAsignadas.text = "Mesas asignadas: ${mesas.size}"
        btnMesasAsignadas.text = if (mesas.isNotEmpty()) "Ver Mis Mesas (${mesas.size})" else "Ver Mis Mesas"

        updateShiftInfo(turnos)

        textSolicitudesPendientes.text = "Solicitudes: ${solicitudes.size}"
        btnSolicitudesTrabajo.text =
            if (solicitudes.isNotEmpty()) "Solicitudes de Trabajo (${solicitudes.size})" else "Solicitudes de Trabajo"

        updateInvitationsInfo(invitacionesPendientes, restaurantesActivos)

        // Resets the orders line to fixed text, overwriting whatever updateSummary last wrote
        // there.
        textInfoPedidos.text = "📝 Tomar pedidos para clientes"
    }

    /**
     * Only the size of mesas and the two counts reach the screen.
     */
    fun updateSummary(platillos: List<Platillo>, mesas: List<Mesa>, pedidos: List<Pedido>, totalPedidos: Int, solicitudesNuevas: Int) {
        textMesasAsignadas.text = "Mesas asignadas: ${mesas.size}"
        textSolicitudesPendientes.text = "Solicitudes: $solicitudesNuevas"
        textInfoPedidos.text = "📝 Pedidos: $totalPedidos"
    }

    /**
     * The text is set even for 0, but the badge is hidden then.
     */
    fun updateInvitationsBadge(cantidad: Int) {
        textInvitacionesPendientes.text = "¡$cantidad invitación(es) nueva(s)!"
        textInvitacionesPendientes.visibility = if (cantidad > 0) View.VISIBLE else View.GONE
    }

    /**
     * Called from checkNewInvitations; the prompt appears only when at least one invitation is
     * pending.
     */
    fun showPendingInvitations(cantidad: Int) {
        updateInvitationsBadge(cantidad)
        if (cantidad > 0) showNewInvitationsDialog(cantidad)
    }

    /**
     * Pending invitations take priority: 2 pending and 1 active give "Invitaciones (2)", so the
     * active count is not shown. With 0 pending and 3 active, the label becomes "Mis Restaurantes
     * (3)".
     */
    fun updateInvitationsInfo(invitacionesPendientes: Int, restaurantesActivos: Int) {
        if (invitacionesPendientes > 0) {
            textInvitacionesPendientes.text = "¡$invitacionesPendientes invitación(es) nueva(s)!"
            textInvitacionesPendientes.visibility = View.VISIBLE
            btnInvitaciones.text = "👥 Invitaciones ($invitacionesPendientes)"
            return
        }
        textInvitacionesPendientes.visibility = View.GONE
        btnInvitaciones.text =
            if (restaurantesActivos > 0) "👥 Mis Restaurantes ($restaurantesActivos)" else "👥 Invitaciones"
    }

    /**
     * Shows only the first shift, which is the earliest upcoming one given the ordering in
     * fetchActiveShifts.
     */
    fun updateShiftInfo(turnos: List<TurnoMesero>) {
        if (turnos.isNotEmpty()) {
            val turno = turnos.first()
            // Converts yyyy-MM-dd into dd/MM/yyyy. Any parse failure, including an empty string,
            // falls back to showing the raw text.
            val fechaFormateada = try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val outputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val date = inputFormat.parse(turno.fechaTurno)
                outputFormat.format(date!!)
            } catch (e: Exception) {
                turno.fechaTurno
            }
            textInfoTurnos.text = """
            🟢 Turno Activo:
            📅 $fechaFormateada
            🕐 ${turno.horaInicio} - ${turno.horaFin}
            🏪 ${turno.restauranteNombre}
            📍 ${turno.restauranteDireccion}
            📊 Mesas asignadas: ${turno.totalMesasAsignadas}
        """.trimIndent()
            return
        }
        textInfoTurnos.text = "No tienes turnos asignados actualmente"
    }

    /**
     * Only an id above 0 starts monitoring, so a missing user never reaches the service. It runs
     * after every successful load, including each onResume, so the service receives this action
     * repeatedly.
     */
    fun startMeseroService() {
        val meseroId = userData?.optInt("id_usuario", 0) ?: 0
        if (meseroId > 0) {
            val intent = Intent(this, MeseroService::class.java)
            intent.action = "INICIAR_MONITOREO"
            intent.putExtra("MESERO_ID", meseroId)
            startService(intent)
            Log.d(TAG, "🚀 Servicio de mesero iniciado para ID: $meseroId")
        }
    }

    /**
     * Delivers the stop as an action through startService. Logout sends it once directly, and
     * again from onDestroy after goToLogin finishes the activity.
     */
    fun stopMeseroService() {
        val intent = Intent(this, MeseroService::class.java)
        intent.action = "DETENER_MONITOREO"
        startService(intent)
        Log.d(TAG, "🛑 Servicio de mesero detenido")
    }

    /**
     * With no user, goToLogin finishes the activity, but onCreate still goes on to call
     * loadInitialData and checkNewInvitations.
     */
    private fun showWelcome() {
        userData?.let { user ->
            val nombre = user.optString("nombres_apellidos", "Mesero")
            textWelcome.text = "Bienvenido, $nombre\nPanel Mesero"
        } ?: goToLogin()
    }

    /**
     * queryRestaurantDetails catches its own errors and returns defaults, so the dialog can appear
     * with placeholder values. The state check avoids showing a dialog on an activity that is
     * finishing or destroyed.
     */
    fun showRestaurantDetails(invitacion: InvitacionRestaurante) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val restauranteInfo = queryRestaurantDetails(invitacion.restauranteId)

                withContext(Dispatchers.Main) {
                    if (!isFinishing && !isDestroyed) {
                        showRestaurantDetailsDialog(invitacion, restauranteInfo)
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo detalles: ${e.message}")
            }
        }
    }

    fun showRestaurantDetailsDialog(invitacion: InvitacionRestaurante, detalles: DetallesRestaurante) {
        val builder = AlertDialog.Builder(this)
            .setTitle("🏪 ${invitacion.restauranteNombre}")
        // Stays an empty string when there is no acceptance date, which leaves a blank line in the
        // message.
        val aceptado = if (invitacion.fechaAceptacion != null) "✅ Aceptado: ${invitacion.fechaAceptacion}" else ""
        val estado = invitacion.estado.uppercase()
        builder.setMessage(
            """
                📋 INFORMACIÓN DEL RESTAURANTE:

                📞 Teléfono: ${invitacion.restauranteTelefono}
                📍 Dirección: ${detalles.direccion}
                📅 Invitación enviada: ${invitacion.fechaSolicitud}
                $aceptado
                📊 Estado: $estado

                📝 Descripción:
                ${detalles.descripcion}

                ⏰ Horario: ${detalles.horario}
                🍽️ Tipo: ${detalles.tipoEstablecimiento}
            """.trimIndent()
        ).setPositiveButton("CERRAR", null).show()
    }

    /**
     * Never throws to the caller. A missing row or any exception yields DetallesRestaurante() with
     * its default values. In MySQL, CONCAT returns NULL if either hour is NULL, and that case
     * shows "No disponible".
     */
    suspend fun queryRestaurantDetails(restauranteId: Int): DetallesRestaurante = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: ResultSet? = null

        // try is used as an expression, so the value of whichever branch runs becomes the result,
        // while finally still closes the resources.
        return@withContext try {
            connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)

            val query = """
                SELECT 
                    direccion,
                    descripcion,
                    CONCAT(horario_apertura, ' - ', horario_cierre) as horario,
                    tipo_establecimiento,
                    barrio,
                    ciudad
                FROM restaurantes 
                WHERE id_restaurante = ?
            """.trimIndent()

            stmt = connection?.prepareStatement(query)
            stmt?.setInt(1, restauranteId)
            rs = stmt?.executeQuery()

            if (rs?.next() == true) {
                DetallesRestaurante(
                    direccion = rs.getString("direccion") ?: "No disponible",
                    descripcion = rs.getString("descripcion") ?: "Sin descripción",
                    horario = rs.getString("horario") ?: "No disponible",
                    tipoEstablecimiento = rs.getString("tipo_establecimiento") ?: "Restaurante",
                    barrio = rs.getString("barrio") ?: "",
                    ciudad = rs.getString("ciudad") ?: ""
                )
            } else {
                DetallesRestaurante()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error obteniendo detalles restaurante: ${e.message}")
            DetallesRestaurante()
        } finally {
            rs?.close()
            stmt?.close()
            connection?.close()
        }
    }

    /**
     * runOnUiThread runs at once when called on the main thread and posts otherwise, so both IO
     * coroutines and UI code can call this.
     */
    internal fun showProgress(show: Boolean) {
        runOnUiThread { progressBar.visibility = if (show) View.VISIBLE else View.GONE }
    }

    /**
     * Nothing is written until the user confirms, and then the relation becomes 'activo'.
     */
    fun onAcceptInvitation(invitacion: InvitacionRestaurante) {
        AlertDialog.Builder(this)
            .setTitle("✅ Aceptar Invitación")
            .setMessage(
                """
                ¿Aceptas la invitación para unirte como mesero en:

                🏪 ${invitacion.restauranteNombre}
                📞 ${invitacion.restauranteTelefono}

                Al aceptar:
                • Te vincularás a este restaurante
                • Podrás ver tus turnos asignados
                • Podrás recibir mesas para atender
                • Podrás recibir propinas

                Puedes desvincularte en cualquier momento.
            """.trimIndent()
            )
            .setPositiveButton("✅ ACEPTAR") { dialog, _ ->
                updateInvitationStatus(invitacion.idRelacion, "activo")
                dialog.dismiss()
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    /**
     * An active relation becomes 'inactivo' (unlink), and any other state becomes 'rechazado'. The
     * dialog text and the title verb follow the same test.
     */
    fun onRemoveInvitation(invitacion: InvitacionRestaurante) {
        val accion = if (invitacion.estado == "activo") "Desvincular" else "Rechazar"
        val mensaje = if (invitacion.estado == "activo") {
            """
            ¿Desvincularte del restaurante?

            🏪 ${invitacion.restauranteNombre}

            Al desvincularte:
            • Ya no verás turnos de este restaurante
            • No podrás atender mesas asignadas
            • El restaurante será notificado
            • Podrás aceptar otra invitación luego
            """
        } else {
            """
            ¿Rechazar la invitación de:

            🏪 ${invitacion.restauranteNombre}

            El restaurante será notificado de tu decisión.
            """
        }
        AlertDialog.Builder(this)
            .setTitle("❌ $accion")
            .setMessage(mensaje.trimIndent())
            .setPositiveButton("CONFIRMAR") { dialog, _ ->
                val nuevoEstado = if (invitacion.estado == "activo") "inactivo" else "rechazado"
                updateInvitationStatus(invitacion.idRelacion, nuevoEstado)
                dialog.dismiss()
            }
            .setNegativeButton("CANCELAR", null)
            .show()
    }

    /**
     * The UPDATE adds fecha_aceptacion = NOW() only for "activo". The inserted fragment is fixed
     * text, while the state and the id are bound as parameters. Zero affected rows hides the
     * progress bar without feedback or a reload.
     */
    fun updateInvitationStatus(idRelacion: Int, nuevoEstado: String) {
        showProgress(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PanelMeseroActivity)
                val query = """
                    UPDATE restaurante_meseros 
                    SET estado = ?,
                        ${if (nuevoEstado == "activo") "fecha_aceptacion = NOW()," else ""}
                        updated_at = NOW()
                    WHERE id_relacion = ?
                """.trimIndent()

                connection?.use { conn -> conn.prepareStatement(query)?.use { stmt ->
                    stmt.setString(1, nuevoEstado)
                    stmt.setInt(2, idRelacion)
                    val filas = stmt.executeUpdate()

                    // Switching to Main inside use keeps the statement and the connection open
                    // until the UI work returns.
                    withContext(Dispatchers.Main) {
                        showProgress(false)
                        if (filas > 0) {
                            showStatusFeedback(nuevoEstado)
                        }
                    }
                } }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    Toast.makeText(this@PanelMeseroActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Runs the four fetches one after another on a single IO coroutine, each on its own
     * connection. The first exception skips the rest and the UI update, so partial results are
     * never shown. Invitation counts come from one call, made after expiry has run.
     */
    fun loadInitialData() {
        showProgress(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val meseroId = userData?.optInt("id_usuario", 0) ?: 0
                val meseroNombre = userData?.optString("nombres_apellidos", "Desconocido")

                Log.d(TAG, "🔄 CARGANDO DATOS PARA MESERO: ID=$meseroId, Nombre=$meseroNombre")

                val mesas = fetchAssignedTables(meseroId)
                val turnos = fetchActiveShifts(meseroId)
                val solicitudes = fetchPendingRequests(meseroId)

                // Cargar invitaciones SOLO UNA VEZ
                val invitaciones = fetchRestaurantInvitations(meseroId)
                // Example: states pendiente, activo, activo give 1 pending and 2 active.
                val invitacionesPendientes = invitaciones.count { it.estado == "pendiente" }
                val restaurantesActivos = invitaciones.count { it.estado == "activo" }

                Log.d(TAG, "📊 RESULTADOS OBTENIDOS:")
                Log.d(TAG, "   - Mesas asignadas: ${mesas.size}")
                Log.d(TAG, "   - Turnos activos: ${turnos.size}")
                Log.d(TAG, "   - Solicitudes pendientes: ${solicitudes.size}")
                Log.d(TAG, "   - Invitaciones pendientes: $invitacionesPendientes")
                Log.d(TAG, "   - Restaurantes activos: $restaurantesActivos")

                withContext(Dispatchers.Main) {
                    showProgress(false)
                    updateUI(mesas, turnos, solicitudes, invitacionesPendientes, restaurantesActivos)
                    // Started only after a load succeeds.
                    startMeseroService()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    showLoadError(e)
                }
            }
        }
    }

    /**
     * Launched from onCreate alongside loadInitialData, so two invitation queries, each with its
     * own expiry updates, can run at the same time. Errors are only logged, and no dialog appears.
     */
    fun checkNewInvitations() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val meseroId = userData?.optInt("id_usuario", 0) ?: 0
                val invitaciones = fetchRestaurantInvitations(meseroId)
                val nuevas = invitaciones.count { it.estado == "pendiente" }

                withContext(Dispatchers.Main) {
                    if (!isFinishing && !isDestroyed) {
                        showPendingInvitations(nuevas)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error verificando invitaciones: ${e.message}")
            }
        }
    }

    /**
     * Must run after setContentView and before any load, since every lateinit view is assigned
     * here; it attaches the click listeners last.
     */
    private fun initViews() {
        textWelcome = findViewById(R.id.textWelcome)
        textMesasAsignadas = findViewById(R.id.textMesasAsignadas)
        textSolicitudesPendientes = findViewById(R.id.textSolicitudesPendientes)
        textInfoTurnos = findViewById(R.id.textInfoTurnos)
        textInvitacionesPendientes = findViewById(R.id.textInvitacionesPendientes)
        textInfoPedidos = findViewById(R.id.textInfoPedidos)

        btnMesasAsignadas = findViewById(R.id.btnMesasAsignadas)
        btnSolicitudesTrabajo = findViewById(R.id.btnSolicitudesTrabajo)
        btnTurnos = findViewById(R.id.btnTurnos)
        btnPerfil = findViewById(R.id.btnPerfil)
        btnLogout = findViewById(R.id.btnLogout)
        btnInvitaciones = findViewById(R.id.btnInvitaciones)
        btnTomarPedidoCliente = findViewById(R.id.btnTomarPedidoCliente)

        progressBar = findViewById(R.id.progressBar)

        setClickListeners()
    }

    /**
     * The three navigation buttons forward the unmodified user JSON as user_data.
     */
    fun setClickListeners() {
        btnMesasAsignadas.setOnClickListener {
            Log.d(TAG, "🪑 Navegando a MesasAsignadasActivity")
            val intent = Intent(this, MesasAsignadasActivity::class.java)
            intent.putExtra("user_data", userData.toString())
            startActivity(intent)
        }

        btnSolicitudesTrabajo.setOnClickListener {
            Log.d(TAG, "📩 Navegando a SolicitudesMeseroActivity")
            val intent = Intent(this, SolicitudesMeseroActivity::class.java)
            intent.putExtra("user_data", userData.toString())
            startActivity(intent)
        }

        btnTurnos.setOnClickListener {
            Log.d(TAG, "📅 Navegando a TurnosMeseroActivity")
            val intent = Intent(this, TurnosMeseroActivity::class.java)
            intent.putExtra("user_data", userData.toString())
            startActivity(intent)
        }

        btnInvitaciones.setOnClickListener {
            showRestaurantInvitations()
        }

        // Opens MainActivity with a copy of the user marked as a client acting for the waiter.
        // userData itself keeps its original type.
        btnTomarPedidoCliente.setOnClickListener {
            Log.d(TAG, "📝 Redirigiendo a MainActivity como cliente MODIFICADO")

            val currentUserData = userData
            if (currentUserData != null) {
                try {
                    // Crear una NUEVA copia del objeto para no modificar el original
                    val modifiedUserData = JSONObject(currentUserData.toString())

                    // MODIFICAR EL TIPO DE USUARIO en la nueva copia
                    modifiedUserData.put("tipo_usuario", "cliente")  // Cambiar a cliente
                    modifiedUserData.put("es_mesero_actuando", true)  // Marcar que es mesero actuando

                    Log.d(TAG, "🔄 Usuario transformado:")
                    Log.d(TAG, "   Antes - Tipo: ${currentUserData.optString("tipo_usuario")}")
                    Log.d(TAG, "   Después - Tipo: ${modifiedUserData.optString("tipo_usuario")}")

                    // Redirigir a MainActivity CON LOS DATOS MODIFICADOS
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("user_data", modifiedUserData.toString())
                    startActivity(intent)

                    Toast.makeText(
                        this,
                        "👔 Actuando como cliente",
                        Toast.LENGTH_SHORT
                    ).show()

                } catch (e: Exception) {
                    // On failure, MainActivity still opens, but with the original user type.
                    Log.e(TAG, "❌ Error transformando usuario: ${e.message}")
                    // Fallback: pasar datos originales
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("user_data", currentUserData.toString())
                    startActivity(intent)
                }
            } else {
                Toast.makeText(this, "Error: Usuario no encontrado", Toast.LENGTH_SHORT).show()
            }
        }

        btnPerfil.setOnClickListener { openProfile() }

        btnLogout.setOnClickListener {
            logout()
        }
    }

    /**
     * Fetching also expires old pending rows. The progress bar is hidden before the state check,
     * so it clears even when no dialog is shown.
     */
    fun showRestaurantInvitations() {
        showProgress(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val meseroId = userData?.optInt("id_usuario", 0) ?: 0
                val invitaciones = fetchRestaurantInvitations(meseroId)

                withContext(Dispatchers.Main) {
                    showProgress(false)
                    if (!isFinishing && !isDestroyed) {
                        if (invitaciones.isEmpty()) {
                            showNoInvitationsDialog()
                        } else {
                            showInvitationsDialog(invitaciones)
                        }
                    }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showProgress(false)
                    Toast.makeText(this@PanelMeseroActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * "VER INVITACIONES" starts a fresh fetch rather than reusing the earlier count.
     */
    fun showNewInvitationsDialog(cantidad: Int) {
        AlertDialog.Builder(this)
            .setTitle("📩 ¡Tienes invitaciones nuevas!")
            .setMessage("Hay $cantidad restaurante(s) que te han invitado a unirte como mesero.\n\n¿Deseas verlas ahora?")
            .setPositiveButton("VER INVITACIONES") { dialog, _ ->
                showRestaurantInvitations()
                dialog.dismiss()
            }
            .setNegativeButton("DESPUÉS", null)
            .show()
    }

    /**
     * Order matters: the layout must exist before initViews, and userData must be parsed before
     * showWelcome and the loads. onResume follows onCreate, so a first launch runs loadInitialData
     * twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_panel_mesero)

        val userDataString = intent.getStringExtra("user_data")

        // An empty or missing extra and a JSON parse error all leave userData null.
        userData = if (userDataString?.isNotEmpty() == true) {
            try {
                JSONObject(userDataString)
            } catch (e: Exception) {
                Log.e(TAG, "Error parseando user_data", e)
                null
            }
        } else {
            null
        }

        Log.d(TAG, "👔 INICIANDO PANEL MESERO")
        Log.d(TAG, "👤 Usuario: ${userData?.optString("nombres_apellidos")}")
        Log.d(TAG, "🆔 User ID: ${userData?.optInt("id_usuario")}")

        initViews()

        showWelcome()
        loadInitialData()
        checkNewInvitations()
    }

    /**
     * The "Sí" button opens the requests screen with the current user JSON.
     */
    internal fun showNewRequestsDialog(cantidad: Int) {
        AlertDialog.Builder(this)
            .setTitle("📩 Nuevas Solicitudes")
            .setMessage("Tienes ${cantidad} solicitud(es) de restaurantes.\n\n¿Deseas verlas ahora?")
            .setPositiveButton("Sí") { dialog, _ ->
                val intent = Intent(this, SolicitudesMeseroActivity::class.java)
                intent.putExtra("user_data", userData.toString())
                startActivity(intent)
                dialog.dismiss()
            }
            .setNegativeButton("Más tarde", null)
            .show()
    }

    /**
     * Refreshes everything each time the panel returns to the foreground, for example after
     * leaving MesasAsignadasActivity.
     */
    override fun onResume() {
        super.onResume()
        loadInitialData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs when the activity is recreated for a configuration change, so the stop action
        // can be sent while the user is still logged in.
        stopMeseroService()
    }
}
