package com.example.mesafastfood

internal fun PanelMeseroActivity.mostrarDetallesRestaurante(
    invitacion: InvitacionRestaurante,
    detalles: DetallesRestaurante?
) {
    // detalles may be null and is passed on unchanged.
    showRestaurantInfo(invitacion, detalles)
}
