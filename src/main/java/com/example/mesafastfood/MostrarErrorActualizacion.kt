package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

internal fun ContabilidadActivity.mostrarErrorActualizacion(e: Exception) {
        mostrarCargando(false)
        // This dialog has no reload action, so the screen keeps its earlier data.
        AlertDialog.Builder(this)
            .setTitle("❌ Error en Actualización")
            .setMessage("Ocurrió un error:\n\n${e.message}")
            .setPositiveButton("Aceptar", null)
            .show()
    }
