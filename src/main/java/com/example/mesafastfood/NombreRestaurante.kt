/*
 * Suspending lookup of the restaurant name for restauranteId via obtenerNombreRestaurante.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.nombreRestaurante(): String {
    return obtenerNombreRestaurante(restauranteId)
}
