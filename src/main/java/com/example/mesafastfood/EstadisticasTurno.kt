/*
 * Holds one shift's order counts, sales total and average service time; all fields default to
 * zero.
 */
package com.example.mesafastfood

data class EstadisticasTurno(
    val totalPedidos: Int = 0,
    val ventasTotales: Double = 0.0,
    val tiempoPromedioAtencion: Double = 0.0,
    val pedidosEntregados: Int = 0,
    val pedidosPendientes: Int = 0
)
