/*
 * Handles a failed confirmation by hiding progress, showing and logging the exception message, and
 * releasing the in-progress flag.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

internal fun CarritoActivity.mostrarErrorConfirmacion(e: Exception) {
    mostrarProgreso(false)
    Toast.makeText(this, "Error: ${e.message ?: "Error desconocido"}", Toast.LENGTH_LONG).show()
    Log.e("CarritoActivity", "Error confirmando pedido: ${e.message}", e)
    // Cleared last, so another confirmation can start.
    enProceso.set(false)
}
