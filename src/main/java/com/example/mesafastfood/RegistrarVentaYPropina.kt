/*
 * Records the order's sale in accounting, then any delivery cost and tip, and logs failures
 * instead of throwing them.
 */
package com.example.mesafastfood

import android.util.Log

internal suspend fun CarritoActivity.registrarVentaYPropina(pedidoId: Int) {
    try {
        // Uses the activity's current totals, so they must already be computed before this call.
        ContabilidadManager.registrarVenta(
            this@registrarVentaYPropina,
            restauranteId,
            pedidoId,
            totalGeneral,
            subtotal,
            montoImpuestos,
            propina
        )

        Log.d("CarritoActivity", "✅ Venta registrada en contabilidad")

        // Delivery cost is recorded only for delivery orders whose cost is positive.
        if (esDomicilio && costoDomicilio > 0) {
            registrarCostoDomicilioSeguro(pedidoId, costoDomicilio)
        }

        if (propina > 0) {
            procesarPropinaSegunModelo(pedidoId, propina)
            Log.d("CarritoActivity", "💰 Propina procesada según modelo")
        }

    } catch (e: Exception) {
        // A failure in any step skips the steps after it and is only logged, so callers never see
        // it.
        Log.e("CarritoActivity", "❌ Error contabilidad/propina: ${e.message}")
    }
}
