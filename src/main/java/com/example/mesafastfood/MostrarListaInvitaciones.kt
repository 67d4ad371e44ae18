/*
 * Shows the loaded invitations after hiding progress, using a separate dialog when the list is
 * empty.
 */
package com.example.mesafastfood

internal fun PanelMeseroActivity.mostrarListaInvitaciones(invitaciones: List<InvitacionRestaurante>) {
    showProgress(false)

    if (invitaciones.isEmpty()) {
        showNoInvitationsDialog()
    } else {
        showInvitationsDialog(invitaciones)
    }
}
