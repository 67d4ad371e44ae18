/*
 * Clears the loading indicator and reports a statistics failure in a short Toast. A null exception
 * message appears as the text null.
 */
package com.example.mesafastfood

import android.widget.Toast

private fun GestionMeserosCompletaActivity.mostrarErrorEstadisticas(exception: Exception) {
    ocultarCarga()
    Toast.makeText(this, "Error generando estadísticas: ${exception.message}", Toast.LENGTH_SHORT).show()
}
