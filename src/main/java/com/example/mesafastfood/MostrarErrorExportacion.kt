/*
 * After a failed export, re-enables the export button, restores its label and shows the exception
 * message in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

private suspend fun mostrarErrorExportacion(activity: PedidosRestauranteActivity, e: Exception) {
    activity.mostrarProgreso(false)
    activity.btnExportarExcel.isEnabled = true
    activity.btnExportarExcel.text = "📊 Exportar a Excel"
    Toast.makeText(activity, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
}
