package com.example.mesafastfood

private fun EstadoTurnoActivity.mostrarErrorCarga(e: Exception) {
    showProgress(false)
    // The text shows "null" when the exception carries no message.
    showEmptyState("Error al cargar los pedidos: ${e.message}")
}
