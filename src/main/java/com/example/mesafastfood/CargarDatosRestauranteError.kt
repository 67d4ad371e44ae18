/*
 * Ends a failed load: it stops the loading state, shows the full error, and toasts only its first
 * 30 characters.
 */
package com.example.mesafastfood

// Procesar error
suspend fun PerfilRestauranteActivity.procesarErrorCarga(e: Exception) {
    setLoading(false)
    mostrarErrorCarga("Error crítico: ${e.message ?: "desconocido"}")
    showThrottledToast("❌ Error crítico: ${e.message?.take(30) ?: "Error desconocido"}...")
}
