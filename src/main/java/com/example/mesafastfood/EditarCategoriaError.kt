/*
 * Shows a failed category edit as a long toast after hiding the spinner.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

private suspend fun GestionMenuActivity.editarCategoriaError(e: Exception) {
    spinnerLoading.visibility = View.GONE
    Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
}
