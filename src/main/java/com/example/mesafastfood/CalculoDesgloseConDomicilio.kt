package com.example.mesafastfood

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Call from the main thread, because the views are set after the IO lookup returns.
 */
internal suspend fun PagoPedidoRestauranteActivity.calcularDesgloseConDomicilio() {
    // Obtener el costo del domicilio
    val costoDomicilio = if (tipoEntrega == "domicilio") {
        runCatching {
            withContext(Dispatchers.IO) {
                costoDomicilioConsulta()
            }
        }.getOrElse {
            if (it is CancellationException) throw it
            // Any other failure in the lookup falls back to a flat 4000 delivery charge.
            4000.0
        }
    } else {
        0.0
    }

    // Calcular subtotal (total sin domicilio)
    val subtotalTotal = total - costoDomicilio

    // IVA del 19% sobre el subtotal; el resto se muestra como subtotal
    val ivaCalculado = subtotalTotal - subtotalTotal / 1.19
    // E.g. total 50000, delivery 4000: IVA is about 7345 and the subtotal shown is about 38655.
    val precioSinIva = subtotalTotal - ivaCalculado

    // Actualizar UI con el desglose
    textSubtotal.text = "Subtotal: $${String.Companion.format("%,.0f", precioSinIva)}"
    textDomicilio.text = "Costo domicilio: $${String.Companion.format("%,.0f", costoDomicilio)}"
    textIva.text = "IVA (19%): $${String.Companion.format("%,.0f", ivaCalculado)}"
    textTotal.text = "TOTAL: $${String.Companion.format("%,.0f", total)}"
    btnPagar.text = "💳 Pagar $${String.Companion.format("%,.0f", total)}"
}
