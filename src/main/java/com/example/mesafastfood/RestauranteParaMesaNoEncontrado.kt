/*
 * Reports an absent restaurant by calling the callback with null.
 */
package com.example.mesafastfood

fun notificarRestauranteNoEncontrado(onResult: (Restaurante?) -> Unit) = onResult(null)
