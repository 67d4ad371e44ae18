/*
 * Ends a successful first load. A non-empty list fills the adapter, shows the count in the title
 * and reapplies the current filter. An empty list shows the no-orders message.
 */
package com.example.mesafastfood

import android.util.Log

private fun PedidosDomiciliarioActivity.onCargaInicialExitosa(pedidos: List<PedidoDomicilio>) {
    showLoading(false)
    loading = false
    if (pedidos.isNotEmpty()) {
        pedidosAdapter.actualizarListaCompleta(pedidos)
        textTitulo.text = "📦 Pedidos de Domicilio - ${pedidos.size} encontrados"
        applyCurrentFilter()
        Log.d(TAG, "✅ CARGA INICIAL EXITOSA - ${pedidos.size} pedidos")
    } else {
        textTitulo.text = "📦 Mis Pedidos de Domicilio"
        showNoPedidosMessage()
        Log.d(TAG, "✅ Carga inicial: Sin pedidos")
    }
}
