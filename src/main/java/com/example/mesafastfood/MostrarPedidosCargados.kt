/*
 * Replaces the screen's order list with freshly loaded orders, then shows an empty-state message
 * or applies the current filters.
 */
package com.example.mesafastfood

import android.util.Log

private fun EstadoTurnoActivity.mostrarPedidosCargados(nuevosPedidos: List<PedidoUsuario>) {
    showProgress(false)
    // Clearing before adding stops orders from piling up across repeated reloads.
    pedidos.clear()
    pedidos.addAll(nuevosPedidos)
    Log.d(DEBUG_TAG, "📦 CARGAR_PEDIDOS - ${nuevosPedidos.size} pedidos obtenidos")

    if (nuevosPedidos.isEmpty()) {
        showEmptyState("No tienes pedidos realizados")
    } else {
        hideEmptyState()
        applyFilters()
    }

    Log.d(TAG, "✅ ${nuevosPedidos.size} pedidos cargados")
}
