/*
 * Reacts to pending and unregistered tip totals on the accounting screen. When either total is
 * positive, it writes a red warning to the status text and, 1.5 seconds later, asks whether to
 * update. A yes runs a full update and a no sets the current date; with nothing positive, it sets
 * the current date at once. A separate class passes a restaurant state to the profile screen's
 * payment-status display when invoked.
 */
package com.example.mesafastfood

import android.graphics.Color
import androidx.appcompat.app.AlertDialog

internal fun mostrarEstadoInicial(activity: ContabilidadActivity, propinasPendientes: Double, propinasSinRegistrar: Double) {
    // Zero or negative totals count as nothing pending, e.g. pending 0 and unregistered -5 take
    // the else branch.
    if (propinasPendientes > 0 || propinasSinRegistrar > 0) {
        val mensaje = buildString {
            if (propinasPendientes > 0) {
                append("⚠️ HAY PENDIENTES: $${String.format("%,.0f", propinasPendientes)}")
            }
            if (propinasSinRegistrar > 0) {
                // The newline is added only when both totals are present.
                if (propinasPendientes > 0) append("\n")
                append("📋 PROPINAS SIN REGISTRAR: $${String.format("%,.0f", propinasSinRegistrar)}")
            }
            append("\n\nHaga clic en ACTUALIZAR para sincronizar")
        }

        // Actualizar TextView inmediatamente
        activity.textEstadoPropinas.text = mensaje
        activity.textEstadoPropinas.setTextColor(Color.RED)

        // Mostrar opción de actualización después de un breve delay
        activity.handler.postDelayed({
            // Runs 1500 ms after the red text is set, on the activity's handler.
            mostrarDialogActualizar(activity)
        }, 1500)
    } else {
        activity.setFechaActual()
    }
}

    private fun mostrarDialogActualizar(activity: ContabilidadActivity) {
        AlertDialog.Builder(activity)
            .setTitle("📊 Estado Inicial Detectado")
            .setMessage("Se encontraron datos pendientes de sincronización.\n\n¿Desea actualizar ahora?")
            .setPositiveButton("🔄 Sí, Actualizar") { _, _ ->
                onActualizarClick(activity)
            }
            .setNegativeButton("❌ Más Tarde") { _, _ ->
                onMasTardeClick(activity)
            }
            .show()
    }

    private fun onActualizarClick(activity: ContabilidadActivity) {
        activity.runCompleteUpdate()
    }

    private fun onMasTardeClick(activity: ContabilidadActivity) {
        activity.setFechaActual()
    }

/**
 * Captures an activity and a restaurant state so the display call can run later by invoking the
 * object.
 */
class MostrarEstadoInicial(
    private val activity: PerfilRestauranteActivity,
    private val restaurante: EstadoRestaurante
) {
    operator fun invoke() {
        activity.showPaymentStatus(restaurante)
    }
}
