/*
 * Hides progress and shows the payment exception's message, or "Error desconocido" when that
 * message is null.
 */
package com.example.mesafastfood

import android.widget.Toast

private suspend fun mostrarErrorPago(activity: PedidosRestauranteActivity, e: Exception) {
    activity.mostrarProgreso(false)
    Toast.makeText(activity, "❌ ERROR: ${e.message ?: "Error desconocido"}", Toast.LENGTH_LONG).show()
}
