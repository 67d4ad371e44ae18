/*
 * Ends configuration loading with default values. It marks the configuration loaded, shows 100%
 * progress with a toast, hides the progress container later and recalculates totals.
 */
package com.example.mesafastfood

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

/** Marca la configuración como cargada con valores por defecto */
fun cerrarCargaConEstadoPorDefecto(activity: CarritoActivity) {
    activity.configCargada = true

    activity.showAlert(100, "Configuración cargada con valores por defecto")
    Toast.makeText(
        activity,
        "⚠️ Configuración cargada con valores por defecto. Puede continuar.",
        Toast.LENGTH_LONG
    ).show()

    // Hiding is delayed one second on the main looper so the 100% message stays visible.
    Handler(Looper.getMainLooper()).postDelayed(
        { activity.containerProgreso.visibility = View.GONE }, 1_000
    )
    activity.calcularTotales()
}
