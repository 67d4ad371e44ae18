/*
 * Reports a failed update on three screens. Each one first turns off that screen's progress
 * indicator so it does not stay visible, then shows the exception message. The accounting screen
 * uses a dialog the user must acknowledge, and the other screens use a short toast.
 */
package com.example.mesafastfood

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

internal fun ContabilidadActivity.mostrarErrorActualizacion(e: Exception) {
        mostrarCargando(false)
        AlertDialog.Builder(this)
            .setTitle("❌ Error en Actualización")
            .setMessage("Ocurrió un error:\n\n${e.message}")
            .setPositiveButton("Aceptar", null)
            .show()
    }

internal fun PanelMeseroActivity.mostrarErrorActualizacion(error: Exception) {
    showProgress(false)
    Toast.makeText(this, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
}

private fun PedidosRestauranteActivity.mostrarErrorActualizacion(error: Exception) {
    mostrarProgreso(false)
    Toast.makeText(this, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
}
