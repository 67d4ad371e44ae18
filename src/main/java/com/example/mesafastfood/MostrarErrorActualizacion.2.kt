package com.example.mesafastfood

import android.widget.Toast

internal fun PanelMeseroActivity.mostrarErrorActualizacion(error: Exception) {
    showProgress(false)
    // A null exception message appears as the text "null".
    Toast.makeText(this, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
}
