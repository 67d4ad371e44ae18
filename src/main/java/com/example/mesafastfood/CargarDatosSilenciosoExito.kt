/*
 * Closes a silent load: hides the spinner, then shows the restaurant name and refreshes the
 * adapters, or treats a null result as a timeout.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View

// ✅ FUNCIÓN PARA MANEJAR ÉXITO DE CARGA SILENCIOSA
private suspend fun GestionMenuActivity.cargarDatosSilenciosoExito(resultado: GestionMenuActivity.ResultadoCarga?) {
    isLoading = false
    spinnerLoading.visibility = View.GONE

    if (resultado != null) {
        textRestaurante.text = "Menú - ${resultado.restaurante?.nombre ?: "Cargando..."}"
        refreshAdapters()
        Log.d(logTag, "✅ Datos cargados exitosamente (silencioso)")
    } else {
        Log.e(logTag, "⏰ TIMEOUT en carga silenciosa")

        // ✅ DIAGNÓSTICO AL TIMEOUT
        val estado = DatabaseConnection.obtenerEstadoPoolBreve()
        Log.e(logTag, "📊 Estado pool timeout: $estado")

        // A timeout triggers the emergency unlock only if the pool status text contains either
        // marker.
        if (estado.contains("Disponibles: 0") || estado.contains("Pool: 20/20")) {
            runEmergencyPoolUnlock()
        }
    }
}
