/*
 * Finishes a payment status change. It hides progress, shows a toast for the new estado, updates
 * the order locally, and schedules a delayed reload.
 */
package com.example.mesafastfood

import android.widget.Toast

private suspend fun confirmarPagoResultado(
    activity: PedidosRestauranteActivity,
    estado: String,
    pedido: Pedido,
): Boolean {
    activity.mostrarProgreso(false)
    // Any estado not listed gets the generic message; for example, "cancelado" shows "Estado
    // actualizado".
    val mensaje = when (estado) {
        "pagado" -> "✅ PAGO CONFIRMADO - Pedido #${pedido.codigoPedido}"
        "pendiente_revision" -> "👀 Pago marcado en REVISIÓN"
        "pendiente" -> "🔄 Pago vuelto a PENDIENTE"
        "solicitar_comprobante" -> "📤 Solicitud de comprobante enviada"
        else -> "Estado actualizado"
    }
    Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show()

    activity.actualizarPedidoLocal(pedido.idPedido, estado)
    // Recarga la lista tras un breve retraso si no hay otra carga en curso
    return activity.handler.postDelayed({
        if (!activity.cargando) activity.cargarPedidosRapido()
    }, 1500)
}
