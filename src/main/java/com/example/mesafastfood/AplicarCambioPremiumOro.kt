/*
 * Applies a plan change directly when authorized, or otherwise sends the user through the plan
 * payment dialog first.
 */
package com.example.mesafastfood

fun aplicarCambioPremiumOro(
    autorizado: Boolean,
    activity: PerfilRestauranteActivity,
    activar: Boolean,
    monto: Double,
    plan: String
) {
    if (autorizado) {
        activity.saveConfiguration(activar, monto, plan)
    } else {
        activity.mostrarDialogoPagoPlan(plan, activar, monto)
    }
}
