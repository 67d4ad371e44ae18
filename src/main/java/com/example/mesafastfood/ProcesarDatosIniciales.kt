/*
 * Finishes the initial load: hides progress, refreshes the summary, shows a dialog only when there
 * are orders, then calls startMeseroService.
 */
package com.example.mesafastfood

import android.util.Log

internal fun PanelMeseroActivity.procesarDatosIniciales(
    platillos: List<Platillo>,
    mesas: List<Mesa>,
    pedidos: List<Pedido>,
    totalPedidos: Int,
    solicitudesNuevas: Int
): Int {
    showProgress(false)

    // Actualizar UI
    updateSummary(platillos, mesas, pedidos, totalPedidos, solicitudesNuevas)

    if (pedidos.isNotEmpty()) {
        // Passes the order count, so three orders produce a dialog given 3.
        showNewRequestsDialog(pedidos.size)
    }

    startMeseroService()

    // The returned Int is what Log.d yields, not a count of loaded data.
    return Log.d(TAG, "✅ Datos cargados exitosamente")
}
