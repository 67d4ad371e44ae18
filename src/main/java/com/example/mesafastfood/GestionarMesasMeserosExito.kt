/*
 * Runs once the waiter and table lists are ready. It hides the loading indicator, then either
 * explains what is missing or lets the user pick a waiter whose table assignment continues in the
 * activity.
 */
package com.example.mesafastfood

import android.content.Intent
import androidx.appcompat.app.AlertDialog

class GestionarMesasMeserosExito(
    private val activity: GestionMeserosCompletaActivity,
    private val meseros: List<Mesero>,
    private val mesas: List<Mesa>
) {
    operator fun invoke() {
        activity.hideLoading()

        // When both lists are empty, both bullets appear, but the hint and button favour hiring
        // because waiters are checked first.
        if (meseros.isEmpty() || mesas.isEmpty()) {
            AlertDialog.Builder(activity)
                .setTitle("🪑 Asignar Mesas")
                .setMessage("""
                                ${if (meseros.isEmpty()) "• No tienes meseros activos\n" else ""}
                                ${if (mesas.isEmpty()) "• No hay mesas disponibles\n" else ""}
                                
                                ${if (meseros.isEmpty()) "Primero contrata meseros." else if (mesas.isEmpty()) "Configura mesas en tu restaurante." else ""}
                            """.trimIndent())
                .setPositiveButton("➕ ${if (meseros.isEmpty()) "Contratar Meseros" else "Configurar Mesas"}") { dialog, which ->
                    if (meseros.isEmpty()) {
                        activity.openHireMeseros()
                    } else {
                        // The table setup screen gets the restaurant id and the user data as a
                        // string, or null when userData is null.
                        val intent = Intent(activity, GestionMesasActivity::class.java).apply {
                            putExtra("restaurante_id", activity.restauranteId)
                            putExtra("user_data", activity.userData?.toString())
                        }
                        activity.startActivity(intent)
                    }
                }
                .setNegativeButton("❌ Cerrar", null)
                .show()
            return
        }

        // Labels keep the order of meseros, so the tapped index maps directly back to the same
        // Mesero.
        val meserosArray = meseros.map { "${it.nombres} ${it.apellidos}" }.toTypedArray()

        AlertDialog.Builder(activity)
            .setTitle("🪑 Seleccionar Mesero")
            .setItems(meserosArray) { _, which ->
                val mesero = meseros[which]
                // Every loaded table is offered to the chosen waiter; no filtering happens here.
                activity.showAsignarMesasDialog(mesero, mesas)
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }
}
