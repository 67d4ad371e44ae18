/*
 * Shows a long toast reporting a server connection error with the exception message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMenuActivity.notificarErrorServidor(e: Exception) {
    Toast.makeText(this, "Error conectando al servidor: ${e.message}", Toast.LENGTH_LONG).show()
}
