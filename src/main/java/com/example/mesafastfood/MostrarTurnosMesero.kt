/*
 * Hides the loading indicator, then lists a waiter's shifts in a dialog, or shows a toast instead
 * when the list is empty.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMeserosCompletaActivity.mostrarTurnosMesero(turnos: List<TurnoBD>, mesero: Mesero) {
    ocultarCarga()
    if (turnos.isEmpty()) {
        Toast.makeText(this@mostrarTurnosMesero, "El mesero no tiene turnos asignados", Toast.LENGTH_SHORT).show()
    } else {
        // Each shift becomes a three-line block of date, time range and zone, with "General" shown
        // when zona is null. Blocks are separated by a blank line.
        val turnosTexto = turnos.joinToString("\n\n") { turno ->
            "📅 ${turno.fecha}\n⏰ ${turno.hora_inicio} - ${turno.hora_fin}\n📍 Zona: ${turno.zona ?: "General"}"
        }
        
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📅 Turnos de ${mesero.nombres}")
            .setMessage(turnosTexto)
            .setPositiveButton("✅ Cerrar", null)
            .show()
    }
}
