package com.example.mesafastfood

/**
 * Callbacks para operaciones de menús
 */
fun mostrarGuardadoMenus(success: Boolean, activity: PerfilRestauranteActivity) = if (success) {
    // Both outcomes pass 0 as the second argument to showThrottledToast.
    activity.showThrottledToast("✅ Guardado exitoso", 0)
} else {
    activity.showThrottledToast("❌ Error guardando", 0)
}
