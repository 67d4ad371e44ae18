/*
 * Decides between an expired-plan renewal prompt and a direct activation prompt, based on how many
 * days have passed since the plan's last payment. When no expiry check is requested, it goes
 * straight to the activity's regular payment dialog.
 */
package com.example.mesafastfood

import org.json.JSONObject
import kotlin.text.trimIndent

// 💳 Mostrar diálogo de pago del plan
// ====================================================
//  FUNCIÓN: MOSTRAR DIÁLOGO PAGO PLAN (CON VALIDACIÓN)
// ====================================================

fun mostrarDialogoPagoPlanPrevio(
    verificarVencimiento: Boolean,
    datosPlanes: JSONObject,
    plan: String,
    activity: PerfilRestauranteActivity,
    activar: Boolean,
    monto: Double
) {
    // datosPlanes must contain an object keyed by plan with a "ultimo_pago" string; org.json's
    // getJSONObject and getString throw JSONException when either is missing.
    if (verificarVencimiento) {
        // 🔥 VALIDAR SI EL PLAN ESTÁ VENCIDO
        val datosPlanEspecifico = datosPlanes.getJSONObject(plan)
        val ultimoPago = datosPlanEspecifico.getString("ultimo_pago")

        // The stored date must match yyyy-MM-dd; the parsed value is midnight local time of that
        // day.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
        val fechaUltimoPago = sdf.parse(ultimoPago)
        // The division truncates to whole days, so 30 days and 23 hours counts as 30. The divisor
        // of 86,400,000 fits in an Int.
        val diasTranscurridos =
            (java.util.Date().time - fechaUltimoPago.time) / (1000 * 60 * 60 * 24)

        // The plan expires only after more than 30 days. For example, 10 days gives "valid for 20
        // more days", and exactly 30 days is still active and shows 0 days left, while 31 days
        // asks for renewal. Cancel passes a null listener, so that button only dismisses the
        // dialog.
        if (diasTranscurridos > 30) {
            // ❌ PLAN VENCIDO - SOLICITAR PAGO DE NUEVO
            androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("⚠️ Plan ${plan.uppercase()} Expirado")
                .setMessage(
                    """
                                Tu plan ${plan.uppercase()} ha expirado.
                                
                                📅 Último pago: $ultimoPago
                                ⏳ Días transcurridos: $diasTranscurridos días
                                
                                Debes renovar el plan para activar este modo.
                                
                                ¿Deseas renovar ahora?
                            """.trimIndent()
                )
                .setPositiveButton("💰 Renovar Plan") { _, _ ->
                    activity.redirigirAPagoMensualidadConPlan(plan, activar, monto, 0.0)
                }
                .setNegativeButton("❌ Cancelar", null)
                .show()
        } else {
            // ✅ PLAN AÚN ACTIVO - PUEDE ACTIVAR DIRECTAMENTE
            androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("✅ Plan ${plan.uppercase()} Activado")
                .setMessage(
                    """
                                Ya tienes el plan ${plan.uppercase()} pagado.
                                
                                📅 Último pago: $ultimoPago
                                ⏳ Válido por ${30 - diasTranscurridos} días más
                                
                                ¿Deseas activar el modo ${plan.uppercase()} ahora?
                            """.trimIndent()
                )
                .setPositiveButton("✅ Sí, Activar") { _, _ ->
                    // 🔥 SOLO CAMBIAR EL MODO DE PAGO, NO HACER NUEVO PAGO
                    activity.changePaymentMode(plan)
                }
                .setNegativeButton("❌ Cancelar", null)
                .show()
        }
    } else {
        // Without the expiry check, the regular payment dialog opens with the same plan, flag and
        // amount.
        activity.mostrarDialogoPagoPlan(plan, activar, monto)
    }
}
