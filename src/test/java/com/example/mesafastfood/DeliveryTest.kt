/*
 * Exercises the courier's and the restaurant owner's background flows. Users log in through
 * LoginActivity, and the MainActivity this starts then leads to PanelDomiciliarioActivity,
 * SolicitudesContratacionActivity, DomiciliarioService or PedidoWorkerReal. The checks are made on
 * the database rows these write. Names and order codes carry a per-instance tag taken from
 * nanoTime, so rows from different runs stay apart. A fixed location is supplied through a shadow,
 * and the worker is called directly with hand-built WorkerParameters.
 */
package com.example.mesafastfood

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.view.View
import android.widget.EditText
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.mesafastfood.TestSupport.confirm
import com.example.mesafastfood.TestSupport.createUser
import com.example.mesafastfood.TestSupport.newDialog
import com.example.mesafastfood.TestSupport.started
import com.example.mesafastfood.TestSupport.texts
import com.example.mesafastfood.TestSupport.type
import com.example.mesafastfood.TestSupport.uniqueEmail
import com.example.mesafastfood.TestSupport.update
import com.example.mesafastfood.TestSupport.value
import com.example.mesafastfood.TestSupport.views
import com.example.mesafastfood.TestSupport.waitUntil
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.UUID
import java.util.concurrent.Executor

