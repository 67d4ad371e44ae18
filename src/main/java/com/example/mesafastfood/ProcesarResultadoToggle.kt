/*
 * Handles an availability toggle result. Only a successful Result holding true counts as success,
 * which shows a toast and reloads data silently.
 */
package com.example.mesafastfood

import android.widget.Toast

fun GestionMenuActivity.procesarResultadoToggle(result: Result<Boolean>) {
    if (result.isSuccess && result.getOrNull() == true) {
        Toast.makeText(this, "✅ Disponibilidad actualizada", Toast.LENGTH_SHORT).show()
        loadDataSilently()
    } else {
        Toast.makeText(this, "❌ Error actualizando disponibilidad: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
    }
}
