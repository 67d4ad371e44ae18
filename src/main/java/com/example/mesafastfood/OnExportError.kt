/*
 * Hides the loader, re-enables the export button with its usual label and shows the exception
 * message in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun PedidosDomiciliarioActivity.onExportError(e: Exception) {
    showLoading(false)
    btnExportarExcel.isEnabled = true
    btnExportarExcel.text = "📊 Exportar a Excel"
    Toast.makeText(
        this@onExportError,
        "❌ Error: ${e.message}",
        Toast.LENGTH_LONG,
    ).show()
}
