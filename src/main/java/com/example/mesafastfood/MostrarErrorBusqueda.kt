/*
 * Puts the search screen into its failed state. It hides the spinner, shows a fixed error line and
 * pops a short toast.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

class MostrarErrorBusqueda(private val progressBar: ProgressBar, private val resultadoTextView: TextView, private val activity: MainActivity, private val exception: Exception) {
    operator fun invoke() {
        progressBar.visibility = View.GONE
        resultadoTextView.text = "❌ Error en la búsqueda"
        // The toast carries the exception's message, so an exception without one shows "Error:
        // null".
        Toast.makeText(
            activity,
            "Error: ${exception.message}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
