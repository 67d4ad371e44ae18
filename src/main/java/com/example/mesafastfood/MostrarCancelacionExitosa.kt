/*
 * Shows a long toast naming the cancelled order, then starts a quick reload.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.mostrarCancelacionExitosa(idPedido: Int) {
    Toast.makeText(this, "❌ Pedido #$idPedido cancelado", Toast.LENGTH_LONG).show()
    cargarPedidosRapido()
}
