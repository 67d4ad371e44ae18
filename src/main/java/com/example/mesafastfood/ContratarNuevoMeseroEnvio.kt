/*
 * Sends an invitation for a new mesero and reports the outcome. enviarInvitacion runs in the
 * caller's coroutine context, and the UI work then moves to the main dispatcher.
 */
package com.example.mesafastfood

import android.content.DialogInterface
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ContratarNuevoMeseroEnvio(private val activity: GestionMeserosCompletaActivity, private val nombre: String, private val correo: String, private val rol: String, private val dialog: DialogInterface) {

    suspend fun ejecutar() {
        val exito = activity.enviarInvitacion(nombre, correo, rol)

        // The toasts, the dialog dismissal and the reloads touch views, so they must run on the
        // main thread.
        withContext(Dispatchers.Main) {
            activity.ocultarProgreso()

            if (exito) {
                Toast.makeText(activity, "✅ Invitación enviada exitosamente", Toast.LENGTH_SHORT).show()
                // The dialog is dismissed only on success, so a failure leaves it open.
                dialog.dismiss()
                activity.recargarMeseros()
                activity.actualizarEstadisticas()
            } else {
                Toast.makeText(activity, "❌ Error al enviar la invitación", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
