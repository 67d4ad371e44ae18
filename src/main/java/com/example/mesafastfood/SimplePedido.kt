/*
 * Holds a summary of one order: its id, code, total, table and creation time.
 */
package com.example.mesafastfood

data class SimplePedido(
    val idPedido: Int,
    val codigoPedido: String,
    val total: Double,
    val mesaId: Int,
    val numeroMesa: Int,
    val creadoEn: String
)
