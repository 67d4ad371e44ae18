/*
 * Hides the loading indicator and shows the exception message in a short Toast about loading
 * mesas.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun GestionMeserosCompletaActivity.mostrarErrorCargaMesas(exception: Exception) {
    ocultarCarga()
    Toast.makeText(this, "Error cargando mesas: ${exception.message}", Toast.LENGTH_SHORT).show()
}
