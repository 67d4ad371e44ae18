/*
 * Holds one waiter shift: its restaurant, date, hours, type, state, section and assigned tables.
 * It plugs into TurnoBD by answering TurnoBD's getters from its own fields.
 */
package com.example.mesafastfood

data class TurnoMesero(
    val idTurno: Int,
    val restauranteId: Int,
    val restauranteNombre: String,
    val restauranteDireccion: String,
    val fechaTurno: String,
    val horaInicio: String,
    val horaFin: String,
    val tipoTurno: String,
    val estado: String,
    val seccionAsignada: String?,
    val mesasAsignadas: List<MesaTurno>,
    val totalMesasAsignadas: Int
) : TurnoBD() {
    /**
     * Each override returns the matching constructor field. getZona can be null because
     * seccionAsignada is nullable.
     */
    override fun getFecha() = fechaTurno
    override fun getHora_inicio() = horaInicio
    override fun getHora_fin() = horaFin
    override fun getZona() = seccionAsignada
}
