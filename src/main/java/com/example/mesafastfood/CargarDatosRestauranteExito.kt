package com.example.mesafastfood

// ✅ FUNCIÓN SEPARADA: Procesar resultado exitoso
suspend fun PerfilRestauranteActivity.procesarRestauranteCargado(
    restaurante: Restaurante?,
    mensajeError: String?
) {
    // Loading ends first in both branches, before content or error is shown.
    setLoading(false)

    if (restaurante != null) {
        showRestaurant(restaurante)
        showThrottledToast("✅ ${restaurante.nombre} cargado exitosamente")
        loadTipStatus()  // ✅ Ya existe en PerfilRestauranteActivity
        loadNewModelInfo()  // ✅ Ya existe en PerfilRestauranteActivity
    } else {
        // A null message falls back to generic text.
        val mensaje = mensajeError ?: "No se pudo cargar el restaurante"
        mostrarErrorCarga(mensaje)  // ✅ Ya existe en PerfilRestauranteActivity
        showThrottledToast("❌ Error: $mensaje")  // ✅ Ya resuelto arriba
    }
}
