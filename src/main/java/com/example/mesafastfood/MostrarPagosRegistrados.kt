/*
 * Shows a themed dialog with the StringBuilder's text and returns it already displayed.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

class MostrarPagosRegistrados(private val activity: PerfilRestauranteActivity, private val builder: StringBuilder) {
    operator fun invoke(): AlertDialog {
        return AlertDialog.Builder(activity, R.style.ThemeOverlay_App_AlertDialog)
            .setTitle("📊 Pagos en Base de Datos")
            .setMessage(builder.toString())
            .setPositiveButton("🔄 Actualizar Estado") { _, _ ->
                activity.verifyRestaurantPaymentStatus()
            }
            .setNegativeButton("✅ Cerrar", null)
            .show()
    }
}
