package com.example.mesafastfood

import kotlinx.coroutines.Deferred

internal suspend fun obtenerInfoTurno(
    activity: CarritoActivity,
    turnoDeferred: Deferred<Int>
): String {

    val turnoManager = TurnoProgressManager
    // restauranteId is read before the await, so it reflects the activity when this call starts.
    val restauranteId = activity.restauranteId

    // ✅ Esperar el turno antes de obtener info
    val turno = turnoDeferred.await()

    val infoTurno = turnoManager.obtenerInfoTurnoAsignado(
        activity,
        restauranteId,
        turno
    )

    return infoTurno

}
