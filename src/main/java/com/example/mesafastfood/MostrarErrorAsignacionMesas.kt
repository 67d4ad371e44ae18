/*
 * Hides the loading indicator first, then leaves error reporting for the mesero to
 * mostrarErrorAsignacion.
 */
package com.example.mesafastfood

private fun GestionMeserosCompletaActivity.mostrarErrorAsignacionMesas(mesero: Mesero, exception: Exception) {
    ocultarCarga()
    mostrarErrorAsignacion(mesero, exception)
}
