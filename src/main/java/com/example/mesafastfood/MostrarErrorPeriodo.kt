/*
 * Hides the loading indicator, then reports a failed period load in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun ContabilidadActivity.mostrarErrorPeriodo(e: Exception) {
        mostrarCargando(false)
        Toast.makeText(this, "Error cargando datos: ${e.message}", Toast.LENGTH_LONG).show()
    }
