package com.example.mesafastfood

/**
 * Callbacks para operaciones de menús
 */
fun mostrarGuardadoMenus(success: Boolean, activity: PerfilRestauranteActivity) = if (success) {
    // Both outcomes pass 0 as the second argument to mostrarMensaje.
    activity.mostrarMensaje("✅ Guardado exitoso", 0)
} else {
    activity.mostrarMensaje("❌ Error guardando", 0)
}
