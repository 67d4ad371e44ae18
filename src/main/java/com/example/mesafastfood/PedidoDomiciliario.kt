/*
 * Describes a delivery order with both the delivery and restaurant coordinates, the restaurant
 * address, customer phone and total; no field is nullable or defaulted, so all thirteen values
 * must be supplied.
 */
package com.example.mesafastfood

data class PedidoDomiciliario(
        val id: Int,
        val codigo: String,
        val estado: String,
        val direccion: String,
        val latitud: Double,
        val longitud: Double,
        val restaurante: String,
        val telefonoCliente: String,
        val direccionRestaurante: String,
        val latitudRestaurante: Double,
        val longitudRestaurante: Double,
        val total: Double,
        val estadoDomiciliario: String
)
