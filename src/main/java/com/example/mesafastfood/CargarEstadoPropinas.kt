/*
 * Writes the general, personal and pending tip totals as whole numbers with grouping separators.
 * The text gets one colour when the pending amount is above zero and another when it is zero or
 * below.
 */
package com.example.mesafastfood

import android.graphics.Color

// Mostrar estado de propinas
suspend fun PerfilRestauranteActivity.mostrarEstadoPropinas(
    generales: Double,
    personales: Double,
    pendientes: Double
) {
    textEstadoPropinas.text = "💰 Propinas: G:$${"%,.0f".format(generales)} | P:$${"%,.0f".format(personales)} | Pend:$${"%,.0f".format(pendientes)}"

    if (pendientes > 0) {
        textEstadoPropinas.setTextColor(Color.parseColor("#FF9800"))
    } else {
        textEstadoPropinas.setTextColor(Color.parseColor("#4CAF50"))
    }
}
