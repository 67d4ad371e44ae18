/*
 * Shows the exception's message as a toast in the row view's context.
 */
package com.example.mesafastfood

internal suspend fun PedidosUsuarioAdapter.errorCancelacion(
    holder: PedidosUsuarioAdapter.PedidoViewHolder,
    e: Exception
) {
    mostrarToast(holder.itemView.context, "❌ Error: ${e.message}")
}
