package com.example.mesafastfood

import android.widget.Toast

// ✅ Informa al usuario que hubo un error al obtener la dirección.
fun MainActivity.mostrarErrorDireccion(e: Exception) {
    // A null message shows as "Error: null".
    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
}
