/*
 * Suspending form of the guarded refresh, callable from any coroutine.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PedidosDomiciliarioActivity.refrescoPedidosSuspend() {
    // The flags are read and refreshPedidos runs on the main thread.
    withContext(Dispatchers.Main) {
        if (!loading && activityActive) {
            refreshPedidos()
        }
    }
}
