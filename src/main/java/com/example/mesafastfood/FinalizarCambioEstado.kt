package com.example.mesafastfood

import android.widget.Toast

internal suspend fun PedidosRestauranteActivity.finalizarCambioEstado(filasActualizadas: Int, estado: String, pedido: Pedido) {
    mostrarProgreso(false)

    // Zero updated rows counts as failure, with no client notification and no refresh.
    if (filasActualizadas > 0) {
        val estadoTexto = traducirEstado(estado)
        Toast.makeText(this, "✅ Estado cambiado a: $estadoTexto", Toast.LENGTH_SHORT).show()

        // The client's row, urgent alert and mail, and the owner's row and mail.
        NotificacionManager.enviarNotificacionCambioEstado(this, pedido.idPedido, estado, userData?.optString("email") ?: "",
            pedido.emailUsuario ?: "", pedido.numeroMesa ?: "?", restauranteId)

        // Refrescar después de 1 segundo (solo si no está cargando)
        handler.postDelayed({
            // If a load is still running after 1000 ms, this refresh is skipped, not rescheduled.
            if (!cargando) {
                cargarPedidosRapido()
            }
        }, 1000)
    } else {
        Toast.makeText(this, "❌ Error actualizando", Toast.LENGTH_SHORT).show()
    }
}
