package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

/**
 * 📌 CLASE: ErrorConfigDomicilio
 * 
 * Responsabilidad: Notificar cuando falla la carga de configuración
 * Maneja: Notificación de error al usuario
 */
class ErrorConfigDomicilio(
    private val activity: PerfilRestauranteActivity,
    private val excepcion: Exception
) {

    /**
     * Registra el error y muestra un Toast al usuario
     */
    fun mostrarError() {
        // Dismisses the loading dialog first so it does not stay visible behind the toast. The log
        // uses the activity's tag.
        activity.dismissLoadingDialogOnUiThread()
        Log.e("PerfilRestauranteActivity", "❌ Error mostrando configuración domicilios: ${excepcion.message}")
        Toast.makeText(activity, "Error cargando configuración", Toast.LENGTH_SHORT).show()
    }
}
