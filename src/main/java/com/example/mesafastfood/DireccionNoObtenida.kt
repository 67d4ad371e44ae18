package com.example.mesafastfood

import android.widget.Toast

// ✅ Informa al usuario que no se pudo resolver la dirección.
fun MainActivity.mostrarDireccionNoObtenida() {
    // Call from the main thread, since Toast needs a Looper.
    Toast.makeText(this, "No se pudo obtener la dirección desde las coordenadas", Toast.LENGTH_SHORT).show()
}
