/*
 * Fills the breakdown rows when no IVA applies. It shows the given subtotal and delivery cost,
 * takes the total from the activity's total, and logs the figures.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View

internal fun PagoPedidoRestauranteActivity.mostrarDesgloseSinIva(
    subtotalSinIva: Double,
    costoDomicilio: Double
) {
    textSubtotal.text =
        "Subtotal: $" + String.format("%,.0f", subtotalSinIva)

    textDomicilio.text =
        "Costo domicilio: $" + String.format("%,.0f", costoDomicilio)

    // Hides the IVA row so that text left by mostrarDesgloseConIva is not shown.
    textIva.visibility = View.GONE

    textTotal.text = "TOTAL: $" + String.format("%,.0f", total)
    btnPagar.text = "💳 Pagar $" + String.format("%,.0f", total)

    Log.d(TAG, "💰 Desglose calculado SIN IVA:")
    Log.d(TAG, "   - Subtotal: $$subtotalSinIva")
    Log.d(TAG, "   - Domicilio: $$costoDomicilio")
    Log.d(TAG, "   - IVA: NO APLICA")
    Log.d(TAG, "   - Total: $$total")
}
