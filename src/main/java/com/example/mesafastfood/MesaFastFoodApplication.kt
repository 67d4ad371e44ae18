package com.example.mesafastfood

import android.app.Application
import android.util.Log

class MesaFastFoodApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        GlobalExceptionHandler.init(this)
        AlertaUrgenteManager.inicializarCanales(this)
        Log.d("MesaFastFoodApplication", "✅ Aplicación inicializada")
    }
}
