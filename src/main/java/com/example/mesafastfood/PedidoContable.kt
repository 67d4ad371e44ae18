/*
 * Keeps an order's code, total, tip, state and date; unlike in Pedido, the tip cannot be null.
 */
package com.example.mesafastfood

data class PedidoContable(
    val codigoPedido: String,
    val total: Double,
    val propina: Double,
    val estado: String,
    val fecha: String
)
