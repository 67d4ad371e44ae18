package com.example.mesafastfood

import android.widget.Toast

suspend fun MainActivity.notifyWaiterCall(mesa: Mesa, tipo: String, detalle: String) {
    NotificacionManager.enviarNotificacionLlamadoMesero(
        this,
        mesa.numeroMesa.toString(),
        mesa.restauranteId,
        tipo,
        detalle
    )
    // The toast shows only if the send above throws nothing.
    Toast.makeText(
        this,
        "✅ Llamado enviado desde Mesa #${mesa.numeroMesa}. Un mesero acudirá pronto.",
        Toast.LENGTH_LONG
    ).show()
}
