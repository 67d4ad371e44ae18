/*
 * Holds one job application: the restaurant name, date, state and message.
 */
package com.example.mesafastfood

data class SolicitudTrabajo(
    val id: Int,
    val restauranteNombre: String,
    val fecha: String,
    val estado: String,
    val mensaje: String
)
