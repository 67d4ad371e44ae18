/*
 * Hides the loader after a state change fails and shows the exception message in a short toast.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosDomiciliarioActivity.onEstadoError(e: Exception) {
    showLoading(false)
    Toast.makeText(
        this@onEstadoError,
        "Error: ${e.message}",
        Toast.LENGTH_SHORT,
    ).show()
}
