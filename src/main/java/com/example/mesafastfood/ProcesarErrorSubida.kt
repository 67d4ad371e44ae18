/*
 * Handles an exception raised during an upload: it hides the spinner and logs that, then reports
 * the message in a toast and an error dialog.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast

fun GestionMenuActivity.procesarErrorSubida(e: Exception) {
    spinnerLoading.visibility = View.GONE
    Log.d(logTag, "✅ Spinner de carga oculto (por excepción)")

    Toast.makeText(this, "❌ Error crítico: ${e.message}", Toast.LENGTH_LONG).show()

    mostrarDialogoError("Excepción: ${e.message}")
}
