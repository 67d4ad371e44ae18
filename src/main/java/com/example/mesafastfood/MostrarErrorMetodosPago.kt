/*
 * Shows a short toast with the exception's message when payment methods fail to load.
 */
package com.example.mesafastfood

import android.widget.Toast

fun mostrarErrorMetodosPago(activity: PerfilRestauranteActivity, e: Exception) {
    Toast.makeText(activity, "Error cargando métodos: ${e.message}", Toast.LENGTH_SHORT).show()
}
