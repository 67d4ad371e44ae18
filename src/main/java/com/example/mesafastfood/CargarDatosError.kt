/*
 * Handles a failed data load by clearing the loading flag, hiding both progress indicators, and
 * showing and logging the error.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.TimeoutCancellationException

private suspend fun cargarDatosError(activity: GestionMenuActivity, e: Exception): Unit {
        activity.isLoading = false
        activity.setProgressBarVisible(false)
        activity.spinnerLoading.visibility = View.GONE
        // Timeouts get a short fixed toast; other exceptions show their own message for longer.
        if (e is TimeoutCancellationException) {
            Toast.makeText(activity, "⏰ Tiempo de carga excedido", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
        Log.e(activity.logTag, "❌ Error en carga con feedback: ${e.message}")
    }
