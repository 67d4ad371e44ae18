/*
 * Tests the restaurant owner's screens under Robolectric against the same database, covering the
 * profile panel, menu, tables, incoming orders, accounting, payment modes and the payment-method
 * QR. owner creates a fresh owner account and an up-to-date 'gratuito' restaurant on each call.
 * open starts a screen with the user_data and restaurante_id extras those screens read. The dialog
 * helpers wait for the newest shown dialog holding a text, then press its positive button or pick
 * a list row, whichever AlertDialog class the screen used. Picker and gateway results are fed back
 * with receiveResult, and outcomes are checked in the database with value.
 */
package com.example.mesafastfood

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.mesafastfood.TestSupport.texts
import com.example.mesafastfood.TestSupport.update
import com.example.mesafastfood.TestSupport.value
import com.example.mesafastfood.TestSupport.views
import com.example.mesafastfood.TestSupport.waitUntil
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

// The owner's screens: profile panel, menu, tables, orders, accounting and payment modes.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // room for the lists under the screens' buttons
class OwnerScreensTest {
    /**
     * The last 9 digits of nanoTime, appended to the restaurant name, category and order codes so
     * this test's rows can be told apart.
     */
    private val tag = System.nanoTime().toString().takeLast(9)

    /** A 'gratuito' restaurant, al día; with today's minimum tip paid no payment rule forces it, at any hour. */
    private fun owner(propinaHoy: Boolean = true): Pair<JSONObject, Int> {
        // Unique email on each call, so each owner, including each loop pass in the forcing test,
        // is a separate account.
        val email = TestSupport.uniqueEmail("dueno")
        val user = TestSupport.createUser(email, "Clave123!", "restaurante")
        // The restaurant starts al_dia with no debt and a daily tip minimum of 1000, owned by the
        // new user through both owner columns.
        val r = update("INSERT INTO restaurantes (nombre, direccion, ciudad, barrio, pais, tipo, email, id_propietario, usuario_id, " +
            "modo_pago, estado_pagos, saldo_deudor, minimo_propina_diaria) VALUES (?, 'Calle 10', 'Bogota', 'Centro', 'Colombia', " +
            "'restaurante', ?, ?, ?, 'gratuito', 'al_dia', 0, 1000)", "Resto$tag", email, user, user)
        // Links the user row back to the restaurant as its owner, matching the JSON returned
        // below.
        update("UPDATE usuarios SET restaurante_id = ?, es_propietario_restaurante = 1 WHERE id_usuario = ?", r, user)
        val dia = if (propinaHoy) "CURDATE()" else "CURDATE() - INTERVAL 1 DAY" // yesterday's, which the verifier reads before 06:00
        // A paid 1000 tip record, equal to the daily minimum, dated today or yesterday; id_pedido
        // 0 ties it to no order.
        update("INSERT INTO pedidos_propina (id_pedido, id_restaurante, fecha, fecha_pago, pagado, monto, monto_pagado) " +
            "VALUES (0, ?, $dia, $dia, 1, 1000, 1000)", r)
        // The JSON mirrors the owner's session data, and the restaurant id is returned beside it
        // for the SQL checks.
        return JSONObject().put("id_usuario", user).put("email", email).put("tipo_usuario", "restaurante")
            .put("es_propietario_restaurante", true).put("restaurante_id", r) to r
    }

    /**
     * setup runs create, start and resume, so the screen has begun loading when the test gets it.
     */
    private fun <T : Activity> open(cls: Class<T>, user: JSONObject, r: Int): T = Robolectric.buildActivity(cls,
        Intent().putExtra("user_data", user.toString()).putExtra("restaurante_id", r)).setup().get()

    /**
     * All visible texts of a dialog, read from its window's decor view.
     */
    private fun texts(d: Dialog) = texts(d.window!!.decorView)

