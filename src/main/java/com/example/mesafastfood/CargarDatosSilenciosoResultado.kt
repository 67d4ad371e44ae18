package com.example.mesafastfood

// ✅ FUNCIÓN PARA CARGA DE DATOS EN PARALELO (SILENCIOSA)
private suspend fun GestionMenuActivity.cargarDatosSilenciosoResultado(): GestionMenuActivity.ResultadoCarga? {
    // A null return is read by the success handler as a timeout.
    return loadDataInParallel()
}
