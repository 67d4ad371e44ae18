/*
 * Reports a failed manual payment by hiding progress, logging the exception message and showing it
 * in a long toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun EstadoTurnoActivity.mostrarErrorPagoManual(e: Exception) {
    showProgress(false)
    Log.e(TAG, "❌ Error en marcarComoPagadoManual: ${e.message}")
    Toast.makeText(
        this,
        "❌ Error: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}
