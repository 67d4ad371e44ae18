/*
 * On a payment failure, turns loading off, then shows the exception message in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun PagoPedidoRestauranteActivity.errorPagoWompi(e: Exception) {
    mostrarCargando(false)
    Toast.makeText(
        this,
        "❌ Error al procesar pago: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}
