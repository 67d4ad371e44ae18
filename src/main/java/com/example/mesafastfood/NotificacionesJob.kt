/*
 * Sends the post-order notices in a fixed sequence: the restaurant is notified, then the client,
 * and then a stored turn notification is created.
 */
package com.example.mesafastfood

internal suspend fun notificacionesJob(
    activity: CarritoActivity,
    idPedido: Int,
    codigoPedido: String,
    numeroMesa: String,
    numeroTurno: Int,
    mensaje: String,
    idUsuario: Int
) {

    // Both notices use the activity's current totalGeneral. Because the calls run one after
    // another, an exception here skips every later step.
    activity.notificarRestaurante(idPedido, codigoPedido, activity.totalGeneral, numeroMesa)

    activity.notificarClientePedido(idPedido, codigoPedido, activity.totalGeneral)

    // For example, numeroTurno 7 produces "🎫 Turno #: 7 Asignado".
    val titulo = "🎫 Turno #: $numeroTurno Asignado"

    NotificationDBManager.crearNotificacion(
        activity,
        titulo,
        mensaje,
        "turno_asignado",
        pedidoId = idPedido,
        usuarioId = idUsuario
    )

}
