package com.example.mesafastfood

import android.widget.Toast

/**
 * Aviso de error al cargar las estadísticas de distribuciones
 */
fun PerfilRestauranteActivity.showEstadisticasError(e: Exception) {
    // If e.message is null, the text ends in "null".
    Toast.makeText(this, "❌ Error cargando estadísticas: ${e.message}", Toast.LENGTH_SHORT).show()
}
