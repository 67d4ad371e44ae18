/*
 * Shows a short toast when accepting an order fails.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.mostrarErrorAceptacion() {
    Toast.makeText(this, "❌ Error aceptando pedido", Toast.LENGTH_SHORT).show()
}
