/*
 * Turns loading off, then hands the reference and client data to esperarConfirmacionWompi.
 */
package com.example.mesafastfood

internal fun PagoPedidoRestauranteActivity.finalizarPagoWompi(
    referencia: String,
    datos: DatosClientePago
) {
    mostrarCargando(false)
    esperarConfirmacionWompi(referencia, datos)
}
