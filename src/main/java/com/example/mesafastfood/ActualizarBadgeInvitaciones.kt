/*
 * Extension that forwards an invitation count to the activity's badge update.
 */
package com.example.mesafastfood

internal fun PanelMeseroActivity.actualizarBadgeInvitaciones(cantidad: Int) {
    updateInvitationsBadge(cantidad)
}
