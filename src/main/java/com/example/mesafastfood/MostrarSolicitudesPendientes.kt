/*
 * Hides the loading indicator and opens a dialog of pending requests. With an empty list it shows
 * only a "none pending" notice; otherwise it shows one block per request and a button that passes
 * the same list on to mostrarSolicitudes.
 */
package com.example.mesafastfood

fun GestionMeserosCompletaActivity.mostrarSolicitudesPendientes(solicitudes: List<SolicitudPendiente>) {
    ocultarCarga()
    // With no requests, the dialog has a single close button and no "Ver Todas" action.
    if (solicitudes.isEmpty()) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📭 Solicitudes Pendientes")
            .setMessage("No hay solicitudes pendientes de aprobación.")
            .setPositiveButton("✅ Cerrar", null)
            .show()
    } else {
        
        // Requests are separated by blank lines. For "novedad" and "turno_libre", the waiter's
        // name is shown, or "Mesero" when it is null; any other type shows its raw tipo value.
        val mensaje = solicitudes.joinToString("\n\n") { solicitud ->
            when (solicitud.tipo) {
                "novedad" -> "📝 ${solicitud.mesero?.nombres ?: "Mesero"}: ${solicitud.detalle}"
                "turno_libre" -> "🆓 ${solicitud.mesero?.nombres ?: "Mesero"}: ${solicitud.detalle}"
                else -> "📋 ${solicitud.tipo}: ${solicitud.detalle}"
            }
        }
        
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📭 Solicitudes Pendientes (${solicitudes.size})")
            .setMessage(mensaje)
            .setPositiveButton("👁️ Ver Todas") { _, _ ->
                mostrarSolicitudes(solicitudes)
            }
            .setNegativeButton("✅ Cerrar", null)
            .show()
    }
}
