/*
 * Replaces the payment mode status with an error message and turns the text red.
 */
package com.example.mesafastfood

import android.graphics.Color

fun mostrarErrorModoPago(activity: PerfilRestauranteActivity) {
    activity.textEstadoModoPago.text = "❌ Error cargando modo de pago"
    activity.textEstadoModoPago.setTextColor(Color.RED)
}
