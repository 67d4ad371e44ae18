package com.example.mesafastfood

import kotlinx.coroutines.isActive

/**
 * Corutina que ejecuta diagnósticos automáticos periódicamente.
 */
suspend fun startAutomaticDiagnostics() {
    // Ends only on cancellation; the first diagnostics run 30 seconds after start.
    while (kotlinx.coroutines.currentCoroutineContext().isActive) {
        kotlinx.coroutines.delay(30000) // Cada 30 segundos
        DatabaseConnection.runAutomaticDiagnostics()
    }
}
