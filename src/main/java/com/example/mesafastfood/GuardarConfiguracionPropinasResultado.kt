/*
 * Reports a completed tip-configuration save. It hides the loading indicator and shows a success
 * or failure toast depending on ok.
 */
package com.example.mesafastfood

import android.widget.Toast

class GuardarConfiguracionPropinasResultado(
    private val activity: GestionMeserosCompletaActivity,
    private val ok: Boolean
) {
    operator fun invoke() {
        activity.hideLoading()
        if (ok) {
            Toast.makeText(activity, "✅ Configuración de propinas guardada", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "Error guardando configuración", Toast.LENGTH_SHORT).show()
        }
    }
}
