/*
 * Drives the diner's ordering screens under Robolectric against the real database reached through
 * TestSupport. The flow runs from the scanned table's menu through the cart, the order
 * confirmation, the turn and notification lists, to paying in each restaurant mode. Each test
 * inserts its own restaurant, tables and products, names them with tag, and opens an activity with
 * the extras the previous screen would pass. waitUntil is the only synchronization: it advances
 * the main looper and sleeps so background database work can land. Then the test checks views, the
 * next started intent, or rows read back with value. next and follow chain screens by popping the
 * intent an activity started and building the target from it.
 */
package com.example.mesafastfood

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.mesafastfood.TestSupport.confirm
import com.example.mesafastfood.TestSupport.update
import com.example.mesafastfood.TestSupport.value
import com.example.mesafastfood.TestSupport.views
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderFlowTest {
    /**
     * Appended to every name and code a test writes, such as "Rest<tag>" or "QR<tag>-7", so
     * lookups and assertions match only this test's rows; JUnit builds a new instance per test
     * method, so each test gets its own tag.
     */
    private val tag = System.nanoTime().toString()
    /**
     * Base64 image stored as the restaurant logo; the menu test waits until the logo view holds a
     * BitmapDrawable, so the screen has to decode it.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    /** The user JSON LoginActivity passes as user_data. */
    private fun login(): JSONObject {
        val email = TestSupport.uniqueEmail("pedido")
        val id = TestSupport.createUser(email, "Clave123!")
        // The tests later compare this exact string with the user_data extra the following screens
        // carry, so those screens must forward it untouched.
        return JSONObject().put("id_usuario", id).put("nombres_apellidos", "Ana Prueba").put("email", email).put("tipo_usuario", "cliente")
    }

    /**
     * Inserts a restaurant named "Rest<tag>" in payment mode modo; the returned value is used as
     * its id throughout, and turno passes other modes through here.
     */
    private fun restaurante(modo: String = "gratuito") =
        update("INSERT INTO restaurantes (nombre, direccion, ciudad, barrio, pais, tipo, modo_pago) " +
            "VALUES (?, 'Calle 10', 'Bogota', 'Centro', 'Colombia', 'restaurante', ?)", "Rest$tag", modo)

    /**
     * Each table's QR code carries tag and the table number, so two tables of one test stay
     * distinct; the returned id is used as the mesa_id extra.
     */
    private fun mesa(restauranteId: Int, numero: Int) =
        update("INSERT INTO mesas (codigo_qr, restaurante_id, numero_mesa, direccion) VALUES (?, ?, ?, 'Calle 10')", "QR$tag-$numero", restauranteId, numero)

    /**
     * A null cat leaves the product without a category; the 5000 default price is what the cart
     * lines and totals below are computed from.
     */
    private fun producto(r: Int, nombre: String, precio: Int = 5000, cat: Int? = null) =
        update("INSERT INTO productos (id_restaurante, id_categoria, nombre, precio) VALUES (?, ?, ?, ?)", r, cat, nombre, precio)

    /** Idles the main looper, letting posted delays run, until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        // The deadline counts real time, not looper time, because the awaited work includes
        // database calls on other threads.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper by 100 ms runs anything posted with a delay up to then, so
            // screens that poll or post results get to run; the condition is checked only after
            // this step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // Real sleep so worker threads make progress between looper steps.
            Thread.sleep(50)
        }
        // Throws IllegalStateException after 20 s, failing the test at the wait whose condition
        // never held.
        error("condition not met")
    }

    /** The next screen [a] starts, checked to be [screen]. */
    private fun next(a: Activity, screen: Class<*>): Intent {
        // peekNextStartedActivity only looks; nextStartedActivity then pops the intent, so a
        // second call sees the following start, and the assertion compares the target class name.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
    }

    /**
     * setup runs create, start and resume on the popped intent, so the new screen sees exactly the
     * extras the previous one sent.
     */
    private fun <T : Activity> follow(a: Activity, screen: Class<T>): T = Robolectric.buildActivity(screen, next(a, screen)).setup().get()

    private fun row(r: RecyclerView, i: Int): View {
        // Robolectric does not lay out by itself: scrolling, then measuring and laying out at
        // 1000x2000, binds a holder for position i, and the !! fails if that position was not
        // bound.
        r.scrollToPosition(i); r.measure(0, 0); r.layout(0, 0, 1000, 2000)
        return r.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun scannedTableShowsMenuAndAddsToCart() {
        val user = login()
        val r = restaurante()
        val mesaId = mesa(r, 7)
        // Bebidas gets orden 0 and Postres orden 1; the destructuring takes the two inserted
        // category ids in that order.
        val (bebidas, postres) = listOf("Bebidas", "Postres").mapIndexed { i, n ->
            update("INSERT INTO categorias_menu (id_restaurante, nombre, orden) VALUES (?, ?, ?)", r, n, i) }
        producto(r, "Flan", 4000, postres)
        // The lemonade is the only Bebidas product, at the 5000 default price, and only its name
        // carries tag.
        val prod = producto(r, "Limonada$tag", cat = bebidas)
        update("UPDATE restaurantes SET logo_base64 = ? WHERE id_restaurante = ?", png, r)
        val a = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("mesa_id", mesaId)
            .putExtra("user_data", user.toString())).setup().get()
        // Name shown in the first product row, re-laid out on every call.
        fun mostrado() = row(a.productosRecycler, 0).findViewById<TextView>(R.id.textProductNombre).text.toString()
        // Exactly one product means the menu opened on the first category, Bebidas, rather than on
        // all products; the name check shows the restaurant row was read.
        waitUntil { a.productosRecycler.adapter!!.itemCount == 1 && a.restaurantNameText.text == "Rest$tag" }
        waitUntil { a.imageLogoRestaurante.drawable is BitmapDrawable }
        // The header shows the table number inserted by mesa(r, 7).
        assertEquals("Mesa #7 - privada", a.textMesaInfo.text.toString())
        assertEquals("Limonada$tag", mostrado())
        // With nothing added, the cart button only shows a toast and starts no screen; the later
        // next call depends on this when it pops the first start.
        a.verCarritoButton.performClick()
        assertEquals("El carrito está vacío", ShadowToast.getTextOfLatestToast())
        // Row 1 is Postres, so the list switches to Flan; row 0 then switches back to the
        // lemonade.
        row(a.categoriasRecycler, 1).performClick()
        waitUntil { mostrado() == "Flan" }
        row(a.categoriasRecycler, 0).performClick()
        waitUntil { mostrado() == "Limonada$tag" }

        // Tapping a product opens a quantity dialog; choosing 2 and adding updates the cart
        // button's count to 2.
        row(a.productosRecycler, 0).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.findViewById<NumberPicker>(R.id.numberPicker).value = 2
        d.findViewById<View>(R.id.btnAgregarCarrito).performClick()
        assertEquals("🛒 Ver Carrito (2)", a.verCarritoButton.text.toString())

        a.verCarritoButton.performClick()
        val carrito = next(a, CarritoActivity::class.java)
        // Cart lines are id|name|quantity|unit price|subtotal|notes: 2 × 5000.0 gives 10000.0,
        // with empty notes.
        assertEquals(listOf("$prod|Limonada$tag|2|5000.0|10000.0|"), carrito.getStringArrayListExtra("carrito"))
        // getIntExtra defaults to 0, so a missing extra fails the comparison.
        assertEquals(listOf(mesaId, r), listOf("mesa_id", "restaurante_id").map { carrito.getIntExtra(it, 0) })
        assertEquals(user.toString(), carrito.getStringExtra("user_data"))
    }

    /** Opens the cart the way OrderActivity.goToCarrito does, with two of a 5000 product. */
    private fun cart(user: JSONObject, r: Int, mesaId: Int, extras: Intent.() -> Unit = {}): Pair<CarritoActivity, Int> {
        // The single cart line is 2 × 5000.0 = 10000.0 with the note "sin queso", which the order
        // test finds again in detalles_pedido.
        val prod = producto(r, "Arepa$tag")
        val a = Robolectric.buildActivity(CarritoActivity::class.java, Intent()
            .putStringArrayListExtra("carrito", arrayListOf("$prod|Arepa$tag|2|5000.0|10000.0|sin queso"))
            .putExtra("mesa_id", mesaId).putExtra("restaurante_id", r).putExtra("user_data", user.toString())
            .putExtra("aplicar_impuesto", true).apply(extras)).setup().get()
        // Clicks are made only after the confirm button turns enabled, once the screen has
        // finished loading.
        waitUntil { a.btnConfirmarPedido.isEnabled }
        return a to prod
    }

    @Test
    fun confirmingTheCartCreatesTheOrderWithATurn() {
        val user = login()
        val r = restaurante()
        val mesaId = mesa(r, 3)
        val (a, prod) = cart(user, r, mesaId)
        // A 3000 tip on the 10000 subtotal gives the 13000.00 total asserted below.
        a.findViewById<EditText>(R.id.editPropina).setText("3000")
        a.btnConfirmarPedido.performClick()
        val sql = "SELECT id_pedido FROM pedidos WHERE usuario_id = ?"
        // Polls because the order is written off the main thread; the fresh user has exactly one
        // order.
        waitUntil { value(sql, user.getInt("id_usuario")) != null }
        val pedido = value(sql, user.getInt("id_usuario"))!!.toInt()
        // Turn 1, as this is the new restaurant's first order, with status pendiente and the 3000
        // tip.
        assertEquals("$mesaId|$r|${user.getString("email")}|13000.00|1|pendiente|3000.00",
            value("SELECT CONCAT_WS('|', mesa_id, restaurante_id, email_usuario, total, turno, estado, propina) FROM pedidos WHERE id_pedido = ?", pedido))
        // The note from the cart line reaches the order detail row unchanged.
        assertEquals("$prod|2|10000.00|sin queso",
            value("SELECT CONCAT_WS('|', producto_id, cantidad, subtotal, notas) FROM detalles_pedido WHERE pedido_id = ?", pedido))

        // This order's confirmation dialog (a tip-distribution dialog may open over it).
        lateinit var ver: View
        // Every shown dialog is searched, because a later one may lie on top, for the one whose
        // text holds "Pedido interno: #<id>" followed by a newline. The newline keeps order 12
        // from matching the text of order 123. Inside that dialog, the visible progress button is
        // kept in ver.
        waitUntil { ShadowDialog.getShownDialogs().map { views(it.window!!.decorView) }
            .filter { d -> d.any { (it as? TextView)?.text?.contains("Pedido interno: #$pedido\n") == true } }.flatten()
            .firstOrNull { (it as? Button)?.text == "📱 Ver Progreso del Turno" && it.isShown }?.also { ver = it } != null }
        ver.performClick()
        val turno = next(a, EstadoTurnoActivity::class.java)
        // The turn screen receives the order, the restaurant and turn 1.
        assertEquals(listOf(pedido, r, 1), listOf("pedido_id", "restaurante_id", "turno_usuario").map { turno.getIntExtra(it, 0) })
        assertEquals(user.toString(), turno.getStringExtra("user_data"))
        // The cart is finishing once it has handed over to the turn screen.
        assertTrue(a.isFinishing)

        // One sales row and one tip distribution (its dialog shows once both are written); no diner count is asked.
        waitUntil { ShadowDialog.getShownDialogs().any { TestSupport.texts(it.window!!.decorView).contains("Total propina: $3000.00") } }
        // GROUP_CONCAT would join several rows with commas, so this single string shows one sales
        // row: total 13000 = subtotal 10000 + tax 0 + tip 3000.
        assertEquals("13000.00|10000.00|0.00|3000.00", value("SELECT GROUP_CONCAT(CONCAT_WS('|', total, subtotal, impuestos, propina)) " +
            "FROM contabilidad_ventas WHERE pedido_id = ?", pedido))
        // Exactly one distribution, covering the whole 3000 tip.
        assertEquals("1|3000.00", value("SELECT CONCAT(COUNT(*), '|', MAX(monto_total)) FROM distribuciones_propina WHERE pedido_id = ?", pedido))
        // IFNULL turns a missing diner count into "-", showing that none was stored.
        assertEquals("3000.00|-", value("SELECT CONCAT_WS('|', propina_total, IFNULL(numero_comensales, '-')) FROM propinas_transacciones WHERE pedido_id = ?", pedido))

        // The order-confirmed notification opens the user's orders.
        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The confirmation notification is posted under the order id; its content intent, built
        // into an activity, lists this user's single order.
        val abierta = Robolectric.buildActivity(EstadoTurnoActivity::class.java,
            shadowOf(shadowOf(nm).getNotification(pedido).contentIntent).savedIntent).setup().get()
        waitUntil { abierta.findViewById<RecyclerView>(R.id.recyclerViewPedidos).adapter!!.itemCount == 1 }
        // The turn notification, tapped in the notifications screen, opens its order.
        val avisos = Robolectric.buildActivity(NotificacionesActivity::class.java, Intent().putExtra("user_data", user.toString())).setup().get()
        val lista = avisos.findViewById<RecyclerView>(R.id.recyclerNotificaciones)
        // Polls because the list loads asynchronously; the fresh user has exactly one
        // notification.
        waitUntil { lista.adapter?.itemCount == 1 }
        row(lista, 0).performClick()
        // Tapping it opens the order's status screen with the same order id.
        assertEquals(pedido, next(avisos, EstadoPedidoActivity::class.java).getIntExtra("pedido_id", 0))
    }

    @Test
    fun waiterOrderStoresTheTipTheFieldShows() {
        val user = login()
        val r = restaurante()
        val mesero = TestSupport.createUser(TestSupport.uniqueEmail("mesero"), "Clave123!", "mesero")
        val (a, _) = cart(user, r, mesa(r, 4)) { putExtra("es_mesero", true).putExtra("mesero_id", mesero) }
        // Reads whatever tip the waiter's cart prefills, treating a blank or non-numeric field as
        // 0.
        val propina = a.findViewById<EditText>(R.id.editPropina).text.toString().toIntOrNull() ?: 0
        a.btnConfirmarPedido.performClick()
        val sql = "SELECT CONCAT_WS('|', propina, total) FROM pedidos WHERE usuario_id = ?"
        waitUntil { value(sql, user.getInt("id_usuario")) != null }
        // The total is the 10000 subtotal plus that tip; a prefilled 1000 would give
        // "1000.00|11000.00".
        assertEquals("$propina.00|${10000 + propina}.00", value(sql, user.getInt("id_usuario")))
    }

    @Test
    fun deliveryOrderCannotGoBelowTheMinimumTip() {
        // Shared table: add a delivery minimum only if none is active, and remove it afterwards.
        val propio = update("INSERT INTO config_propina_minima (propina_minima, tipo_pedido, activo) SELECT 2500, 'domicilio', 1 FROM DUAL " +
            "WHERE NOT EXISTS (SELECT 1 FROM config_propina_minima WHERE tipo_pedido = 'domicilio' AND activo = 1)")
        try {
            val minima = value("SELECT propina_minima FROM config_propina_minima WHERE tipo_pedido = 'domicilio' AND activo = 1")!!.toDouble().toInt()
            val user = login()
            val r = restaurante()
            // Turns on IVA and a 4000 delivery fee, both of which enter the total below.
            update("UPDATE restaurantes SET activacion_iva = 1, costo_domicilio = 4000 WHERE id_restaurante = ?", r)
            // Delivery orders use table number 0 and carry an address and coordinates.
            val (a, _) = cart(user, r, mesa(r, 0)) {
                putExtra("es_domicilio", true).putExtra("direccion_domicilio", "Carrera 7 # 45-10")
                    .putExtra("latitud_domicilio", 4.65).putExtra("longitud_domicilio", -74.05)
            }
            val propina = a.findViewById<EditText>(R.id.editPropina)
            // The tip field starts at the minimum.
            assertEquals("$minima", propina.text.toString())
            // While typing, a lower amount is kept (so a larger tip can be typed); leaving the field sets the minimum.
            propina.requestFocus()
            propina.setText("")
            propina.append("3")
            // A partial amount below the minimum is left alone while the field has focus.
            assertEquals("3", propina.text.toString())
            propina.setText("${minima - 1}")
            assertEquals("${minima - 1}", propina.text.toString())
            propina.clearFocus()
            // Losing focus raises a lower amount back to the minimum and announces it with a
            // toast.
            assertEquals("$minima", propina.text.toString())
            assertEquals("💰 Ajustado a propina mínima: $$minima COP", ShadowToast.getTextOfLatestToast())
            a.btnConfirmarPedido.performClick()
            // 19 % IVA over the products and the 4000 delivery fee, then the tip.
            val sql = "SELECT CONCAT_WS('|', propina, impuestos, total, direccion_domicilio, tipo_pedido) FROM pedidos WHERE usuario_id = ?"
            waitUntil { value(sql, user.getInt("id_usuario")) != null }
            // 19% of 10000 + 4000 is 2660, so the total is 10000 + 4000 + 2660 = 16660 plus the
            // tip; with a 2500 minimum that is 19160.00.
            assertEquals("$minima.00|2660.00|${16660 + minima}.00|Carrera 7 # 45-10|domicilio", value(sql, user.getInt("id_usuario")))
        } finally {
            // Deletes only the configuration row this test inserted, leaving one that existed
            // before.
            if (propio > 0) update("DELETE FROM config_propina_minima WHERE id_config = ?", propio)
        }
    }

    /** The user's order in a restaurant of [modo], opened in EstadoTurnoActivity; returns its pay button. */
    private fun turno(modo: String, metodos: String? = null): Triple<EstadoTurnoActivity, Int, Button> {
        // Places the order directly in the database, with turn 2 and total 13000, instead of going
        // through the cart.
        val user = login()
        val r = restaurante(modo)
        // metodos is the restaurant's payment-methods JSON; null leaves none set.
        update("UPDATE restaurantes SET metodos_pago = ? WHERE id_restaurante = ?", metodos, r)
        val pedido = update("INSERT INTO pedidos (codigo_pedido, usuario_id, restaurante_id, total, tipo_pedido, turno, fecha) " +
            "VALUES (?, ?, ?, 13000, 'mesa_autoservicio', 2, NOW())", "PED$tag", user.getInt("id_usuario"), r)
        val a = Robolectric.buildActivity(EstadoTurnoActivity::class.java, Intent().putExtra("pedido_id", pedido)
            .putExtra("restaurante_id", r).putExtra("turno_usuario", 2).putExtra("user_data", user.toString())).setup().get()
        val lista = a.findViewById<RecyclerView>(R.id.recyclerViewPedidos)
        // Waits until the single order's pay button is enabled, because the payment tests click it
        // right away.
        waitUntil { lista.adapter!!.itemCount == 1 && row(lista, 0).findViewById<Button>(R.id.btnPagar).isEnabled }
        // Joins every TextView in the row so the restaurant name, order code and turn can be
        // checked in one string, which also serves as the failure message.
        val texto = views(row(lista, 0)).filterIsInstance<TextView>().joinToString("\n") { it.text }
        assertTrue(texto, texto.contains("🏪 Rest$tag") && texto.contains("📦 PED$tag") && texto.contains("🎫 Turno #2"))
        return Triple(a, pedido, row(lista, 0).findViewById(R.id.btnPagar))
    }

    /** The row of [lista] that shows order [codigo]. */
    private fun fila(lista: RecyclerView, codigo: String): View {
        // A 10000-pixel tall layout makes every row a child. single throws unless exactly one
        // child shows "📦 <codigo>", so callers retry until the row exists.
        lista.measure(0, 0); lista.layout(0, 0, 1000, 10000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }.single { TestSupport.texts(it).contains("📦 $codigo") }
    }

    @Test
    fun myOrdersAreCancelledMarkedDeliveredAndShowTheCouriersMap() {
        val user = login()
        val r = restaurante()
        val domiciliario = TestSupport.createUser(TestSupport.uniqueEmail("domi"), "Clave123!", "domiciliario")
        // creado_en is set that many minutes in the past, so the two orders get different creation
        // times.
        val sql = "INSERT INTO pedidos (codigo_pedido, usuario_id, restaurante_id, total, tipo_pedido, estado, id_domiciliario_asignado, fecha, creado_en) " +
            "VALUES (?, ?, ?, 13000, ?, ?, ?, NOW(), NOW() - INTERVAL ? MINUTE)"
        // A pickup order still pendiente, which offers cancelling.
        val recoger = update(sql, "REC$tag", user.getInt("id_usuario"), r, "mesa_autoservicio", "pendiente", null, 0)
        // A delivery order en_camino with an assigned courier, which offers the map and delivered
        // buttons.
        val domicilio = update(sql, "DOM$tag", user.getInt("id_usuario"), r, "domicilio", "en_camino", domiciliario, 1)
        val a = Robolectric.buildActivity(EstadoTurnoActivity::class.java, Intent().putExtra("pedido_id", recoger)
            .putExtra("restaurante_id", r).putExtra("user_data", user.toString())).setup().get()
        val lista = a.findViewById<RecyclerView>(R.id.recyclerViewPedidos)
        // The order on its way makes the phone vibrate once its row is shown (fila lays out every row).
        waitUntil { lista.adapter!!.itemCount == 2 && runCatching { fila(lista, "DOM$tag") }.isSuccess &&
            shadowOf(a.getSystemService(Vibrator::class.java)).isVibrating }

        fila(lista, "REC$tag").findViewById<View>(R.id.btnCancelar).performClick()
        val cancelar = TestSupport.newDialog(null)
        cancelar.confirm()
        // Cancelling writes cancelado to the pickup order.
        waitUntil { value("SELECT estado FROM pedidos WHERE id_pedido = ?", recoger) == "cancelado" }

        val mapa = fila(lista, "DOM$tag").findViewById<View>(R.id.btnMapa)
        // The map button is visible on the courier-assigned order.
        assertTrue(mapa.isShown)
        mapa.performClick()
        // The map opens for the delivery order, not for the order the screen was opened with.
        assertEquals(domicilio, next(a, MapaDomicilioActivity::class.java).getIntExtra("pedido_id", 0))

        fila(lista, "DOM$tag").findViewById<View>(R.id.btnEntregado).performClick()
        TestSupport.newDialog(cancelar).confirm()
        // Confirming marks the delivery order entregado.
        waitUntil { value("SELECT estado FROM pedidos WHERE id_pedido = ?", domicilio) == "entregado" }
    }

    @Test
    fun freeModeOrderIsPaidThroughTheRestaurantsMethods() {
        // Only nequi is enabled, with its number, which the payment methods screen must show.
        val (a, pedido, pagar) = turno("gratuito", """{"nequi":true,"nequi_numero":"3001234567"}""")
        // A free-mode restaurant labels the button "Pagar Pedido".
        assertEquals("💳 Pagar Pedido", pagar.text.toString())
        pagar.performClick()
        val m = follow(a, MetodosPagoClienteActivity::class.java)
        waitUntil { m.findViewById<TextView>(R.id.textNumeroMetodo)?.text == "Número: 3001234567" }
        // The total is shown with thousands separators: 13000 shows as $13,000.
        assertEquals("💰 Total a pagar: $13,000", m.findViewById<TextView>(R.id.textTotal).text.toString())
        m.findViewById<View>(R.id.btnEnviarSolicitud).performClick()
        waitUntil { m.isFinishing }
        // Sending the request finishes the screen and leaves the payment for the restaurant to
        // review.
        assertEquals("pendiente_revision", value("SELECT estado_pago FROM pedidos WHERE id_pedido = ?", pedido))
    }

    @Test
    fun processedModeOrderIsPaidOnlyWhenTheGatewayApproves() {
        val (a, pedido, pagar) = turno("procesado")
        // Processed mode labels the button for pickup and leads to the gateway screen.
        assertEquals("💳 Pagar para Recoger", pagar.text.toString())
        pagar.performClick()
        val p = follow(a, PagoPedidoRestauranteActivity::class.java)
        waitUntil { p.btnPagar.text == "💳 Pagar $13,000" }
        try {
            // The static PasarelaPagosActivity.pagado decides what the gateway returns: first a
            // refused payment, then an approved one.
            for (pagado in listOf(false, true)) {
                PasarelaPagosActivity.pagado = pagado
                p.btnPagar.performClick()
                val pasarela = next(p, PasarelaPagosActivity::class.java)
                val g = Robolectric.buildActivity(PasarelaPagosActivity::class.java, pasarela).setup().get()
                // Robolectric does not deliver activity results, so the gateway's result code and
                // intent are passed back to the payment screen by hand.
                shadowOf(p).receiveResult(pasarela, shadowOf(g).resultCode, shadowOf(g).resultIntent)
                if (!pagado) assertEquals("❌ El pago no se realizó", ShadowToast.getTextOfLatestToast())
                // A refusal leaves estado_pago pendiente; approval writes pagado.
                waitUntil { value("SELECT estado_pago FROM pedidos WHERE id_pedido = ?", pedido) == if (pagado) "pagado" else "pendiente" }
            }
        } finally {
            // The flag is static, so it goes back to false for the tests that follow.
            PasarelaPagosActivity.pagado = false
        }
        // Approval also shows a toast with the order code and closes the payment screen.
        waitUntil { ShadowToast.getTextOfLatestToast() == "✅ Pago confirmado - Pedido PED$tag" && p.isFinishing }
    }

}
