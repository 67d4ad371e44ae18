package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback de error de actualizar mesa
 */
fun GestionMesasActivity.onActualizarMesaError(e: Exception) {
    setProgressVisible(false)
    // A null exception message is shown as "Error: null".
    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
}
