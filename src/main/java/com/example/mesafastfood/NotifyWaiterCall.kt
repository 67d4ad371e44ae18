/*
 * Sends the waiter-call notification for a table, then shows a long toast confirming it.
 */
package com.example.mesafastfood

import android.widget.Toast

suspend fun MainActivity.notifyWaiterCall(mesa: Mesa, nombreComensal: String, correoRestaurante: String) {
    NotificacionManager.enviarNotificacionLlamadoMesero(
        this,
        mesa.numeroMesa.toString(),
        mesa.restauranteId,
        nombreComensal,
        correoRestaurante
    )
    // The toast appears only if the send returns without throwing.
    Toast.makeText(
        this,
        "✅ Llamado enviado desde Mesa #${mesa.numeroMesa}. Un mesero acudirá pronto.",
        Toast.LENGTH_LONG
    ).show()
}
