/*
 * Shows a short toast with an error mark and the exception's message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun errorCambioModoPago(activity: PerfilRestauranteActivity, error: Exception) = Toast.makeText(
    activity,
    "❌ Error: ${error.message}",
    Toast.LENGTH_SHORT
).show()
