/*
 * Shows a failed load of active meseros by hiding the loading state and writing the error message
 * in red to the info text.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log

internal class CargarMeserosActivosError(private val activity: GestionMeserosCompletaActivity, private val error: Exception) {

    fun ejecutar(): Int {
        activity.mostrarCargando(false)
        activity.textInfo.text = "❌ Error cargando meseros: ${error.message}"
        activity.textInfo.setTextColor(Color.RED)
        // Returns Log.e's result, which makes ejecutar an Int.
        return Log.e(activity.TAG, "❌ Error cargando meseros: ${error.message}")
    }
}
