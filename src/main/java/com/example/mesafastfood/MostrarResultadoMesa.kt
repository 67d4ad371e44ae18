package com.example.mesafastfood

import android.content.Intent

internal fun mostrarResultadoMesa(
    mesa: Mesa?,
    activity: MainActivity,
    mensajeError: String
) {
    // A null mesa shows mensajeError and nothing else.
    if (mesa != null) {
        // Verificar si es mesa de domicilios (numero_mesa = 0)
        if (mesa.numeroMesa == 0) {
            activity.mesaTextView.text = """
                    ✅ ¡Servicio de Domicilios!
                    🏍️ Mesa Domicilios Activada
                    📍 Servicio: Delivery a domicilio
                    🏢 Restaurante: ${mesa.direccion}
                """.trimIndent()

            // Cargar restaurante y mostrar diálogo directamente
            activity.loadRestaurantForTable(mesa) { restaurante ->
                showRestaurantForMesa(activity, mesa, restaurante)
            }
            // Returning here skips order counting and the OrderActivity launch for delivery mesas.
            return
        }

        // Comportamiento normal para mesas regulares
        activity.mesaTextView.text = """
                    ✅ Mesa encontrada!
                    📍 Mesa #${mesa.numeroMesa}
                    🏷️ Tipo: ${mesa.tipoMesa}
                    👥 Capacidad: ${mesa.capacidad?.let { "$it personas" } ?: ""}
                    📍 Ubicación: ${mesa.ciudad}, ${mesa.barrio}
                    🏢 Dirección: ${mesa.direccion}
                    📊 Estado: ${mesa.estado}
                """.trimIndent()

        // Incrementar el contador de pedidos del usuario
        activity.userJson?.let { user ->
            val userId = user.getInt("id_usuario")
            // Counts the order for every logged-in user type, before the cliente check. getInt
            // throws if id_usuario is absent.
            PropinaManager.incrementarPedido(activity, userId)

            // Actualizar UI
            activity.actualizarEstadoPropina()
        }

        // SOLO CLIENTES - para usuarios autenticados
        activity.userJson?.let { user ->
            if (user.optString("tipo_usuario") == "cliente") {
                val orderIntent = Intent(activity, com.example.mesafastfood.OrderActivity::class.java)
                orderIntent.putExtra("mesa_id", mesa.idMesa)
                // The full user JSON travels as a string under the user_data key.
                orderIntent.putExtra("user_data", activity.userJson.toString())
                activity.startActivity(orderIntent)
            }
            // PROPIETARIOS/MESEROS pueden escanear pero no acceder a funcionalidades de cliente
        }
    } else {
        activity.mesaTextView.text = "❌ $mensajeError"
    }
}
