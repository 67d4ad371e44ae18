/*
 * Builds and shows read-only order detail dialogs, one for the customer's turn screen and one for
 * the delivery driver's screen. Each path first hides the loading indicator. It then formats every
 * product with a line formatter and joins them with blank lines, using a failure line if the list
 * is empty. Finally it fills a multi-line template and shows it in a dialog with a single close
 * button.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.util.Log
import java.util.Locale

private fun EstadoTurnoActivity.mostrarDetallesPedido(productos: List<ProductoPedido>, pedido: PedidoUsuario) {
    showProgress(false)
    val productosTexto = if (productos.isNotEmpty()) {
        productos.joinToString("\n\n") { formatProductLine(it) }
    } else {
        "   ❌ No se pudieron cargar los productos"
    }

    // A null payment mode becomes "gratuito" and so falls into the else branch. Only the three
    // listed modes are shown as processed by the platform; any other value shows as
    // restaurant-managed.
    val modoPago = pedido.restauranteModoPago ?: "gratuito"
    val pagoInfo = when (modoPago) {
        "procesado", "premium", "procesado_forzado" -> "💳 Pago procesado por ComidaNube"
        else -> "💵 Pago gestionado por el restaurante"
    }

    // When an optional delivery field is null, its template line becomes an empty string, so it
    // shows as a blank line rather than being removed.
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

/**
 * Uses the same layout as formatProductLine, but reads a DetallePedido and escapes the dollar
 * signs instead of relying on the template.
 */
fun formatearProducto(detalle: DetallePedido): CharSequence {
    val notas = if (!detalle.notas.isNullOrEmpty()) {
        "\n   📝 Notas: ${detalle.notas}"
    } else {
        ""
    }

    return "   🍽️ ${detalle.cantidad}x ${detalle.productoNombre}" +
            "\n   💰 \$${detalle.precioUnitario} c/u = \$${detalle.subtotal}$notas"
}

/**
 * Shows the driver's view of an order. Missing instructions default to "Ninguna", the order state
 * is uppercased with the device locale, and a null driver state shows as "no_asignado".
 */
fun PedidosDomiciliarioActivity.mostrarDetallesCompletos(
    productos: List<DetallePedido>,
    domicilio: PedidoDomicilio
) {
    showLoading(false)

    val productosInfo = if (productos.isNotEmpty()) {
        productos.joinToString("\n\n") { detalle ->
            formatearProducto(detalle)
        }
    } else {
        "   ❌ No se pudieron cargar los productos"
    }

    // trimMargin strips everything up to each leading | marker. Inserted product lines after the
    // first have no marker, so they pass through unchanged and keep their own three-space indent.
    val info = """
        |📋 CÓDIGO: ${domicilio.codigoPedido}
        |
        |👤 CLIENTE: ${domicilio.clienteNombre}
        |📞 TELÉFONO: ${domicilio.clienteTelefono}
        |
        |🏢 RESTAURANTE: ${domicilio.restauranteNombre}
        |📍 DIRECCIÓN RESTAURANTE: ${domicilio.restauranteDireccion}
        |
        |🏠 DIRECCIÓN DE ENTREGA:
        |${domicilio.direccionDomicilio}
        |
        |📝 INSTRUCCIONES ESPECIALES:
        |${domicilio.instruccionesDomicilio ?: "Ninguna"}
        |
        |🛒 PRODUCTOS DEL PEDIDO:
        |$productosInfo
        |
        |💰 TOTAL: $${domicilio.total}
        |📊 ESTADO: ${domicilio.estado.uppercase(Locale.getDefault())}
        |🏍️ ESTADO DOMICILIARIO: ${domicilio.estadoDomiciliario ?: "no_asignado"}""".trimMargin()

    // Uses the AppCompat dialog builder, whereas the customer dialog above uses the platform
    // AlertDialog builder.
    val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
        .setTitle("📦 DETALLES COMPLETOS DEL PEDIDO")
        .setMessage(info)
        .setPositiveButton("✅ Cerrar", null)
        .create()

    dialog.show()
}
