/*
 * Holds one menu product of a restaurant, with its regular price, an optional promotional price,
 * dietary flags, availability, status and sort order.
 */
package com.example.mesafastfood

data class Producto(
    val idProducto: Int,
    val idRestaurante: Int,
    val categoriaId: Int,
    val nombre: String,
    val descripcion: String?,
    val precio: Double,

    val precioPromocion: Double?,

    val imagenUrl: String?,

    val ingredientes: String?,
    val alergenos: String?,

    val tiempoPreparacion: Int,

    val esVegetariano: Boolean,
    val esVegano: Boolean,
    val esPicante: Boolean,

    val disponibilidad: String,
    val orden: Int,
    val estado: String,

    val creadoEn: String?
)
