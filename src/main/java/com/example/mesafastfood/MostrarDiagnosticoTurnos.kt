/*
 * Fetches turn-diagnostic lines for a user on the IO dispatcher and writes each one to the debug
 * log under a header line.
 */
package com.example.mesafastfood

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ✅ MOSTRAR DIAGNÓSTICO DE TURNOS EN LOGS
 */
suspend fun MainActivity.mostrarDiagnosticoTurnos(usuarioId: Int) {
    try {
        val diagnostico = withContext(Dispatchers.IO) { obtenerDiagnosticoTurnos(usuarioId) }
        // An empty list logs nothing, not even the header.
        if (diagnostico.isNotEmpty()) {
            Log.d("MainActivity", "🔍 DIAGNÓSTICO TURNOS USUARIO $usuarioId:")
            diagnostico.forEach { línea ->
                Log.d("MainActivity", "   $línea")
            }
        }
    } catch (e: Exception) {
        // Any exception, including one from the fetch, is logged and swallowed here.
        Log.e("MainActivity", "Error en diagnóstico turnos", e)
    }
}
