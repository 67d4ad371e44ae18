/*
 * Ends a successful report export by hiding progress and having the activity show the statistics.
 */
package com.example.mesafastfood

internal class ExportarReporteExito(private val activity: GestionMeserosCompletaActivity, private val estadisticas: EstadisticasMeseros) {

    fun ejecutar() {
        activity.ocultarProgreso()
        activity.mostrarReporte(estadisticas)
    }
}
