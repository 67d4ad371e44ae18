/*
 * Ends a successful configuration load by showing 95% progress and recalculating totals. After 500
 * ms, on the main thread, it hides and clears the progress views and shows a success toast. The
 * logs are written immediately, with the time since `inicio` and the final tax, tip, delivery and
 * loaded-flag state.
 */
package com.example.mesafastfood

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

/** Muestra resultados y reinicia la vista de progreso */
fun finalizarCargaConfiguracion(activity: CarritoActivity, inicio: Long) {
    activity.showAlert(95, "Finalizando configuración...")
    activity.calcularTotales()

    // This reset runs after the logs below, which are not delayed.
    Handler(Looper.getMainLooper()).postDelayed({
        activity.containerProgreso.visibility = View.GONE
        activity.progressBarHorizontal.progress = 0
        activity.textProgreso.text = ""
        activity.textEstado.text = ""
        Toast.makeText(
            activity,
            "✅ Configuración cargada exitosamente",
            Toast.LENGTH_SHORT
        ).show()
    }, 500)

    Log.d("CarritoActivity",
        "✅ CONFIGURACIÓN COMPLETA CARGADA en ${System.currentTimeMillis()-inicio} ms")
    Log.d("CarritoActivity",
        "🎯 ESTADO FINAL - IVA: ${activity.aplicarImpuesto}, " +
                "Propina mínima: ${activity.propinaMinima}, " +
                "Costo domicilio: ${activity.costoDomicilio}, " +
                "Datos cargados: ${activity.configCargada}")
}
