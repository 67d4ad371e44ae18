/*
 * A Service whose start only hands work to PedidoServiceManager, which schedules the WorkManager
 * jobs, and then stops itself. The companion's iniciarServicio reaches the same scheduling without
 * starting the service, and it logs any exception instead of throwing it.
 */
package com.example.mesafastfood

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

class PedidoForegroundService : Service() {

    /**
     * Returning null means the service cannot be bound and is reached only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.w("PedidoService", "⚠️ onCreate llamado - Este es un servicio FAKE para compatibilidad")
        Log.w("PedidoService", "⚠️ El trabajo real lo hace WorkManager")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The application context is passed on, so the manager's startForeground step, which needs
        // a Service context, does not run here.
        Log.w("PedidoService", "⚠️ onStartCommand llamado - Redirigiendo a WorkManager")

        // ✅ Solo asegurarse de que WorkManager esté activo
        PedidoServiceManager.iniciarServicioReal(applicationContext)

        // ✅ Matar este servicio inmediatamente
        stopSelf()

        // ✅ START_NOT_STICKY para evitar reinicios
        return START_NOT_STICKY
    }

    companion object {
        fun iniciarServicio(context: Context) {
            Log.d("PedidoService", "🚀🚀🚀 SOLICITANDO INICIO DEL SERVICIO...")
            try {
                // ✅ Usar WorkManager (servicio real)
                PedidoServiceManager.iniciarServicioReal(context)
                Log.d("PedidoService", "✅✅✅ Servicio iniciado (WorkManager)")
            } catch (e: Exception) {
                Log.e("PedidoService", "💥💥💥 ERROR CRÍTICO: ${e.message}", e)
            }
        }
    }
}
