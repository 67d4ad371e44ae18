/*
 * Reports a payment-status update to the user: success shows a toast, stores the status, relabels
 * and recolors the views; failure only shows a toast.
 */
package com.example.mesafastfood

import android.widget.Toast

/**
 * Muestra confirmación cuando se actualiza el estado del pago
 */
internal fun DetallesPedidoActivity.mostrarPagoActualizado(estado: String) {
    // Unlisted codes get a generic message, but they are still stored below.
    val mensaje = when (estado) {
        "pagado" -> "✅ Pago confirmado exitosamente"
        "pendiente_revision" -> "👀 Pago marcado en revisión"
        "solicitar_comprobante" -> "📤 Solicitud de comprobante enviada"
        "pendiente" -> "❌ Pago rechazado"
        else -> "Estado actualizado"
    }

    Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show()
    pedidoEstadoPago = estado
    estadoPagoView.text = "💰 ${translateEstadoPago(pedidoEstadoPago)}"
    // Recolors using the stored order status together with the new payment status.
    applyStatusColors(pedidoEstado, pedidoEstadoPago)
}

/**
 * Muestra error cuando falla la actualización del pago
 */
internal fun DetallesPedidoActivity.mostrarErrorActualizarPago() {
    Toast.makeText(this, "❌ Error actualizando", Toast.LENGTH_SHORT).show()
}
