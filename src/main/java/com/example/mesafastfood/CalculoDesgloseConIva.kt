/*
 * Fills the breakdown rows when IVA applies. Subtotal, delivery and IVA arrive precomputed as
 * arguments, while the total row and pay button both show the activity's total. Every amount is
 * rounded to whole units with grouping separators, and then the figures are logged.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View

// Helper functions extracted from PagoPedidoRestauranteActivity

internal fun PagoPedidoRestauranteActivity.mostrarDesgloseConIva(
    subtotalFinal: Double,
    costoDomicilio: Double,
    ivaMonto: Double
) {
    textSubtotal.text =
        "Subtotal: $" + String.format("%,.0f", subtotalFinal)

    textDomicilio.text =
        "Costo domicilio: $" + String.format("%,.0f", costoDomicilio)

    textIva.text =
        "IVA (19%): $" + String.format("%,.0f", ivaMonto)

    // This row must be made visible here because mostrarDesgloseSinIva sets it to GONE.
    textIva.visibility = View.VISIBLE

    textTotal.text = "TOTAL: $" + String.format("%,.0f", total)
    btnPagar.text = "💳 Pagar $" + String.format("%,.0f", total)

    Log.d(TAG, "💰 Desglose calculado CON IVA:")
    Log.d(TAG, "   - Subtotal: $$subtotalFinal")
    Log.d(TAG, "   - Domicilio: $$costoDomicilio")
    Log.d(TAG, "   - IVA: $$ivaMonto")
    Log.d(TAG, "   - Total: $$total")
}
