/*
 * Hides the loading indicator, then shows a short toast reporting the tip-loading failure with the
 * exception's message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMeserosCompletaActivity.mostrarErrorPropinas(error: Exception) {
    ocultarCarga()
    Toast.makeText(this@mostrarErrorPropinas, "Error cargando propinas: ${error.message}", Toast.LENGTH_SHORT).show()
}
