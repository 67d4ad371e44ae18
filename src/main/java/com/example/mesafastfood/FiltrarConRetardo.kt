/*
 * Waits 300 ms, then reapplies the screen's filters only if the given scope is still active.
 */
package com.example.mesafastfood

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend fun EstadoTurnoActivity.filtrarConRetardo(scope: CoroutineScope) {
    delay(300)
    if (scope.isActive) {
        applyFilters()
    }
}
