/*
 * Clears progress and the loading flag, shows the load-error view and logs the exception message.
 */
package com.example.mesafastfood

private fun PedidosRestauranteActivity.mostrarErrorCargaInicial(error: Exception) {
    mostrarProgreso(false)
    cargando = false
    mostrarErrorCarga()
    android.util.Log.e("PedidosRestaurante", "❌ Error carga inicial: ${error.message}")
}
