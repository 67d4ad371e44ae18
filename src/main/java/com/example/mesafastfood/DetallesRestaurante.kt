/*
 * Holds restaurant details; every field has a default, so any subset can be supplied.
 */
package com.example.mesafastfood

data class DetallesRestaurante(
    val direccion: String = "No disponible",
    val descripcion: String = "Sin descripción",
    val horario: String = "No disponible",
    val tipoEstablecimiento: String = "Restaurante",
    val barrio: String = "",
    val ciudad: String = ""
)
