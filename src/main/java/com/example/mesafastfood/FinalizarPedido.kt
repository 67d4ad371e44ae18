package com.example.mesafastfood

import android.util.Log

internal fun CarritoActivity.finalizarPedido(
    pedidoId: Int,
    usuarioId: String,
    emailCliente: String,
    numeroPersonas: Int,
    restauranteNit: String,
    fechaPedido: String,
    inicio: Long
): Int {
    mostrarProgreso(false)
    mostrarConfirmacionPedido(pedidoId, usuarioId, emailCliente, numeroPersonas, restauranteNit, fechaPedido)

    val tiempoTotal = System.currentTimeMillis() - inicio
    // The Int returned is Log.d's byte count, not order data; tiempoTotal is measured from inicio.
    return Log.d("CarritoActivity", "🎉 PEDIDO COMPLETADO EN ${tiempoTotal}ms")
}
