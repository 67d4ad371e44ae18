/*
 * Holds one order as an immutable record combining table, user, restaurant, money amounts,
 * delivery location and notification flags; as a data class, its equality and copy cover every
 * field.
 */
package com.example.mesafastfood

/**
 * Every argument up to tiempoEstimado must be passed, even when nullable; the later ones may be
 * omitted, in which case estadoPago becomes "pendiente" and the rest become null.
 */
data class Pedido(
    val idPedido: Int,
    val codigoPedido: String,
    val mesaId: Int,
    val usuarioId: Int?,
    val emailUsuario: String?,
    val tokenNotificacion: String?,
    val restauranteId: Int,
    val fecha: String,
    val estado: String,
    val total: Double,
    val tipoPedido: String,
    val subtotal: Double,
    val impuestos: Double,
    val notas: String?,
    val creadoEn: String,
    val actualizadoEn: String,
    val tiempoEstimado: Int?,
    val turno: Int? = null,
    val hora_llegada: String? = null,
    val propina: Double? = null,
    val direccionDomicilio: String? = null,
    val instruccionesDomicilio: String? = null,
    val notificadoListo: Boolean? = null,
    val notificadoProceso: Boolean? = null,
    val notificadoEntregado: Boolean? = null,
    val idDomiciliarioAsignado: Int? = null,
    val estadoDomiciliario: String? = null,
    val latitudDomicilio: Double? = null,
    val longitudDomicilio: Double? = null,
    val estadoPago: String? = "pendiente",
    val numeroMesa: String? = null
)
