package com.example.mesafastfood

// ========================================
// 1. CLASES DE DATOS CONTABLES
// ========================================
data class DatosContables(
    val ingresosHoy: Double = 0.0,
    val gastosHoy: Double = 0.0,
    val pedidosHoy: List<PedidoContable> = emptyList(),
    val productosMasVendidos: List<ProductoVendido> = emptyList(),
    val propinasHoy: Double = 0.0,
    val fecha: String = ""
)
