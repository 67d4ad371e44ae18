package com.example.mesafastfood

import android.util.Log

/**
 * Muestra los detalles cargados exitosamente
 * @param pedidoCompleto Objeto con todos los datos del pedido
 * @param productos Lista de productos del pedido
 */
private fun DetallesPedidoActivity.mostrarDetallesCargados(
    pedidoCompleto: DetallesPedidoActivity.PedidoCompleto?,
    productos: List<DetallesPedidoActivity.ProductoPedido>
) {
    // Loading is cleared on both paths, whether or not the full order arrived.
    setLoading(false)

    if (pedidoCompleto != null) {
        showCompleteInfo(pedidoCompleto)
        showProducts(productos)
        updatePaymentButton(pedidoCompleto)
    } else {
        Log.d(TAG, "ℹ️ Usando datos iniciales del intent")
        showProducts(productos)
    }
}

/**
 * Muestra error cuando falla la carga de detalles
 * @param e Excepción que causó el error
 */
private fun DetallesPedidoActivity.mostrarErrorDetalles(e: Exception) {
    // Clear loading first so the error is not hidden behind it.
    setLoading(false)
    showError("Error al cargar detalles completos")
    Log.e(TAG, "❌ Error cargando detalles: ${e.message}")
}
