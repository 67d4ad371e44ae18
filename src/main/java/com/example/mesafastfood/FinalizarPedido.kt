/*
 * Ends a successful order submission: hides progress, shows the order's confirmation details, and
 * logs the time elapsed since inicio.
 */
package com.example.mesafastfood

import android.util.Log

internal fun CarritoActivity.finalizarPedido(
    pedidoId: Int,
    codigoPedido: String,
    numeroMesa: String,
    idTurno: Int,
    horaLlegada: String,
    infoTurno: String,
    inicio: Long
): Int {
    mostrarProgreso(false)
    mostrarConfirmacionPedido(pedidoId, codigoPedido, numeroMesa, idTurno, horaLlegada, infoTurno)

    // inicio must be a System.currentTimeMillis() reading taken when the submission began.
    val tiempoTotal = System.currentTimeMillis() - inicio
    // The returned Int is Log.d's own result, not an order value.
    return Log.d("CarritoActivity", "🎉 PEDIDO COMPLETADO EN ${tiempoTotal}ms")
}
