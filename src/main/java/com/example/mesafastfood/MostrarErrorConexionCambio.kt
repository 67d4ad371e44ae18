/*
 * Hides the progress indicator and shows a short connection-error toast.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.mostrarErrorConexionCambio() {
    mostrarProgreso(false)
    Toast.makeText(this, "❌ Error de conexión", Toast.LENGTH_SHORT).show()
}
