/*
 * A plain record for a restaurant category; actualizadoEn defaults to null when omitted.
 */
package com.example.mesafastfood

data class Categoria(
    val idCategoria: Int,
    val nombre: String,
    val descripcion: String?,
    val restauranteId: Int,
    val estado: String,
    val creadoEn: String?,
    val actualizadoEn: String? = null
)
