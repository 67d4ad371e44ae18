package com.example.mesafastfood

/**
 * Passes the activity's restauranteId along with numero and returns TurnoManager's result as is.
 */
internal suspend fun obtenerTurno(activity: CarritoActivity, numero: Int): Int {
    return TurnoManager.obtenerNuevoTurno(
        activity, activity.restauranteId, numero
    )
}
