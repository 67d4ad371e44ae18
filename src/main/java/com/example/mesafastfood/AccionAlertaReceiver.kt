/*
 * Handles taps on alert notification actions. onReceive reads the action, order id, alert type,
 * notification id and destination from the intent extras, then hands them to either the restaurant
 * handler or the customer handler. Each handler that confirms an action dismisses the
 * notification, reports the action through AlertaUrgenteManager on an IO coroutine, shows a toast
 * and opens the matching screen. User ids are read from the "user_session" preferences. The
 * restaurant side falls back to the "restaurante_session" preferences.
 */
package com.example.mesafastfood

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccionAlertaReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // If the "accion" extra is missing, nothing is handled. The other extras fall back to
        // defaults: -1 for both ids, "pedido_listo_urgente" for the alert type and "cliente" for
        // the destination.
        val action = intent.getStringExtra("accion") ?: return
        val pedidoId = intent.getIntExtra("pedido_id", -1)
        val tipoAlerta = intent.getStringExtra("tipo_alerta") ?: "pedido_listo_urgente"
        val notificationId = intent.getIntExtra("notification_id", -1)
        val destino = intent.getStringExtra("destino") ?: "cliente"

        Log.d("AccionAlertaReceiver", "📱 Acción recibida: $action - Destino: $destino - Pedido #$pedidoId")

        // A destination that matches neither string is ignored, so no notification is cancelled
        // and no screen opens.
        when (destino) {
            "restaurante" -> manejarAccionRestaurante(context, action, pedidoId, notificationId)
            "cliente" -> manejarAccionCliente(context, action, pedidoId, tipoAlerta, notificationId)
        }
    }

    /**
     * Maneja las acciones del restaurante (mesero/cocinero) - SOLO ACEPTAR Y VER DETALLES
     */
    fun manejarAccionRestaurante(
        context: Context,
        action: String,
        pedidoId: Int,
        notificationId: Int
    ) {
        // Any action other than "aceptar" or "ver_detalles" does nothing.
        when (action) {
            "aceptar" -> {
                // -1 means the intent carried no notification id, so there is nothing to cancel.
                if (notificationId != -1) {
                    NotificationManagerCompat.from(context).cancel(notificationId)
                }

                // A new scope is created for each tap. The toast and the screen launch below run
                // straight away and do not wait for the report to finish.
                CoroutineScope(Dispatchers.IO).launch {
                    // This is null when no restaurant user id is stored, and it is passed on
                    // unchanged.
                    val usuarioRestauranteId = obtenerIdUsuarioRestaurante(context)
                    AlertaUrgenteManager.procesarAccionRestaurante(
                        context = context,
                        pedidoId = pedidoId,
                        usuarioId = usuarioRestauranteId
                    )
                }

                Toast.makeText(
                    context,
                    "✅ Pedido #$pedidoId aceptado para preparación",
                    Toast.LENGTH_LONG
                ).show()

                abrirPedidosRestaurante(context, pedidoId)
            }

            "ver_detalles" -> {
                // This only opens the screen; the notification stays visible and nothing is
                // reported.
                abrirPedidosRestaurante(context, pedidoId)
            }
        }
    }

    /**
     * Maneja las acciones del cliente
     */
    fun manejarAccionCliente(
        context: Context,
        action: String,
        pedidoId: Int,
        tipoAlerta: String,
        notificationId: Int
    ) {
        // Only "confirmar" is handled for customers; any other action is ignored.
        when (action) {
            "confirmar" -> {
                if (notificationId != -1) {
                    NotificationManagerCompat.from(context).cancel(notificationId)
                }

                CoroutineScope(Dispatchers.IO).launch {
                    val usuarioId = obtenerIdUsuario(context)
                    AlertaUrgenteManager.procesarAccionCliente(
                        context = context,
                        pedidoId = pedidoId,
                        tipoAlerta = tipoAlerta,
                        usuarioId = usuarioId
                    )
                }

                // The message depends on the alert type. For example, "pedido_llegando_urgente"
                // with order 12 gives "✅ Listo para recibir - Pedido #12 en camino". Unknown types
                // get the plain "✅ Confirmado".
                val mensaje = when (tipoAlerta) {
                    "pedido_listo_urgente" -> "✅ Confirmado - Pedido #$pedidoId recibido"
                    "pedido_llegando_urgente" -> "✅ Listo para recibir - Pedido #$pedidoId en camino"
                    else -> "✅ Confirmado"
                }

                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
                abrirEstadoPedido(context, pedidoId)
            }
        }
    }

    fun abrirPedidosRestaurante(context: Context, pedidoId: Int) {
        try {
            val intent = Intent(context, PedidosRestauranteActivity::class.java).apply {
                // A receiver context has no activity task of its own, so the activity must be
                // started in a new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("pedido_id", pedidoId)
                putExtra("ver_detalles", true)

                // user_data, and the restaurant the screen lists, are attached only when a session
                // has stored them.
                AlertaUrgenteManager.putExtrasRestaurante(context, this)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("AccionAlertaReceiver", "❌ Error abriendo PanelMeseroActivity: ${e.message}")
            // If the screen cannot be started, MainActivity opens instead so the tap still brings
            // up the app.
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    fun abrirEstadoPedido(context: Context, pedidoId: Int) {
        try {
            val intent = Intent(context, EstadoPedidoActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("pedido_id", pedidoId)

                val sharedPref = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
                // user_data is added only when the session has stored it.
                sharedPref.getString("user_data", null)?.let { putExtra("user_data", it) }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Unlike the restaurant path, a failure here is only logged and no fallback screen
            // opens.
            Log.e("AccionAlertaReceiver", "❌ Error abriendo EstadoPedidoActivity: ${e.message}")
        }
    }

    fun obtenerIdUsuario(context: Context): Int? {
        val sharedPref = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
        val userType = sharedPref.getString("user_type", "")

        // Both branches read user_id, so the result is the stored id for any user_type, or null
        // when the key is absent or holds -1.
        return when (userType) {
            "cliente" -> {
                val id = sharedPref.getInt("user_id", -1)
                if (id != -1) id else null
            }
            else -> {
                val id = sharedPref.getInt("user_id", -1)
                if (id != -1) id else null
            }
        }
    }

    fun obtenerIdUsuarioRestaurante(context: Context): Int? {
        val sharedPref = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
        val userType = sharedPref.getString("user_type", "")

        // Staff user types take their id from the main session.
        if (userType == "restaurante" || userType == "mesero" || userType == "cocinero") {
            val id = sharedPref.getInt("user_id", -1)
            return if (id != -1) id else null
        }

        // Any other user type, including a missing one, uses the separate restaurant session store
        // instead.
        val restauranteSession = context.getSharedPreferences("restaurante_session", Context.MODE_PRIVATE)
        val id = restauranteSession.getInt("restaurante_user_id", -1)
        return if (id != -1) id else null
    }
}
