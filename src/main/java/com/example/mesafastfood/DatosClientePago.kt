/*
 * Holds a customer's name, phone, email and restaurant name for a payment.
 */
package com.example.mesafastfood

data class DatosClientePago(
    val nombre: String,
    val telefono: String,
    val email: String,
    val nombreRestaurante: String
)
