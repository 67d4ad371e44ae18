/*
 * Gets the table number for the activity's mesaId by calling the activity's own lookup.
 */
package com.example.mesafastfood

internal suspend fun obtenerNumeroMesaDiferido(activity: CarritoActivity): String {
    return activity.obtenerNumeroMesa(activity, activity.mesaId)
}
