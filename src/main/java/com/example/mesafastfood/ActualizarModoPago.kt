/*
 * Extension on PerfilRestauranteActivity that saves a payment mode through actualizarModoPagoEnBD
 * and reports the result in a Toast on the main dispatcher. Model info is reloaded only when the
 * save reports success.
 */
package com.example.mesafastfood

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ✅ FUNCIÓN SEPARADA: Actualizar modo de pago con feedback
suspend fun PerfilRestauranteActivity.actualizarModoPagoConFeedback(modo: String) {
    try {
        val exito = actualizarModoPagoEnBD(modo)  // ✅ Ya existe en PerfilRestauranteActivity

        withContext(Dispatchers.Main) {
            if (exito) {
                Toast.makeText(this@actualizarModoPagoConFeedback, "✅ Modo de pago actualizado a: $modo", Toast.LENGTH_SHORT).show()
                loadNewModelInfo()  // ✅ Ya existe en PerfilRestauranteActivity
            } else {
                Toast.makeText(this@actualizarModoPagoConFeedback, "❌ Error actualizando modo de pago", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        // An exception from the update is caught here and its message is shown, so the calling
        // coroutine keeps running.
        withContext(Dispatchers.Main) {
            Toast.makeText(this@actualizarModoPagoConFeedback, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
