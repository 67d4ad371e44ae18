/*
 * Puts a loading placeholder into the order counter text.
 */
package com.example.mesafastfood

internal fun mostrarCargandoPedidos(activity: MainActivity) {
    activity.textContadorPedidos.text = "📊 Cargando..."
}
