/*
 * Fetches one category's products through RestauranteManager and shows them in the product list.
 * The fetch runs in the caller's coroutine context, and all view updates switch to the main
 * thread. The products progress indicator is hidden on success, on an empty result and on error.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// CARGAR PRODUCTOS POR CATEGORÍA
internal suspend fun OrderActivity.loadProductosPorCategoriaBlock(categoriaId: Int) {
    try {
        Log.d("OrderActivity", "🔄 Cargando productos para categoría ID: $categoriaId")

        // Runs on the caller's dispatcher, so every view change below is wrapped in
        // withContext(Dispatchers.Main).
        val productos = RestauranteManager.obtenerProductosPorCategoria(this, categoriaId)

        withContext(Dispatchers.Main) {
            showProductosProgress(false)

            if (productos.isNotEmpty()) {
                Log.d("OrderActivity", "✅ ${productos.size} productos cargados")
                productosAdapter.actualizarLista(productos)

                // Scroll al primer producto
                productosRecycler.scrollToPosition(0)

            } else {
                // Clearing the adapter stops the previous category's products from staying on
                // screen.
                productosAdapter.actualizarLista(emptyList())
                Log.w("OrderActivity", "⚠️ No hay productos en esta categoría")
                Toast.makeText(
                    this@loadProductosPorCategoriaBlock,
                    "No hay productos en esta categoría",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    } catch (e: Exception) {
        // Logged before switching threads; the toast shows the raw exception message.
        Log.e("OrderActivity", "❌ Error cargando productos: ${e.message}")
        withContext(Dispatchers.Main) {
            showProductosProgress(false)
            Toast.makeText(
                this@loadProductosPorCategoriaBlock,
                "Error cargando productos: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
