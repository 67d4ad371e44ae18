/*
 * Records a shift for a mesero through asignarTurnoEnBd inside a coroutine, then switches to the
 * main dispatcher to hide the loading indicator and report success or failure in a Toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GestionMeserosCompletaActivity.asignarTurnoMesero(mesero: Mesero, fecha: String, horaEntrada: String, horaSalida: String) {
    try {
        val exitoso = asignarTurnoEnBd(mesero.id, fecha, horaEntrada, horaSalida)
        
        // ACTUALIZAR UI EN EL MAIN THREAD
        withContext(Dispatchers.Main) {
            // The loading indicator is cleared on both the success and failure branches, so it
            // never stays visible after the call returns.
            ocultarCarga()
            if (exitoso) {
                Toast.makeText(this@asignarTurnoMesero, "✅ Turno asignado exitosamente", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@asignarTurnoMesero, "❌ Error asignando turno", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            ocultarCarga()
            Toast.makeText(this@asignarTurnoMesero, "❌ Error crítico: ${e.message}", Toast.LENGTH_LONG).show()
            Log.e(TAG, "💥 ERROR en corrutina turno: ${e.message}")
        }
    }
}
