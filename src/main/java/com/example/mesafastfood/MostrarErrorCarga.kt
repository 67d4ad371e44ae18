/*
 * Each handler hides the progress indicator, then reports the load failure in its own screen's
 * way.
 */
package com.example.mesafastfood

private fun EstadoTurnoActivity.mostrarErrorCarga(e: Exception) {
    showProgress(false)
    showEmptyState("Error al cargar los pedidos: ${e.message}")
}

internal fun PanelMeseroActivity.mostrarErrorCarga(error: Exception) {
    showProgress(false)
    showLoadError(error)
}
