/*
 * Suspends until TurnoManager.resetearTurnos finishes for the activity's restaurantId, returning
 * its Boolean.
 */
package com.example.mesafastfood

suspend fun resetearTurnosSuccess(activity: PerfilRestauranteActivity): Boolean {
    return TurnoManager.resetearTurnos(activity, activity.restaurantId)
}
