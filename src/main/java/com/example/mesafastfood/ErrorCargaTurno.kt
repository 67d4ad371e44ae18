package com.example.mesafastfood

import android.widget.Toast

// ✅ Muestra un error cuando no se pudo cargar el turno/pedido.
fun MainActivity.mostrarErrorCargaTurno(e: Exception) {
    mesaTextView.text = "❌ Error al cargar tu turno"
    // A null message shows as "Error: null".
    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
}
