/*
 * Shows a long toast with the exception message; the spinner is not touched.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMenuActivity.procesarErrorToggle(e: Exception) {
    Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
}
