package com.example.mesafastfood

/**
 * Uses the activity's mesaId as it is when the call starts.
 */
internal suspend fun obtenerNumeroMesaDiferido(activity: CarritoActivity): String {
    val mesaId = activity.mesaId
    return activity.obtenerNumeroMesa(activity, mesaId)
}
