/*
 * Shows a short toast when cancelling an order fails.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.mostrarErrorCancelacion() {
    Toast.makeText(this, "❌ Error cancelando pedido", Toast.LENGTH_SHORT).show()
}
