/*
 * Suspending wrapper that passes an order's latitude and longitude straight to
 * actualizarCoordenadas.
 */
package com.example.mesafastfood

internal suspend fun CarritoActivity.actualizarCoordenadasPedido(
    pedidoId: Int,
    latitud: Double,
    longitud: Double
) {
    actualizarCoordenadas(pedidoId, latitud, longitud)
}
