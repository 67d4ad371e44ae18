package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback de error de cambiar estado
 */
fun GestionMesasActivity.onCambiarEstadoError(e: Exception) {
    // Only a toast; progress visibility and the list are left untouched.
    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
}
