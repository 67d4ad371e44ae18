package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback de error de cargar mesas
 */
fun GestionMesasActivity.onCargarMesasError(e: Exception) {
    setProgressVisible(false)
    // Printed to standard output as well as shown in the toast below.
    println("❌ Error cargando mesas: ${e.message}")
    Toast.makeText(this, "Error cargando mesas: ${e.message}", Toast.LENGTH_LONG).show()
}
