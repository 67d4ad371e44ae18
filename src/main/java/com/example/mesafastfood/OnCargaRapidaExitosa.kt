/*
 * Ends a quick refresh. The adapter receives every fetched order, while currentPedidos is narrowed
 * by filterPedidosHoy when todayOnly is set.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun PedidosDomiciliarioActivity.onCargaRapidaExitosa(pedidos: List<PedidoDomicilio>) {
    loading = false
    textTitulo.text = "📦 Mis Pedidos de Domicilio"
    if (pedidos.isNotEmpty()) {
        pedidosAdapter.actualizarListaCompleta(pedidos)
        // The toast reads this narrowed list. If filterPedidosHoy keeps 3 of 10 orders, it shows
        // "✅ 3 pedidos de hoy".
        currentPedidos = if (todayOnly) filterPedidosHoy(pedidos) else pedidos
        applyCurrentFilter()
        Toast.makeText(
            this@onCargaRapidaExitosa,
            "✅ ${currentPedidos.size} pedidos ${if (todayOnly) "de hoy" else ""}",
            Toast.LENGTH_SHORT,
        ).show()
        Log.d(TAG, "🔥 Carga rápida completada: ${pedidos.size} pedidos")
    } else {
        // An empty result leaves the adapter and currentPedidos unchanged.
        showNoPedidosMessage()
    }
}
