/*
 * Holds one table record: its QR code, type, owning restaurant, number, optional location and
 * coordinates, and status.
 */
package com.example.mesafastfood

data class Mesa(
    val idMesa: Int,
    val codigoQR: String,
    val tipoMesa: String,
    val restauranteId: Int,
    val pais: String?,
    val ciudad: String?,
    val barrio: String?,
    val numeroMesa: Int,
    val capacidad: Int?,
    val estado: String,
    val direccion: String?,
    val ubicacion: String?,
    val latitud: Double?,
    val longitud: Double?,
    val creadoEn: String?,
    val usuarioPropietarioId: Int?
)
