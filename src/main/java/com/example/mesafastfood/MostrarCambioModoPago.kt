/*
 * Reports a payment mode update: success shows a toast naming the new mode and then reloads model
 * info, while failure only shows an error toast.
 */
package com.example.mesafastfood

import android.widget.Toast

/**
 * Callbacks para operaciones de pago
 */
fun mostrarCambioModoPago(success: Boolean, activity: PerfilRestauranteActivity, mode: String) = if (success) {
    Toast.makeText(
        activity,
        "✅ Modo de pago actualizado a: $mode",
        Toast.LENGTH_SHORT
    ).show()
    activity.loadNewModelInfo()
} else {
    Toast.makeText(
        activity,
        "❌ Error actualizando modo de pago",
        Toast.LENGTH_SHORT
    ).show()
}
