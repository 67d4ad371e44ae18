package com.example.mesafastfood

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Verifica el estado del pool de conexiones y fuerza limpieza si es necesario
 */
internal suspend fun verificarEstadoConexiones() {
    try {
        // The check below parses the counts in this summary, so a changed format won't trigger
        // cleanup.
        val estadoPool = withContext(Dispatchers.IO) {
            DatabaseConnection.obtenerEstadoPoolBreve()
        }

        Log.d("MainActivity", "🔍 Estado conexiones: $estadoPool")

        // Si el pool está muy saturado, forzar limpieza
        if ((Regex("""Pool: (\d+)/20""").find(estadoPool)?.groupValues?.get(1)?.toIntOrNull() ?: 0) >= 15 || estadoPool.contains("Disponibles: 0")) {
            Log.w("MainActivity", "⚠️ Pool saturado, forzando limpieza...")

            DatabaseConnection.forzarLiberacionConexionesHuérfanas()

            // Esperar un poco y verificar de nuevo
            delay(1000)

            // This second read is only logged; no further cleanup runs, however saturated the pool
            // remains.
            val estadoDespuesLimpieza = withContext(Dispatchers.IO) {
                DatabaseConnection.obtenerEstadoPoolBreve()
            }

            Log.d("MainActivity", "🔄 Estado después de limpieza: $estadoDespuesLimpieza")
        }

    } catch (e: Exception) {
        // Any failure is logged and swallowed, so callers never see an exception.
        Log.e("MainActivity", "Error verificando estado conexiones", e)
    }
}
