/*
 * Reloads the contracted mesero list first and then the available one.
 */
package com.example.mesafastfood

internal suspend fun GestionMeserosActivity.recargarListasMeseros() {
    cargarMeserosContratados()
    cargarMeserosDisponibles()
}
