/*
 * Reports a payment result with a long toast; on success it reloads period data for the activity's
 * stored date range, then restaurant information.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun registrarResultadoPago(activity: ContabilidadActivity, exito: Boolean) {
    if (exito) {
        Toast.makeText(activity, "✅ Pago registrado exitosamente", Toast.LENGTH_LONG).show()
        activity.cargarDatosPorPeriodo(activity.fechaInicio, activity.fechaFin)
        activity.cargarInformacionRestaurante()
    } else {
        // Nothing is reloaded on failure.
        Toast.makeText(activity, "⚠️ Pago procesado pero error registrando", Toast.LENGTH_LONG).show()
    }
}
