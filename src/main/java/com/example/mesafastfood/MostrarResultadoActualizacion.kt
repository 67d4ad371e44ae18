/*
 * Shows the outcome of a data update. The accounting screen hides its loading indicator and shows
 * a dialog; accepting it reloads the restaurant information and the current period. On the waiter
 * panel, a positive result shows the given message as status feedback, and zero or less shows a
 * fixed error toast.
 */
package com.example.mesafastfood

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

internal fun ContabilidadActivity.mostrarResultadoActualizacion(corregidos: MutableList<String>, problemas: MutableList<String>) {
        mostrarCargando(false)
        // Only corregidos decides the branch. problemas is listed only when something was
        // corrected, and an empty problemas list leaves the details section blank.
        val mensaje = if (corregidos.isNotEmpty()) {
            """
                        📋 RESULTADO DE ACTUALIZACIÓN:
                        
                        ${corregidos.joinToString("\n                        ")}
                        
                        🔍 DETALLES:
                        ${problemas.joinToString("\n                        ")}
                        
                        ✅ Proceso completado exitosamente
                        """.trimIndent()
        } else {
            "✅ Todos los datos ya estaban actualizados y sincronizados"
        }

        AlertDialog.Builder(this)
            .setTitle("🔄 Actualización Completada")
            .setMessage(mensaje)
            .setPositiveButton("✅ Aceptar") { _, _ ->
                // Recargar todos los datos después de actualizar
                cargarInformacionRestaurante()
                cargarDatosPorPeriodo(fechaInicio, fechaFin)
            }
            .show()
    }

// Mostrar resultado
internal fun PanelMeseroActivity.mostrarResultadoActualizacion(resultado: Int, mensaje: String) {
    showProgress(false)

    if (resultado > 0) {
        showStatusFeedback(mensaje)
    } else {
        Toast.makeText(this, "❌ Error actualizando invitación", Toast.LENGTH_SHORT).show()
    }
}
