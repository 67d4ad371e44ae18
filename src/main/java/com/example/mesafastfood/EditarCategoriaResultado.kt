/*
 * Reports a category update result by toast and, on success, reloads the data silently.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

// ✅ FUNCIONES AUXILIARES PARA EL MANEJO DE RESULTADOS PRINCIPALES
private suspend fun GestionMenuActivity.editarCategoriaResultado(resultado: Result<Boolean>) {
    spinnerLoading.visibility = View.GONE
    // Success requires a true value, so a successful false falls to the error branch with a null
    // message.
    if (resultado.isSuccess && resultado.getOrNull() == true) {
        Toast.makeText(this, "✅ Categoría actualizada", Toast.LENGTH_SHORT).show()
        loadDataSilently()
    } else {
        val e = resultado.exceptionOrNull()
        Toast.makeText(this, "❌ Error actualizando categoría: ${e?.message}", Toast.LENGTH_SHORT).show()
    }
}
