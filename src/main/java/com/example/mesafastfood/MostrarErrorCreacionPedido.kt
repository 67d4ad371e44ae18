/*
 * Handles a failed order creation with a generic retry message, then clears enProceso so the user
 * can submit again.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun CarritoActivity.mostrarErrorCreacionPedido() {
    mostrarProgreso(false)
    Toast.makeText(this, "Error creando el pedido. Intenta nuevamente.", Toast.LENGTH_LONG).show()
    enProceso.set(false)
}
