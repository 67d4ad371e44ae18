/*
 * Calls refreshPedidos only while not loading and the activity is active.
 */
package com.example.mesafastfood

fun PedidosDomiciliarioActivity.refrescarPedidosAutomatico() {
    if (!loading && activityActive) {
        refreshPedidos()
    }
}
