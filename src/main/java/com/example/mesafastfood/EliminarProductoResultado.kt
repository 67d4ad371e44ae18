/*
 * Reports a product deletion result by toast, refreshing the menu data silently on success.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

private suspend fun GestionMenuActivity.eliminarProductoResultado(resultado: Result<Boolean>) {
    spinnerLoading.visibility = View.GONE
    // Both a failed Result and a false value show the error toast.
    if (resultado.isSuccess && resultado.getOrNull() == true) {
        Toast.makeText(this, "✅ Producto eliminado", Toast.LENGTH_SHORT).show()
        loadDataSilently()
    } else {
        val e = resultado.exceptionOrNull()
        Toast.makeText(this, "❌ No se pudo eliminar el producto: ${e?.message}", Toast.LENGTH_SHORT).show()
    }
}
