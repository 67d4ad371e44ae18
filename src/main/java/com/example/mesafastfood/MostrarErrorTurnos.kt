/*
 * Hides the loading indicator, then shows a short toast reporting the shift-loading failure with
 * the exception message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMeserosCompletaActivity.mostrarErrorTurnos(error: Exception) {
    ocultarCarga()
    Toast.makeText(this@mostrarErrorTurnos, "Error cargando turnos: ${error.message}", Toast.LENGTH_SHORT).show()
}
