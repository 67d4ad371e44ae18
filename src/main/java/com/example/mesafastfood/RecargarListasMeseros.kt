package com.example.mesafastfood

private suspend fun GestionMeserosActivity.recargarListasTrasEnvio() {
    // Loads hired first, then available; the second starts after the first finishes.
    cargarMeserosContratados()
    cargarMeserosDisponibles()
}
