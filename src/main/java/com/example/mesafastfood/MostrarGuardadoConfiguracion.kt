/*
 * Shows a success or failure toast for saving the configuration, and only on success then asks the
 * activity to reload its model info.
 */
package com.example.mesafastfood

import android.widget.Toast

fun mostrarGuardadoConfiguracion(success: Boolean, activity: PerfilRestauranteActivity) = if (success) {
    Toast.makeText(
        activity,
        "✅ Configuración guardada exitosamente",
        Toast.LENGTH_SHORT
    ).show()
    activity.loadNewModelInfo()
} else {
    Toast.makeText(
        activity,
        "❌ Error guardando configuración",
        Toast.LENGTH_SHORT
    ).show()
}
