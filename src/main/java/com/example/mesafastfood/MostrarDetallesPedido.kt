package com.example.mesafastfood

import android.app.AlertDialog
import android.util.Log

private fun EstadoTurnoActivity.mostrarDetallesPedido(productos: List<ProductoPedido>, pedido: PedidoUsuario) {
    showProgress(false)
    // An empty list shows a placeholder instead of a blank section.
    val productosTexto = if (productos.isNotEmpty()) {
        // Products are separated by a blank line.
        productos.joinToString("\n\n") { formatProductLine(it) }
    } else {
        "   ❌ No se pudieron cargar los productos"
    }

    // A null mode falls back to gratuito, which takes the restaurant-managed branch.
    val modoPago = pedido.restauranteModoPago ?: "gratuito"
    // Only these three exact strings count as platform-processed; any other mode reads as
    // restaurant-managed.
    val pagoInfo = when (modoPago) {
        "procesado", "premium", "procesado_forzado" -> "💳 Pago procesado por ComidaNube"
        else -> "💵 Pago gestionado por el restaurante"
    }

    // Absent optional fields still leave their empty lines in the message.
    val detalles = """
                📋 CÓDIGO: ${pedido.codigoPedido}
                
                🏪 RESTAURANTE: ${pedido.restauranteNombre}
                📞 TELÉFONO: ${pedido.restauranteTelefono ?: "No disponible"}
                📍 DIRECCIÓN: ${pedido.restauranteDireccion ?: "No disponible"}
                
                📊 ESTADO: ${pedido.obtenerEstadoFormateado()}
                💰 TOTAL: $${pedido.total}
                🎫 TURNO: #${pedido.turno}
                💳 MODO PAGO: $pagoInfo
                
                ${if (pedido.esDomicilio()) "🚚 TIPO: Domicilio" else "🍽️ TIPO: Recoger en local"}
                
                ${if (pedido.direccionDomicilio != null) "🏠 DIRECCIÓN ENTREGA: ${pedido.direccionDomicilio}" else ""}
                ${if (pedido.instruccionesDomicilio != null) "📝 INSTRUCCIONES: ${pedido.instruccionesDomicilio}" else ""}
                
                ${if (pedido.tieneDomiciliarioAsignado()) "👤 DOMICILIARIO: ${pedido.domiciliarioNombre}" else ""}
                ${if (pedido.domiciliarioTelefono != null) "📞 TELÉFONO DOMICILIARIO: ${pedido.domiciliarioTelefono}" else ""}

                🛒 PRODUCTOS PEDIDOS:
                $productosTexto
                
                💰 RESUMEN FINAL:
                   Subtotal: $${pedido.subtotal}
                   Impuestos: $${pedido.impuestos}
                   Propina: $${pedido.propina}
                   TOTAL: $${pedido.total}
                   
                📊 ESTADO PAGO: ${pedido.obtenerEstadoPagoFormateado()}
                """.trimIndent()

    AlertDialog.Builder(this)
        .setTitle("📦 DETALLES COMPLETOS DEL PEDIDO")
        .setMessage(detalles)
        .setPositiveButton("✅ Cerrar", null)
        .create()
        .show()

    Log.d(TAG, "✅ Diálogo de detalles mostrado con ${productos.size} productos")
}
