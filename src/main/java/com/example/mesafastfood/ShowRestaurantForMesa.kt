/*
 * Opens the delivery address dialog for a table, building a fallback Restaurante from the table's
 * own location fields when none is given.
 */
package com.example.mesafastfood

internal fun showRestaurantForMesa(
    activity: MainActivity,
    mesa: Mesa,
    restaurante: Restaurante?
) {
    // A null restaurante still reaches the dialog through a default built from the mesa: missing
    // text fields become empty strings, coordinates 0.0 and the owner id 0.
    if (restaurante != null) {
        activity.mostrarDialogoDireccionDomicilio(mesa, restaurante)
    } else {
        // Datos por defecto si no se encuentra el restaurante
        val restauranteDefecto = Restaurante(
            mesa.restauranteId,
            "Restaurante",
            null,
            mesa.direccion ?: "",
            mesa.ciudad ?: "",
            mesa.barrio ?: "",
            mesa.pais ?: "",
            null,
            null,
            mesa.latitud ?: 0.0,
            mesa.longitud ?: 0.0,
            mesa.usuarioPropietarioId ?: 0,
            "restaurante",
            "activo",
            null,
            null,
            null,
            null,
            null,
            30,
            0.0,
            5,
            null
        )
        activity.mostrarDialogoDireccionDomicilio(mesa, restauranteDefecto)
    }
}
