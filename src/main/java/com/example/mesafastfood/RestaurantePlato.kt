/*
 * Pairs a restaurant with one of its products and a category label.
 */
package com.example.mesafastfood

data class RestaurantePlato(
    val restaurante: Restaurante,
    val producto: Producto,
    val categoria: String
)
