/*
 * Runs MainActivity under Robolectric against the shared database. login creates a user row and
 * returns its user_data JSON, restaurante and mesa insert tagged fixtures, and open or start
 * launch the screen with that JSON. Most tests click a button, wait for background work with
 * waitUntil, and then check one of three things: the next started intent's target and extras, the
 * text written to mesaTextView, textContadorPedidos or a dialog, or the database rows. Results
 * from the QR scanner and the payment screen are fed back with receiveResult.
 */
package com.example.mesafastfood

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A unique suffix for restaurant names, QR codes and titles, so that queries and text checks
     * only match this test's rows.
     */
    private val tag = System.nanoTime().toString()

    /** The user JSON UserManager.loginUserDirect builds and LoginActivity passes as user_data. */
    private fun login(tipo: String, restauranteId: Int = 0, limite: Int? = null): JSONObject {
        val email = TestSupport.uniqueEmail(tipo)
        val id = TestSupport.createUser(email, "Clave123!", tipo)
        update("UPDATE usuarios SET transacciones_permitidas = ? WHERE id_usuario = ?", limite, id)
        return JSONObject().put("id_usuario", id).put("nombres_apellidos", "Ana Prueba").put("email", email)
            .put("tipo_usuario", tipo).put("telefono", "3000000000").put("two_factor_enabled", false)
            .put("es_propietario_restaurante", restauranteId > 0).put("restaurante_id", restauranteId)
            .put("tiene_restaurante", restauranteId > 0).put("estado", "activo").put("email_verificado", true)
    }

    /**
     * estado defaults to activo; the value update returns is used by the tests as the new
     * id_restaurante.
     */
    private fun restaurante(nombre: String, estado: String = "activo", email: String? = null, dueno: Int? = null, logo: String? = null) =
        update("INSERT INTO restaurantes (nombre, direccion, ciudad, email, usuario_id, estado, logo_url) VALUES (?, 'Calle 10', 'Bogota', ?, ?, ?, ?)",
            nombre, email, dueno, estado, logo)

    /**
     * The QR code is built from "QR", the tag and the table number, and that code is returned; the
     * delivery test uses table 0.
     */
    private fun mesa(restauranteId: Int, numero: Int) = "QR$tag-$numero".also {
        update("INSERT INTO mesas (codigo_qr, restaurante_id, numero_mesa, direccion) VALUES (?, ?, ?, 'Calle 10')", it, restauranteId, numero)
    }

    /**
     * With a null user no user_data extra is added, which exercises the saved-session path. extras
     * runs after user_data is put, so it can add more.
     */
    private fun open(user: JSONObject?, extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(MainActivity::class.java,
        Intent().apply { user?.let { putExtra("user_data", it.toString()) } }.apply(extras)).setup().get()

    /** Opens MainActivity and lets its start-up work (connection test, tip status) finish. */
    private fun start(user: JSONObject, extras: Intent.() -> Unit = {}) = open(user, extras).also { a ->
        waitUntil { a.mesaTextView.text.contains("Conexión BD") && !a.textContadorPedidos.text.contains("Cargando") }
    }

    /**
     * peek leaves the intent queued, so the nextStartedActivity that follows returns that same
     * intent; seconds bounds the wait.
     */
    private fun next(a: Activity, seconds: Int = 20): Intent {
        waitUntil(seconds) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    private fun assertOpens(screen: Class<*>, intent: Intent) = assertEquals(screen.name, intent.component!!.className)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Answers the ScanContract launcher the way zxing's capture screen does. */
    private fun scan(a: MainActivity, code: String) {
        click(a, R.id.btnScanQr)
        val capture = next(a)
        assertOpens(CaptureActivityPortrait::class.java, capture)
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
    }

    /**
     * Throws ClassCastException if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun welcomeLeadsEachRoleToItsScreen() {
        val email = TestSupport.uniqueEmail("cliente")
        TestSupport.createUser(email, "Clave123!")
        // The client path goes through the real login, so MainActivity receives the user_data that
        // LoginActivity builds.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editLoginEmail).setText(email)
        login.findViewById<EditText>(R.id.editLoginPassword).setText("Clave123!")
        click(login, R.id.btnLoginSubmit)
        val cliente = Robolectric.buildActivity(MainActivity::class.java, next(login)).setup().get()
        assertTrue(cliente.textWelcome.text.contains("Cliente"))
        listOf(R.id.btnBuscarPlato, R.id.btnRestaurantesCercanos, R.id.btnPropinaVoluntaria, R.id.btnProgresoTurnos)
            .forEach { assertTrue(cliente.findViewById<View>(it).isShown) }

        val restauranteId = restaurante("Dueño$tag")
        // Every other role hides the client buttons, and btnRegistrarRestaurante opens that role's
        // panel with the same user_data.
        for ((tipo, screen) in listOf("restaurante" to PerfilRestauranteActivity::class.java, "mesero" to PanelMeseroActivity::class.java,
            "domiciliario" to PanelDomiciliarioActivity::class.java, "cocinero" to PanelEmpleadoActivity::class.java)) {
            val user = login(tipo, if (tipo == "restaurante") restauranteId else 0)
            val a = start(user)
            assertFalse(a.findViewById<View>(R.id.btnBuscarPlato).isShown || a.textWelcome.text.contains("Cliente"))
            click(a, R.id.btnRegistrarRestaurante)
            val panel = shadowOf(a).nextStartedActivity
            assertOpens(screen, panel)
            assertEquals(user.toString(), panel.getStringExtra("user_data"))
            // Only the owner's panel also receives restaurante_id.
            if (tipo == "restaurante") assertEquals(restauranteId, panel.getIntExtra("restaurante_id", 0))
        }
    }

    @Test
    fun ownerWithoutLinkedRestaurantIsLinkedOrSentToRegister() {
        // This owner's JSON holds restaurante_id 0, but a restaurant row names the user in
        // usuario_id.
        val dueno = login("restaurante")
        val restauranteId = restaurante("Vincular$tag", dueno = dueno.getInt("id_usuario"))
        val a = open(dueno)
        // MainActivity finds that restaurant, stores it on the user row and shows its id in the
        // welcome text.
        waitUntil { a.textWelcome.text.contains("Restaurante ID: $restauranteId") }
        assertEquals("$restauranteId", value("SELECT restaurante_id FROM usuarios WHERE id_usuario = ?", dueno.getInt("id_usuario")))
        click(a, R.id.btnRegistrarRestaurante)
        assertEquals(restauranteId, shadowOf(a).nextStartedActivity.getIntExtra("restaurante_id", 0))

        // An owner with no restaurant at all is sent to RegisterRestaurantActivity, and
        // MainActivity finishes.
        val sinRestaurante = open(login("restaurante"))
        assertOpens(RegisterRestaurantActivity::class.java, next(sinRestaurante))
        assertTrue(sinRestaurante.isFinishing)
    }

    @Test
    fun scanningATableOpensTheOrderUntilTheQuotaRunsOut() {
        // A limit of 1 allows exactly one order before a tip is required.
        val user = login("cliente", limite = 1)
        val qr = mesa(restaurante("Mesa$tag"), 7)
        val a = start(user)
        assertEquals("📊 Pedidos: 0/1 (Restantes: 1)", a.textContadorPedidos.text.toString())
        // A code that matches no table only shows a message and opens nothing.
        scan(a, "NO-$tag")
        waitUntil { a.mesaTextView.text.contains("Código QR no corresponde a ninguna mesa") }

        scan(a, qr)
        // A known code opens OrderActivity with the table id looked up by that QR code and the
        // user_data unchanged.
        val pedido = next(a)
        assertOpens(OrderActivity::class.java, pedido)
        assertEquals(value("SELECT id_mesa FROM mesas WHERE codigo_qr = ?", qr), "${pedido.getIntExtra("mesa_id", 0)}")
        assertEquals(user.toString(), pedido.getStringExtra("user_data"))
        assertTrue(a.mesaTextView.text.contains("Mesa #7"))
        // Opening the order uses up the one allowed order, so the counter switches to the limit
        // text and scanning is disabled.
        waitUntil { a.textContadorPedidos.text == "❌ Límite alcanzado - Propina requerida" }
        assertFalse(a.scanQrButton.isEnabled)
    }

    @Test
    fun deliveryTableAsksTheAddressBeforeTheOrder() {
        // Table number 0 makes the scan ask for a delivery address, in a dialog titled with the
        // restaurant's name, before the order opens.
        val qr = mesa(restaurante("Domicilio$tag"), 0)
        val a = start(login("cliente"))
        scan(a, qr)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = dialog()
        assertTrue(texts(d.window!!.decorView).contains("Domicilio - Domicilio$tag"))
        d.findViewById<EditText>(R.id.editDireccion)!!.setText("Carrera 7 # 45-10")
        d.findViewById<EditText>(R.id.editInstrucciones)!!.setText("Torre 2")
        // The address and the instructions are passed on as extras, along with latitude and
        // longitude extras.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val pedido = next(a, 40) // Robolectric's geocoder ends the blocking address lookup by its 15 s timeout
        assertOpens(OrderActivity::class.java, pedido)
        assertEquals(value("SELECT id_mesa FROM mesas WHERE codigo_qr = ?", qr), "${pedido.getIntExtra("mesa_id", 0)}")
        assertTrue(pedido.getBooleanExtra("es_domicilio", false))
        assertEquals("Carrera 7 # 45-10", pedido.getStringExtra("direccion_domicilio"))
        assertEquals("Torre 2", pedido.getStringExtra("instrucciones_domicilio"))
        assertTrue(pedido.hasExtra("latitud_domicilio") && pedido.hasExtra("longitud_domicilio"))
    }

    @Test
    fun searchFindsTheDishInActiveRestaurantsOnly() {
        // The same dish is stocked by one active and one inactive restaurant.
        for (estado in listOf("activo", "inactivo")) {
            update("INSERT INTO productos (id_restaurante, nombre) VALUES (?, ?)", restaurante("Busca$estado$tag", estado), "Ajiaco$tag")
        }
        val a = start(login("cliente"))
        click(a, R.id.btnBuscarPlato)
        val d = dialog()
        val mensaje = d.findViewById<TextView>(R.id.textMensaje)!!
        // Searching with an empty field only shows the prompt.
        d.findViewById<View>(R.id.btnBuscar)!!.performClick()
        assertEquals("⚠️ Escribe el nombre de un plato", mensaje.text.toString())

        d.findViewById<EditText>(R.id.editBuscarPlato)!!.setText("Ajiaco$tag")
        d.findViewById<View>(R.id.btnBuscar)!!.performClick()
        // The search runs in the background, and its message starts with ✅ only once it has
        // finished; it must count one hit, from the active restaurant.
        waitUntil { mensaje.text.startsWith("✅") }
        assertEquals("✅ Encontrados 1 resultados", mensaje.text.toString())
        assertTrue(texts(d.window!!.decorView).let { it.contains("Buscaactivo$tag") && !it.contains("Buscainactivo$tag") })
    }

    @Test
    fun nearbyRestaurantsAreSortedByDistanceWithLogos() {
        // Stored as the first restaurant's logo_url; it must appear in the list as a bitmap.
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
        // The device stands at a spot of its own; the first restaurant inserted is the furthest.
        val (lat, lon) = -10.0 - (tag.toLong() % 50_000) / 1000.0 to 170.0
        for ((i, r) in listOf(restaurante("ConLogo$tag", logo = png), restaurante("SinLogo$tag"), restaurante("Cerrado$tag", "inactivo")).withIndex()) {
            // Restaurant i sits at lat - 0.003 + i*0.001 on the same meridian. ConLogo is 0.003°
            // from the device, SinLogo 0.002° and Cerrado 0.001°, so SinLogo is the nearest active
            // one.
            update("UPDATE restaurantes SET latitud = ?, longitud = ? WHERE id_restaurante = ?", lat - 0.003 + i * 0.001, lon, r)
        }
        val gps = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission and the simulated GPS fix are in place before MainActivity starts.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(gps)
        val a = start(login("cliente"))
        click(a, R.id.btnRestaurantesCercanos)
        waitUntil { a.mesaTextView.text.endsWith("restaurantes encontrados") }
        val lista = dialog().window!!.decorView
        // Collects the names from texts containing 🏪 in view order; the tag in the pattern skips
        // other runs' rows.
        val nombres = views(lista).filterIsInstance<TextView>().mapNotNull { Regex("🏪 (\\w+$tag)").find(it.text)?.groupValues?.get(1) }
        assertEquals(listOf("SinLogo$tag", "ConLogo$tag"), nombres)
        assertFalse(texts(lista).contains("Cerrado$tag"))
        fun logo(nombre: String) = views(lista).filterIsInstance<ImageView>().single { texts(it.parent as View).contains(nombre) }
        // A loaded logo is a bitmap with no background, while a restaurant without a logo gets a
        // solid background of the expected color.
        assertTrue(logo("ConLogo$tag").drawable is BitmapDrawable && logo("ConLogo$tag").background == null)
        assertEquals(0xFF2D2D2D.toInt(), (logo("SinLogo$tag").background as ColorDrawable).color)
    }

    @Test
    fun voluntaryTipRefusesTooLittleAndOnlyAPaidAnswerLiftsTheQuota() {
        val a = start(login("cliente", limite = 3))
        fun tip(monto: String) {
            click(a, R.id.btnPropinaVoluntaria)
            val d = dialog()
            // The tip dialog repeats the current counter text.
            assertEquals(a.textContadorPedidos.text.toString(), d.findViewById<TextView>(R.id.textInfoPropina)!!.text.toString())
            d.findViewById<EditText>(R.id.editPropina)!!.setText(monto)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // An empty amount opens no payment screen, so there is nothing to feed back.
            if (monto.isEmpty()) return
            val pago = next(a)
            assertOpens(PasarelaPagosActivity::class.java, pago)
            assertEquals(monto.toDouble(), pago.getDoubleExtra("monto_total", 0.0), 0.0)
            val pasarela = shadowOf(Robolectric.buildActivity(PasarelaPagosActivity::class.java, pago).setup().get())
            // The payment screen is built, and whatever result it set is delivered to MainActivity
            // as though it had closed.
            shadowOf(a).receiveResult(pago, pasarela.resultCode, pasarela.resultIntent)
        }
        tip("")
        // An empty amount is refused with the 1000 minimum message, and no screen opens.
        waitUntil { ShadowToast.getTextOfLatestToast() == "⚠️ La propina mínima es de $1000" }
        assertNull(shadowOf(a).nextStartedActivity)

        // An unpaid result shows an error toast and leaves the quota at 0/3.
        tip("5000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "❌ El pago de la propina no se realizó" }
        waitUntil { a.textContadorPedidos.text == "📊 Pedidos: 0/3 (Restantes: 3)" }

        // pagado makes PasarelaPagosActivity answer paid; the finally block puts it back to false
        // for later tests.
        PasarelaPagosActivity.pagado = true // the stand-in answers paid only when a test says so
        try { tip("5000") } finally { PasarelaPagosActivity.pagado = false }
        // Only the paid answer changes the counter to show the tip as paid.
        waitUntil { a.textContadorPedidos.text == "✅ Propina pagada - Límite: 3" }
    }

    @Test
    fun orderTurnOpensTheLastActiveOrderOrSaysThereIsNone() {
        val user = login("cliente")
        val a = start(user)
        click(a, R.id.btnProgresoTurnos)
        // With no orders, the button only writes a message.
        waitUntil { a.mesaTextView.text == "⚠️ No tienes turnos activos" }

        val restauranteId = restaurante("Turno$tag")
        val sql = "INSERT INTO pedidos (usuario_id, restaurante_id, estado, turno) VALUES (?, ?, ?, ?)"
        // Two orders exist: an en_preparacion one with turn 4 and an entregado one with turn 9.
        val activo = update(sql, user.getInt("id_usuario"), restauranteId, "en_preparacion", 4)
        update(sql, user.getInt("id_usuario"), restauranteId, "entregado", 9)
        click(a, R.id.btnProgresoTurnos)
        val turno = next(a)
        assertOpens(EstadoTurnoActivity::class.java, turno)
        // The extras must name the active order, its restaurant and turn 4, not the delivered
        // order's turn 9.
        assertEquals(listOf(activo, restauranteId, 4), listOf("pedido_id", "restaurante_id", "turno_usuario").map { turno.getIntExtra(it, 0) })
        assertEquals(user.toString(), turno.getStringExtra("user_data"))
    }

    @Test
    fun tappingTheScannedTableCallsTheWaiter() {
        val correo = TestSupport.uniqueEmail("local")
        // The restaurant is given both an e-mail and an owner, which are the two targets of a
        // waiter call.
        val dueno = TestSupport.createUser(TestSupport.uniqueEmail("dueno"), "Clave123!", "restaurante")
        val a = start(login("mesero"))
        scan(a, mesa(restaurante("Llamado$tag", email = correo, dueno = dueno), 5))
        waitUntil { a.mesaTextView.text.contains("Mesa #5") }
        // Tapping the table text sends the call: one llamado_mesero notification goes to the owner
        // and a mail naming the table goes to the restaurant.
        a.mesaTextView.performClick()
        waitUntil { value("SELECT COUNT(*) FROM notificaciones WHERE usuario_id = ? AND tipo = 'llamado_mesero'", dueno) == "1" }
        assertTrue(TestSupport.lastMail(correo).contains("Mesa #5"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Llamado enviado desde Mesa #5"))
    }

    @Test
    fun notificationsButtonCountsUnreadAndOpensThem() {
        val user = login("cliente")
        // Two unread notifications and one read one, so the button must count 2.
        for (leida in listOf(0, 0, 1)) {
            update("INSERT INTO notificaciones (usuario_id, titulo, tipo, leida) VALUES (?, 'T', 'info', ?)", user.getInt("id_usuario"), leida)
        }
        val a = start(user)
        waitUntil { a.btnNotificaciones.text == "🔔 Notificaciones (2)" }
        click(a, R.id.btnNotificaciones)
        val abierta = shadowOf(a).nextStartedActivity
        assertOpens(NotificacionesActivity::class.java, abierta)
        assertEquals(user.toString(), abierta.getStringExtra("user_data"))
    }

    @Test
    fun savedSessionRestoresThenProfileLogsAndLogout() {
        val user = login("cliente")
        // Starting once saves the session, and the next open without user_data restores it.
        start(user)
        val a = open(null)
        assertTrue(!a.isFinishing && a.textWelcome.text.contains("Cliente"))
        for ((boton, screen) in listOf(R.id.btnProfile to ProfileActivity::class.java, R.id.btnViewLogs to ErrorActivity::class.java)) {
            click(a, boton)
            val abierta = shadowOf(a).nextStartedActivity
            assertOpens(screen, abierta)
            assertEquals(user.toString(), abierta.getStringExtra("user_data"))
        }
        // Logout opens LoginActivity and finishes. After that, an open without user_data is sent
        // to login, which shows the saved session was cleared.
        click(a, R.id.btnLogout)
        assertOpens(LoginActivity::class.java, shadowOf(a).nextStartedActivity)
        assertTrue(a.isFinishing)
        val sinSesion = open(null)
        assertOpens(LoginActivity::class.java, shadowOf(sinSesion).nextStartedActivity)
        assertTrue(sinSesion.isFinishing)
    }

    @Test
    fun urgentAlertIntentShowsItsDialog() {
        val user = login("cliente")
        val pedido = update("INSERT INTO pedidos (usuario_id, estado) VALUES (?, 'listo')", user.getInt("id_usuario"))
        // These extras make MainActivity show the alert dialog at once, with the title and the
        // message joined by a newline.
        val a = start(user) {
            putExtra("alerta_urgente", true).putExtra("tipo_alerta", "pedido_listo_urgente").putExtra("pedido_id", pedido)
                .putExtra("titulo_alerta", "Pedido listo $tag").putExtra("mensaje_alerta", "Recoge tu pedido").putExtra("es_cliente", true)
        }
        val d = dialog()
        assertTrue(d.isShowing && texts(d.window!!.decorView).contains("Pedido listo $tag\nRecoge tu pedido"))
        // Acknowledging the alert opens EstadoPedidoActivity for the order and records
        // reconocido_cliente_listo for it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val estado = next(a)
        assertOpens(EstadoPedidoActivity::class.java, estado)
        assertEquals(pedido, estado.getIntExtra("pedido_id", 0))
        assertEquals("reconocido_cliente_listo", value("SELECT tipo_reconocimiento FROM reconocimientos_pedido WHERE pedido_id = ?", pedido))
    }
}
