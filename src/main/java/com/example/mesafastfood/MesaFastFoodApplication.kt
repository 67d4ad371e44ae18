package com.example.mesafastfood

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

class MesaFastFoodApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        GlobalExceptionHandler.init(this)
        AlertaUrgenteManager.inicializarCanales(this)
        Log.d("MesaFastFoodApplication", "✅ Aplicación inicializada")
    }

    // WorkManager arranca en su primer uso con esta configuración (el manifiesto no trae su proveedor de arranque).
    // Una tarea interna suya que falle (p. ej. si su base de datos no abre) queda en el log en vez de cerrar la app.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
        .setTaskExecutor { tarea ->
            Dispatchers.IO.asExecutor().execute {
                runCatching { tarea.run() }.onFailure { Log.e("MesaFastFoodApplication", "❌ WorkManager: ${it.message}", it) }
            }
        }
        .build()
}
