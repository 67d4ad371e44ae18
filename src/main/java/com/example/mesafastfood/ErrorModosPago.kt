package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

/**
 * 📌 CLASE: ErrorModosPago
 * 
 * Responsabilidad: Notificar cuando falla la carga de modos de pago
 */
class ErrorModosPago(
    private val activity: PerfilRestauranteActivity,
    private val excepcion: Exception
) {

    /**
     * Registra el error y muestra un Toast al usuario
     */
    fun mostrarError() {
        // Dismisses the loading dialog first so it does not linger behind the toast. The log uses
        // the activity's tag.
        activity.dismissLoadingDialogOnUiThread()
        Log.e("PerfilRestauranteActivity", "❌ Error mostrando diálogo modos pago: ${excepcion.message}")
        Toast.makeText(activity, "Error cargando modos de pago", Toast.LENGTH_SHORT).show()
    }
}
