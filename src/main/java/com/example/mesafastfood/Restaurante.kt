/*
 * Holds one restaurant as an immutable value covering location, contact, schedule and delivery
 * settings. Nullable fields are optional data, and the last four properties have defaults, so
 * callers may omit them.
 */
package com.example.mesafastfood

/**
 * As a data class, it compares, hashes and copies by all properties together.
 */
data class Restaurante(
    val idRestaurante: Int,
    val nombre: String,
    val descripcion: String?,
    val direccion: String,
    val ciudad: String,
    val barrio: String,
    val pais: String,
    val telefono: String?,
    val email: String?,
    val latitud: Double,
    val longitud: Double,
    val idPropietario: Int,
    val tipoEstablecimiento: String,
    val estado: String,
    val horarioApertura: String?,
    val horarioCierre: String?,
    val diasAbierto: String?,
    val logoUrl: String?,
    val bannerUrl: String?,
    val tiempoPreparacionPromedio: Int,
    val costoEnvio: Double,
    val radioEntrega: Int,
    val creadoEn: String?,
    val habilitarDomicilio: Boolean = false,
    val costoDomicilio: Double = 0.0,
    val modoPago: String = "gratuito",
    val activacionIva: Int = 0
)
