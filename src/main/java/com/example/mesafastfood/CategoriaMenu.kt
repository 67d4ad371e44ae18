/*
 * A plain record for a menu category, holding an orden value, status and optional description.
 */
package com.example.mesafastfood

data class CategoriaMenu(
    val idCategoria: Int,
    val idRestaurante: Int,
    val nombre: String,
    val descripcion: String?,
    val orden: Int,
    val estado: String,
    val creadoEn: String?
)
