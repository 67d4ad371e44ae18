/*
 * A started service that, given action "INICIAR_MONITOREO" and a positive "MESERO_ID" extra, runs
 * a coroutine loop polling every 30 seconds for table calls, ready orders and pending job
 * requests. The "DETENER_MONITOREO" action cancels the loop and stops the service.
 * solicitudesNotificadas persists across polls, so each pending request triggers one notification.
 * Channels are created in onCreate, before any poll can post.
 */
package com.example.mesafastfood

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MeseroService : Service() {

    private val TAG = "MeseroService"
    /**
     * Each "INICIAR_MONITOREO" command with an id overwrites this value.
     */
    private var meseroId = 0
    private var monitorJob: Job? = null
    /**
     * Ids of requests already notified. Each poll trims this set to the requests that are still
     * pending.
     */
    private val solicitudesNotificadas = mutableSetOf<Int>()

    /**
     * The service cannot be bound. It is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "🔄 Servicio de mesero creado")
        MeseroNotificationManager.inicializarCanales(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "🎯 Comando recibido: ${intent?.action}")

        when (intent?.action) {
            "INICIAR_MONITOREO" -> {
                meseroId = intent.getIntExtra("MESERO_ID", 0)
                // If the id is 0 or the extra is missing, monitoring is not started, and any loop
                // already running keeps its previous id.
                if (meseroId > 0) {
                    startMonitoring(meseroId)
                }
            }
            "DETENER_MONITOREO" -> {
                stopMonitoring()
                stopSelf()
            }
        }

        // START_STICKY lets the system restart a killed service with a null intent. A null intent
        // matches no branch above, so polling does not resume until a new start command arrives.
        return START_STICKY
    }

    private fun startMonitoring(meseroId: Int) {
        Log.d(TAG, "🚀 Iniciando monitoreo para mesero: $meseroId")

        // Cancels any earlier loop so that only one poller runs at a time.
        stopMonitoring()
        monitorJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                try {
                    checkTableCalls(meseroId)
                    checkReadyOrders(meseroId)
                    checkNewRequests(meseroId)
                    delay(30000)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error en monitoreo: ${e.message}")
                    // After an error that escapes the checks, the next poll waits 60 seconds
                    // instead of 30.
                    delay(60000)
                }
            }
        }
    }

    // Siempre devuelve una lista vacía
    private suspend fun fetchReadyOrders(meseroId: Int): List<Nothing> {
        return emptyList()
    }

    private suspend fun checkTableCalls(meseroId: Int) {
        try {
            Log.d(TAG, "🔍 Verificando llamados de mesa para mesero: $meseroId")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error verificando llamados: ${e.message}")
        }
    }

    private suspend fun checkNewRequests(meseroId: Int) {
        try {
            Log.d(TAG, "🔍 Verificando nuevas solicitudes para mesero: $meseroId")

            val solicitudes = MeseroManager.obtenerSolicitudesPendientes(this, meseroId)
            // Example: the notified set is {3, 5} and pending ids are [5, 8]. retainAll leaves
            // {5}, and request 8 is then notified, giving {5, 8}. A request that disappears and
            // later returns is notified again.
            solicitudesNotificadas.retainAll(solicitudes.map { it.idRelacion }.toSet())

            solicitudes.forEach { solicitud ->
                if (solicitud.idRelacion !in solicitudesNotificadas) {
                    MeseroNotificationManager.notificarNuevaSolicitud(
                        this,
                        solicitud.restauranteNombre,
                        solicitud.propietarioNombre,
                        meseroId
                    )
                    // notificarNuevaSolicitud catches its own errors, so the id is recorded even
                    // if posting failed.
                    solicitudesNotificadas.add(solicitud.idRelacion)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error verificando solicitudes: ${e.message}")
        }
    }

    private suspend fun checkReadyOrders(meseroId: Int) {
        try {
            Log.d(TAG, "🔍 Verificando pedidos listos para mesero: $meseroId")

            val pedidosListos = fetchReadyOrders(meseroId)

            // Una lista de tipo Nothing nunca tiene elementos que notificar
            for (pedido in pedidosListos) {
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error verificando pedidos listos: ${e.message}")
        }
    }

    /**
     * Safe to call with no job running. Cancelling also interrupts the loop's pending delay.
     */
    private fun stopMonitoring() {
        monitorJob?.cancel()
        monitorJob = null
        Log.d(TAG, "🛑 Monitoreo detenido")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the loop because its scope is not tied to the service lifecycle and would
        // otherwise keep polling.
        stopMonitoring()
        Log.d(TAG, "💀 Servicio de mesero destruido")
    }

    companion object
}
