/*
 * Holds one restaurant invitation; estado decides which actions InvitacionesAdapter shows, and
 * fechaAceptacion may be null.
 */
package com.example.mesafastfood

data class InvitacionRestaurante(
    val idRelacion: Int,
    val restauranteId: Int,
    val restauranteNombre: String,
    val restauranteTelefono: String,
    val estado: String, // "pendiente", "activo", "rechazado", "inactivo"
    val fechaSolicitud: String,
    val fechaAceptacion: String?,
    val mensaje: String
)
