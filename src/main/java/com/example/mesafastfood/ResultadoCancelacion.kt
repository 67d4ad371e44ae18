/*
 * Passes holder, order and cost unchanged to mostrarDialogoPenalizacion, without checking any of
 * them.
 */
package com.example.mesafastfood

internal suspend fun PedidosUsuarioAdapter.resultadoCancelacion(
    holder: PedidosUsuarioAdapter.PedidoViewHolder,
    pedido: PedidoUsuario,
    costo: Double
) {
    mostrarDialogoPenalizacion(holder, pedido, costo)
}
