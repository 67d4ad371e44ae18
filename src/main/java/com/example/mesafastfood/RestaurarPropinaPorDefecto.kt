/*
 * Turns tax and the active minimum off, resets the tip to 2000 in both field and value, then
 * recalculates totals.
 */
package com.example.mesafastfood

fun restaurarPropinaPorDefecto(activity: CarritoActivity) {
    activity.aplicarImpuesto = false
    activity.propinaMinimaActiva = false
    activity.propinaMinima = 2000.0
    activity.editPropina.setText("2000")
    activity.propina = 2000.0
    activity.calcularTotales()
}
