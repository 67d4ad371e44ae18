/*
 * Holds one order line: product, quantity, unit price, subtotal and optional notes.
 */
package com.example.mesafastfood

data class ProductoPedido(
    val idDetalle: Int,
    val productoId: Int,
    val nombre: String,
    val cantidad: Int,
    val precioUnitario: Double,
    val subtotal: Double,
    val notas: String?
)
