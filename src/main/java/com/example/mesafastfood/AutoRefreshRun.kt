/*
 * Runs cargarPedidosRapido on the main dispatcher, so a background coroutine can call it.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PedidosRestauranteActivity.autoRefreshRun() = withContext(Dispatchers.Main) {
    cargarPedidosRapido()
}
