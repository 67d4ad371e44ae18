package com.example.mesafastfood

import android.app.AlertDialog
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    private var restaurantId: Int = 0

    private var dialogView: View? = null
    private var pendingDebtDialog: AlertDialog? = null

    // CARGAR INFORMACIÓN PARA EL NUEVO MODELO
    private fun loadNewModelInfo() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // OBTENER MODO DE PAGO REAL DESDE LA BD
                val modoReal = fetchPaymentModeFromDb(restaurantId)
                Log.d("PerfilRestauranteActivity", "🎯📊 MODO REAL DESDE BD: '$modoReal'")

                // "error" and "error_conexion" are the failure values; any other string is taken
                // as a real mode and applied directly.
                if (modoReal != "error" && modoReal != "error_conexion") {
                    withContext(Dispatchers.Main) {
                        // ✅ APLICAR DIRECTAMENTE EL MODO REAL DE LA BD
                        aplicarModoReal(modoReal)
                    }
                } else {
                    Log.w(
                        "PerfilRestauranteActivity",
                        "⚠️ Problema obteniendo modo desde BD, usando VerificadorPagosManager"
                    )
                    // When the mode cannot be read, the state is computed by
                    // VerificadorPagosManager instead.
                    val restaurante =
                        VerificadorPagosManager.verificarEstadoRestaurante(
                            this@PerfilRestauranteActivity,
                            restaurantId
                        )
                    withContext(Dispatchers.Main) {
                        aplicarEstadoRestaurante(restaurante)
                    }
                }
            } catch (e: Exception) {
                Log.e(
                    "PerfilRestauranteActivity",
                    "❌ Error crítico en cargarInformacionNuevoModelo: ${e.message}"
                )
                // Failures in the direct read or the fallback both land here and show the load
                // error on the main thread.
                withContext(Dispatchers.Main) {
                    mostrarErrorCargaModelo()
                }
            }
        }
    }

    // VARIABLES PARA CONTROLAR LA FRECUENCIA DE VERIFICACIÓN
    private var hasCheckedOnce = false
    private var forcedModeSinceMillis: Long = 0
    /**
     * 2 * 60 * 1000 = 120000 ms, the two-minute gap between checks.
     */
    private val alertIntervalMillis: Long = 2 * 60 * 1000

    private fun verifyRestaurantPaymentStatus() {
        val currentTime = System.currentTimeMillis()
        // Zero at start makes the first elapsed time the full epoch offset, so the first call
        // always passes the two-minute gate.
        val timeElapsed = currentTime - forcedModeSinceMillis

        // ✅ SI YA SE VERIFICÓ UNA VEZ, REVISAR LA FRECUENCIA (CADA 2 MINUTOS)
        if (hasCheckedOnce && timeElapsed <= alertIntervalMillis) {
            Log.d(
                "PerfilRestauranteActivity",
                "⏸️ Verificación omitida (frecuencia: ${timeElapsed / 1000}s)"
            )
            return
        }

        // ✅ ACTUALIZAR EL TIEMPO ANTES DE VERIFICAR
        forcedModeSinceMillis = currentTime

        // The timestamp was set before this coroutine starts, so a check that fails or throws
        // still blocks further checks for the next two minutes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(
                    "PerfilRestauranteActivity",
                    "🔄 VERIFICACIÓN PERIÓDICA (cada 2 min)..."
                )

                //OBTENER MODO ACTUAL
                val modoActualBD = withContext(Dispatchers.IO) {
                    leerModoActualBD()
                }
                Log.d("PerfilRestauranteActivity", "🔍 Modo en BD: $modoActualBD")

                //VERIFICAR SI ES PREMIUM U ORO Y ESTÁ EXPIRADO
                if (modoActualBD == "premium" || modoActualBD == "oro") {
                    if (verificarPlanExpirado(restaurantId, modoActualBD)) {
                        Log.d(
                            "PerfilRestauranteActivity",
                            "⚡ Plan $modoActualBD DETECTADO COMO EXPIRADO"
                        )
                        // An expired premium or oro plan ends the check here, so neither the
                        // manager state nor the UI update below runs.
                        return@launch
                    }
                }

                //VERIFICAR ESTADO COMPLETO CON VerificadorPagosManager
                val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                    this@PerfilRestauranteActivity,
                    restaurantId
                )

                Log.d(
                    "PerfilRestauranteActivity",
                    "📊 Estado calculado: Forzado=${estado.modoPagoForzado}, Modo=${estado.modoPago}"
                )

                //APLICAR FORZADO SI SE REQUIERE Y NO ESTÁ YA APLICADO
                if (estado.modoPagoForzado && estado.modoPago != "procesado_forzado") {
                    Log.d("PerfilRestauranteActivity", "⚡ DEBE FORZARSE POR OTRA RAZÓN...")

                    // Forzar modo procesado_forzado en BD
                    val exito = withContext(Dispatchers.IO) { forzarModoProcesadoBD() }

                    // The forced UI is shown only after the database write succeeds; if it fails,
                    // the UI still gets the computed state below.
                    if (exito) {
                        Log.d(
                            "PerfilRestauranteActivity",
                            "✅ ✅ MODO PROCESADO_FORZADO APLICADO EN BD"
                        )
                        withContext(Dispatchers.Main) {
                            aplicarModoForzadoUI()
                        }
                    }
                }

                // ACTUALIZAR UI
                withContext(Dispatchers.Main) {
                    // Runs whether or not forcing was needed or succeeded.
                    actualizarEstadoUI(estado)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ ERROR en verificación: ${e.message}")
            }
        }
    }

    // Descargar menús y logo desde BD

    private fun loadMenusAndLogo(view: View) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The result is unpacked in order as payment mode, basic menu URL, advanced menu
                // URL.
                val (modoPago, urlMenuBasico, urlMenuAvanzado) = obtenerMenusYLogoDesdeBD(
                    restaurantId
                )

                withContext(Dispatchers.Main) {
                    aplicarMenusYLogo(modoPago, view, urlMenuBasico, urlMenuAvanzado)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error: ${e.message}")
            }
        }
    }

    // Mostrar el diálogo de métodos de pago
    private fun showPaymentMethodsDialog() {
        try {
            // Obtener layout como View
            dialogView = layoutInflater.inflate(R.layout.dialog_metodos_pago_r, null)
            // The inflated view is also kept in the field, outside this dialog's lifetime.
            val view = dialogView!!

            // Aplicar colores primero
            applyPaymentFieldColors(view)

            // Colors are applied before the view is attached to the dialog; the QR listener and
            // method loading run after creation but before show.
            pendingDebtDialog = AlertDialog.Builder(this)
                .setTitle("💳 Métodos de Pago")
                .setView(view)
                .setPositiveButton("Guardar") { dialog, which ->
                    // Guardar datos
                    onImageDialogNo(this, view, dialog, which)
                }
                .setNegativeButton("Cancelar", null)
                .create()

            // Configurar QR y métodos
            configurarListenerQR(view)
            cargarMetodosPago(view)

            pendingDebtDialog?.show()

        } catch (e: Exception) {
            // Any failure from inflating through show is caught here, so no dialog appears and
            // only a toast reports it.
            Log.e("PerfilRestauranteActivity", "Error mostrando diálogo métodos pago: ${e.message}")
            showThrottledToast("Error cargando métodos de pago", 0)
        }
    }
}
