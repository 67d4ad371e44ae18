/*
 * Suspending check of whether restauranteId charges IVA, via verificarRestauranteTieneIva.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.tieneIva(): Boolean {
    return verificarRestauranteTieneIva(restauranteId)
}
