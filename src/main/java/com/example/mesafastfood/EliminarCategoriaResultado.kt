/*
 * Reports a category deletion result by toast and reloads the data silently only when the deletion
 * succeeded.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

// ✅ FUNCIONES AUXILIARES PARA EL MANEJO DE RESULTADOS DE ELIMINACIÓN
private suspend fun GestionMenuActivity.eliminarCategoriaResultado(resultado: Result<Boolean>) {
    spinnerLoading.visibility = View.GONE
    // A successful Result holding false still counts as failure, so its toast carries no exception
    // message.
    if (resultado.isSuccess && resultado.getOrNull() == true) {
        Toast.makeText(this, "✅ Categoría eliminada", Toast.LENGTH_SHORT).show()
        loadDataSilently()
    } else {
        val e = resultado.exceptionOrNull()
        Toast.makeText(this, "❌ No se pudo eliminar la categoría: ${e?.message}", Toast.LENGTH_SHORT).show()
    }
}
