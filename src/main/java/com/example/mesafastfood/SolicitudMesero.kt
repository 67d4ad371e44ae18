/*
 * Describes one request from a restaurant to a waiter, with the restaurant's location, contact,
 * owner, state and request date.
 */
package com.example.mesafastfood

data class SolicitudMesero(
    val idRelacion: Int,
    val restauranteId: Int,
    val restauranteNombre: String,
    val direccion: String,
    val ciudad: String,
    val barrio: String,
    val telefono: String,
    val propietarioNombre: String,
    val estado: String,
    val fechaSolicitud: String
)
