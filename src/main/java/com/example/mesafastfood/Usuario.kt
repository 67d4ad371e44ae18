/*
 * Holds a user's profile; only id, full name and email are required, while optional fields default
 * to null, coordinates to 0.0 and active orders to 0.
 */
package com.example.mesafastfood

data class Usuario(
    val idUsuario: Int,
    val nombresApellidos: String,
    val email: String,
    val telefono: String? = null,
    val direccion: String? = null,
    val ciudad: String? = null,
    val departamento: String? = null,
    val barrio: String? = null,
    val pais: String? = null,
    val latitud: Double = 0.0,
    val longitud: Double = 0.0,
    val tipoUsuario: String? = null,
    val estado: String? = null,
    val estadoContratacion: String? = null,
    val pedidosActivos: Int = 0
)
