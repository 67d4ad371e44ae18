/*
 * Recovers from a failed fast load by clearing cargando so later refreshes can run, resetting the
 * title and showing the connection error.
 */
package com.example.mesafastfood

import android.util.Log

private suspend fun manejarErrorCargaRapida(activity: PedidosRestauranteActivity, e: Exception): Int {
    activity.cargando = false
    activity.textRestaurante.text = "Pedidos"
    activity.mostrarErrorConexion()
    return Log.e("PedidosRestaurante", "❌ Error en carga rápida: ${e.message}")
}
