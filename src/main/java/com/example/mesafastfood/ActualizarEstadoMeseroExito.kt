/*
 * Completes a mesero status update by hiding the progress indicator, then branching on the
 * affected count.
 */
package com.example.mesafastfood

import android.widget.Toast

internal class ActualizarEstadoMeseroExito(private val activity: GestionMeserosCompletaActivity, private val count: Int) {

    fun ejecutar() {
        activity.ocultarProgreso()

        // Only a positive count reloads meseros and statistics; zero shows the failure toast.
        if (count > 0) {
            Toast.makeText(activity, "✅ Estado actualizado", Toast.LENGTH_SHORT).show()
            activity.recargarMeseros()
            activity.actualizarEstadisticas()
        } else {
            Toast.makeText(activity, "❌ Error actualizando estado", Toast.LENGTH_SHORT).show()
        }
    }
}
