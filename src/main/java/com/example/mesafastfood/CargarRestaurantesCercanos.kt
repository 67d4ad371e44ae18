/*
 * Fetches the activity's active restaurants; nothing here filters or sorts them by distance.
 */
package com.example.mesafastfood

class CargarRestaurantesCercanos(private val activity: MainActivity) {
    // 1. OBTENER RESTAURANTES CERCANOS
    suspend operator fun invoke(): List<Restaurante> {
        return activity.loadActiveRestaurants()
    }
}
