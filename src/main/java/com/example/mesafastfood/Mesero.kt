/*
 * Holds one waiter's profile, contact data, daily counters and tips, plus statistics that may be
 * null.
 */
package com.example.mesafastfood

data class Mesero(
    val id: Int,
    val nombres: String,
    val apellidos: String,
    val email: String,
    val telefono: String,
    val estado: String,
    val fechaRegistro: String,
    val fechaAceptacion: String,
    val turnosActivos: Int,
    val mesasAsignadas: Int,
    val propinasHoy: Double,
    val activo: Boolean,
    val estadisticas: EstadisticasMeseros?
)
