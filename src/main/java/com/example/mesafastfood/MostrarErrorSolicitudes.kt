/*
 * Hides the loading indicator, then shows a short toast reporting the request-loading failure with
 * the exception's message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMeserosCompletaActivity.mostrarErrorSolicitudes(error: Exception) {
    ocultarCarga()
    Toast.makeText(this@mostrarErrorSolicitudes, "Error cargando solicitudes: ${error.message}", Toast.LENGTH_SHORT).show()
}
