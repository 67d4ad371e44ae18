/*
 * Makes the pending-requests badge visible and shows how many requests are in the given list; if
 * the view isn't found, nothing happens.
 */
package com.example.mesafastfood

fun GestionMeserosCompletaActivity.actualizarContadorSolicitudes(solicitudes: List<SolicitudPendiente>) {
    val badge = findViewById<android.widget.TextView>(R.id.textSolicitudesPendientes)
    badge?.let {
        it.text = "📭 ${solicitudes.size} solicitud(es) pendiente(s)"
        it.visibility = android.view.View.VISIBLE
    }
}
