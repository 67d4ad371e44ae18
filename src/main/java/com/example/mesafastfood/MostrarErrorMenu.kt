/*
 * Hides the loader and shows the menu load error's message in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

// MOSTRAR ERROR AL CARGAR MENÚ
fun OrderActivity.mostrarErrorMenu(e: Exception) {
    showProgress(false)

    Toast.makeText(
        this,
        "Error cargando menú: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}
