/*
 * Shows a long toast for an expired plan, then passes the plan type and days to the activity.
 */
package com.example.mesafastfood

import android.widget.Toast

fun mostrarPlanExpirado(planType: String, activity: PerfilRestauranteActivity, days: Int) {
    // Exact, case-sensitive match, so unknown types get the generic warning text.
    val message = when (planType) {
        "premium" -> "⭐ PLAN PREMIUM VENCIDO - Modo cambiado a PROCESADO_FORZADO"
        "oro" -> "🥇 PLAN ORO VENCIDO - Modo cambiado a PROCESADO_FORZADO"
        else -> "\u26a0\ufe0f PLAN VENCIDO - Modo cambiado a PROCESADO_FORZADO"
    }

    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    activity.aplicarPlanExpirado(planType, days)
}
