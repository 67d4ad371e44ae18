package com.example.mesafastfood

import android.util.Log
import android.view.View

// ✅ FUNCIÓN PARA MANEJAR ERROR DE CARGA SILENCIOSA
private suspend fun GestionMenuActivity.cargarDatosSilenciosoError(e: Exception) {
    // Same reset as the success path. Only the message is logged, not the stack trace.
    isLoading = false
    spinnerLoading.visibility = View.GONE
    Log.e(logTag, "❌ Error en carga silenciosa: ${e.message}")
}
