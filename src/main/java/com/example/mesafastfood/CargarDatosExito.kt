/*
 * Handles the end of a data load: the loading flag and both indicators are always reset, then a
 * non-null result updates the title and adapters, while null is treated as a timeout.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast

private suspend fun cargarDatosExito(
        activity: GestionMenuActivity,
        carga: GestionMenuActivity.ResultadoCarga?
    ): Unit {
        activity.isLoading = false
        activity.setProgressBarVisible(false)
        activity.spinnerLoading.visibility = View.GONE
        if (carga != null) {
            // A missing restaurant or name shows a placeholder, for example "Menú - Cargando...".
            activity.textRestaurante.text = "Menú - ${carga.restaurante?.nombre ?: "Cargando..."}"
            activity.refreshAdapters()
            Toast.makeText(activity, "✅ Datos actualizados", Toast.LENGTH_SHORT).show()
            Log.d(activity.logTag, "✅ Datos cargados exitosamente")
        } else {
            Toast.makeText(activity, "⚠️ Tiempo de carga excedido", Toast.LENGTH_SHORT).show()
            Log.e(activity.logTag, "⏰ TIMEOUT en carga con feedback")
            val estadoPool = DatabaseConnection.obtenerEstadoPoolBreve()
            Log.e(activity.logTag, "📊 Estado pool feedback: $estadoPool")
            // Pool exhausted: try to free connections
            if (estadoPool.contains("Disponibles: 0") || estadoPool.contains("Pool: 20/20")) {
                activity.runEmergencyPoolUnlock()
            }
        }
    }
