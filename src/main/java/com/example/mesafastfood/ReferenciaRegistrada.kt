/*
 * Suspending check of whether a reference is registered, delegated to
 * verificarReferenciaRegistrada.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.referenciaRegistrada(referencia: String): Boolean {
    return verificarReferenciaRegistrada(referencia)
}
