/*
 * Shows an exception's message in a toast, using the row view's context.
 */
package com.example.mesafastfood

private fun mostrarErrorEntrega(adapter: PedidosUsuarioAdapter, holder: PedidosUsuarioAdapter.PedidoViewHolder, error: Exception) {
    adapter.mostrarToast(holder.itemView.context, "❌ Error: ${error.message}")
}
