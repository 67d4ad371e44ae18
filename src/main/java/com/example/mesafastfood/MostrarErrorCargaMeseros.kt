/*
 * Turns a failed mesero load into an error message that carries the exception's message.
 */
package com.example.mesafastfood

private fun GestionMeserosActivity.mostrarErrorCargaMeseros(e: Exception) {
    mostrarError("Error cargando meseros: ${e.message}")
}
