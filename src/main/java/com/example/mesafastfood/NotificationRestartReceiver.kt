/*
 * Starts NotificationBackgroundService whenever this receiver gets a broadcast, choosing a
 * foreground start on Android O and later and a plain start before that. If the start throws,
 * control falls to scheduleRestartWork, which asks WorkManager to run NotificationWorker once
 * after a five-second delay.
 */
package com.example.mesafastfood

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.time.Duration

class NotificationRestartReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("NotificationRestart", "\ud83d\udd04 Receptor de reinicio ejecutado")

        // Método simple y directo
        try {
            val serviceIntent = Intent(context, NotificationBackgroundService::class.java)

            // From API 26 the service has to be started with startForegroundService, and the
            // service must then call startForeground soon or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
                Log.d("NotificationRestart", "\u2705 Servicio iniciado como foreground service")
            } else {
                context.startService(serviceIntent)
                Log.d("NotificationRestart", "\u2705 Servicio iniciado normalmente")
            }

        } catch (e: Exception) {
            Log.e("NotificationRestart", "\u274c Error iniciando servicio: ${e.message}")
            // Only reached when the start call threw; a successful start schedules no work.
            scheduleRestartWork(context)
        }
    }

    fun scheduleRestartWork(context: Context) {
        try {
            // Below API 26 nothing is enqueued, so a failed start there is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Programar trabajo con WorkManager
                val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                    .setInitialDelay(Duration.ofSeconds(5))
                    .build()

                // The request has no unique name, so each failed start enqueues another one.
                WorkManager.getInstance(context).enqueue(workRequest)
                Log.d("NotificationRestart", "\u2705 Trabajo programado con WorkManager")
            }
        } catch (e: Exception) {
            Log.e("NotificationRestart", "\u274c Error con WorkManager: ${e.message}")
        }
    }
}
