package com.example.mesafastfood

// ✅ Obtiene el último turno activo del usuario (null si no tiene).
suspend fun MainActivity.obtenerUltimoTurno(pedidoId: Int): MainActivity.TurnoActivo? {
    // Returns null when the user has no active turn.
    return loadLastActiveTurn(pedidoId)
}
