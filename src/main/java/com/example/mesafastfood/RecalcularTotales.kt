/*
 * Recomputes the cart totals by delegating to calcularTotales.
 */
package com.example.mesafastfood

internal fun CarritoActivity.recalcularTotales() {
    calcularTotales()
}
