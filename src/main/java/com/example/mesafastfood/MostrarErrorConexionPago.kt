/*
 * Hides the progress indicator and shows a short connection-error toast for a payment action.
 */
package com.example.mesafastfood

import android.widget.Toast

private suspend fun mostrarErrorConexionPago(activity: PedidosRestauranteActivity) {
    activity.mostrarProgreso(false)
    Toast.makeText(activity, "❌ Error de conexión", Toast.LENGTH_SHORT).show()
}
