/*
 * Runs after active waiters load for shift assignment. It hides the loading indicator, then offers
 * hiring when the list is empty, or a name picker whose choice opens the activity's shift dialog.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

class GestionarTurnosMeserosExito(
    private val activity: GestionMeserosCompletaActivity,
    private val meseros: List<Mesero>
) {
    operator fun invoke() {
        activity.hideLoading()

        // With no waiters, the user is sent to hiring instead of an empty picker.
        if (meseros.isEmpty()) {
            AlertDialog.Builder(activity)
                .setTitle("📅 Asignar Turnos")
                .setMessage("No tienes meseros activos para asignar turnos.\n\nPrimero contrata meseros.")
                .setPositiveButton("➕ Contratar Meseros") { dialog, which ->
                    activity.openHireMeseros()
                }
                .setNegativeButton("❌ Cerrar", null)
                .show()
            return
        }

        // Display names share indices with meseros, so which selects the matching waiter.
        val meserosArray = meseros.map { "${it.nombres} ${it.apellidos}" }.toTypedArray()

        AlertDialog.Builder(activity)
            .setTitle("📅 Seleccionar Mesero")
            .setItems(meserosArray) { _, which ->
                val mesero = meseros[which]
                activity.showTurnosDialog(mesero)
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }
}
