package com.example.mesafastfood

/**
 * Función para el callback exitoso de crear mesa domicilios
 */
fun GestionMesasActivity.onMesaDomiciliosCreada(mesaId: Int) {
    // Reports only by printing; a non-positive id means creation failed, so no reload.
    if (mesaId > 0) {
        println("✅ Mesa domicilios creada automáticamente")
        loadMesas()
    } else {
        println("❌ Error creando mesa domicilios automática")
    }
}
