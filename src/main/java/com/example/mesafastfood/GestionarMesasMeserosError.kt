/*
 * Handles a failed load by hiding the activity's loading indicator and toasting the exception's
 * message.
 */
package com.example.mesafastfood

import android.widget.Toast

class GestionarMesasMeserosError(
    private val activity: GestionMeserosCompletaActivity,
    private val e: Exception
) {
    operator fun invoke() {
        activity.hideLoading()
        Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
