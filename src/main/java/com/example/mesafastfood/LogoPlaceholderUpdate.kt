/*
 * Sets the restaurant logo view to the default restaurant icon.
 */
package com.example.mesafastfood

suspend fun logoPlaceholderUpdate(activity: OrderActivity) {
    activity.imageLogoRestaurante.setImageResource(R.drawable.ic_restaurant)
}
