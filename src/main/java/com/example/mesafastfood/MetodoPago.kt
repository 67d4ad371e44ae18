/*
 * Holds one payment method: its id, display name and description.
 */
package com.example.mesafastfood

data class MetodoPago(
    val id: String,
    val nombre: String,
    val descripcion: String
)
