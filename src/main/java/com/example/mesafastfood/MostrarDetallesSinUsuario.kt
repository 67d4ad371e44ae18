package com.example.mesafastfood

import android.content.Intent

internal fun PedidosRestauranteActivity.mostrarDetallesSinUsuario(pedido: Pedido) {
    // ✅ Siempre enviar todos los datos del pedido, aunque no haya datos de usuario
    val intent = Intent(this, DetallesPedidoActivity::class.java)
    // The keys match mostrarDetallesConUsuario so the detail screen reads both the same way.
    intent.putExtra("pedido_id", pedido.idPedido)
    intent.putExtra("restaurante_id", restauranteId)
    intent.putExtra("user_data", userData?.toString())

    // ✅ Enviar TODOS los datos del pedido
    intent.putExtra("pedido_codigo", pedido.codigoPedido)
    intent.putExtra("pedido_estado", pedido.estado)
    intent.putExtra("pedido_estado_pago", pedido.estadoPago)
    intent.putExtra("pedido_total", pedido.total)
    intent.putExtra("pedido_fecha", pedido.fecha)
    intent.putExtra("pedido_mesa", pedido.numeroMesa)
    intent.putExtra("pedido_cliente", pedido.emailUsuario ?: "")
    // pedido_nombre_cliente and pedido_telefono are never set here, so the detail screen finds
    // them absent.
    intent.putExtra("pedido_direccion", pedido.direccionDomicilio ?: "")

    startActivity(intent)
}
