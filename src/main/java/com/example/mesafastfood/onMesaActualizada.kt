/*
 * Handles the result of updating a table: hides progress, then reloads the list only when success
 * is true.
 */
package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback exitoso de actualizar mesa
 */
fun GestionMesasActivity.onMesaActualizada(success: Boolean) {
    setProgressVisible(false)
    if (success) {
        Toast.makeText(this, "Mesa actualizada exitosamente", Toast.LENGTH_SHORT).show()
        loadMesas()
    } else {
        Toast.makeText(this, "Error actualizando mesa", Toast.LENGTH_SHORT).show()
    }
}
