package com.example.mesafastfood

private suspend fun GestionMeserosActivity.recargarListasMeseros() {
    // Loads hired first, then available; the second starts after the first finishes.
    cargarMeserosContratados()
    cargarMeserosDisponibles()
}
