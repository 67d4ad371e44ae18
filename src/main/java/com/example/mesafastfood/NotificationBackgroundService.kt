/*
 * Android Service that creates a low-importance notification channel in onCreate. On each start
 * command it promotes itself to the foreground with a persistent notification on Android O and
 * newer, then logs a check message. It cannot be bound, and START_STICKY asks the system to
 * recreate it after it is killed. The channel must exist before startForeground posts to
 * CHANNEL_ID, and running onCreate before onStartCommand ensures that.
 */
package com.example.mesafastfood

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat

class NotificationBackgroundService : Service() {

    companion object {
        private const val TAG = "NotificationService"
        /**
         * Fixed id of the foreground notification. startForeground requires a nonzero id.
         */
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "notification_service_channel"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "✅ Servicio creado")
        createNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "❌ Servicio destruido")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "🔄 Comando de inicio recibido")
        
        // Mostrar notificación de servicio activo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android O there is no foreground promotion, so the service runs as an ordinary
            // background service there.
            startForeground(NOTIFICATION_ID, buildForegroundNotification())
        }

        logCheckingNotifications()
        return START_STICKY
    }

    fun buildForegroundNotification(): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("MesaFastFood")
            .setContentText("Monitoreando notificaciones...")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        return builder.build()
    }

    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Servicio de Notificaciones",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setDescription("Canal para el servicio de notificaciones en segundo plano")

            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    fun logCheckingNotifications() {
        Log.d(TAG, "🔍 Iniciando verificación de notificaciones...")
    }

}
