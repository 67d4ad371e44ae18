package com.example.mesafastfood

import android.content.Intent

// ✅ Métodos de navegación al pedido
private fun MainActivity.openPanelMesero(pedidoId: Int) {
    val intent = Intent(this, PanelMeseroActivity::class.java)
    intent.putExtra("pedido_id", pedidoId)
    // The user_data extra is left out entirely when userJson is null.
    userJson?.let { intent.putExtra("user_data", it.toString()) }
    startActivity(intent)
}

private fun MainActivity.openEstadoPedido(pedidoId: Int) {
    val intent = Intent(this, EstadoPedidoActivity::class.java)
    intent.putExtra("pedido_id", pedidoId)
    userJson?.let { intent.putExtra("user_data", it.toString()) }
    startActivity(intent)
}

// ✅ Procesa la acción de la alerta urgente y luego navega al pedido
suspend fun MainActivity.ejecutarAccionAlertaUrgente(esRestaurante: Boolean, pedidoId: Int, tipoAlerta: String) {
    if (esRestaurante) {
        // optInt gives 0 when "id_usuario" is missing, so this is null only when userJson itself
        // is null.
        val userDataId = userJson?.optInt("id_usuario")
        // The action finishes before any screen opens; runOnUiThread moves the navigation to the
        // main thread, since this suspend call may resume elsewhere.
        AlertaUrgenteManager.procesarAccionRestaurante(this@ejecutarAccionAlertaUrgente, pedidoId, userDataId)
        // Abrir el panel del mesero para ese pedido
        runOnUiThread { openPanelMesero(pedidoId) }
    } else {
        val userDataId = userJson?.optInt("id_usuario")
        // For "nuevo_pedido_urgente" no status screen is opened afterwards.
        AlertaUrgenteManager.procesarAccionCliente(this@ejecutarAccionAlertaUrgente, pedidoId, tipoAlerta, userDataId)
        // Navegar a la pantalla de estado (excepto para nuevo_pedido_urgente)
        if (tipoAlerta != "nuevo_pedido_urgente") runOnUiThread { openEstadoPedido(pedidoId) }
    }
}
