package com.example.mesafastfood

/**
 * Shows the new-order dialog with the order and its looked-up user data.
 */
internal fun PedidosRestauranteActivity.mostrarPedidoNuevo(resultado: PedidosRestauranteActivity.ResultadoPedidoConUsuario) {
    // ✅ Mostrar diálogo del nuevo pedido
    mostrarDialogoNuevoPedido(resultado.pedido, resultado.datosUsuario)
}
