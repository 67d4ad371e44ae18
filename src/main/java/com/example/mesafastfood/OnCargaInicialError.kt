/*
 * Ends a failed first load by hiding the loader, clearing the loading flag and showing the
 * connection error.
 */
package com.example.mesafastfood

import android.util.Log

private fun PedidosDomiciliarioActivity.onCargaInicialError(e: Exception) {
    showLoading(false)
    loading = false
    showConnectionError()
    Log.e(TAG, "❌ Error carga inicial: ${e.message}")
}
