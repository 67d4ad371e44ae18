/*
 * Shows a short toast with the exception's message; a null message prints as "null".
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun mostrarErrorDistribuciones(activity: ContabilidadActivity, error: Exception) {
    Toast.makeText(activity, "Error cargando distribuciones: ${error.message}", Toast.LENGTH_SHORT).show()
}
