/*
 * Same lookup as costoDomicilio; calcularDesgloseConDomicilio calls this one on Dispatchers.IO.
 */
package com.example.mesafastfood

internal suspend fun PagoPedidoRestauranteActivity.costoDomicilioConsulta(): Double {
    return obtenerCostoDomicilio(restauranteId)
}
