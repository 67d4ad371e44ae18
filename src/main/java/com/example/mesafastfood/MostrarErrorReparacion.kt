/*
 * Hides the loading indicator, then reports a failed repair in a long toast.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun ContabilidadActivity.mostrarErrorReparacion(e: Exception) {
        mostrarCargando(false)
        Toast.makeText(this, "❌ Error en reparación: ${e.message}", Toast.LENGTH_LONG).show()
    }
