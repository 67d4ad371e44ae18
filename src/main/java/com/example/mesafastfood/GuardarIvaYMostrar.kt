/*
 * Saves the restaurant's IVA activation flag, then shows the outcome to the user.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarIvaYMostrar(activity: PerfilRestauranteActivity, activar: Boolean) {
    val guardado = activity.saveIvaActivation(activity.restaurantId, activar)

    // Toasts must be shown on the UI thread, so the result is posted to Main.
    withContext(Dispatchers.Main) {
        mostrarResultadoGuardadoIva(activity, guardado)
    }
}
