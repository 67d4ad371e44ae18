/*
 * Chooses the menu string for tipo, then either opens the activity's zoom dialog with it or warns
 * with a log and a long toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

// Clases auxiliares para los bloques de corrutina
class MenuUpdate(
    private val activity: OrderActivity,
    private val tipo: String,
    private val menuDia: String?,
    private val menuEstandar: String?
) {
    fun run() {
        activity.showProgress(false)
        // Any tipo other than "dia" or "estandar" yields null and lands in the toast branch.
        val menuUrl = when (tipo) {
            "dia" -> menuDia
            "estandar" -> menuEstandar
            else -> null
        }

        // A literal "null" string counts as missing, like null or empty.
        if (!menuUrl.isNullOrEmpty() && menuUrl != "null") {
            Log.d("OrderActivity", "✅ Menú $tipo encontrado, longitud: ${menuUrl.length}")
            activity.showZoomMenuDialog(tipo, menuUrl)
        } else {
            Log.w("OrderActivity", "⚠️ No hay menú $tipo disponible")
            Toast.makeText(activity, "El restaurante no tiene menú ${activity.getTipoMenuLabel(tipo)} disponible", Toast.LENGTH_LONG).show()
        }
    }
}
