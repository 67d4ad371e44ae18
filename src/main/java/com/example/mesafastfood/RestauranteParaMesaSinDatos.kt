/*
 * Same as not found: the callback receives null for missing data.
 */
package com.example.mesafastfood

fun notificarRestauranteSinDatos(onResult: (Restaurante?) -> Unit) = onResult(null)
