/*
 * Turns a validation exception into a refusal, carrying its message, through the callback.
 */
package com.example.mesafastfood

fun reportarErrorValidacionCambio(respuesta: (Boolean, String?) -> Unit, error: Exception) {
    respuesta(false, "❌ Error validando cambio: ${error.message}")
}
