package com.example.mesafastfood

import android.widget.EditText
import android.widget.Toast

// ✅ Asigna la dirección obtenida por geocodificación y avisa al usuario.
fun MainActivity.mostrarDireccionAutomatica(campoDireccion: EditText, direccion: StringBuilder) {
    // Replaces any text already in the field.
    campoDireccion.setText(direccion.toString())
    Toast.makeText(this, "📍 Dirección obtenida automáticamente", Toast.LENGTH_SHORT).show()
}