    /** The newest dialog once it shows [text]. */
    private fun dialog(text: String = ""): Dialog {
        // An empty text matches any dialog, so dialog() returns the newest one once it is showing.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it).contains(text) } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Presses the positive button (the screens mix framework and appcompat dialogs). */
    private fun Dialog.ok() = ((this as? AlertDialog)?.getButton(-1) ?: (this as android.app.AlertDialog).getButton(-1)).performClick()

    /**
     * Clicks the list row at item, passing the position as the row id too; only appcompat list
     * dialogs are supported.
     */
    private fun Dialog.pick(item: Int) = (this as AlertDialog).listView.let { it.performItemClick(it, item, item.toLong()) }

    /**
     * Returns the first button anywhere in the window whose text contains text, and throws if none
     * does; callers idle the looper first for buttons that are added later.
     */
    private fun Activity.button(text: String) = views(window.decorView).filterIsInstance<Button>().first { it.text.contains(text) }

    /**
     * Waits for a start, then pops it, so the next call sees the following start.
     */
    private fun Activity.started(): Intent { waitUntil { shadowOf(this).peekNextStartedActivity() != null }; return shadowOf(this).nextStartedActivity }

    @Test
    fun profileShowsTheRestaurantAndOpensEachManagementScreen() {
        val (user, r) = owner()
        val a = open(PerfilRestauranteActivity::class.java, user, r)
        // Waits for the name, which the panel reads asynchronously.
        waitUntil { a.findViewById<TextView>(R.id.textNombreRestaurante).text == "Resto$tag" }
        assertEquals("✅ Activo", a.findViewById<TextView>(R.id.textEstado).text.toString())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) // the extra buttons and the payment check come later
        // Each of the five buttons must start its screen with the same restaurant id and the user
        // JSON unchanged. The intent is popped right after the click, so these starts happen
        // without any waiting.
        for ((b, screen) in listOf<Pair<View, Class<*>>>(a.findViewById<View>(R.id.btnGestionarMenu) to GestionMenuActivity::class.java,
            a.findViewById<View>(R.id.btnGestionarMesas) to GestionMesasActivity::class.java,
            a.findViewById<View>(R.id.btnVerPedidos) to PedidosRestauranteActivity::class.java,
            a.button("Contabilidad") to ContabilidadActivity::class.java, a.button("Gestión de Modos") to GestionModosPagoActivity::class.java)) {
            b.performClick()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(screen.name, i.component!!.className)
            assertEquals(r, i.getIntExtra("restaurante_id", 0))
            assertEquals(user.toString(), i.getStringExtra("user_data"))
        }
        // Opening the panel and these screens leaves the payment mode as it was.
        assertEquals("gratuito", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))
    }

    @Test
    fun menuGetsACategoryAProductItsEditAndAPdf() {
        val (user, r) = owner()
        val a = open(GestionMenuActivity::class.java, user, r)
        a.findViewById<View>(R.id.btnAgregarProducto).performClick()
        // Without a category, adding a product is refused with a toast.
        assertEquals("Primero debes crear una categoría...", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.btnAgregarCategoria).performClick()
        dialog().apply { findViewById<EditText>(R.id.editNombre).setText("Sopas$tag") }.ok()
        // The screen's category list is read directly, and the test waits until it holds the new
        // name.
        waitUntil { a.categorias.any { it.nombre == "Sopas$tag" } }
        a.findViewById<View>(R.id.btnAgregarProducto).performClick()
        // Name and price of the new product; the 18500 price is then edited to 21000.
        dialog().apply { findViewById<EditText>(R.id.editNombre).setText("Ajiaco"); findViewById<EditText>(R.id.editPrecio).setText("18500") }.ok()
        waitUntil { a.productos.any { it.nombre == "Ajiaco" } }
        waitUntil { views(a.findViewById(R.id.recyclerProductos)).any { it.id == R.id.btnEditar } }
        // The first edit button in the product list belongs to Ajiaco, the only product.
        views(a.findViewById(R.id.recyclerProductos)).first { it.id == R.id.btnEditar }.performClick() // "✏️ Editar Producto"
        dialog("Editar Producto").apply { findViewById<EditText>(R.id.editPrecio).setText("21000") }.ok()
        waitUntil { a.productos.any { it.precio == 21000.0 } }
        // The join requires the product's category to belong to the same restaurant; the price
        // comes back as 21000.00 and availability as disponible.
        assertEquals("Sopas$tag 21000.00 disponible", value("SELECT CONCAT(c.nombre, ' ', precio, ' ', disponibilidad) FROM productos p " +
            "JOIN categorias_menu c ON c.id_categoria = p.id_categoria AND c.id_restaurante = p.id_restaurante WHERE p.id_restaurante = ?", r))

        // A minimal file made of a PDF header line and trailer line, written to a temp file.
        val pdf = java.io.File.createTempFile("carta", ".pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        a.findViewById<View>(R.id.btnSubirMenuPDF).performClick()
        // The file picker is answered by hand with the temp file's Uri.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(pdf)))
        // Pulls the address from the "URL: ..." line of the upload dialog; the !! fails if the
        // dialog shows none.
        val url = dialog("Menú PDF Subido").let { Regex("URL: (\\S+)").find(texts(it))!!.groupValues[1] }
        // The uploaded file's name carries the restaurant id and a number.
        assertTrue(url, url.matches(Regex("https://menu-server.example/files/menu_${r}_\\d+\\.pdf")))
        // The same address is then stored on the restaurant.
        waitUntil { value("SELECT menu_pdf_url FROM restaurantes WHERE id_restaurante = ?", r) == url }
    }

    @Test
    fun tablesGetADeliveryTableANewTableAndItsQr() {
        val (user, r) = owner()
        val a = open(GestionMesasActivity::class.java, user, r)
        // Only direct children of the RecyclerView count as rows, and a row matches by any of its
        // texts.
        fun row(text: String) = views(a.findViewById(R.id.recyclerMesas)).firstOrNull { it.parent is RecyclerView && texts(it).contains(text) }
        // Opening the screen creates the delivery table, numero_mesa 0, without any input.
        waitUntil { row("🏍️ Mesa Domicilios") != null }
        // Its code contains only the restaurant id: restaurant 12 would give
        // MESAFASTFOOD_R12_DOMICILIOS.
        assertEquals("MESAFASTFOOD_R${r}_DOMICILIOS", value("SELECT codigo_qr FROM mesas WHERE restaurante_id = ? AND numero_mesa = 0", r))
        // Adds table 5 twice: the first add is saved and the second refused, so the row check
        // holds both times.
        repeat(2) {
            a.findViewById<View>(R.id.btnAgregarMesa).performClick()
            dialog().apply { findViewById<EditText>(R.id.editNumeroMesa).setText("5"); findViewById<EditText>(R.id.editCapacidad).setText("4") }.ok()
            waitUntil { row("Mesa #5") != null }
        }
        // Checked after the loop, since the second add is the one that raises this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "❌ Ya existe una mesa con el número 5" } // the second time
        // Editing another table to number 5 is refused the same way.
        a.findViewById<View>(R.id.btnAgregarMesa).performClick()
        dialog().apply { findViewById<EditText>(R.id.editNumeroMesa).setText("6"); findViewById<EditText>(R.id.editCapacidad).setText("2") }.ok()
        waitUntil { row("Mesa #6") != null }
        // Clears earlier toasts so the check below sees only the edit's refusal.
        ShadowToast.reset()
        row("Mesa #6")!!.findViewById<View>(R.id.btnEdit).performClick()
        // Renumbering table 6 to 5 is refused like a duplicate add.
        dialog("Editar Mesa #6").apply { findViewById<EditText>(R.id.editNumeroMesa).setText("5") }.ok()
        waitUntil { ShadowToast.getTextOfLatestToast() == "❌ Ya existe una mesa con el número 5" }
        // numero_mesa > 0 skips the delivery table; exactly tables 5 and 6 exist, once each.
        assertEquals("5,6", value("SELECT GROUP_CONCAT(numero_mesa ORDER BY numero_mesa) FROM mesas WHERE restaurante_id = ? AND numero_mesa > 0", r))
        val qr = value("SELECT GROUP_CONCAT(codigo_qr) FROM mesas WHERE restaurante_id = ? AND numero_mesa = 5 AND capacidad = 4", r)!!
        // Regular table codes carry the restaurant, table and owner ids plus 8 hex digits:
        // restaurant 12 and owner 34 would give MESAFASTFOOD_R12_M5_U34_ followed by 8 characters
        // from 0-9a-f.
        assertTrue(qr, qr.matches(Regex("MESAFASTFOOD_R${r}_M5_U${user.getInt("id_usuario")}_[0-9a-f]{8}")))

        row("Mesa #5")!!.findViewById<View>(R.id.btnQR).performClick()
        // Reads the QR bitmap shown for table 5 and decodes it with ZXing; the decoded text must
        // equal the stored code.
        val bitmap = (dialog().findViewById<ImageView>(R.id.imageQR).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        assertEquals(qr, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text)
    }

    @Test
    fun ordersListTodayAcceptNotifiesAndExport() {
        val (user, r) = owner()
        val correo = TestSupport.uniqueEmail("cliente")
        val cliente = TestSupport.createUser(correo, "Clave123!")
        // hace is the number of days back from now, and each order is named by its day so the list
        // checks can tell them apart.
        for ((dia, hace) in listOf("ayer" to 1L, "hoy" to 0L)) { // as CarritoActivity writes an order
            // Dropping the nanoseconds and replacing the ISO T with a space gives a SQL datetime
            // literal.
            val fecha = java.time.LocalDateTime.now().minusDays(hace).withNano(0).toString().replace('T', ' ')
            update("INSERT INTO pedidos (codigo_pedido, usuario_id, email_usuario, restaurante_id, tipo_pedido, total, fecha, creado_en, " +
                "actualizado_en) VALUES (?, ?, ?, ?, 'mesa', 25000, ?, ?, ?)", "P$tag-$dia", cliente, correo, r, fecha, fecha, fecha)
        }
        // the newest order, already delivered yesterday, is not offered as new
        update("INSERT INTO pedidos (codigo_pedido, usuario_id, email_usuario, restaurante_id, tipo_pedido, total, estado, fecha, creado_en, actualizado_en) " +
            "SELECT ?, usuario_id, email_usuario, restaurante_id, tipo_pedido, total, 'entregado', fecha, creado_en, actualizado_en FROM pedidos WHERE codigo_pedido = ?", "P$tag-entregado", "P$tag-ayer")
        val a = open(PedidosRestauranteActivity::class.java, user, r)
        val lista = a.findViewById<RecyclerView>(R.id.recyclerPedidos)
        // Today's order is listed, while yesterday's is filtered out.
        waitUntil { texts(lista).contains("P$tag-hoy") }
        assertFalse(texts(lista).contains("P$tag-ayer"))

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) // the new-order check runs every 5 s
        // The new-order dialog names today's order, and accepting it notifies the client.
        dialog("P$tag-hoy").ok() // "ACEPTAR"
        waitUntil { value("SELECT COUNT(*) FROM notificaciones WHERE usuario_id = ? AND tipo = 'cambio_estado_pedido'", cliente) == "1" }
        // Accepting also moves the order to en_proceso.
        assertEquals("en_proceso", value("SELECT estado FROM pedidos WHERE codigo_pedido = ?", "P$tag-hoy"))

        a.findViewById<View>(R.id.btnExportarExcel).performClick()
        // Item 0 exports only today's orders, and this restaurant has one of them.
        dialog().pick(0) // today's orders
        dialog("Se exportaron 1 pedidos de hoy").ok() // "Descargar"
        // Downloading starts a view of the exported file's address.
        val url = a.started().dataString!!
        assertTrue(url, url.startsWith("https://servidor-pedidos.example/files/"))
        // Fetches the file over the network and checks that it lists today's order.
        assertTrue(java.net.URL(url).readText().contains("P$tag-hoy"))

        // A reload that can't reach the database keeps the orders and says so.
        shadowOf(a.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Each pass clicks refresh again until the failure toast reports the one order kept, and
        // the list still shows it afterwards.
        waitUntil { a.findViewById<View>(R.id.btnActualizar).performClick(); ShadowToast.getTextOfLatestToast() == "⚠️ Error al actualizar - Manteniendo 1 pedidos" }
        assertTrue(texts(lista).contains("P$tag-hoy"))
    }

    @Test
    fun accountingShowsThePeriodAndTheUnpaidGatewayRecordsNothing() {
        val (user, r) = owner()
        // A delivered 30000 order with a 2000 tip, dated now.
        val pedido = update("INSERT INTO pedidos (codigo_pedido, restaurante_id, estado, total, propina, fecha, creado_en) " +
            "VALUES (?, ?, 'entregado', 30000, 2000, NOW(), NOW())", "C$tag", r)
        // Its tip is recorded as unpaid, which is the pending amount the screen warns about.
        update("INSERT INTO pedidos_propina (id_pedido, id_restaurante, fecha, pagado, monto) VALUES (?, ?, CURDATE(), 0, 2000)", pedido, r)
        // the platform's share of the tips, set by the platform, not by the app
        update("UPDATE restaurantes SET porcentaje_app_gratuito = 75, porcentaje_restaurante_gratuito = 25 WHERE id_restaurante = ?", r)
        val a = open(ContabilidadActivity::class.java, user, r)
        val estado = a.findViewById<TextView>(R.id.textEstadoPropinas)
        // The status line first shows the unpaid 2000 as pending.
        waitUntil { estado.text.startsWith("⚠️ HAY PENDIENTES: $2,000") }
        // Gives the delayed pending-tips dialog time to appear.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // "Más Tarde": today's figures
        waitUntil { a.findViewById<TextView>(R.id.textTotalIngresos).text == "💰 Ingresos: $30,000" }
        assertEquals("💝 Propinas: $2,000", a.findViewById<TextView>(R.id.textTotalPropinas).text.toString())
        // The status line changes wording once today's figures have loaded.
        assertTrue(estado.text.startsWith("💎 Estado propinas: ⚠️ PENDIENTES: $2,000"))

        // The button shows the whole pending 2000.
        a.button("PAGAR PROPINAS ($2,000)").performClick()
        // The amount to pay is the platform's share: 75% of 2000 is 1500.
        dialog("Total a pagar: $1,500").ok()
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // "Cargando pasarela..."
        val pago = shadowOf(a).nextStartedActivityForResult.intent
        // The gateway receives the restaurant, the 1500 to pay and a total_generado of 3000.0.
        assertEquals("${PasarelaPagosActivity::class.java.name} $r 1500.0 3000.0", "${pago.component!!.className} ${pago.getIntExtra("restaurante_id", 0)} " +
            "${pago.getDoubleExtra("monto_total", 0.0)} ${pago.getDoubleExtra("total_generado", 0.0)}")
        // The gateway is built from that intent and its result returned by hand, because
        // Robolectric does not deliver results.
        val pasarela = Robolectric.buildActivity(PasarelaPagosActivity::class.java, pago).setup().get()
        shadowOf(a).receiveResult(pago, shadowOf(pasarela).resultCode, shadowOf(pasarela).resultIntent)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The tip stays unpaid, and no tip payment row exists for the restaurant.
        assertEquals("0 0", value("SELECT CONCAT(pagado, ' ', (SELECT COUNT(*) FROM pagos_propinas WHERE restaurante_id = ?)) FROM pedidos_propina WHERE id_pedido = ?", r, pedido))
    }

    @Test
    fun paidModesGoToTheUnpaidGatewayAndProcesadoIsWritten() {
        // no tip today: the modes screen moves a 'gratuito' restaurant that reached the daily minimum to procesado_forzado
        val (user, r) = owner(propinaHoy = false)
        val a = open(GestionModosPagoActivity::class.java, user, r)
        // Waits until the screen has read the free mode.
        waitUntil { a.findViewById<TextView>(R.id.textEstadoActual).text == "🆓 MODO GRATUITO" }
        // Choosing premium and confirming starts the gateway instead of switching modes.
        a.button("MODO PREMIUM").performClick()
        dialog().ok()
        val mensualidad = a.started() // no premium plan paid: the monthly payment, not the mode
        assertEquals("${PasarelaPagosActivity::class.java.name} mensualidad 99000.0",
            "${mensualidad.component!!.className} ${mensualidad.getStringExtra("tipo_pago")} ${mensualidad.getDoubleExtra("monto_total", 0.0)}")
        // The mode stays untouched until the plan is paid.
        assertEquals("gratuito", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))

        // Sets the plan price that the profile's modes dialog shows.
        update("UPDATE restaurantes SET costo_plan_premium = 99000 WHERE id_restaurante = ?", r)
        val perfil = open(PerfilRestauranteActivity::class.java, user, r)
        // The profile's modes list leads to the same monthly payment, now carrying
        // plan_seleccionado premium.
        perfil.findViewById<View>(R.id.btnModosPago).performClick()
        dialog("MODALIDADES DE PAGO").pick(2) // Premium
        dialog("Monto: $99,000").ok() // "Pagar Ahora"
        val pago = perfil.started()
        assertEquals("mensualidad_premium premium 99000.0", "${pago.getStringExtra("tipo_pago")} ${pago.getStringExtra("plan_seleccionado")} ${pago.getDoubleExtra("monto_total", 0.0)}")
        // The gateway built from that intent ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(Robolectric.buildActivity(PasarelaPagosActivity::class.java, pago).setup().get()).resultCode)
        // The mode is still gratuito, with no plan payment row.
        assertEquals("gratuito 0", value("SELECT CONCAT(modo_pago, ' ', (SELECT COUNT(*) FROM pagos_planes WHERE id_restaurante = ?)) " +
            "FROM restaurantes WHERE id_restaurante = ?", r, r))

        perfil.findViewById<View>(R.id.btnModosPago).performClick()
        dialog("MODALIDADES DE PAGO").pick(1) // Procesado
        // Picking Procesado writes the mode without any payment.
        waitUntil { value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r) == "procesado" }
    }

    @Test
    fun profileForcesAnUnpaidPlanAndATipDebtAndShowsIt() {
        // Two passes on fresh restaurants: premium with no plan ever paid, then gratuito with
        // yesterday's tip left unpaid.
        for (premium in listOf(true, false)) {
            val (user, r) = owner()
            if (premium) update("UPDATE restaurantes SET modo_pago = 'premium' WHERE id_restaurante = ?", r) // no plan ever paid
            else update("INSERT INTO pedidos_propina (id_pedido, id_restaurante, fecha, pagado, monto) VALUES (0, ?, CURDATE() - INTERVAL 1 DAY, 0, 2000)", r)
            val a = open(PerfilRestauranteActivity::class.java, user, r)
            waitUntil { a.textEstadoModoPago.text.startsWith(if (premium) "⭐ Modo Premium" else "🆓 Modo Gratuito") } // read at start
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) // the first payment check
            // Each case ends forced, shown on the panel and written as procesado_forzado.
            waitUntil { a.textEstadoModoPago.text.startsWith("🟠 Modo Forzado") }
            assertEquals("procesado_forzado", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))
            a.findViewById<View>(R.id.btnModosPago).performClick()
            dialog("❌ MODO GRATUITO BLOQUEADO") // at once, while the verifier's cache still holds the old mode
        }
        // a premium plan paid 5 days ago is not forced, though its activation leaves fecha_ultima_mensualidad NULL
        val (user, r) = owner()
        update("UPDATE restaurantes SET modo_pago = 'premium' WHERE id_restaurante = ?", r)
        // A paid premium plan, dated 5 days back.
        update("INSERT INTO pagos_planes (id_restaurante, plan, monto, pagado, fecha_pago) VALUES (?, 'premium', 99000, 1, NOW() - INTERVAL 5 DAY)", r)
        val a = open(PerfilRestauranteActivity::class.java, user, r)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) // the first payment check
        a.findViewById<View>(R.id.btnModosPago).performClick()
        dialog("🆓 Modo Gratuito - Sin costo mensual") // not locked
        // The mode stays premium.
        assertEquals("premium", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))
    }

    @Test
    fun aForcedRestaurantStaysForcedThroughDeliverySettingsAndTheModesScreen() {
        val (user, r) = owner()
        // Already forced, with yesterday's 2000 tip unpaid.
        update("UPDATE restaurantes SET modo_pago = 'procesado_forzado' WHERE id_restaurante = ?", r)
        update("INSERT INTO pedidos_propina (id_pedido, id_restaurante, fecha, pagado, monto) VALUES (0, ?, CURDATE() - INTERVAL 1 DAY, 0, 2000)", r)
        val perfil = open(PerfilRestauranteActivity::class.java, user, r)
        waitUntil { perfil.textEstadoModoPago.text.startsWith("🟠 Modo Forzado") }
        perfil.findViewById<View>(R.id.btnConfigDomicilios).performClick()
        dialog("Configuración de Domicilios").apply { findViewById<EditText>(R.id.editCostoDomicilio).setText("5000") }.ok()
        // Saving the delivery cost writes 5000.00 without touching the forced mode, as the check
        // below confirms.
        waitUntil { value("SELECT costo_domicilio FROM restaurantes WHERE id_restaurante = ?", r) == "5000.00" }
        perfil.findViewById<View>(R.id.btnModosPago).performClick()
        dialog("MODALIDADES DE PAGO").pick(1) // Procesado: the forced mode is shown instead
        // Picking Procesado shows the forced-mode notice rather than switching.
        dialog("MODO PROCESADO FORZADO ACTIVADO")
        assertEquals("procesado_forzado", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))

        val a = open(GestionModosPagoActivity::class.java, user, r)
        // The modes screen reads the forced mode as well.
        waitUntil { a.findViewById<TextView>(R.id.textEstadoActual).text == "⚡ MODO PROCESADO FORZADO" }
        a.button("MODO GRATUITO").performClick()
        dialog("¿Estás seguro").ok()
        // Leaving for gratuito is refused.
        TestSupport.waitToast("❌ No puedes cambiar a gratuito")
        a.button("MODO PROCESADO").performClick()
        dialog("¿Estás seguro").ok()
        // Choosing procesado is refused too, asking for payment first.
        TestSupport.waitToast("Paga para recuperarlo")
        // Neither attempt changed the stored mode.
        assertEquals("procesado_forzado", value("SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?", r))
    }

    @Test
    fun aQrImagePickedForThePaymentMethodsIsSaved() {
        val (user, r) = owner()
        val a = open(PerfilRestauranteActivity::class.java, user, r)
        // Waits for the mode line so the panel has loaded.
        waitUntil { a.textEstadoModoPago.text.startsWith("🆓 Modo Gratuito") }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) // the extra buttons come later
        a.button("Métodos Pago").performClick()
        // In the payment methods dialog, the QR button starts an image picker.
        val d = dialog("Métodos de Pago")
        d.findViewById<View>(R.id.btnSeleccionarQR).performClick()
        // A blank 40x40 bitmap compressed to PNG in a temp file.
        val png = java.io.File.createTempFile("codigo", ".png").apply { outputStream().use {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        // The picked file's Uri is returned to the panel by hand.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(png)))
        // The dialog previews the chosen image.
        waitUntil { d.findViewById<ImageView>(R.id.imageQR).drawable != null }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // laid out, so the image can be read back
        d.ok()
        // Confirming stores the image on the restaurant.
        waitUntil { value("SELECT qr_metodos_pago IS NOT NULL FROM restaurantes WHERE id_restaurante = ?", r) == "1" }
    }
}
