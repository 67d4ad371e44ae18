/*
 * Shows the loaded table and starts loading the restaurant and its categories, or reports that the
 * table was not found.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

// VALIDACIÓN DE MESA
fun OrderActivity.mostrarMesa(mesa: Mesa?) {
    showProgress(false)

    if (mesa != null) {
        textMesaInfo.text = "Mesa #${mesa.numeroMesa} - ${mesa.tipoMesa}"
        // Stored before the two loads below are started.
        restauranteId = mesa.restauranteId
        Log.d("OrderActivity", "✅ Mesa cargada. Restaurante ID: $restauranteId")

        // Primero cargar restaurante, luego menú
        loadRestauranteInfo()
        loadCategoriasRestaurante()
    } else {
        textMesaInfo.text = "Error: Mesa no encontrada"
        Toast.makeText(this, "No se pudo encontrar la mesa", Toast.LENGTH_LONG).show()
    }
}
