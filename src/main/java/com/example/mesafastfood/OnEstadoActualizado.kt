/*
 * Hides the loader after a state change succeeds and confirms the new state in a short toast.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosDomiciliarioActivity.onEstadoActualizado(estado: String) {
    showLoading(false)
    Toast.makeText(
        this@onEstadoActualizado,
        "✅ Estado actualizado: $estado",
        Toast.LENGTH_SHORT,
    ).show()
}
