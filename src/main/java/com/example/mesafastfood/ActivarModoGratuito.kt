package com.example.mesafastfood

import android.widget.Toast

// ✅ FUNCIÓN SEPARADA: Mostrar mensajes de modo gratuito
fun PerfilRestauranteActivity.mostrarMensajeModoGratuito(esGratuito: Boolean, monto: Double) {
    // When false, nothing is shown, saved or reloaded.
    if (esGratuito) {
        Toast.makeText(
            this,
            "✅ Modo Gratuito activado. Recuerda pagar mínimo $${String.format("%,.0f", monto)} diarios",
            Toast.LENGTH_LONG
        ).show()

        saveDailyMinimum(monto)  // ✅ Ya está en PerfilRestauranteActivity
        loadNewModelInfo()
    }
}
