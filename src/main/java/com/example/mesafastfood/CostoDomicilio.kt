/*
 * Suspending lookup of the delivery cost for restauranteId through obtenerCostoDomicilio.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.costoDomicilio(): Double {
    return obtenerCostoDomicilio(restauranteId)
}
