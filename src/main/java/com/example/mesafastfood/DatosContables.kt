package com.example.mesafastfood

// ========================================
// 1. CLASES DE DATOS CONTABLES
// ========================================
data class DatosContables(
    val ingresosPeriodo: Double = 0.0,
    val gastosPeriodo: Double = 0.0,
    val pedidosPeriodo: List<PedidoContable> = emptyList(),
    val productosMasVendidos: List<ProductoVendido> = emptyList(),
    val propinasPeriodo: Double = 0.0,
    val fecha: String = ""
)
