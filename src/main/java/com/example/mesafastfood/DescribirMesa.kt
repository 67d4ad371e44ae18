/*
 * Formats one Mesa as three lines: its number, its capacity and its estado in upper case.
 */
package com.example.mesafastfood

private fun describirMesa(mesa: Mesa): CharSequence {
    val numeroMesa = mesa.numeroMesa
    val capacidad = mesa.capacidad
    val estado = mesa.estado
    val estadoMayusculas = estado.uppercase()

    return "🪑 Mesa $numeroMesa\n" +
            "💺 Capacidad: $capacidad\n" +
            "📍 $estadoMayusculas"
}
