/*
 * After a timeout, restores the confirm button and hides progress, then tells the user to retry
 * and logs the wait limit.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Toast

internal fun CarritoActivity.restablecerBotonTimeout() {
    // Clearing enProceso before re-enabling the button lets a new confirmation start.
    enProceso.set(false)
    btnConfirmarPedido.isEnabled = true
    btnConfirmarPedido.text = "✅ Confirmar Pedido"
    btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
    btnConfirmarPedido.alpha = 1.0f

    containerProgreso.visibility = View.GONE
    Toast.makeText(this, "⏰ Tiempo agotado, intente nuevamente", Toast.LENGTH_LONG).show()

    // tiempoEsperaMs is logged as the limit that expired.
    Log.e("CarritoActivity", "⏰ TIMEOUT - Tiempo agotado después de ${tiempoEsperaMs}ms")
}
