/*
 * Presents three plan choices whose prices and daily tip minimum come from CostosRestaurante, and
 * wires each button once the dialog is shown. The Oro and Premium buttons pass a plan key, the
 * tip-debt data and that plan's monthly cost to redirigirAPagoMensualidadConPlan. The free-mode
 * button opens showFreeModeConditions instead. Each handler closes the plan dialog itself after
 * handing off.
 */
package com.example.mesafastfood

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

/**
 * Diálogo con los planes personalizados del restaurante
 */
fun PerfilRestauranteActivity.showPagoPremiumDialog(
    restaurante: CostosRestaurante,
    distribucionActual: Pair<Double, Double>,
    tieneRestriccionesPropinas: Boolean,
    totalDeudaPropinas: Double
) {
    // Buttons are declared with null listeners only to set their labels, and
    // configureDialogButtons installs the real click handling later.
    val dialog = AlertDialog.Builder(this)
        .setTitle("⭐ Planes Personalizados")
        .setMessage("""
                        MODO GRATUITO:
                        ✅ Puedes usar la app sin costo mensual
                        ⚠️ Debes garantizar mínimo diario de propinas: $${
            String.format("%,.0f", restaurante.minimoPropinaDiaria)
        }
                        
                        • Si pagas las propinas diarias → Mantienes control
                        • Si NO pagas diariamente → App toma control automático
                        • App procesa pagos y transfiere lo correspondiente
                        
                        PLAN PREMIUM: $${String.format("%,.0f", restaurante.costoPlanPremium)}/mes
                        ✅ Control total de métodos de pago
                        ✅ Sin restricciones de propinas
                        ✅ Reportes avanzados
                        📊 Distribución: ${distribucionActual.first}% App | ${distribucionActual.second}% Restaurante
                        ⏳ Válido por 30 días
                        
                        PLAN ORO: $${String.format("%,.0f", restaurante.costoPlanOro)}/mes
                        🥇 CONTROL ABSOLUTO
                        ✅ Te quedas con TODAS las propinas
                        ✅ Sin intermediación
                        ✅ Soporte VIP 24/7
                        📊 Distribución: ${distribucionActual.first}% App | ${distribucionActual.second}% Restaurante
                        ⏳ Válido por 30 días
                        
                        ⚠️ IMPORTANTE: Si no renuevas después de 30 días, el sistema cambiará automáticamente a modo procesado
                        
                        ¿Qué plan se ajusta a tu negocio?
                    """.trimIndent())
        .setPositiveButton("🥇 PLAN ORO", null)
        .setNegativeButton("⭐ PLAN PREMIUM", null)
        .setNeutralButton("🆓 MODO GRATUITO", null)
        .create()

    // AlertDialog creates its buttons only when first shown, so getButton is called from the show
    // listener. Called earlier, it would return null and the ?.apply blocks would do nothing.
    dialog.setOnShowListener {
        configureDialogButtons(
            dialog, restaurante, distribucionActual,
            tieneRestriccionesPropinas, totalDeudaPropinas
        )
    }

    dialog.show()
}

/**
 * Configurar botones del diálogo
 */
private fun PerfilRestauranteActivity.configureDialogButtons(
    dialog: AlertDialog,
    restaurante: CostosRestaurante,
    distribucionActual: Pair<Double, Double>,
    tieneRestriccionesPropinas: Boolean,
    totalDeudaPropinas: Double
) {
    // Configurar textos
    dialog.findViewById<TextView>(android.R.id.title)?.setTextColor(Color.YELLOW)
    // If either view is not found, the ?. call skips its recolouring.
    dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)

    // Configurar botón Oro
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
        setTextColor(Color.parseColor("#FFD700"))
        // A listener set directly on the button view replaces AlertDialog's own handler, which
        // would otherwise dismiss the dialog. That is why each activate function calls
        // dialog.dismiss() itself.
        setOnClickListener {
            // this@configureDialogButtons is the activity receiver, passed as context, and it is
            // the clicked view. activatePlanOro reads neither parameter.
            activatePlanOro(
                this@configureDialogButtons, tieneRestriccionesPropinas,
                totalDeudaPropinas, restaurante, dialog, it
            )
        }
    }

    // Configurar botón Premium
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply {
        setTextColor(Color.parseColor("#C0C0C0"))
        setOnClickListener {
            activatePlanPremium(
                this@configureDialogButtons, tieneRestriccionesPropinas,
                totalDeudaPropinas, restaurante, dialog, it
            )
        }
    }

    // Configurar botón Modo Gratuito
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.apply {
        setTextColor(Color.GREEN)
        setOnClickListener {
            // Free mode passes distribucionActual instead of the debt values, because
            // showFreeModeConditions takes the daily minimum and the distribution.
            activateFreeMode(
                this@configureDialogButtons, restaurante,
                distribucionActual, dialog, it
            )
        }
    }
}

/**
 * Activar Plan Oro
 */
private fun PerfilRestauranteActivity.activatePlanOro(
    context: PerfilRestauranteActivity,
    tieneRestriccionesPropinas: Boolean,
    totalDeudaPropinas: Double,
    restaurante: CostosRestaurante,
    dialog: AlertDialog,
    view: View
) {
    // The string key "oro" and costoPlanOro are passed together, so a key and its amount must stay
    // matched when plans change.
    redirigirAPagoMensualidadConPlan("oro", tieneRestriccionesPropinas,
        totalDeudaPropinas, restaurante.costoPlanOro)
    // Dismissal follows the redirect call, so the plan dialog closes even though its button's
    // default dismissal was replaced.
    dialog.dismiss()
}

/**
 * Activar Plan Premium
 */
private fun PerfilRestauranteActivity.activatePlanPremium(
    context: PerfilRestauranteActivity,
    tieneRestriccionesPropinas: Boolean,
    totalDeudaPropinas: Double,
    restaurante: CostosRestaurante,
    dialog: AlertDialog,
    view: View
) {
    // Mirrors activatePlanOro with the "premium" key and costoPlanPremium.
    redirigirAPagoMensualidadConPlan("premium", tieneRestriccionesPropinas,
        totalDeudaPropinas, restaurante.costoPlanPremium)
    dialog.dismiss()
}

/**
 * Activar Modo Gratuito
 */
private fun PerfilRestauranteActivity.activateFreeMode(
    context: PerfilRestauranteActivity,
    restaurante: CostosRestaurante,
    distribucionActual: Pair<Double, Double>,
    dialog: AlertDialog,
    view: View
) {
    // Only the daily minimum and the current distribution are forwarded; the debt and restriction
    // flags play no part in this path.
    showFreeModeConditions(restaurante.minimoPropinaDiaria, distribucionActual)
    dialog.dismiss()
}
