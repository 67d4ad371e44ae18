/*
 * Hides the loader, marks the table label as failed and toasts the exception message.
 */
package com.example.mesafastfood

import android.widget.Toast

fun OrderActivity.mostrarErrorMesa(e: Exception) {
    showProgress(false)
    textMesaInfo.text = "Error cargando mesa"
    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
}
