package com.example.mesafastfood

/**
 * Función para el callback de error de crear mesa domicilios
 */
fun GestionMesasActivity.onMesaDomiciliosError(e: Exception) {
    // No toast or progress change; this automatic creation reports failure only by printing.
    println("❌ Error en creación automática de mesa domicilios: ${e.message}")
}
