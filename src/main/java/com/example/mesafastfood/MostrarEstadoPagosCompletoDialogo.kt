/*
 * Builds a multi-section text report of a restaurant's payment state and shows it in an
 * AlertDialog. crear combines the EstadoRestaurante fields, the percentage split held in pair, and
 * the planes JSON, which has one object per plan key, each with an ultimo_pago date. It writes
 * everything into one StringBuilder, marking each plan active or overdue against a 30-day window.
 * crear is a suspend function because it asks the activity for the current payment mode, so it
 * must run inside a coroutine. It must also run where UI can be shown, since it builds and
 * displays the dialog itself. The dialog's buttons hand control back to the activity's payment
 * methods.
 */
package com.example.mesafastfood

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Diálogo detallado de estado de pagos (mensualidad, propinas y estadísticas del día).
 */
class MostrarEstadoPagosCompletoDialogo(
    private val activity: PerfilRestauranteActivity,
    private val restaurante: EstadoRestaurante,
    private val pair: Pair<Int, Int>,
    private val planes: JSONObject
) {
    suspend fun crear(): AlertDialog {
        val mensaje = StringBuilder()
        mensaje.append("📊 ESTADO COMPLETO DE PAGOS\n\n")
        // The name is read from the activity's on-screen TextView, so the activity's layout must
        // contain textNombreRestaurante.
        mensaje.append("🏪 Restaurante: ${activity.findViewById<TextView>(R.id.textNombreRestaurante).text}\n")
        mensaje.append("🔢 ID: ${activity.restaurantId}\n\n")

        mensaje.append("💳 MODO DE PAGO ACTUAL:\n")
        mensaje.append("• ${restaurante.modoPago.uppercase()}\n")
        mensaje.append("• Al día: ${if (restaurante.alDia) "✅ SÍ" else "❌ NO"}\n")
        mensaje.append("• Modo forzado: ${if (restaurante.modoPagoForzado) "✅ ACTIVADO" else "❌ NO"}\n\n")

        mensaje.append("💰 DISTRIBUCIÓN DE GANANCIAS:\n")
        mensaje.append("• Para Comandix: ${pair.first}%\n")
        mensaje.append("• Para restaurante: ${pair.second}%\n\n")

        mensaje.append("📋 PLANES PAGADOS:\n")
        if (planes.length() > 0) {
            for (planKey in planes.keys()) {
                val planData = planes.getJSONObject(planKey)
                // Each plan object must carry ultimo_pago as yyyy-MM-dd; a missing key makes
                // getString throw, and another format makes parse throw, so no dialog is built.
                val ultimoPago = planData.getString("ultimo_pago")

                val formatoFecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val fechaPago = formatoFecha.parse(ultimoPago)
                // Whole days are found by integer division of the millisecond difference, so
                // partial days are dropped; a payment 35.7 days ago gives 35.
                val diasDesdePago = ((Date().time - fechaPago.time) / (1000 * 60 * 60 * 24))
                // Both counts come from the same value: at 35 days, diasVencido is 5 and
                // diasRestantes is -5, and only the one matching the branch below is printed.
                val diasVencido = diasDesdePago - 30
                val diasRestantes = 30 - diasDesdePago

                // Exactly 30 days still counts as active and prints "Válido por: 0 días más".
                val estadoPlan = if (diasDesdePago > 30) "❌ VENCIDO" else "✅ ACTIVO"

                // The payment mode is fetched from the database inside the loop, so each plan
                // triggers its own query.
                val paymentModeAhora = activity.fetchPaymentModeFromDb(activity.restaurantId)
                // The forced marker needs both an overdue plan and the live mode
                // "procesado_forzado"; an active plan is never shown as forced.
                val esForzado = estadoPlan == "❌ VENCIDO" && paymentModeAhora == "procesado_forzado"

                mensaje.append("• ${planKey.uppercase()}: $estadoPlan")

                if (esForzado) {
                    mensaje.append(" ⚡ (FORZADO A PROCESADO_FORZADO)")
                }

                mensaje.append("\n")
                mensaje.append("  Último pago: $ultimoPago\n")

                if (diasDesdePago > 30) {
                    mensaje.append("  ⚠️ Vencido hace: $diasVencido días\n")
                    if (esForzado) {
                        mensaje.append("  🔒 Sistema forzó cambio automático\n")
                    }
                } else {
                    mensaje.append("  ⏳ Válido por: $diasRestantes días más\n")
                }
                mensaje.append("\n")
            }
        } else {
            mensaje.append("• ❌ No hay planes pagados activos\n")
        }

        mensaje.append("\n")

        mensaje.append("💵 INFORMACIÓN FINANCIERA HOY:\n")
        mensaje.append("• Propinas hoy: $${String.format("%,.0f", restaurante.propinasAcumuladas)}\n")
        mensaje.append("• Mínimo diario requerido: $${String.format("%,.0f", restaurante.minimoPropinaDiaria)}\n")
        // Debt and overdue days appear only when deudaPendiente is positive.
        if (restaurante.deudaPendiente > 0) {
            mensaje.append("• Deuda mensualidad: $${String.format("%,.0f", restaurante.deudaPendiente)}\n")
            mensaje.append("• Días vencidos: ${restaurante.diasVencidos}\n")
        }

        mensaje.append("\n📈 ESTADÍSTICAS:\n")
        // The ratio is taken before multiplying: 45000 tips against a 60000 minimum gives 75.0.
        val porcentajeMinimo = (restaurante.propinasAcumuladas / restaurante.minimoPropinaDiaria * 100)
        mensaje.append("• Mínimo cumplido: ${String.format("%.1f", porcentajeMinimo)}%\n")
        // The shortfall is shown only in "gratuito" mode; other modes with low tips show only the
        // percentage.
        if (restaurante.propinasAcumuladas < restaurante.minimoPropinaDiaria &&
            restaurante.modoPago == "gratuito") {
            val falta = restaurante.minimoPropinaDiaria - restaurante.propinasAcumuladas
            mensaje.append("• ⚠️ FALTA PARA MÍNIMO HOY: $${String.format("%,.0f", falta)}\n")
        }

        val mensajeFinal = mensaje.toString()

        // show() both creates and displays the dialog, and the same dialog is returned to the
        // caller.
        return AlertDialog.Builder(activity)
            .setTitle("📊 Estado Completo de Pagos")
            .setMessage(mensajeFinal)
            .setPositiveButton("💳 Gestionar Pagos") { _, _ ->
                activity.showPaymentManagementDialog()
            }
            .setNeutralButton("📋 Ver Planes Pagados") { _, _ ->
                activity.showPaidPlans(planes)
            }
            .setNegativeButton("✅ Cerrar", null)
            .show()
    }
}
