/*
 * Suspending accessor returning the DatosClientePago fetched by obtenerDatosCliente.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.datosCliente(): DatosClientePago {
    return obtenerDatosCliente()
}
