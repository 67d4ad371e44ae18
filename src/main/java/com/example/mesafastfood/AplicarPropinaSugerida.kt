/*
 * Fills the tip field and the activity's `propina` with a suggested amount that depends on the
 * order type, and shows a toast for it. It then refreshes the tip info and the totals, and logs
 * the time elapsed since `inicio`.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.widget.Toast

fun aplicarPropinaSugerida(activity: CarritoActivity, inicio: Long) {
    val esFrecuente = activity.propinaMinimaActiva

    // `esMesero` is checked before `propinaMinimaActiva`, so a waiter order never gets the red
    // frequent-table styling.
    when {
        activity.esMesero -> {
            // When the minimum is zero or below, the waiter branch leaves the field and `propina`
            // unchanged.
            if (activity.propinaMinima > 0) {
                // `toInt` truncates. For example, 2500.7 is shown as "2500" while `propina` keeps
                // 2500.7.
                activity.editPropina.setText(activity.propinaMinima.toInt().toString())
                activity.propina = activity.propinaMinima
                Toast.makeText(
                    activity,
                    "💡 Propina sugerida para mesero: $${"%.0f".format(activity.propinaMinima)} COP",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        esFrecuente -> {
            if (activity.propinaMinima > 0) {
                activity.editPropina.apply {
                    setText(activity.propinaMinima.toInt().toString())
                    // Puts the cursor after the newly set text.
                    setSelection(text.length)
                    setTextColor(Color.RED)
                }
                activity.propina = activity.propinaMinima

                val msg = if (activity.esDomicilio) {
                    "💰 Propina mínima requerida para domicilio: $${"%.0f".format(activity.propinaMinima)} COP"
                } else {
                    "💡 Propina sugerida para mesas frecuentes: $${"%.0f".format(activity.propinaMinima)} COP"
                }
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            } else {
                // A frequent order with no positive minimum falls back to 2000 in black.
                activity.editPropina.setText("2000")
                activity.propina = 2000.0
                activity.editPropina.setTextColor(Color.BLACK)
            }
        }

        else -> {
            // Example: a `propinaMinima` of 0 gives 2000, and 3000 stays 3000.
            val propinaValor = if (activity.propinaMinima > 0) activity.propinaMinima else 2000.0
            activity.editPropina.setText(propinaValor.toInt().toString())
            activity.propina = propinaValor
            activity.editPropina.setTextColor(Color.BLACK)

            Toast.makeText(
                activity,
                "🪑 Propina sugerida: $${"%.0f".format(propinaValor)} COP",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    activity.mostrarInfoPropina(
        activity.propinaMinima,
        activity.esDomicilio,
        esFrecuente
    )
    // Totals are recomputed only after `propina` is set, so they include the chosen tip.
    activity.calcularTotales()

    Log.d("CarritoActivity",
        "✅ CONFIGURACIÓN IVA/PROPINA CARGADA en ${System.currentTimeMillis() - inicio} ms")
}
