package com.example.mesafastfood

import android.util.Log
import android.widget.Toast

private fun EstadoTurnoActivity.mostrarErrorDetalles(e: Exception) {
    showProgress(false)
    Log.e(TAG, "❌ Error cargando detalles del pedido: ${e.message}")
    // The toast hides the exception message; only the log records it.
    Toast.makeText(this, "Error al cargar los detalles del pedido", Toast.LENGTH_LONG).show()
}
