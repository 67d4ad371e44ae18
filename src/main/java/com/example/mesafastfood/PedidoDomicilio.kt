/*
 * Holds one home-delivery order as immutable data: identity, status, total, address with optional
 * coordinates, courier assignment, and restaurant and customer details, where the nullable fields
 * may be absent.
 */
package com.example.mesafastfood

data class PedidoDomicilio(
    val idPedido: Int,
    val codigoPedido: String,
    val estado: String,
    val total: Double,
    val direccionDomicilio: String,
    val instruccionesDomicilio: String?,
    val fecha: String,
    val creadoEn: String?,
    val idDomiciliarioAsignado: Int?,
    val estadoDomiciliario: String?,
    val restauranteNombre: String,
    val restauranteDireccion: String,
    val clienteNombre: String?,
    val clienteTelefono: String?,
    val latitudDomicilio: Double?,
    val longitudDomicilio: Double?
)
