/*
 * Serves as a short-lived entry point for a tapped notification: onCreate reads the intent extras,
 * starts the screen they point to and finishes at once, so this activity never stays in the back
 * stack. handleIntent holds the one routing choice, and onNewIntent sends later intents through it
 * too.
 */
package com.example.mesafastfood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

class NotificationHandlerActivity : Activity() {
    private val logTag = "NotificationHandler"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "🎯 NotificationHandlerActivity creada")

        // Manejar el intent inmediatamente
        handleIntent(intent)

        // Cerrar esta activity temporal
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        val titulo = intent.getStringExtra("titulo") ?: "MesaFastFood"
        val mensaje = intent.getStringExtra("mensaje") ?: ""
        val tipo = intent.getStringExtra("tipo") ?: "general"
        // A missing pedidoId extra reads as 0, which the check below treats as no order.
        val pedidoId = intent.getIntExtra("pedidoId", 0)
        val userId = intent.getIntExtra("userId", 0)

        Log.d(logTag, "📨 Manejando notificación:")
        Log.d(logTag, "   📌 Título: $titulo")
        Log.d(logTag, "   📌 Tipo: $tipo")
        Log.d(logTag, "   📌 Pedido ID: $pedidoId")

        // Determinar a dónde navegar
        val targetIntent = when {
            // The order id wins over tipo: tipo propina with pedidoId 45 still opens
            // EstadoPedidoActivity.
            pedidoId > 0 -> {
                // Navegar a estado del pedido
                Intent(this, EstadoPedidoActivity::class.java).apply {
                    putExtra("pedido_id", pedidoId)
                    // With CLEAR_TOP, if the target already runs in the task, the activities above
                    // it are removed instead of another copy being stacked.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            tipo == "propina" -> {
                // Navegar a la actividad principal
                Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            else -> {
                // Por defecto, ir a la pantalla de notificaciones
                Intent(this, NotificacionesActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
        }

        startActivity(targetIntent)
    }
}
