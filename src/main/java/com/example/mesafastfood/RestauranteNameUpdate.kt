/*
 * Sets the restaurant name text, with a not-found fallback, then loads the logo for the activity's
 * restauranteId.
 */
package com.example.mesafastfood

class RestauranteNameUpdate(
    private val activity: OrderActivity,
    private val restaurante: Restaurante?
) {
    fun run() {
        activity.restaurantNameText.text = restaurante?.nombre ?: "Restaurante no encontrado"
        // Cargar logo
        activity.loadLogoRestaurante(activity.restauranteId)
    }
}
