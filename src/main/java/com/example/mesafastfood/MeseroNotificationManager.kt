/*
 * Registers the notification channels a waiter's device uses and posts the alert for a new job
 * request. inicializarCanales should run before notificarNuevaSolicitud, because that notification
 * is posted to the channel id "canal_notificaciones_meseros". On API 26 and later, Android does
 * not display a notification whose channel has not been created. Tapping the request notification
 * opens SolicitudesMeseroActivity with a JSON user description from buildUserJson attached as the
 * "user_data" extra.
 */
package com.example.mesafastfood

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MeseroNotificationManager {

    fun createCallsChannel(context: Context) {
        // NotificationChannel exists only from API 26 (O). On older devices the method does
        // nothing, and the alert level comes from the builder's setPriority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "canal_llamados_mesa",
                "Llamados de Mesa",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones cuando un cliente llama al mesero"
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                // The pattern alternates pause and vibration in milliseconds: wait 0, vibrate
                // 1000, pause 500, vibrate 1000.
                vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                // Public visibility shows the full notification content on the lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // Registering an id that already exists does not change lights or vibration; those
            // keep the values from the first registration. Only name and description updates take
            // effect.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun createWaiterChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notificarNuevaSolicitud posts to this channel id.
            val channel = NotificationChannel(
                "canal_notificaciones_meseros",
                "Notificaciones Meseros",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones generales para meseros"
                enableLights(true)
                lightColor = Color.BLUE
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 500, 200, 500)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun createOrdersChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "canal_pedidos_mesero",
                "Actualizaciones Pedidos",
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificaciones sobre estado de pedidos"
                enableLights(true)
                lightColor = Color.GREEN
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 300, 200, 300)
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds the JSON by string templating. meseroId is inserted unquoted as a number, so id 7
     * gives "id_usuario": 7. The name and type are fixed text.
     */
    private fun buildUserJson(context: Context, meseroId: Int): String {
        return """
            {
                "id_usuario": $meseroId,
                "nombres_apellidos": "Mesero",
                "tipo_usuario": "mesero",
                "es_propietario_restaurante": false
            }
        """.trimIndent()
    }

    /**
     * Each channel is registered independently, so the call order has no effect.
     */
    fun inicializarCanales(context: Context) {
        createWaiterChannel(context)
        createCallsChannel(context)
        createOrdersChannel(context)
        Log.d("MeseroNotificationManager", "✅ Canales de notificación para meseros inicializados")
    }

    // Función para notificar nueva solicitud
    suspend fun notificarNuevaSolicitud(context: Context, restauranteNombre: String, propietarioNombre: String, meseroId: Int) {
        // The work runs on the IO dispatcher. Any exception is caught and logged below, so callers
        // never see a failure.
        withContext(Dispatchers.IO) {
            try {
                Log.d("MeseroNotificationManager", "🔔 Notificando nueva solicitud - Restaurante: $restauranteNombre")

                val intent = Intent(context, SolicitudesMeseroActivity::class.java)
                intent.putExtra("user_data", buildUserJson(context, meseroId))
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                // removes the existing task so the requests screen becomes its only activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                // The request code comes from the restaurant name, so each restaurant gets its own
                // PendingIntent. A repeat from the same restaurant reuses it, and
                // FLAG_UPDATE_CURRENT replaces its extras.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    "solicitud_$restauranteNombre".hashCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val notification = NotificationCompat.Builder(context, "canal_notificaciones_meseros")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("📩 Nueva Solicitud de Trabajo")
                    .setContentText("$restauranteNombre te invita a trabajar")
                    .setStyle(NotificationCompat.BigTextStyle().bigText(
                        "💼 **NUEVA OFERTA DE TRABAJO**\n\n" +
                                "🏪 Restaurante: $restauranteNombre\n" +
                                "👤 Propietario: $propietarioNombre\n\n" +
                                "✅ Revisa la solicitud para aceptar o rechazar"
                    ))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The notification id depends only on meseroId. A later request for the same
                // waiter therefore replaces the visible notification instead of adding a second
                // one.
                notificationManager.notify("solicitud_$meseroId".hashCode(), notification)

                Log.d("MeseroNotificationManager", "✅ Notificación de solicitud enviada")
            } catch (e: Exception) {
                Log.e("MeseroNotificationManager", "❌ Error enviando notificación de solicitud: ${e.message}", e)
            }
        }
    }
}
