package com.example.mesafastfood

import android.widget.Toast

// Mostrar resultado
internal fun PanelMeseroActivity.mostrarResultadoActualizacion(resultado: Int, mensaje: String) {
    showProgress(false)

    // Only a positive result counts as success; zero or negative shows the error toast.
    if (resultado > 0) {
        showStatusFeedback(mensaje)
    } else {
        Toast.makeText(this, "❌ Error actualizando invitación", Toast.LENGTH_SHORT).show()
    }
}
