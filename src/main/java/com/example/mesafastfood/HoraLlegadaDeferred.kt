/*
 * Suspends until TurnoManager returns the local time string, then returns it unchanged.
 */
package com.example.mesafastfood

internal suspend  fun obtenerHoraLlegada(): String {

    return TurnoManager
        .obtenerHoraLocal()

}
