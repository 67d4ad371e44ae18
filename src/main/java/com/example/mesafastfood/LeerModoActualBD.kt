/*
 * Suspends while the activity fetches the payment mode stored for its restaurantId.
 */
package com.example.mesafastfood

class LeerModoActualBD(private val activity: PerfilRestauranteActivity) {
    suspend operator fun invoke(): String {
        return activity.fetchPaymentModeFromDb(activity.restaurantId)
    }
}
