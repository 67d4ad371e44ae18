/*
 * An immutable cart line holding quantity, unit price, subtotal and optional notes.
 */
package com.example.mesafastfood

data class CarritoItem(
    val productoId: Int,
    val productoNombre: String,
    val cantidad: Int,
    val precioUnitario: Double,
    val subtotal: Double,
    val notas: String?
)
