/*
 * Extension that passes an invitation and its restaurant details to the activity's details dialog.
 */
package com.example.mesafastfood

internal fun PanelMeseroActivity.mostrarDetallesRestaurante(
    invitacion: InvitacionRestaurante,
    detalles: DetallesRestaurante
) {
    showRestaurantDetailsDialog(invitacion, detalles)
}
