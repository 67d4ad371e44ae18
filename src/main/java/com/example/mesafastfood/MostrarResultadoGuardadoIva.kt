/*
 * Shows a short toast confirming or rejecting the IVA save; callers must be on the main thread.
 */
package com.example.mesafastfood

import android.widget.Toast

fun mostrarResultadoGuardadoIva(activity: PerfilRestauranteActivity, guardado: Boolean) {
    if (guardado) {
        Toast.makeText(activity, "Configuración de IVA guardada ✅", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(activity, "Error guardando configuración", Toast.LENGTH_SHORT).show()
    }
}
