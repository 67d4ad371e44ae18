/*
 * Shows a confirmation dialog before paying for the Premium or Oro plan. It derives the price and
 * display name from `tipo`, puts them in a message with the plan's benefits and its 30-day
 * validity, and on "Pagar Ahora" passes `tipo`, `forzarCambio`, `montoActual` and that same price
 * to `redirigirAPagoMensualidadConPlan`. Cancelling only closes the dialog.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

/**
 * 📌 CLASE: PagoPlanDialog
 * 
 * Responsabilidad: Mostrar diálogo de confirmación para pago de planes (Premium, Oro)
 * Maneja: Información del plan, beneficios, validez (30 días), confirmación de pago
 */
class PagoPlanDialog(
    private val tipo: String,
    private val costos: CostosRestaurante,
    private val activity: PerfilRestauranteActivity,
    private val forzarCambio: Boolean,
    private val montoActual: Double
) {

    /**
     * Muestra diálogo con información del plan a pagar
     */
    fun mostrar() {
        // Any `tipo` other than "premium" or "oro" gives a price of 0.0, and that 0.0 is what the
        // pay button forwards.
        val costoPlan = when (tipo) {
            "premium" -> costos.costoPlanPremium
            "oro" -> costos.costoPlanOro
            else -> 0.0
        }

        // An unknown `tipo` leaves the name empty; the benefits line uses the Oro text for every
        // `tipo` except "premium".
        val nombrePlan = when (tipo) {
            "premium" -> "Premium"
            "oro" -> "Oro"
            else -> ""
        }

        // "%,.0f" rounds to whole units with grouping in the default locale, e.g. 49999.6 becomes
        // "50,000" in an English locale.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("💳 Pago Requerido")
            .setMessage("""
                            Para activar el Modo $nombrePlan necesitas pagar la mensualidad:
                            
                            💰 Monto: $${String.format("%,.0f", costoPlan)}
                            
                            📊 Beneficios del plan $nombrePlan:
                            ${if (tipo == "premium") "• Control total de métodos de pago\n• Distribución: 75% App | 25% Restaurante" else "• CONTROL ABSOLUTO\n• Distribución: 0% App | 100% Restaurante"}
                            
                            ⏳ VALIDEZ: 30 días desde el pago
                            ⚠️ Si no renuevas después de 30 días, el sistema cambiará automáticamente a modo procesado
                            
                            ⚡ Una vez aprobado el pago podrás activar este modo.
                            
                            ¿Deseas proceder con el pago?
                        """.trimIndent())
            .setPositiveButton("💳 Pagar Ahora") { _, _ ->
                activity.redirigirAPagoMensualidadConPlan(tipo, forzarCambio, montoActual, costoPlan)
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()

        activity.configurarListenerDialogo(dialog)
        dialog.show()
    }
}
