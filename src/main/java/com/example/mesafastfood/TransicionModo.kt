package com.example.mesafastfood

/**
 * Modes, reason and transition time are all kept as plain, unparsed strings.
 */
data class TransicionModo(
    val modoAnterior: String,
    val modoNuevo: String,
    val motivo: String,
    val fechaTransicion: String
)
