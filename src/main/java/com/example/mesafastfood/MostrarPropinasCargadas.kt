/*
 * Forwards the loaded tip totals, in the same order, to the activity's display.
 */
package com.example.mesafastfood

fun mostrarPropinasCargadas(activity: PerfilRestauranteActivity, totalGenerado: Double, totalPagado: Double, pendiente: Double) {
    activity.mostrarPropinas(totalGenerado, totalPagado, pendiente)
}
