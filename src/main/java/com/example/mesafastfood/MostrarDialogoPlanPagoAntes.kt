package com.example.mesafastfood

// 🔥 FUNCIÓN REUTILIZABLE: MOSTRAR DIÁLOGO DE PLAN Y PAGO
fun mostrarDialogoPlanPagoAntes(
    activity: PerfilRestauranteActivity,
    plan: String,
    activar: Boolean,
    monto: Double
) {
    // Passes the arguments through unchanged to the activity's payment dialog.
    activity.mostrarDialogoPagoPlan(plan, activar, monto)
}
