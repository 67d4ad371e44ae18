/*
 * One notification record, with read state and an optional related order id.
 */
package com.example.mesafastfood

import java.util.Date

data class Notificacion(
    val idNotificacion: Int,
    val titulo: String,
    val mensaje: String,
    val fecha: Date,
    val leida: Boolean,
    val pedidoId: Int? = null // opcional
)
