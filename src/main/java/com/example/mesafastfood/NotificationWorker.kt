/*
 * Runs as the delayed one-time job that the restart receiver enqueues, only logging and reporting
 * success.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Returning success marks the one-time request finished, so WorkManager does not retry it.
     */
    override fun doWork(): Result {
        Log.d("NotificationWorker", "\ud83d\udd04 Worker ejecut\u00e1ndose")

        try {
            return Result.success()
        } catch (e: Exception) {
            Log.e("NotificationWorker", "\u274c Error en worker: ${e.message}")
            return Result.failure()
        }
    }
}
