/*
 * Hides the loading spinner and shows the exception message in a long toast.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

fun GestionMenuActivity.eliminarProductoError(e: Exception) {
    spinnerLoading.visibility = View.GONE
    Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
}
