/*
 * Fills the search results from disponibles and refreshes the search list. When none are
 * available, it empties the results and shows a fixed empty-state message.
 */
package com.example.mesafastfood

import android.util.Log

    // Copia los meseros disponibles a los resultados de búsqueda
    private fun GestionMeserosActivity.registrarMeserosDisponibles() {
        if (disponibles.isNotEmpty()) {
            resultados.clear()
            resultados.addAll(disponibles)
            actualizarListaBuscar()
            Log.d("GestionMeseros", "✅ ${disponibles.size} mesero(s) disponible(s)")
        } else {
            // Results are cleared here too, so an earlier search does not stay on screen.
            resultados.clear()
            actualizarListaBuscar()
            textEmptyBuscar.text = "No hay meseros disponibles en este momento"
            Log.d("GestionMeseros", "📭 No se encontraron meseros disponibles")
        }
    }
