/*
 * Runs the same two reloads after a request is sent, contracted list first.
 */
package com.example.mesafastfood

internal suspend fun GestionMeserosActivity.recargarListasTrasEnvio() {
    cargarMeserosContratados()
    cargarMeserosDisponibles()
}
