/*
 * Stores the given category and product lists on the activity, replacing its current lists.
 */
package com.example.mesafastfood

private suspend fun asignarListasParalelas(
        activity: GestionMenuActivity,
        categorias: List<Categoria>,
        productos: List<Producto>
    ): Unit {
        activity.categorias = categorias
        activity.productos = productos
    }
