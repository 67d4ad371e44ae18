/*
 * Applies the result of a quick reload in one of three ways: new orders replace the stored lists
 * and are filtered again, with a toast giving the count; an empty result keeps what is already
 * shown; and a null result shows the connection error.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.cargarPedidosRapidoExitoso(resultado: PedidosRestauranteActivity.ResultadoCarga?) {
    cargando = false
    textRestaurante.text = "Pedidos"

    if (resultado != null && resultado.pedidos.isNotEmpty()) {
        pedidos = resultado.pedidos
        mesas = resultado.mesas
        estadosRestaurante = resultado.cache

        // Aplicar filtro actual
        val filtroSeleccionado = filtrosFecha[indiceFiltroFecha]
        pedidosFiltrados = filtroSeleccionado.second(pedidos)

        // Actualizar estado
        mostrandoDialogo = true
        reintentoPendiente = true
        intentos = 0

        recalcularFiltroFecha()
        aplicarFiltros()

        val textoVisto = if (soloHoy) "de hoy" else ""
        Toast.makeText(this, "✅ ${pedidosFiltrados.size} pedidos $textoVisto", Toast.LENGTH_SHORT).show()
        android.util.Log.d("PedidosRestaurante", "✅ CARGA RÁPIDA EXITOSA - ${pedidos.size} total, ${pedidosFiltrados.size} filtrados")
    } else if (resultado != null && resultado.pedidos.isEmpty()) {
        if (pedidos.isEmpty()) {
            mostrarSinPedidos()
        } else {
            aplicarFiltros()
            Toast.makeText(this, "✅ Sin cambios - ${pedidosFiltrados.size} pedidos", Toast.LENGTH_SHORT).show()
        }
    } else {
        mostrarErrorConexion()
    }
}
