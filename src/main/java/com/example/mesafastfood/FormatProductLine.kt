/*
 * Formats one ordered product as a two-line text block, with a third notes line only when notes
 * are non-empty.
 */
package com.example.mesafastfood

internal fun formatProductLine(producto: ProductoPedido): String {
    val notasLinea = if (!producto.notas.isNullOrEmpty()) {
        "\n   📝 Notas: ${producto.notas}"
    } else {
        ""
    }

    return """   🍽️ ${producto.cantidad}x ${producto.nombre}
   💰 $${producto.precioUnitario} c/u = $${producto.subtotal}$notasLinea"""
}
