package com.example.mesafastfood

import android.widget.Toast

private fun PedidosRestauranteActivity.mostrarErrorActualizacion(error: Exception) {
    mostrarProgreso(false)
    // error.message can be null, which the toast shows as "Error: null".
    Toast.makeText(this, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
}
