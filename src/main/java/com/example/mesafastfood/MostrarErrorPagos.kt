/*
 * Shows a short toast with the captured exception's message; a null message appears as the text
 * "null".
 */
package com.example.mesafastfood

import android.widget.Toast

class MostrarErrorPagos(private val activity: PerfilRestauranteActivity, private val error: Exception) {
    operator fun invoke() {
        Toast.makeText(activity, "Error consultando pagos: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
