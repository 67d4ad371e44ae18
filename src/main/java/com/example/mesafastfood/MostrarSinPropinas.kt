/*
 * Tells the user in a short toast that no tips are pending payment.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun ContabilidadActivity.mostrarSinPropinas() {
        Toast.makeText(this, "No hay propinas pendientes por pagar", Toast.LENGTH_SHORT).show()
    }
