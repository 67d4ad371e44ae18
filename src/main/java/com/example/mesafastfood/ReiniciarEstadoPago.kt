/*
 * Resetting the payment state consists only of switching loading off.
 */
package com.example.mesafastfood

internal fun PagoPedidoRestauranteActivity.reiniciarEstadoPago() {
    mostrarCargando(false)
}
