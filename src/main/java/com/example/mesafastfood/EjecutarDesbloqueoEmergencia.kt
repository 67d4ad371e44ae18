package com.example.mesafastfood

// ✅ FUNCIÓN DE DESBLOQUEO DE EMERGENCIA
    private suspend fun GestionMenuActivity.ejecutarDesbloqueoEmergencia() {
    // Unlocking here means only reloading data with visible feedback.
    loadDataWithFeedback()
}
