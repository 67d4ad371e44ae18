/*
 * Holds sales totals for one product: units sold and the revenue they brought in.
 */
package com.example.mesafastfood

data class ProductoVendido(
    val nombre: String,
    val cantidadVendida: Int,
    val totalIngresos: Double
)
