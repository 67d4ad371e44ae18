/*
 * Shows a short toast saying that pending tips could not be loaded; it has no other effect and
 * returns no value.
 */
package com.example.mesafastfood

import android.widget.Toast

// ====================================================
//  FUNCIÓN: MOSTRAR ERROR CARGANDO PROPINAS
// ====================================================

fun mostrarErrorCargandoPropinas(activity: PerfilRestauranteActivity) {
    Toast.makeText(
        activity,
        "Error cargando propinas pendientes",
        Toast.LENGTH_SHORT
    ).show()
}
