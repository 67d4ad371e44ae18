/*
 * Runs a fast order reload only when no load is in progress and the activity is active.
 */
package com.example.mesafastfood

private suspend fun autoRefrescarPedidos(activity: PedidosRestauranteActivity) {
    if (!activity.cargando && activity.activo) {
        activity.cargarPedidosRapido()
    }
}
