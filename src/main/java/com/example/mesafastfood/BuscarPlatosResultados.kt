/*
 * Suspends while the activity searches its database for dishes matching the query.
 */
package com.example.mesafastfood

class BuscarPlatosResultados(private val activity: MainActivity, private val query: String) {
    suspend operator fun invoke(): List<RestaurantePlato> {
        return activity.searchDishesInDatabase(query)
    }
}
