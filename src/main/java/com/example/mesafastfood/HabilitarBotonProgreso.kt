package com.example.mesafastfood

// ✅ Habilita el botón de Progreso de turnos.
fun MainActivity.habilitarBotonProgresoTurnos() {
    // Touches a view, so call it from the main thread.
    btnProgresoTurnos.isEnabled = true
}
