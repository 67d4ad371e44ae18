/*
 * Opens DetallesPedidoActivity for one order, passing the order's fields, the restaurant id and
 * the customer's name and phone as intent extras. Null email, name, phone and address are sent as
 * empty strings, so those keys always arrive as text.
 */
package com.example.mesafastfood

import android.content.Intent

internal fun PedidosRestauranteActivity.mostrarDetallesConUsuario(
    pedido: Pedido,
    datosUsuario: PedidosRestauranteActivity.DatosUsuarioPedido
) {
    val intent = Intent(this, DetallesPedidoActivity::class.java)
    intent.putExtra("pedido_id", pedido.idPedido)
    intent.putExtra("restaurante_id", restauranteId)
    // When userData is null, this extra is stored as null rather than as an empty string.
    intent.putExtra("user_data", userData?.toString())

    // ✅ Enviar TODOS los datos del pedido
    intent.putExtra("pedido_codigo", pedido.codigoPedido)
    intent.putExtra("pedido_estado", pedido.estado)
    intent.putExtra("pedido_estado_pago", pedido.estadoPago)
    intent.putExtra("pedido_total", pedido.total)
    intent.putExtra("pedido_fecha", pedido.fecha)
    intent.putExtra("pedido_mesa", pedido.numeroMesa)
    intent.putExtra("pedido_cliente", pedido.emailUsuario ?: "")

    // ✅ Enviar nombre y teléfono del usuario, y la dirección del pedido
    intent.putExtra("pedido_nombre_cliente", datosUsuario.nombreCompleto ?: "")
    intent.putExtra("pedido_telefono", datosUsuario.telefono ?: "")
    intent.putExtra("pedido_direccion", pedido.direccionDomicilio ?: "")

    startActivity(intent)
}
