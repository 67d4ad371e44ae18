/*
 * Replaces the activity's restaurant name text with a fixed error message.
 */
package com.example.mesafastfood

class RestauranteNameError(
    private val activity: OrderActivity
) {
    fun run() {
        activity.restaurantNameText.text = "Error cargando restaurante"
    }
}
