/*
 * Schedules order checks through WorkManager and can show a silent foreground notification.
 * iniciarServicioReal does three steps in order: it registers unique periodic work named
 * pedido_main_work every 15 minutes, enqueues a one-time immediate run of PedidoWorkerReal, and on
 * API 26+ runs the notification step. Because the periodic request uses KEEP, repeated calls leave
 * a single periodic schedule, but each call enqueues one more immediate run.
 */
package com.example.mesafastfood

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

object PedidoServiceManager {

    /**
     * Enqueues a one-time PedidoWorkerReal with zero delay. It has no constraints, so unlike the
     * periodic job it is not held back by network or battery state. The tag pedido_immediate lets
     * this work be queried or cancelled on its own.
     */
    private fun enqueueImmediateCheck(context: Context) {
        val immediateRequest = OneTimeWorkRequestBuilder<PedidoWorkerReal>()
            .setInitialDelay(0, TimeUnit.SECONDS)
            .addTag("pedido_immediate")
            .build()

        WorkManager.getInstance(context).enqueue(immediateRequest)
        Log.d("ServiceManager", "✅ Verificación inmediata ejecutada")
    }

    /**
     * Creates a minimal-importance channel with badge, sound, vibration and lights off and a
     * secret lockscreen visibility. It builds an ongoing silent notification and calls
     * startForeground only when the context is itself a Service. Any exception is logged, not
     * thrown.
     */
    private fun showTemporaryNotification(context: Context) {
        try {
            // One fixed id: creating a channel that exists only updates it, so repeated starts
            // leave one channel on API 26+.
            val channelId = "pedido_channel"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, "MesaFastFood", NotificationManager.IMPORTANCE_MIN
                ).apply {
                    description = "Verificando pedidos"
                    setShowBadge(false)
                    lockscreenVisibility = Notification.VISIBILITY_SECRET
                    setSound(null, null)
                    enableVibration(false)
                    enableLights(false)
                }

                context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(channel)
            }

            val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle("🏪 MesaFastFood")
                .setContentText("Listo para recibir pedidos")
                .setSmallIcon(R.drawable.ic_new_order)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSilent(true)
                .build()

            // An application or activity context skips this branch, so the channel can be created
            // while no notification is shown.
            if (context is Service) {
                context.startForeground(9999, notification)
                Log.d("ServiceManager", "🔔 Notificación temporal mostrada")
            }
        } catch (e: Exception) {
            Log.e("ServiceManager", "Error mostrando notificación: ${e.message}")
        }
    }

    fun iniciarServicioReal(context: Context) {
        Log.d("ServiceManager", "🔥 INICIANDO SERVICIO REAL CON WORKMANAGER...")

        // ✅ 1. Iniciar trabajo periódico PRINCIPAL
        schedulePeriodicWork(context)

        // ✅ 2. Ejecutar verificación INMEDIATA
        enqueueImmediateCheck(context)

        // ✅ 3. Notificación temporal (solo se muestra si el contexto es un Service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showTemporaryNotification(context)
        }
    }

    private fun schedulePeriodicWork(context: Context) {
        // A periodic run needs both conditions: a connected network and a battery that is not low.
        // Otherwise WorkManager postpones it.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        // 15 minutes is the smallest interval WorkManager allows for periodic work.
        val workRequest = PeriodicWorkRequestBuilder<PedidoWorkerReal>(
            15, TimeUnit.MINUTES  // ✅ Cada 15 minutos
        )
            .setConstraints(constraints)
            .addTag("pedido_periodic")
            .build()

        // KEEP leaves an already enqueued pedido_main_work untouched, so changes to the interval
        // or constraints here do not replace an existing schedule.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "pedido_main_work",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )

        Log.d("ServiceManager", "✅ Verificación periódica programada cada 15 min")
    }
}
