/*
 * Reports the outcome of marking an order delivered. On success it logs, shows a toast, stops that
 * order's vibration and removes the order from notificadosPedidos. On failure it only logs and
 * shows an error toast.
 */
package com.example.mesafastfood

import android.util.Log

private suspend fun procesarResultadoEntrega(exito: Boolean, adapter: PedidosUsuarioAdapter, usuario: PedidoUsuario, holder: PedidosUsuarioAdapter.PedidoViewHolder) {
    if (exito) {
        Log.d(adapter.TAG, "✅ Pedido marcado como entregado: ${usuario.codigoPedido}")
        adapter.mostrarToast(holder.itemView.context, "✅ Pedido marcado como entregado")
        adapter.cancelarVibracion(usuario.idPedido)
        adapter.notificadosPedidos.remove(usuario.idPedido)
    } else {
        Log.e(adapter.TAG, "❌ Error al marcar como entregado: ${usuario.codigoPedido}")
        adapter.mostrarToast(holder.itemView.context, "❌ Error al marcar como entregado")
    }
}
