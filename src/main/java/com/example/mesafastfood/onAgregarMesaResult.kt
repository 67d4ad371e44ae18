/*
 * Handles the result of adding a table, hiding the progress indicator first.
 */
package com.example.mesafastfood

import android.widget.Toast

/**
 * Función para el callback exitoso de agregar mesa
 */
fun GestionMesasActivity.onAgregarMesaResult(mesaId: Int, numero: Int) {
    setProgressVisible(false)
    // A zero or negative id counts as failure, so the list is not reloaded.
    if (mesaId > 0) {
        Toast.makeText(this, "✅ Mesa #$numero creada exitosamente", Toast.LENGTH_SHORT).show()
        loadMesas()
    } else {
        Toast.makeText(this, "❌ Error creando mesa", Toast.LENGTH_SHORT).show()
    }
}
