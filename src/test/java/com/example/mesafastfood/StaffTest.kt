/*
 * Drives the staff screens under Robolectric against the database reached through TestSupport:
 * hiring waiters and delivery workers, assigning tables and shifts, moving orders along,
 * notifications, tip payments and the waiter monitoring service. Each test seeds rows with update
 * and opens screens with open, passing a user from login as user_data JSON. It then drives dialogs
 * found by their text and checks the resulting rows with value. Screens load and save off the main
 * thread, so every step waits with waitUntil, and the dialog helpers (dialog, ok, pick) act only
 * once the expected dialog is the latest one showing. Restaurant names and order codes carry tag,
 * so each test finds its own rows among those of other runs.
 */
package com.example.mesafastfood

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.mesafastfood.TestSupport.texts
import com.example.mesafastfood.TestSupport.update
import com.example.mesafastfood.TestSupport.value
import com.example.mesafastfood.TestSupport.views
import com.example.mesafastfood.TestSupport.waitUntil
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // room for the lists under the panels
class StaffTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own tag.
     */
    private val tag = System.nanoTime().toString()

    /**
     * Creates a user of the given type and returns the JSON the screens take as user_data, with a
     * fixed full name that later dialog titles are matched against; restaurante_id is 0 unless a
     * restaurant is given.
     */
    private fun login(tipo: String, rid: Int = 0): JSONObject {
        val email = TestSupport.uniqueEmail(tipo)
        return JSONObject().put("id_usuario", TestSupport.createUser(email, "Clave123!", tipo)).put("nombres_apellidos", "Ana Prueba")
            .put("email", email).put("tipo_usuario", tipo).put("restaurante_id", rid)
    }

    /**
     * Inserts an active restaurant; tests use the result of update as the new restaurant's id.
     */
    private fun restaurante(nombre: String) =
        update("INSERT INTO restaurantes (nombre, direccion, ciudad, telefono, estado) VALUES (?, 'Calle 10', 'Bogota', '6015550000', 'activo')", nombre)

    /**
     * Always sends both user_data and restaurante_id (0 when not given), and setup() runs the
     * screen through create, start and resume so its first load has started.
     */
    private fun <T : Activity> open(screen: Class<T>, user: JSONObject, rid: Int = 0): T = Robolectric.buildActivity(screen,
        Intent().putExtra("user_data", user.toString()).putExtra("restaurante_id", rid)).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Matching the start lets a test check a toast whose end varies, such as a state name.
     */
    private fun toast(t: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(t) == true }

    /**
     * Waits until the latest dialog is showing and has the text somewhere in its view tree, then
     * returns it; only the latest dialog is looked at, so one hidden beneath it never matches.
     */
    private fun dialog(text: String): Dialog {
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains(text) } == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * button1 is the positive button of an alert dialog, so this confirms the dialog that shows
     * the text.
     */
    private fun ok(text: String) = dialog(text).findViewById<View>(android.R.id.button1).performClick()

    /**
     * Clicks each given position in turn on the same list; on a multi-choice list this checks
     * several items before the dialog is confirmed.
     */
    private fun pick(text: String, vararg items: Int) = (dialog(text) as AlertDialog).listView.let { l -> items.forEach { l.performItemClick(null, it, 0) } }

    /** Clicks the shown button [id] in the list row that shows [text], calling [refresh] until it shows. */
    private fun clickInRow(root: View, text: String, id: Int, refresh: () -> Unit = {}) {
        // Only a shown view with the id whose direct parent shows the text counts, so the button
        // of the right row is picked even when rows are recycled or hidden.
        fun boton() = views(root).firstOrNull { it.id == id && it.isShown && texts(it.parent as View).contains(text) }
        // Each miss runs refresh, letting the caller reload a list drawn before the row existed.
        waitUntil { (boton() != null).also { if (!it) refresh() } }
        boton()!!.performClick()
    }

    /** Finds [user] by e-mail in a hiring screen's search tab and sends the request. */
    private fun hire(a: Activity, user: JSONObject) {
        val lista = a.findViewById<View>(R.id.recyclerBuscar)
        click(a, R.id.btnBuscar)
        // The search list fills before any query; waiting for a hire button means loading has
        // ended, so the query filters a full list.
        waitUntil { views(lista).any { it.id == R.id.btnContratar } } // listed before any search
        // submit is false, so the query only filters what is listed.
        a.findViewById<SearchView>(R.id.searchView).setQuery(user.getString("email"), false)
        clickInRow(lista, user.getString("email"), R.id.btnContratar)
        // Confirms the dialog asking to send the request.
        ok("enviar solicitud")
    }

    @Test
    fun hiringAWaiterSendsAnInvitationHeAccepts() {
        val rid = restaurante("Contrata$tag")
        val mesero = login("mesero")
        // The owner's screen gets the restaurant both in user_data and as the extra.
        val g = open(GestionMeserosActivity::class.java, login("restaurante", rid), rid)
        hire(g, mesero)
        val estado = "SELECT estado FROM restaurante_meseros WHERE restaurante_id = ? AND mesero_id = ?"
        // The hiring row stays pendiente until the waiter answers.
        waitUntil { value(estado, rid, mesero.getInt("id_usuario")) == "pendiente" }
        waitUntil { !g.findViewById<View>(R.id.recyclerBuscar).isShown && g.findViewById<View>(R.id.textEmptyBuscar).isShown } // no longer available

        val p = open(PanelMeseroActivity::class.java, mesero)
        // Confirming the alert about new invitations leads to the invitations dialog used on the
        // next line.
        ok("invitaciones nuevas")
        clickInRow(dialog("Mis Invitaciones").window!!.decorView, "Contrata$tag", R.id.btnAceptar)
        ok("Aceptas la invitación")
        // Accepting turns the hiring row activo.
        waitUntil { value(estado, rid, mesero.getInt("id_usuario")) == "activo" }
        // The button then counts the one restaurant the waiter works for.
        waitUntil { text(p, R.id.btnInvitaciones) == "👥 Mis Restaurantes (1)" }
    }

    @Test
    fun ownerAssignsTablesAndAShiftTheWaiterSees() {
        val rid = restaurante("Turnos$tag")
        // Two tables, numbered 3 and 5, each for four people; the QR codes carry the tag so they
        // stay unique across runs.
        for (n in listOf(3, 5)) update("INSERT INTO mesas (codigo_qr, restaurante_id, numero_mesa, capacidad) VALUES (?, ?, ?, 4)", "QR$tag-$n", rid, n)
        val mesero = login("mesero")
        val id = mesero.getInt("id_usuario")
        update("INSERT INTO restaurante_meseros (restaurante_id, mesero_id, estado) VALUES (?, ?, 'activo')", rid, id)
        val g = open(GestionMeserosCompletaActivity::class.java, login("restaurante", rid), rid)
        // Waiting for the count means the waiter list has loaded before the pickers are opened.
        waitUntil { text(g, R.id.textInfo) == "Meseros activos: 1" }
        click(g, R.id.btnAsignarMesas)
        // Position 0 is the only active waiter.
        pick("Seleccionar Mesero", 0)
        // Both tables are checked in the multi-choice list before ok confirms it.
        pick("Mesas para Ana Prueba", 0, 1)
        ok("Mesas para Ana Prueba")
        // Each assigned table is its own active row, so two tables give a count of 2.
        waitUntil { "2" == value("SELECT COUNT(*) FROM mesas_asignadas WHERE mesero_id = ? AND restaurante_id = ? AND activo = 1", id, rid) }

        click(g, R.id.btnAsignarTurnos)
        pick("Seleccionar Mesero", 0)
        val turno = dialog("Turno para Ana Prueba")
        val hoy = java.time.LocalDate.now()
        // DatePicker months start at 0, hence monthValue - 1.
        turno.findViewById<DatePicker>(R.id.datePickerTurno).updateDate(hoy.year, hoy.monthValue - 1, hoy.dayOfMonth)
        turno.findViewById<TimePicker>(R.id.timePickerInicio).apply { hour = 8; minute = 0 }
        turno.findViewById<TimePicker>(R.id.timePickerFin).apply { hour = 16; minute = 30 }
        ok("Turno para Ana Prueba")
        toast("✅ Turno asignado exitosamente")
        // The database returns TIME values with seconds, so 8:00 and 16:30 read back as 08:00:00
        // and 16:30:00.
        assertEquals("08:00:00-16:30:00", value("SELECT CONCAT(hora_inicio, '-', hora_fin) FROM turnos_meseros " +
            "WHERE mesero_id = ? AND restaurante_id = ? AND fecha_turno = CURDATE()", id, rid))

        val m = open(MesasAsignadasActivity::class.java, mesero)
        // The waiter's summary counts the two assigned tables and no orders.
        waitUntil { text(m, R.id.textResumen) == "📊 Resumen: 2 mesas • 0 pedidos activos • 0 ocupadas" }
        waitUntil { texts(m.window.decorView).let { it.contains("🪑 Mesa #3\n👥 4 personas") && it.contains("🏪 Turnos$tag") } }
        val t = open(TurnosMeseroActivity::class.java, mesero)
        // The shift screen shows today's shift with the restaurant and the two tables.
        waitUntil { text(t, R.id.textTurnoActual).let { it.contains("🏪 Turnos$tag") && it.contains("📊 2 mesas asignadas") } }
    }

    @Test
    fun hiredDeliveryPersonExportsAndDeliversTheRestaurantsOrders() {
        val rid = restaurante("Domicilios$tag")
        val driver = login("domiciliario")
        val id = driver.getInt("id_usuario")
        // The delivery hiring screen uses the same search-and-send flow as the waiters' one.
        hire(open(GestionDomiciliariosActivity::class.java, login("restaurante", rid), rid), driver)
        val contrato = "SELECT estado FROM restaurante_domiciliarios WHERE restaurante_id = ? AND domiciliario_id = ?"
        waitUntil { value(contrato, rid, id) == "pendiente" }
        // The driver accepts from the requests screen, in the row of this restaurant.
        clickInRow(open(SolicitudesContratacionActivity::class.java, driver).window.decorView, "Domicilios$tag", R.id.btnAceptar)
        ok("Aceptas trabajar para Domicilios$tag")
        waitUntil { value(contrato, rid, id) == "activo" }

        val p = open(PedidosDomiciliarioActivity::class.java, driver)
        // The empty message means the first load ended before the order exists, so the order only
        // shows after a refresh.
        waitUntil { text(p, R.id.textNoPedidos).startsWith("🎉 No hay pedidos disponibles") }
        // A delivery order with no driver yet; a client account is created just to own it, and
        // update's result is used as the order id below.
        val pedido = update("INSERT INTO pedidos (codigo_pedido, usuario_id, restaurante_id, tipo_pedido, total, direccion_domicilio, fecha) " +
            "VALUES (?, ?, ?, 'domicilio', 25000, 'Carrera 7 # 45-10', NOW())", "DOM$tag", login("cliente").getInt("id_usuario"), rid)
        val lista = p.findViewById<View>(R.id.recyclerPedidos)
        waitUntil { texts(lista).contains("DOM$tag").also { if (!it) click(p, R.id.btnActualizar) } } // the refreshed list is what is exported
        click(p, R.id.btnExportarExcel)
        // Position 1 of the export dialog; the next line expects it to export one order.
        pick("Exportar a Excel", 1)
        ok("Se exportaron 1 pedidos totales")
        // The export opens the file's address in another activity; that intent is awaited, then
        // read.
        waitUntil { shadowOf(p).peekNextStartedActivity() != null }
        val url = shadowOf(p).nextStartedActivity.dataString
        assertTrue(url, url.startsWith("https://reports.example/files/"))
        // Downloads the exported file and expects the order code in it as a quoted string.
        assertTrue(java.net.URL(url).readText().contains("\"DOM$tag\""))

        // CONCAT_WS joins order state, driver state and assigned driver into one comparable value.
        val estado = "SELECT CONCAT_WS(',', estado, estado_domiciliario, id_domiciliario_asignado) FROM pedidos WHERE id_pedido = ?"
        // Each button moves the order one step; the pair holds the expected order and driver
        // states afterwards. Accepting sets confirmado with the driver en_camino, and each later
        // step sets both to the same state.
        for ((boton, final) in listOf(R.id.btnAceptar to "confirmado,en_camino", R.id.btnIniciarEntrega to "en_camino,en_camino",
            R.id.btnLlegando to "llegando,llegando", R.id.btnEntregado to "entregado,entregado")) {
            clickInRow(lista, "DOM$tag", boton) { click(p, R.id.btnActualizar) } // a refresh still running when the state changed shows the old one
            // Also requires this driver to be the one assigned.
            waitUntil { value(estado, pedido) == "$final,$id" }
        }
        // Each step adds a tracking row for this driver: four rows, one per state.
        assertEquals("confirmado,en_camino,llegando,entregado",
            value("SELECT GROUP_CONCAT(estado_actual) FROM seguimiento_pedidos WHERE pedido_id = ? AND domiciliario_id = ?", pedido, id))
    }

    @Test
    fun employeeMovesARestaurantOrderAlong() {
        val rid = restaurante("Empleado$tag")
        // A pending order with actualizado_en set, plus a delivered one that the employee's count
        // must leave out.
        val pedido = update("INSERT INTO pedidos (codigo_pedido, restaurante_id, total, fecha, actualizado_en) VALUES (?, ?, 18000, NOW(), NOW())", "EMP$tag", rid)
        update("INSERT INTO pedidos (codigo_pedido, restaurante_id, estado) VALUES (?, ?, 'entregado')", "OLD$tag", rid)
        val e = open(PanelEmpleadoActivity::class.java, login("empleado", rid))
        // The header counts only the pending order.
        waitUntil { text(e, R.id.textRestaurante) == "Restaurante ID: $rid - 1 pedidos" }
        val lista = e.findViewById<View>(R.id.recyclerPedidos)
        // Rows show the code prefixed with #; the first action button confirms a pending order.
        clickInRow(lista, "#EMP$tag", R.id.btnAccion1)
        toast("Pedido confirmado ✅")
        assertEquals("confirmado", value("SELECT estado FROM pedidos WHERE id_pedido = ?", pedido))
        // After confirming, the row shows the new state and its next action becomes starting
        // preparation.
        waitUntil { texts(lista).let { it.contains("Estado: ✅ Confirmado") && it.contains("👨‍🍳 Comenzar") } }
    }

    @Test
    fun notificationsAreListedAndTappingMarksThemSeen() {
        val user = login("cliente")
        val id = user.getInt("id_usuario")
        // One read notification and two unread ones.
        for ((titulo, leida) in listOf("Leida$tag" to 1, "Uno$tag" to 0, "Dos$tag" to 0)) {
            update("INSERT INTO notificaciones (usuario_id, titulo, mensaje, tipo, leida) VALUES (?, ?, 'Tu pedido avanza', 'info', ?)", id, titulo, leida)
        }
        val n = open(NotificacionesActivity::class.java, user)
        val lista = n.findViewById<ViewGroup>(R.id.recyclerNotificaciones)
        waitUntil { texts(lista).let { it.contains("Uno$tag\nTu pedido avanza") && it.contains("Dos$tag") } }
        // Notifications already read are not listed.
        assertFalse(texts(lista).contains("Leida$tag"))
        for (titulo in listOf("Uno$tag", "Dos$tag")) {
            (0 until lista.childCount).map { lista.getChildAt(it) }.first { texts(it).contains(titulo) }.performClick()
            // Tapping shows a toast with the title and removes the row; a hidden list also counts
            // as the row being gone.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Notificación: $titulo" && !(lista.isShown && texts(lista).contains(titulo)) }
        }
        // With both seen, the empty-state message shows.
        waitUntil { n.findViewById<View>(R.id.textSinNotificaciones).isShown && text(n, R.id.textSinNotificaciones) == "🎉 No tienes notificaciones nuevas" }
        // contarNoVistas is a suspend function, so runBlocking waits for its count.
        assertEquals(0, kotlinx.coroutines.runBlocking { NotificacionManager.contarNoVistas(n, id) })
        // Without the database the screen says it shows examples; no sample passes for the user's own rows.
        shadowOf(n.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Reloads with no active network.
        n.loadNotifications()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Modo demo activado - Verifica tu conexión" }
        assertFalse(texts(lista).contains("¡Bienvenido a MesaFastFood!"))
    }

    @Test
    fun tipsAdministratorRegistersAPaymentUpToWhatIsOwed() {
        val rid = restaurante("Propinas$tag")
        // Tips for order 0 dated today; only the restaurant and amount vary.
        val propina = "INSERT INTO pedidos_propina (id_pedido, id_restaurante, fecha, monto) VALUES (0, ?, CURDATE(), ?)"
        // Two tips, 3000 and 2000.5; their ids come back in insertion order, so vieja is the older
        // one.
        val (vieja, nueva) = listOf(3000.0, 2000.5).map { update(propina, rid, it) }
        val admin = login("administrador")
        // An administrator without the admin e-mail is turned away: the screen is already
        // finishing after setup.
        assertTrue(open(AdminPropinasActivity::class.java, admin).isFinishing)
        assertEquals("❌ Acceso no autorizado", ShadowToast.getTextOfLatestToast())

        // put changes admin itself, so the same user, now with the admin e-mail, is used for the
        // rest of the test.
        val a = open(AdminPropinasActivity::class.java, admin.put("email", AdminPropinasActivity.ADMIN_EMAIL))
        val lista = a.findViewById<ListView>(R.id.listRestaurantes)
        // Index of the row whose text starts with the restaurant name and a newline, so a longer
        // name sharing the prefix never matches; -1 when absent or before the adapter is set.
        fun fila() = (0 until (lista.adapter?.count ?: 0)).map { lista.adapter.getItem(it).toString() }.indexOfFirst { it.startsWith("Propinas$tag\n") }
        waitUntil { fila() >= 0 }
        // Pending is 3000 + 2000.5 = 5000.5, shown rounded with grouping as 5,001.
        assertEquals("Propinas$tag\n💰 Pendiente: $5,001 | ✅ Pagado: $0\n⚠️ PENDIENTE", lista.adapter.getItem(fila()))
        // Taps the restaurant's row, types the amount into the payment dialog and confirms it.
        fun pagar(monto: String) {
            lista.performItemClick(null, fila(), 0)
            dialog("Ingresa el monto recibido").findViewById<EditText>(R.id.editMontoPago).setText(monto)
            ok("Ingresa el monto recibido")
        }
        // 9000 exceeds the 5000.5 owed and is refused.
        pagar("9000") // more than is owed
        toast("❌ Monto inválido")
        // 4000 pays the oldest tip first: 3000 clears vieja and the remaining 1000 goes to nueva.
        pagar("4000")
        toast("✅ Pago registrado: $4,000 para Propinas$tag")
        // The oldest tip is paid first. (pagado of the part-paid one is not checked: its UPDATE reads the new monto_pagado.)
        assertEquals(listOf("3000.00", "1000.00"), listOf(vieja, nueva).map { value("SELECT monto_pagado FROM pedidos_propina WHERE id = ?", it) })
        // The fully paid tip is marked pagado 1.
        assertEquals("1", value("SELECT pagado FROM pedidos_propina WHERE id = ?", vieja))
        // One log row holds the amount, the two tips it touched and the paying admin's id.
        assertEquals("4000.00,2,${admin.getInt("id_usuario")}", value("SELECT CONCAT_WS(',', monto, propinas_actualizadas, admin_id) FROM log_pagos_propinas WHERE id_restaurante = ?", rid))
        // "Pago completo" fills the exact rest, cents included.
        waitUntil { fila() >= 0 && lista.adapter.getItem(fila()).toString().contains("Pendiente: $1,001") }
        lista.performItemClick(null, fila(), 0)
        dialog("Ingresa el monto recibido").findViewById<Switch>(R.id.switchPagoCompleto).isChecked = true
        ok("Ingresa el monto recibido")
        toast("✅ Pago registrado: $1,001 para Propinas$tag")
        // The switch pays the 1000.50 left, so nueva reaches its full 2000.50.
        assertEquals("2000.50", value("SELECT monto_pagado FROM pedidos_propina WHERE id = ?", nueva))
    }

    /**
     * Every notification posted through the screen's NotificationManager, read from its
     * Robolectric shadow.
     */
    private fun avisos(a: Activity) = shadowOf(a.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun anOrdersStateChangeReachesTheClient() {
        val rid = restaurante("Estado$tag")
        val correo = TestSupport.uniqueEmail("cliente")
        val cliente = TestSupport.createUser(correo, "Clave123!")
        // LocalDateTime without nanoseconds, with T replaced by a space, gives a date-time string
        // the three date columns below all receive.
        val ahora = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        update("INSERT INTO pedidos (codigo_pedido, usuario_id, email_usuario, restaurante_id, tipo_pedido, total, fecha, creado_en, actualizado_en) " +
            "VALUES (?, ?, ?, ?, 'mesa', 25000, ?, ?, ?)", "EST$tag", cliente, correo, rid, ahora, ahora, ahora)
        val a = open(PedidosRestauranteActivity::class.java, login("restaurante", rid), rid)
        clickInRow(a.findViewById(R.id.recyclerPedidos), "EST$tag", R.id.btnCambiarEstado)
        (dialog("Cambiar Estado - #EST$tag") as android.app.AlertDialog).listView.performItemClick(null, 1, 0) // ✅ Listo
        // The client gets exactly one cambio_estado notification row.
        waitUntil { value("SELECT COUNT(*) FROM notificaciones WHERE usuario_id = ? AND tipo = 'cambio_estado'", cliente) == "1" }
        waitUntil { avisos(a).any { it.extras.getString("android.title") == "✅ PEDIDO LISTO #EST$tag" } } // posted on the main thread
        // The client is also mailed the new state.
        assertTrue(TestSupport.lastMail(correo).contains("ahora está: listo"))
    }

    @Test
    fun orderDetailsStateDialogOffersTheNewStatesChoices() {
        val rid = restaurante("Detalle$tag")
        val pedido = update("INSERT INTO pedidos (codigo_pedido, restaurante_id, total, fecha) VALUES (?, ?, 18000, NOW())", "DET$tag", rid)
        // The screen starts believing the order is pendiente.
        val d = Robolectric.buildActivity(DetallesPedidoActivity::class.java, Intent().putExtra("pedido_id", pedido)
            .putExtra("restaurante_id", rid).putExtra("pedido_estado", "pendiente")).setup().get()
        click(d, R.id.btnCambiarEstado)
        // Position 1 moves the order to listo.
        pick("Cambiar Estado", 1) // ✅ Listo
        toast("✅ Estado cambiado a: ")
        click(d, R.id.btnCambiarEstado)
        val l = (dialog("Cambiar Estado") as AlertDialog).listView
        // The next state dialog offers only delivered or cancel, so its choices follow the new
        // state, not the pendiente given at start.
        assertEquals(listOf("📦 Entregado", "❌ Cancelar"), (0 until l.adapter.count).map { l.adapter.getItem(it).toString() })
        click(d, R.id.btnConfirmarPago)
        // Payment handling is offered as a list of options.
        assertTrue((dialog("Gestión de Pago") as AlertDialog).listView.isShown)
        pick("Gestión de Pago", 1) // ✅ Confirmar Pago
        toast("✅ Pago confirmado")
        // Confirming the payment stores estado_pago pagado.
        assertEquals("pagado", value("SELECT estado_pago FROM pedidos WHERE id_pedido = ?", pedido))
    }

    @Test
    fun ownerHiresByEmailAndSeesTheRequestPending() {
        val rid = restaurante("Invita$tag")
        val correo = login("mesero").getString("email")
        val g = open(GestionMeserosCompletaActivity::class.java, login("restaurante", rid), rid)
        // Waiting for the zero count means the screen has loaded before hiring starts.
        waitUntil { text(g, R.id.textSolicitudesPendientes) == "📭 0 solicitud(es) pendiente(s)" }
        fun contratar(email: String) {
            // Opens the hiring form, types a name and the address, and confirms.
            click(g, R.id.btnContratar)
            dialog("Contratar Mesero").apply {
                findViewById<EditText>(R.id.editNombresMesero).setText("Ana Prueba")
                findViewById<EditText>(R.id.editEmailMesero).setText(email)
            }
            ok("Contratar Mesero")
        }
        contratar(correo)
        toast("✅ Invitación enviada exitosamente")
        assertEquals("pendiente", value("SELECT rm.estado FROM restaurante_meseros rm JOIN usuarios u ON u.id_usuario = rm.mesero_id " +
            "WHERE rm.restaurante_id = ? AND u.email = ?", rid, correo))
        waitUntil { text(g, R.id.textSolicitudesPendientes) == "📭 1 solicitud(es) pendiente(s)" }
        dialog("Total meseros: 1") // the statistics, reloaded
        click(g, R.id.btnVerSolicitudes)
        // The request is listed with its type, the name and the address.
        dialog("📋 contratacion: Ana Prueba ($correo)")
        // one already hired here, or a client, is not invited
        update("UPDATE restaurante_meseros SET estado = 'activo' WHERE restaurante_id = ?", rid)
        // Both the waiter now active here and a client account must be refused.
        for (email in listOf(correo, login("cliente").getString("email"))) {
            contratar(email)
            toast("❌ Error al enviar la invitación")
            // Clearing the toast keeps the next wait from matching the previous refusal.
            ShadowToast.reset()
        }
        // No refused attempt adds a row.
        assertEquals("1", value("SELECT COUNT(*) FROM restaurante_meseros WHERE restaurante_id = ?", rid))
    }

    @Test
    fun ownerSeesAWaitersShiftsAndDeactivatesHim() {
        val rid = restaurante("Inactivo$tag")
        val id = login("mesero").getInt("id_usuario")
        update("INSERT INTO restaurante_meseros (restaurante_id, mesero_id, estado) VALUES (?, ?, 'activo')", rid, id)
        // Times are stored without seconds and read back with them below.
        update("INSERT INTO turnos_meseros (restaurante_id, mesero_id, fecha_turno, hora_inicio, hora_fin, seccion_asignada) " +
            "VALUES (?, ?, CURDATE(), '08:00', '16:00', 'Terraza')", rid, id)
        val g = open(GestionMeserosCompletaActivity::class.java, login("restaurante", rid), rid)
        val lista = g.findViewById<RecyclerView>(R.id.recyclerViewMeseros)
        // One child means the single active waiter is listed.
        waitUntil { lista.childCount == 1 }
        lista.getChildAt(0).performClick()
        // Position 2 of the waiter's menu shows his shifts.
        pick("👤 Ana Prueba", 2) // Ver Turnos
        dialog("⏰ 08:00:00 - 16:00:00\n📍 Zona: Terraza")
        lista.getChildAt(0).performClick()
        pick("👤 Ana Prueba", 3) // Desactivar
        toast("✅ Estado actualizado")
        assertEquals("inactivo", value("SELECT estado FROM restaurante_meseros WHERE restaurante_id = ? AND mesero_id = ?", rid, id))
        // After deactivating, the info text reports no active waiters.
        waitUntil { text(g, R.id.textInfo).startsWith("No tienes meseros activos") }
    }

    @Test
    fun theWaitersPanelStartsTheServiceThatAnnouncesARequest() {
        val rid = restaurante("Servicio$tag")
        update("UPDATE restaurantes SET id_propietario = ? WHERE id_restaurante = ?", login("restaurante", rid).getInt("id_usuario"), rid)
        val mesero = login("mesero")
        // estado is left out so the table's default applies.
        update("INSERT INTO restaurante_meseros (restaurante_id, mesero_id) VALUES (?, ?)", rid, mesero.getInt("id_usuario")) // pendiente
        val p = open(PanelMeseroActivity::class.java, mesero)
        // The panel starts the monitoring service with the INICIAR_MONITOREO action; peek leaves
        // the intent queued for the next line.
        waitUntil { shadowOf(p).peekNextStartedService()?.action == "INICIAR_MONITOREO" }
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and its start command is run by hand.
        val servicio = Robolectric.buildService(MeseroService::class.java, shadowOf(p).nextStartedService).create().startCommand(0, 1)
        try {
            waitUntil { avisos(p).any { it.extras.getString("android.title") == "📩 Nueva Solicitud de Trabajo" } }
            val aviso = avisos(p).first { it.extras.getString("android.title") == "📩 Nueva Solicitud de Trabajo" }
            // Tapping the notification opens the waiter's requests screen.
            assertEquals(SolicitudesMeseroActivity::class.java.name, shadowOf(aviso.contentIntent).savedIntent.component!!.className)
        } finally {
            // Destroying it in finally stops the service even when the wait fails, so its work
            // does not outlive the test.
            servicio.destroy()
        }
    }
}
