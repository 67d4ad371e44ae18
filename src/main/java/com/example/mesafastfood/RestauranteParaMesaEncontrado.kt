/*
 * Passes a found restaurant straight to the result callback.
 */
package com.example.mesafastfood

fun notificarRestauranteEncontrado(
    onResult: (Restaurante?) -> Unit,
    restaurante: Restaurante
) = onResult(restaurante)
