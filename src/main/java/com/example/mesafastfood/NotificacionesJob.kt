package com.example.mesafastfood

internal suspend fun notificacionesJob(
    activity: CarritoActivity,
    idPedido: Int,
    emailCliente: String,
    detalle: String,
    numeroTurno: Int,
    mensaje: String,
    idReferencia: Int
) {

    // The restaurant is notified before the client, and the local notification is created last; an
    // exception in any step skips the later steps.
    activity.notificarRestaurante(idPedido, emailCliente, activity.total2, detalle)

    activity.notificarClientePedido(idPedido, emailCliente, activity.total2)

    val titulo = "🎫 Turno #: $numeroTurno Asignado"

    NotificationDBManager.crearNotificacion(
        activity,
        titulo,
        mensaje,
        "turno_asignado",
        pedidoId = idPedido,
        usuarioId = idReferencia
    )

}
