package com.example.mesafastfood

import kotlinx.coroutines.isActive

/**
 * Corutina que ejecuta limpieza de conexiones inactivas periódicamente.
 */
suspend fun startIdleConnectionCleanup() {
    // Ends only on cancellation; the first cleanup runs 30 seconds after start.
    while (kotlinx.coroutines.currentCoroutineContext().isActive) {
        kotlinx.coroutines.delay(30000) // Cada 30 segundos
        DatabaseConnection.cleanupIdleConnections()
    }
}
