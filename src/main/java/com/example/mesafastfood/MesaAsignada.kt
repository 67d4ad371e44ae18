/*
 * Value holder for one table assignment: table number, capacity, states, shift, restaurant and
 * active orders.
 */
package com.example.mesafastfood

data class MesaAsignada(
    val idAsignacion: Int,
    val mesaId: Int,
    val numeroMesa: Int,
    val capacidad: Int,
    val estadoMesa: String,
    val estadoAsignacion: String,
    val turno: String,
    val restauranteNombre: String,
    val pedidosActivos: Int
)