// The courier's hiring requests and location service, and the owner's new-order check.
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    /**
     * Nanosecond time keeps restaurant names and order codes unique to each test instance.
     */
    private val tag = System.nanoTime().toString()
    private val app = RuntimeEnvironment.getApplication()

    /** Logs a new [tipo] (given to [antes] first) in from LoginActivity and opens the MainActivity it leads to, which keeps the session. */
    private fun login(tipo: String, antes: (Int) -> Unit = {}): Pair<Int, MainActivity> {
        val email = uniqueEmail(tipo)
        val id = createUser(email, "Clave123!", tipo).also(antes)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editLoginEmail).type(email)
        login.findViewById<EditText>(R.id.editLoginPassword).type("Clave123!")
        login.findViewById<View>(R.id.btnLoginSubmit).performClick()
        return id to Robolectric.buildActivity(MainActivity::class.java, login.started(MainActivity::class.java)).setup().get()
    }

    private fun panel(main: MainActivity): PanelDomiciliarioActivity {
        // For a courier this button leads to PanelDomiciliarioActivity; started asserts that this
        // is the screen that opened.
        main.findViewById<View>(R.id.btnRegistrarRestaurante).performClick()
        return Robolectric.buildActivity(PanelDomiciliarioActivity::class.java, main.started(PanelDomiciliarioActivity::class.java)).setup().get()
    }

    private fun restaurante(nombre: String) = update("INSERT INTO restaurantes (nombre, ciudad, estado) VALUES (?, 'Bogota', 'activo')", nombre)

    @Test
    fun requestFromARestaurantWithoutPhoneIsShownAndAccepted() {
        // Only the name, city and estado are set, so the request list has to show a restaurant
        // that has no phone and no address.
        val rid = restaurante("SinTelefono$tag") // no address or phone
        val (id, main) = login("domiciliario")
        // A pending hiring row between this restaurant and this courier is what makes the panel
        // announce new requests.
        update("INSERT INTO restaurante_domiciliarios (restaurante_id, domiciliario_id, estado, fecha_contratacion) VALUES (?, ?, 'pendiente', NOW())", rid, id)
        // Kept so that newDialog returns the panel's announcement and not an older dialog.
        val antes = ShadowDialog.getLatestDialog()
        val p = panel(main)
        // Confirming the announcement makes the panel start SolicitudesContratacionActivity, which
        // is built next.
        val aviso = newDialog(antes).apply { confirm() } // "Nuevas Solicitudes de Trabajo"
        val s = Robolectric.buildActivity(SolicitudesContratacionActivity::class.java, p.started(SolicitudesContratacionActivity::class.java)).setup().get()
        val lista = s.findViewById<View>(R.id.recyclerSolicitudes)
        // The list fills in the background; the wait ends once the restaurant's name is on screen.
        waitUntil { texts(lista).contains("SinTelefono$tag") }
        // The courier is new, so its list holds only this request, and the first Aceptar button
        // belongs to it.
        views(lista).first { it.id == R.id.btnAceptar }.performClick()
        // The accept confirmation follows the announcement dialog; confirming it must set the
        // row's estado to activo.
        newDialog(aviso).confirm()
        waitUntil { value("SELECT estado FROM restaurante_domiciliarios WHERE restaurante_id = ? AND domiciliario_id = ?", rid, id) == "activo" }
    }

    /** Play services' fused location (absent under Robolectric) answers with a fixed point. */
    @Implements(className = "com.google.android.gms.internal.location.zzbi", isInAndroidSdk = false)
    class UbicacionFija {
        @Implementation
        fun getLastLocation(): Task<Location> = Tasks.forResult(Location("fused").apply { latitude = 4.65; longitude = -74.05 })
    }

    @Test
    @Config(shadows = [UbicacionFija::class], instrumentedPackages = ["com.google.android.gms.internal.location"])
    fun panelStartsTheServiceWhosePushRecordsTheLoggedInCourier() {
        // The fine location permission is granted before the panel opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (id, main) = login("domiciliario")
        // An en_camino order assigned to this courier gives the pushed location an order to be
        // stored against; update returns the new order id.
        val pedido = update("INSERT INTO pedidos (codigo_pedido, restaurante_id, tipo_pedido, total, estado, id_domiciliario_asignado) " +
            "VALUES (?, ?, 'domicilio', 20000, 'en_camino', ?)", "RUTA$tag", restaurante("Ruta$tag"), id)
        // The panel only requests the service. Robolectric does not run started services by
        // itself, so the service is created and started here by hand.
        val inicio = shadowOf(panel(main)).nextStartedService
        assertEquals(DomiciliarioService::class.java.name, inicio.component!!.className)
        val servicio = Robolectric.buildService(DomiciliarioService::class.java, inicio).create().startCommand(0, 1)
        try {
            // Passes once a location row for this order names the logged-in courier; destroy stops
            // the service even if the wait fails.
            waitUntil { value("SELECT domiciliario_id FROM ubicaciones_domiciliarios WHERE pedido_id = ?", pedido) == "$id" }
        } finally {
            servicio.destroy()
        }
    }

    @Test
    fun ownersAppStartsTheNewOrderCheckWhichAlarms() {
        val rid = restaurante("Alarma$tag")
        val pedido = update("INSERT INTO pedidos (codigo_pedido, restaurante_id, total) VALUES (?, ?, 30000)", "NUEVO$tag", rid)
        // The owner's row is linked to the restaurant before the login, so the owner's app start
        // reaches the new-order check.
        login("restaurante") { update("UPDATE usuarios SET restaurante_id = ?, es_propietario_restaurante = 1 WHERE id_usuario = ?", rid, it) }
        assertTrue(WorkManager.isInitialized()) // the start reached WorkManager; its queue (SQLite) is not read here
        // Starting the service again must not add a channel: exactly one channel id beginning with
        // pedido_channel is expected.
        PedidoForegroundService.iniciarServicio(app) // started again, as on the next app start
        assertEquals(1, app.getSystemService(NotificationManager::class.java).notificationChannels.count { it.id.startsWith("pedido_channel") })

        // The worker it enqueues, built directly.
        val directo = Executor { it.run() }
        // The progress and foreground updaters throw if called, so the worker passes only if it
        // uses neither.
        val parametros = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, directo,
            WorkManagerTaskExecutor(directo), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> error("sin progreso") }, { _, _, _ -> error("sin primer plano") })
        // doWork, run inside runBlocking, must succeed and mark the order as urgently notified.
        assertEquals(ListenableWorker.Result.success(), runBlocking { PedidoWorkerReal(app, parametros).doWork() })
        assertEquals("1", value("SELECT notificado_urgente FROM pedidos WHERE id_pedido = ?", pedido))
        // The alert is looked up under the order id plus 9000; its content intent must carry this
        // restaurant's id.
        val alerta = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(pedido + 9000)
        assertEquals(rid, shadowOf(alerta.contentIntent).savedIntent.getIntExtra("restaurante_id", 0)) // tapped, it lists this restaurant's orders
    }
}
