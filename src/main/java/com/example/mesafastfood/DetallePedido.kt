/*
 * An order line with order, product, quantity and prices; notes, timestamp and product name may be
 * null.
 */
package com.example.mesafastfood

data class DetallePedido(
    val idDetalle: Int,
    val pedidoId: Int,
    val productoId: Int,
    val cantidad: Int,
    val precioUnitario: Double,
    val subtotal: Double,
    val notas: String?,
    val creadoEn: String?,
    val productoNombre: String?
)
