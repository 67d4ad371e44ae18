/*
 * Handles a failed report export by hiding the progress indicator and showing the error message in
 * a toast.
 */
package com.example.mesafastfood

import android.widget.Toast

internal class ExportarReporteError(private val activity: GestionMeserosCompletaActivity, private val error: Exception) {

    fun ejecutar() {
        activity.ocultarProgreso()
        Toast.makeText(activity, "Error generando reporte: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
