/*
 * Waits for a turn number that is computed elsewhere. It then asks TurnoProgressManager to
 * describe that assigned turn for the activity's restaurant.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Deferred

internal suspend fun obtenerInfoTurno(
    activity: CarritoActivity,
    turnoDeferred: Deferred<Int>
): String {

    val restauranteId = activity.restauranteId

    // ✅ Esperar el turno antes de obtener info
    val turno = turnoDeferred.await()

    // If the turn Deferred failed or was cancelled, await throws and this lookup never runs.
    return TurnoProgressManager.obtenerInfoTurnoAsignado(
        activity,
        restauranteId,
        turno
    )

}
