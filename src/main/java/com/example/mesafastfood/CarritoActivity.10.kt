package com.example.mesafastfood

import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    // ==================== CONFIGURACIÓN ====================
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    // ==================== VARIABLES ====================
    private lateinit var textTotal: TextView


    private lateinit var editNotasPedido: EditText



    // Datos del usuario
    private var datosUsuario: JSONObject? = null

    // Total del pedido
    private var total2 = 0.0

    // Domicilio
    private var esDomicilio = false

    private var montoPropina = 0.0

    // Propina - usar mesa por defecto
    private var tipoPropina = "mesa"

    // Configuración de propinas
    private data class ConfigDistribucion(
        val tipoServicio: String,
        val porcentajeMesero: Double,
        val porcentajeApp: Double,
        val porcentajeRestaurante: Double,
        val activo: Boolean
    )

    private data class DistribucionPropina(
        val montoTotal: Double,
        val montoApp: Double,
        val montoRestaurante: Double,
        val montoMesero: Double,
        val porcentajeApp: Double,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val tipoServicio: String
    )

    // ==================== FUNCIONES PRINCIPALES ====================

    private fun procederConConfirmacionOptimizada() {
        /**
         * Passed to finalizarConfirmacion as the start of the whole confirmation.
         */
        val startTime = System.currentTimeMillis()

        Log.d("CarritoActivity", "⚡ INICIANDO CONFIRMACIÓN OPTIMIZADA")

        // 1. Mostrar carga con progreso
        mostrarProgreso(true)
        showStatus(10, "Validando datos...")

        // 2. Lanzar la confirmación en una corrutina
        scope.launch {
            // Any exception in this block goes to mostrarError. That includes one rethrown by an
            // await or a missing JSON key from getInt or getString.
            try {
                // Obtener datos básicos
                val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
                // With no user data, the order uses user id 0 and this placeholder email.
                val email = datosUsuario?.getString("email") ?: "usuario@ejemplo.com"
                val notas = editNotasPedido.text.toString().trim()
                // The order code is "PED" followed by the current epoch milliseconds.
                val idPedido = "PED${System.currentTimeMillis()}"

                showStatus(20, "Preparando turno...")

                // 3. Calcular turno (asincrónico)
                val deferredIdTurno = async { obtenerTurno(this@CarritoActivity, idUsuario) }
                val deferredHoraLlegada = async { obtenerHoraLlegada() }
                val deferredNumeroMesa = async { obtenerNumeroMesa(this@CarritoActivity) }
                // This async awaits deferredIdTurno inside its own body, so the turn info always
                // waits for the turn id. The arrival time and table number run alongside both.
                val deferredInfoTurno = async { obtenerInfoTurno(this@CarritoActivity, deferredIdTurno.await()) }

                // Esperar resultados de turno
                val idTurno = deferredIdTurno.await()
                val horaLlegada = deferredHoraLlegada.await()
                val numeroMesa = deferredNumeroMesa.await()
                val infoTurno = deferredInfoTurno.await()

                showStatus(40, "Creando pedido...")

                // 4. Crear pedido
                val pedidoId = crearPedidoTransaccional(
                    idPedido,
                    idUsuario,
                    email,
                    notas,
                    idTurno,
                    horaLlegada,
                    numeroMesa
                )

                // Only a positive id counts as a created order. Otherwise the loading view is
                // hidden and no error is shown.
                if (pedidoId > 0) {
                    Log.d("CarritoActivity", "✅✅✅ PEDIDO CREADO - ID: $pedidoId")
                    showStatus(80, "Finalizando proceso...")

                    // 5. Operaciones paralelas después de crear pedido
                    val notificationJob = launch {
                        notificacionesJob(
                            this@CarritoActivity,
                            pedidoId,
                            idPedido,
                            numeroMesa,
                            idTurno,
                            infoTurno,
                            idUsuario
                        )
                    }

                    // 6. Enviar coordenadas si es domicilio (paralelo)
                    if (esDomicilio) {
                        val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
                        val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)

                        // A coordinate equal to exactly 0.0 counts as absent, because
                        // getDoubleExtra returns 0.0 when the extra is missing. If either value is
                        // 0.0, no coordinates are sent.
                        if (latitud != 0.0 && longitud != 0.0) {
                            launch {
                                coordenadasDomicilio(
                                    this@CarritoActivity,
                                    pedidoId,
                                    latitud,
                                    longitud
                                )
                            }
                        }
                    }

                    // 7. Tracking (paralelo)
                    launch {
                        registrarPedidoTracking(
                            this@CarritoActivity,
                            pedidoId
                        )
                    }

                    // 8. Esperar notificación y finalizar
                    notificationJob.join()

                    // Only the notification job has been joined at this point. The coordinates and
                    // tracking launches are not awaited, so they may still be running when the
                    // confirmation is shown and finalized.
                    showStatus(95, "Preparando confirmación...")
                    mostrarNotificacionPedido(
                        pedidoId,
                        idPedido,
                        total2,
                        infoTurno
                    )

                    showStatus(100, "¡Pedido confirmado!")
                    // Keeps the 100% status on screen for 300 ms before finalizing.
                    delay(300)
                    withContext(Dispatchers.Main){
                        finalizarConfirmacion(
                            this@CarritoActivity,
                            pedidoId,
                            idPedido,
                            numeroMesa,
                            idTurno,
                            horaLlegada,
                            infoTurno,
                            startTime
                        )
                    }


                } else {
                    withContext(Dispatchers.Main){
                        ocultarCarga(this@CarritoActivity)
                    }


                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    mostrarError(this@CarritoActivity,e)
                }

            }
        }
    }



}
