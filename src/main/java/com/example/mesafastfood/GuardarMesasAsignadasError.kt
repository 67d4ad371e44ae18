/*
 * Handles a failed table-assignment save by hiding the loading indicator and toasting the
 * exception's message.
 */
package com.example.mesafastfood

import android.widget.Toast

class GuardarMesasAsignadasError(
    private val activity: GestionMeserosCompletaActivity,
    private val e: Exception
) {
    operator fun invoke() {
        activity.hideLoading()
        Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
