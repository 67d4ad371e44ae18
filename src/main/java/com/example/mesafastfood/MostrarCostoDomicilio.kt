/*
 * Recomputes the cart totals, then logs the delivery cost with the load time measured from inicio,
 * and shows it in a toast when it is positive.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

internal fun CarritoActivity.mostrarCostoDomicilio(inicio: Long) {
    // Runs first so costoDomicilio reflects the current cart before it is read.
    calcularTotales()
    val tiempoTranscurrido = System.currentTimeMillis() - inicio
    Log.d(
        "CarritoActivity",
        "💰 Costo domicilio: $${costoDomicilio.toInt()} (cargado en ${tiempoTranscurrido} ms)"
    )

    // A zero cost shows no toast; toInt truncates, so 2500.9 is shown as 2500.
    if (costoDomicilio > 0) {
        Toast.makeText(
            this,
            "🏍️ Costo de domicilio: $${costoDomicilio.toInt()} COP",
            Toast.LENGTH_SHORT
        ).show()
    }
}
