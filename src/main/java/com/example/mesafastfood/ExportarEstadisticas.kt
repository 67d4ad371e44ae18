/*
 * Passes the statistics unchanged to exportarReporteMeseros and adds no behaviour of its own.
 */
package com.example.mesafastfood

private fun GestionMeserosCompletaActivity.exportarEstadisticas(estadisticas: EstadisticasMeseros) {
    exportarReporteMeseros(estadisticas)
}
