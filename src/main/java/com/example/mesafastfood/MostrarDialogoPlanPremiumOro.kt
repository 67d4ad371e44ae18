/*
 * Delegates straight to the activity's plan payment dialog, with its arguments unchanged.
 */
package com.example.mesafastfood

fun mostrarDialogoPlanPremiumOro(
    activity: PerfilRestauranteActivity,
    plan: String,
    activar: Boolean,
    monto: Double
) {
    activity.mostrarDialogoPagoPlan(plan, activar, monto)
}
