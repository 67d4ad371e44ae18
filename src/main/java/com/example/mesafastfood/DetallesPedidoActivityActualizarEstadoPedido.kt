package com.example.mesafastfood

import android.widget.Toast

/**
 * Muestra confirmación cuando se actualiza el estado del pedido
 */
internal fun DetallesPedidoActivity.mostrarEstadoPedidoActualizado(nuevoEstado: String) {
    Toast.makeText(this, "✅ Estado cambiado a: ${translateEstado(nuevoEstado)}", Toast.LENGTH_SHORT).show()
    // Store the state first, since the label and the colors read this field.
    pedidoEstado = nuevoEstado
    estadoView.text = translateEstado(pedidoEstado)
    // Colors depend on both the order state and the payment state.
    applyStatusColors(pedidoEstado, pedidoEstadoPago)
}

/**
 * Muestra error cuando falla la actualización del pedido
 */
internal fun DetallesPedidoActivity.mostrarErrorActualizarPedido() {
    Toast.makeText(this, "❌ Error actualizando", Toast.LENGTH_SHORT).show()
}
