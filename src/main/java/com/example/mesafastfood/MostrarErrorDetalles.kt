/*
 * Both handlers hide the loading indicator and show a long toast. The turn screen logs the
 * exception and shows a fixed message, while the driver screen puts the exception message into the
 * toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun EstadoTurnoActivity.mostrarErrorDetalles(e: Exception) {
    showProgress(false)
    Log.e(TAG, "❌ Error cargando detalles del pedido: ${e.message}")
    Toast.makeText(this, "Error al cargar los detalles del pedido", Toast.LENGTH_LONG).show()
}

fun PedidosDomiciliarioActivity.mostrarErrorDetalles(error: Exception) {
    showLoading(false)
    Toast.makeText(
        this,
        "❌ Error cargando detalles: ${error.message}",
        Toast.LENGTH_LONG
    ).show()
}
