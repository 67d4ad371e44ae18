/*
 * Passes through the activity's simple order load and returns its ResultadoCarga unchanged.
 */
package com.example.mesafastfood

private suspend fun cargarResultadoPedidos(activity: PedidosRestauranteActivity): PedidosRestauranteActivity.ResultadoCarga {
    return activity.cargarPedidosSimple()
}
