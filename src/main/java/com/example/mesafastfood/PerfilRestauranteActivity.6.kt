package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    var userData: JSONObject? = null
    var restaurantId: Int = 0

    fun showPaidPlans(plans: JSONObject) {
        val message = StringBuilder()
        message.append("📋 DETALLE DE PLANES PAGADOS\n\n")

        if (plans.length() > 0) {
            // This count includes every key, expired plans as well as active ones.
            message.append("📊 Tienes ${plans.length()} plan(es) pagado(s):\n\n")

            val keys = plans.keys()
            while (keys.hasNext()) {
                val modo = keys.next()
                // Each key is a mode name whose value must be an object with ultimo_pago and
                // pagos_realizados. getJSONObject, getString and getInt throw JSONException if any
                // of these is missing.
                val plan = plans.getJSONObject(modo)

                val ultimoPago = plan.getString("ultimo_pago")
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                // A value not in yyyy-MM-dd form throws ParseException here. Nothing in this
                // method catches it, so one bad plan stops the whole dialog from showing.
                val ultimoPagoDate = dateFormat.parse(ultimoPago)
                // Integer division drops partial days, so 47 hours after midnight of the payment
                // date gives 1. SimpleDateFormat parses the date as local midnight, and the
                // current time is also local.
                val diasDesdePago = (Date().time - ultimoPagoDate.time) / (1000 * 60 * 60 * 24)

                // Determinar estado
                val estado = if (diasDesdePago > 30) "❌ EXPIRADO" else "✅ ACTIVO"
                // At exactly day 30 this is 0, shown as valid for 0 more days. A payment date in
                // the future makes it larger than 30.
                val diasValidos = 30 - diasDesdePago

                message.append("🎯 PLAN: ${modo.uppercase()}\n")
                message.append("• Estado: $estado\n")
                message.append("• Último pago: $ultimoPago\n")
                message.append("• Días desde pago: $diasDesdePago días\n")

                if (diasDesdePago > 30) {
                    // For example, 33 days since payment shows as expired 3 days ago.
                    val diasExpirado = diasDesdePago - 30
                    message.append("• ⚠️ Expirado hace: $diasExpirado días\n")
                    message.append("• 🔄 Renueva para activar este modo\n")
                } else {
                    message.append("• ⏳ Válido por: $diasValidos días más\n")
                    message.append("• ✅ Puedes activar este modo\n")
                }

                message.append("• Pagos realizados: ${plan.getInt("pagos_realizados")}\n\n")
            }

            message.append("💡 INFORMACIÓN IMPORTANTE:\n")
            message.append("• Los planes tienen validez de 30 días desde el último pago\n")
            message.append("• Si expira, el sistema cambia automáticamente a modo procesado forzado\n")
            message.append("• Renueva tu plan antes de que expire para mantener el control\n")
        } else {
            message.append("❌ No tienes planes pagados activos.\n\n")
            message.append("Para activar modos Premium u Oro necesitas:\n")
            message.append("1. Seleccionar el plan deseado\n")
            message.append("2. Realizar el pago correspondiente\n")
            message.append("3. Esperar confirmación (puede tomar minutos)\n")
            message.append("4. El sistema se actualizará automáticamente\n")
            message.append("5. El plan será válido por 30 días\n")
        }

        AlertDialog.Builder(this)
            .setTitle("📋 Planes Pagados")
            .setMessage(message.toString())
            .setPositiveButton("💳 Pagar/Renovar Plan") { di, i ->
                confirmRemoveAction(this, di, i)
            }
            .setNegativeButton("✅ Cerrar", null)
            .show()
    }
    fun addVerifyPaymentsButton() {
        try {
            val linearLayoutBotones = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            // If the container is not in the current layout, the method quietly adds nothing.
            if (linearLayoutBotones == null) return

            // VERIFICAR si ya existe este botón específico
            for (i in 0 until linearLayoutBotones.childCount) {
                val child = linearLayoutBotones.getChildAt(i)
                if (child is Button && child.text.toString().contains("Verificar Pagos")) {
                    return // Ya existe
                }
            }

            val btnVerificarPagos = Button(this).apply {
                text = "🔍 Verificar Pagos Registrados"
                setBackgroundColor(Color.parseColor("#4CAF50"))
                setTextColor(Color.WHITE)

                setOnClickListener { view ->
                    refreshData(this@PerfilRestauranteActivity, view)
                }

                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(8, 4, 8, 4)
                }

                textSize = 14f
                setPadding(32, 16, 32, 16)
            }

            linearLayoutBotones.addView(btnVerificarPagos)
            Log.d("PerfilRestauranteActivity", "✅ Botón de verificación de pagos agregado")

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón verificar pagos: ${e.message}")
        }
    }

    fun showMonthlyDetails(restaurante: EstadoRestaurante) {
        val diasMora = restaurante.diasVencidos
        val montoPendiente = restaurante.deudaPendiente

        // In a raw string, a $ not followed by a name or brace prints as-is, so "$${...}" shows a
        // dollar sign before the amount. "%,.0f" groups thousands and drops decimals using the
        // default locale, e.g. 150000.0 gives "150,000" in English.
        val message = """
        💰 DETALLES DE MENSUALIDAD
        
        📅 Información Actual:
        • Días vencidos: ${diasMora}
        • Deuda pendiente: $${String.format("%,.0f", montoPendiente)}
        
        ⚠️ Consecuencias por no pagar:
        • No puedes cambiar a modo Premium/Oro
        • Sistema fuerza modo procesado
        • Comisión del 5% en todos los pagos
        
        💡 Beneficios del Premium:
        • Sin comisiones adicionales
        • Control completo de pagos
        • Estadísticas avanzadas
        • Soporte prioritario
    """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle("📋 Detalles de Mensualidad")
            .setMessage(message)
            .setPositiveButton("💳 Pagar Ahora") { di, i ->
                cancelRemoveAction(this, di, i)
            }
            .setNegativeButton("❌ Cerrar", null)
            .create()
            .show()
    }

    fun addDynamicButtons() {
        // The first exception stops all later buttons from being added. Buttons added before it
        // stay in the layout.
        try {
            // Gestión de Contabilidad
            addContabilidadButton()
            // Gestión de Menús
            agregarBotonGestionMenus()
            agregarBotonEstadisticasDistribuciones()
            // Pedidos de empleados
            addEmployeeOrdersButton()
            agregarBotonGestionMeserosCompleto()
            // Gestión de Domiciliarios
            agregarBotonGestionDomiciliarios()
            addPaymentModesButton()
            addPaymentManagementButton()
            addVerifyPaymentsButton()
            // Falls back to 0 when userData is null. optInt also returns 0 when the key is missing
            // or not numeric.
            val idRestaurante = userData?.optInt("id_usuario") ?: 0
            if (esRestauranteActual(idRestaurante)) {
                // Métodos de pago
                addPaymentMethodsButton()
            }
            Log.d("PerfilRestauranteActivity", "✅ Todos los botones dinámicos agregados")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botones dinámicos: ${e.message}")
        }
    }

    fun showFreeModeConditions(planFree: Double, confirmationCase: Pair<*, *>) {
        // 🎯 CONDICIONES PARA MODO GRATUITO
        val freeDialog = AlertDialog.Builder(this)
            .setTitle("🆓 MODO GRATUITO - Condiciones")
            .setMessage("""
            ¡Excelente elección! Con el Modo Gratuito puedes:
            
            ✅ Usar la app sin costo mensual fijo
            ✅ Gestionar tus propinas directamente
            ✅ Control completo sobre tus pagos
            
            📊 DISTRIBUCIÓN DE GANANCIAS:
            • Para MesaFast: ${confirmationCase.first}%
            • Para restaurante: ${confirmationCase.second}%
            
            📋 CONDICIÓN IMPORTANTE:
            Debes garantizar un mínimo diario de propinas de:
            💰 $${String.format("%,.0f", planFree)} COP
            
            ⚠️ SI NO CUMPLES HOY:
            • La app tomará automáticamente el control de pagos
            • Todos los pagos se procesarán por MesaFast
            • Se aplicará una comisión del 5% por transacción
            • El sistema te transferirá automáticamente lo correspondiente
            • MesaFast retendrá las propinas generadas
            
            💡 RECOMENDACIÓN:
            • Programa recordatorios diarios
            • Monitorea tus propinas en tiempo real
            • Considera actualizar a un plan fijo para mayor tranquilidad
            
            ¿Confirmas que aceptas estas condiciones?
        """.trimIndent())
            .setPositiveButton("✅ ACEPTO LAS CONDICIONES") { di, i ->
                confirmDecimalValue(this, planFree, di, i)
            }
            .setNegativeButton("📊 VER OTROS PLANES") { di, i ->
                dismissWithoutFlag(this, di, i)
            }
            .create()

        // Styling runs in the show listener because the dialog's buttons only exist once it is
        // shown.
        freeDialog.setOnShowListener { di ->
            styleDialogGold(freeDialog, di)
        }
        freeDialog.show()
    }

    fun loadRestaurantData() {
        // 0 is the default value, so it means no id was set. Such ids never reach the server call.
        if (restaurantId <= 0) {
            Log.e("PerfilRestauranteActivity", "❌ restauranteId inválido: $restaurantId")
            mostrarErrorCarga("ID de restaurante inválido")
            showErrorMessage("❌ Error: Restaurante no identificado")
            return
        }

        setLoading(true)
        Log.d("PerfilRestauranteActivity", "🔄 Cargando datos del restaurante ID: $restaurantId...")

        // The lookup runs on the IO dispatcher. All view updates switch back to Main, since views
        // may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (modoServicio, modoAtencion) = RestauranteManager
                    .obtenerRestaurantePorId(this@PerfilRestauranteActivity, restaurantId)
                withContext(Dispatchers.Main) {
                    mostrarDatosRestaurante(modoServicio, modoAtencion)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarExcepcionCarga(e)
                }
            }
        }
    }
    fun loadIvaState() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val ivaActivo = fetchIvaActivation(restaurantId)
                withContext(Dispatchers.Main) {
                    aplicarEstadoIvaUi(ivaActivo)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando IVA desde BD: ${e.message}")
                // On failure the IVA section is hidden rather than left showing a state that was
                // never loaded.
                withContext(Dispatchers.Main) {
                    ocultarEstadoIvaUi()
                }
            }
        }
    }
}
