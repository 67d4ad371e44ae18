/*
 * Alerts that the named plan expired and returns mostrarAlerta's Boolean result.
 */
package com.example.mesafastfood

class AvisarPlanVencido(
    private val activity: PerfilRestauranteActivity,
    private val planName: String
) {
    operator fun invoke(): Boolean {
        return activity.mostrarAlerta(
            titulo = "⚠️ PLAN ${planName.uppercase()} VENCIDO",
            mensaje = "El sistema cambió automáticamente a MODO PROCESADO_FORZADO.",
            jobKey = "plan_expirado",
            customKey = "plan_expirado_${activity.restaurantId}_$planName"
        )
    }
}
