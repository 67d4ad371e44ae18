package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback exitoso de cambiar estado
 */
fun GestionMesasActivity.onCambiarEstadoResult(success: Boolean) {
    // Reloads the list only when the state change succeeded; failure leaves it unchanged.
    if (success) {
        Toast.makeText(this, "Estado actualizado", Toast.LENGTH_SHORT).show()
        loadMesas()
    } else {
        Toast.makeText(this, "Error actualizando estado", Toast.LENGTH_SHORT).show()
    }
}
