/*
 * Hides the loading indicator and lists each repair result on its own line, or shows a
 * nothing-to-repair message when the list is empty. Accepting the dialog reloads data for the
 * current fechaInicio–fechaFin period.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

internal fun ContabilidadActivity.mostrarResultadoReparacion(resultados: MutableList<String>) {
        mostrarCargando(false)
        val mensaje = if (resultados.isNotEmpty()) {
            "🔧 REPARACIÓN COMPLETADA:\n\n${resultados.joinToString("\n")}"
        } else {
            "✅ No se encontraron datos que requieran reparación"
        }

        AlertDialog.Builder(this)
            .setTitle("Resultado de Reparación")
            .setMessage(mensaje)
            .setPositiveButton("✅ Aceptar") { _, _ ->
                cargarDatosPorPeriodo(fechaInicio, fechaFin)
            }
            .show()
    }
