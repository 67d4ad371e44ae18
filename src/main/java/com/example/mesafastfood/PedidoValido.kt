/*
 * Suspending check of the current pedidoId, delegated to verificarPedidoValido.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.pedidoValido(): Boolean {
    return verificarPedidoValido(pedidoId)
}
