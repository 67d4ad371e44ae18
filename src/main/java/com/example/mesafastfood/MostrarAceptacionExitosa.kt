/*
 * Confirms an accepted order with a long toast naming its id, then starts a quick reload of the
 * orders.
 */
package com.example.mesafastfood

import android.widget.Toast

// ═══════════════════════════════════════════════════════════════════
// UI FEEDBACK
// ═══════════════════════════════════════════════════════════════════
private fun PedidosRestauranteActivity.mostrarAceptacionExitosa(idPedido: Int) {
    Toast.makeText(this, "✅ Pedido #$idPedido aceptado y en preparación", Toast.LENGTH_LONG).show()
    cargarPedidosRapido()
}
