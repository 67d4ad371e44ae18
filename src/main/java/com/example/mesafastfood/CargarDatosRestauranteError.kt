package com.example.mesafastfood

// ✅ FUNCIÓN SEPARADA: Procesar error
suspend fun PerfilRestauranteActivity.procesarErrorCarga(e: Exception) {
    setLoading(false)  // ✅ Ya existe en PerfilRestauranteActivity
    mostrarErrorCarga("Error crítico: ${e.message ?: "desconocido"}")  // ✅ Ya existe
    // The toast keeps only the first 30 message characters.
    showThrottledToast("❌ Error crítico: ${e.message?.take(30) ?: "Error desconocido"}...")  // ✅ Ya existe
}
