/*
 * Applies a finished initial load: it stops the progress indicator and the loading flag, then
 * either stores the returned orders, tables and cache and filters them again, or shows the
 * no-orders view when none came back.
 */
package com.example.mesafastfood

private fun PedidosRestauranteActivity.cargarPedidosInicialExitoso(resultado: PedidosRestauranteActivity.ResultadoCarga) {
    mostrarProgreso(false)
    cargando = false

    if (resultado.pedidos.isNotEmpty()) {
        pedidos = resultado.pedidos
        mesas = resultado.mesas
        estadosRestaurante = resultado.cache

        // Aplicar filtros
        val filtroSeleccionado = filtrosFecha[indiceFiltroFecha]
        // The second element of the selected filtrosFecha pair is a function applied to the full
        // order list.
        pedidosFiltrados = filtroSeleccionado.second(pedidos)

        // Actualizar estado
        mostrandoDialogo = true
        reintentoPendiente = true
        intentos = 0

        recalcularFiltroFecha()
        aplicarFiltros()

        android.util.Log.d("PedidosRestaurante", "✅ CARGA INICIAL EXITOSA - ${pedidos.size} total, ${pedidosFiltrados.size} de hoy")
    } else {
        mostrarSinPedidos()
        android.util.Log.d("PedidosRestaurante", "✅ Carga inicial: Sin pedidos")
    }
}
