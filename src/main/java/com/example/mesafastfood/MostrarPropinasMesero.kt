package com.example.mesafastfood

fun GestionMeserosCompletaActivity.mostrarPropinasMesero(mesero: Mesero, propinas: PropinasMesero): androidx.appcompat.app.AlertDialog {
    ocultarCarga()
    
    // "$${" prints a literal dollar sign before each amount; "%,.0f" rounds to whole units with
    // default-locale grouping, e.g. 12345.6 becomes 12,346.
    val mensaje = """
                    💰 PROPINAS DE ${mesero.nombres.uppercase()}
                    
                    📅 Hoy: $${String.format("%,.0f", propinas.hoy)}
                    📊 Esta semana: $${String.format("%,.0f", propinas.semana)}
                    📈 Este mes: $${String.format("%,.0f", propinas.mes)}
                    💵 Total: $${String.format("%,.0f", propinas.total)}
                    
                    ⭐ Promedio por día: $${String.format("%,.0f", propinas.promedioDia)}
                    """.trimIndent()
    
    // The dialog is already shown when it is returned.
    return androidx.appcompat.app.AlertDialog.Builder(this)
        .setTitle("💰 Propinas de ${mesero.nombres}")
        .setMessage(mensaje)
        .setPositiveButton("✅ Cerrar", null)
        .show()
}
