package com.example.mesafastfood

/**
 * Passes the activity's restauranteId along with idUsuario and returns TurnoManager's result as is.
 */
internal suspend fun obtenerTurno(activity: CarritoActivity, idUsuario: Int): Int {
    return TurnoManager.obtenerNuevoTurno(
        activity, activity.restauranteId, idUsuario
    )
}
