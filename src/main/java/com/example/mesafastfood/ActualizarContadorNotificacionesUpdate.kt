/*
 * Labels the notifications button, adding the count only when positive; zero or negative counts
 * show the bare label.
 */
package com.example.mesafastfood

internal fun actualizarContadorNotificacionesUpdate(
    activity: MainActivity,
    totalNotificaciones: Int
) {
    if (totalNotificaciones > 0) {
        activity.btnNotificaciones.setText("🔔 Notificaciones ($totalNotificaciones)")
    } else {
        activity.btnNotificaciones.setText("🔔 Notificaciones")
    }
}
