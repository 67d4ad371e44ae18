/*
 * Opens the activity's restaurant dialog with at most the first ten entries, in the order given.
 */
package com.example.mesafastfood

class MostrarRestaurantesCercanos(private val activity: MainActivity, private val restaurantes: List<Restaurante>) {
    operator fun invoke() {
        activity.showRestaurantesDialog(restaurantes.take(10)) // Mostrar máximo 10 restaurantes
    }
}
