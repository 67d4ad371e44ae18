/*
 * Handles a failed mesero status update by hiding the progress indicator and showing the exception
 * message in a short toast.
 */
package com.example.mesafastfood

import android.widget.Toast

internal class ActualizarEstadoMeseroError(private val activity: GestionMeserosCompletaActivity, private val error: Exception) {

    fun ejecutar() {
        activity.ocultarProgreso()
        Toast.makeText(activity, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
