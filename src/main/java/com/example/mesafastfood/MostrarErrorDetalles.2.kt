package com.example.mesafastfood

import android.widget.Toast

/**
 * Loading is hidden first so the spinner never stays after a failure; a null message shows as
 * "null".
 */
fun PedidosDomiciliarioActivity.mostrarErrorDetalles(error: Exception) {
    showLoading(false)
    Toast.makeText(
        this,
        "❌ Error cargando detalles: ${error.message}",
        Toast.LENGTH_LONG
    ).show()
}
