/*
 * Shows the loaded categories, selects the first one and loads its products, or warns when the
 * list is empty.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

// MOSTRAR CATEGORÍAS
fun OrderActivity.mostrarCategorias(categorias: List<CategoriaMenu>) {
    // Hides the general loader before either branch, so an empty result does not leave it showing.
    showProgress(false)

    if (categorias.isNotEmpty()) {
        Log.d("OrderActivity", "✅ ${categorias.size} categorías cargadas")
        categoriasAdapter.actualizarLista(categorias)

        // Automáticamente seleccionar primera categoría
        categoriasAdapter.seleccionarPrimeraCategoria()

        // Cargar productos de la primera categoría
        loadProductosPorCategoria(categorias.first().idCategoria)
    } else {
        Log.w("OrderActivity", "⚠️ No hay categorías disponibles")
        Toast.makeText(this, "No hay categorías disponibles", Toast.LENGTH_SHORT).show()
    }
}
