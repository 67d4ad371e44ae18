package com.example.mesafastfood

/**
 * Delegates entirely to exportarReporteMeseros; no extra formatting happens here.
 */
private fun GestionMeserosCompletaActivity.exportarEstadisticas(meseros: EstadisticasMeseros) {
    exportarReporteMeseros(meseros)
}
