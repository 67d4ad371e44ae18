/*
 * Ends a load by first stopping the loading state. If a restaurant is present, it is shown and its
 * tip status and model info are loaded. Otherwise mensajeError is shown, or a default text when
 * that is null.
 */
package com.example.mesafastfood

// Procesar resultado exitoso
suspend fun PerfilRestauranteActivity.procesarRestauranteCargado(
    restaurante: Restaurante?,
    mensajeError: String?
) {
    setLoading(false)

    if (restaurante != null) {
        showRestaurant(restaurante)
        showThrottledToast("✅ ${restaurante.nombre} cargado exitosamente")
        loadTipStatus()
        loadNewModelInfo()
    } else {
        val mensaje = mensajeError ?: "No se pudo cargar el restaurante"
        mostrarErrorCarga(mensaje)
        showThrottledToast("❌ Error: $mensaje")
    }
}
