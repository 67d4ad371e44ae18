package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog
import java.util.Locale

fun formatearProducto(pedido: DetallePedido): CharSequence {
    // Blank or null notes add nothing, so the product entry ends after its price line.
    val notas = if (!pedido.notas.isNullOrEmpty()) {
        "\n   📝 Notas: ${pedido.notas}"
    } else {
        ""
    }

    // The escaped \$ prints a literal dollar sign before each amount.
    return "   🍽️ ${pedido.cantidad}x ${pedido.productoNombre}" +
            "\n   💰 \$${pedido.precioUnitario} c/u = \$${pedido.subtotal}$notas"
}

fun PedidosDomiciliarioActivity.mostrarDetallesCompletos(
    productos: List<DetallePedido>,
    domicilio: PedidoDomicilio
) {
    showLoading(false)

    // An empty list shows a failure line so the section is never blank.
    val productosInfo = if (productos.isNotEmpty()) {
        productos.joinToString("\n\n") { pedido ->
            formatearProducto(pedido)
        }
    } else {
        "   ❌ No se pudieron cargar los productos"
    }

    // trimMargin runs after interpolation, so any inserted line whose first non-blank character is
    // a pipe also loses it.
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

    val dialog = AlertDialog.Builder(this)
        .setTitle("📦 DETALLES COMPLETOS DEL PEDIDO")
        .setMessage(info)
        .setPositiveButton("✅ Cerrar", null)
        .create()

    dialog.show()
}
