/*
 * A value holder for a payment split, with the original and discounted amounts, the plan, and the
 * app and restaurant shares.
 */
package com.example.mesafastfood

data class CalculoMontoPago(
    val montoOriginal: Double,
    val montoConDescuento: Double,
    val porcentajeApp: Double,
    val porcentajeRestaurante: Double,
    val descuentoAplicado: Double,
    val plan: String,
    val montoApp: Double,
    val montoRestaurante: Double,
    val montoOriginalTotal: Double
)
