/*
 * Builds and shows a dialog that summarises EstadisticasMeseros. Money fields are formatted as
 * whole amounts, all values are placed in a multi-line message, and the positive button passes the
 * same statistics object to exportarReporteMeseros.
 */
package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

internal fun GestionMeserosCompletaActivity.construirDialogoEstadisticas(estadisticas: EstadisticasMeseros): AlertDialog {
    // The loading indicator is hidden before the dialog appears.
    ocultarCarga()
    
    val totalMeseros = estadisticas.totalMeseros
    val meserosActivos = estadisticas.meserosActivos
    val turnosAsignados = estadisticas.turnosAsignados
    val mesasAsignadas = estadisticas.mesasAsignadas
    // %,.0f rounds to whole units and adds default-locale grouping, e.g. 12345.6 becomes 12,346
    // under an English locale.
    val propinasSemana = String.format("%,.0f", estadisticas.propinasSemana)
    val propinasPorMesero = String.format("%,.0f", estadisticas.propinasPorMesero)
    val mejorMesero = estadisticas.mejorMesero
    val propinasMejorMesero = String.format("%,.0f", estadisticas.propinasMejorMesero)
    val mesasAtendidas = estadisticas.mesasAtendidasMejorMesero

    // $$ prints a literal dollar sign before the interpolated amount, and trimIndent strips the
    // shared leading spaces from every line.
    val mensaje = """
                        📊 ESTADÍSTICAS DE MESEROS
                        
                        👥 Total meseros: $totalMeseros
                        ✅ Activos: $meserosActivos
                        📅 Turnos asignados: $turnosAsignados
                        🪑 Mesas asignadas: $mesasAsignadas
                        
                        💰 Propinas esta semana:
                        • Total: $$propinasSemana
                        • Por mesero: $$propinasPorMesero
                        
                        ⭐ Mejor mesero: $mejorMesero
                        • Propinas: $$propinasMejorMesero
                        • Mesas atendidas: $mesasAtendidas
                    """.trimIndent()

    // show() displays the dialog immediately, so the caller receives a dialog that is already
    // visible.
    return AlertDialog.Builder(this)
        .setTitle("📊 Estadísticas de Meseros")
        .setMessage(mensaje)
        .setPositiveButton("📋 Exportar Reporte") { _, _ ->
            exportarReporteMeseros(estadisticas)
        }
        .setNegativeButton("❌ Cerrar", null)
        .show()
}
