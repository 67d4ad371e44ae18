/*
 * Handles a failed waiter load for shifts by hiding the loading indicator and toasting the
 * exception's message.
 */
package com.example.mesafastfood

import android.widget.Toast

class GestionarTurnosMeserosError(
    private val activity: GestionMeserosCompletaActivity,
    private val e: Exception
) {
    operator fun invoke() {
        activity.hideLoading()
        Toast.makeText(activity, "Error cargando meseros: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
