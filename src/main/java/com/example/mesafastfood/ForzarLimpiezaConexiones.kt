/*
 * Asks DatabaseConnection to clean up inactive connections; an Exception from the cleanup is
 * logged rather than thrown.
 */
package com.example.mesafastfood

import android.util.Log

private suspend fun forzarLimpiezaConexiones() {
    try {
        DatabaseConnection.limpiarConexionesInactivas()
        Log.d("PedidosRestaurante", "🧹 Conexiones inactivas limpiadas forzosamente")
    } catch (e: Exception) {
        Log.e("PedidosRestaurante", "❌ Error limpiando conexiones: ${e.message}")
    }
}
