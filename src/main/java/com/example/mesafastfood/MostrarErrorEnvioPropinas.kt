/*
 * Shows a long toast with the failed exception's message after an error mark.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun mostrarErrorEnvioPropinas(activity: ContabilidadActivity, error: Exception) {
    Toast.makeText(activity, "❌ Error: ${error.message}", Toast.LENGTH_LONG).show()
}
