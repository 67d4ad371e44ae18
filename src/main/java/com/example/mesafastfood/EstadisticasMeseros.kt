/*
 * Holds waiter counts, shift and table assignments, tip totals and the best waiter's figures;
 * every field has a zero or blank default.
 */
package com.example.mesafastfood

data class EstadisticasMeseros(
    val totalMeseros: Int = 0,
    val meserosActivos: Int = 0,
    val turnosAsignados: Int = 0,
    val mesasAsignadas: Int = 0,
    val propinasSemana: Double = 0.0,
    val propinasPorMesero: Double = 0.0,
    val mejorMesero: String = "",
    val propinasMejorMesero: Double = 0.0,
    val mesasAtendidasMejorMesero: Int = 0
)
