/*
 * Reports a failed restaurant check, then sets up the restaurant role UI with the third flag false
 * and id 0.
 */
package com.example.mesafastfood

import android.widget.Toast

internal suspend fun showRestauranteLookupError(activity: MainActivity) {
    Toast.makeText(activity, "Error verificando tu restaurante. Intenta nuevamente.", Toast.LENGTH_LONG).show()
    activity.setupRoleUi("restaurante", true, false, 0)
}
