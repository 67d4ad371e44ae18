package com.example.mesafastfood

// Cancelación sin cargo: avisa al usuario, lo quita de los notificados y detiene la vibración
internal suspend fun PedidosUsuarioAdapter.cancelacionSinCosto(
    sinCargo: Boolean,
    costo: Double,
    holder: PedidosUsuarioAdapter.PedidoViewHolder,
    pedido: PedidoUsuario
) {
    // Both must hold: with sinCargo true but any nonzero costo, however small, nothing happens.
    if (sinCargo && costo == 0.0) {
        mostrarToast(holder.itemView.context, "✅ Pedido cancelado sin costo")
        notificadosPedidos.remove(pedido.idPedido)
        cancelarVibracion(pedido.idPedido)
    }
}
