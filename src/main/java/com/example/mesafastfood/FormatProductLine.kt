package com.example.mesafastfood

internal fun formatProductLine(pedido: ProductoPedido): String {
    val notasLinea = if (!pedido.notas.isNullOrEmpty()) {
        "\n   📝 Notas: ${pedido.notas}"
    } else {
        ""
    }

    // Each $$ prints a literal dollar sign before the interpolated amount.
    return """   🍽️ ${pedido.cantidad}x ${pedido.nombre}
   💰 $${pedido.precioUnitario} c/u = $${pedido.subtotal}$notasLinea"""
}
