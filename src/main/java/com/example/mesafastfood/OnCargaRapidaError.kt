/*
 * Ends a failed quick refresh by clearing the loading flag, resetting the title and showing a
 * short toast. It does not call showLoading or touch the list.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun PedidosDomiciliarioActivity.onCargaRapidaError(e: Exception) {
    loading = false
    textTitulo.text = "📦 Mis Pedidos de Domicilio"
    Log.e(TAG, "❌ Error en carga rápida: ${e.message}")
    Toast.makeText(
        this@onCargaRapidaError,
        "❌ Error al actualizar",
        Toast.LENGTH_SHORT,
    ).show()
}
