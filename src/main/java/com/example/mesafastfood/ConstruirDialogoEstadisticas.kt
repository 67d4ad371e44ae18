package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

internal fun GestionMeserosCompletaActivity.construirDialogoEstadisticas(meseros: EstadisticasMeseros): AlertDialog {
    ocultarCarga()
    
    val totalMeseros = meseros.totalMeseros
    val meserosActivos = meseros.meserosActivos
    val turnosAsignados = meseros.turnosAsignados
    val mesasAsignadas = meseros.mesasAsignadas
    // %,.0f rounds to whole units with locale grouping, e.g. 12345.6 becomes 12,346 in an English
    // locale.
    val propinasSemana = String.format("%,.0f", meseros.propinasSemana)
    val propinasPorMesero = String.format("%,.0f", meseros.propinasPorMesero)
    val mejorMesero = meseros.mejorMesero
    val propinasMejorMesero = String.format("%,.0f", meseros.propinasMejorMesero)
    val mesasAtendidas = meseros.mesasAtendidasMejorMesero

    // $$ prints a literal dollar sign before each amount; trimIndent strips the shared leading
    // indentation.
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

    // show() displays the dialog and also returns it; Exportar runs the same export as
    // exportarEstadisticas.
    return AlertDialog.Builder(this)
        .setTitle("📊 Estadísticas de Meseros")
        .setMessage(mensaje)
        .setPositiveButton("📋 Exportar Reporte") { _, _ ->
            exportarReporteMeseros(meseros)
        }
        .setNegativeButton("❌ Cerrar", null)
        .show()
}
