/*
 * Reports the outcome of recording a manual payment after hiding progress. On success it logs,
 * shows a toast and reloads the orders; on failure it logs and shows an error toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun EstadoTurnoActivity.mostrarPagoManualRegistrado(registrado: Boolean, pedido: PedidoUsuario) {
    showProgress(false)
    if (registrado) {
        Log.d(TAG, "✅ Pago manual registrado para: ${pedido.codigoPedido}")
        Toast.makeText(
            this,
            "✅ Pago registrado exitosamente",
            Toast.LENGTH_LONG
        ).show()
        // Reloads so the list reflects the newly recorded payment; the failure branch leaves the
        // list as it was.
        loadOrders()
    } else {
        Log.e(TAG, "❌ Error registrando pago manual para: ${pedido.codigoPedido}")
        Toast.makeText(
            this,
            "❌ Error al registrar el pago",
            Toast.LENGTH_LONG
        ).show()
    }
}
