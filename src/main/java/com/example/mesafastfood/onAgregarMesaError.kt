package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

/**
 * Función para el callback de error de agregar mesa
 */
fun GestionMesasActivity.onAgregarMesaError(e: Exception): Int {
    setProgressVisible(false)
    Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
    // Returns the value from Log.e, the number of bytes written to the log.
    return Log.e("GestionMesasActivity", "Error agregando mesa: ${e.message}", e)
}
