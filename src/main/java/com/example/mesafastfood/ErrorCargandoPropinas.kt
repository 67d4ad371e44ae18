/*
 * Resets the activity's tip totals to zero, then shows a short error toast and returns it.
 */
package com.example.mesafastfood

import android.widget.Toast

fun errorCargandoPropinas(activity: PerfilRestauranteActivity): Toast {
    // Fallback a valores por defecto
    activity.mostrarPropinas(0.0, 0.0, 0.0)
    return Toast.makeText(activity, "Error cargando propinas", Toast.LENGTH_SHORT).apply { show() }
}
