/*
 * Handles loaded available tables for one waiter. It hides the loading indicator, then shows
 * either a no-tables notice or the assignment dialog, logging which case applied.
 */
package com.example.mesafastfood

import android.util.Log

class MostrarDialogoAsignarMesasMeseroExito(
    private val activity: GestionMeserosCompletaActivity,
    private val mesas: List<Mesa>,
    private val mesero: Mesero
) {
    operator fun invoke() {
        activity.hideLoading()
        // An empty result skips the assignment dialog, so it never opens without tables.
        if (mesas.isEmpty()) {
            Log.w(activity.TAG, "⚠️ No se encontraron mesas disponibles")
            activity.showSinMesasDisponibles(mesero)
        } else {
            Log.d(activity.TAG, "✅ ${mesas.size} mesas encontradas")
            activity.showAsignarMesasDialog(mesero, mesas)
        }
    }
}
