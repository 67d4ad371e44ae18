package com.example.mesafastfood

import android.location.Address
import android.location.Geocoder
import android.util.Log

// ✅ Obtiene direcciones desde coordenadas con el geocoder del sistema.
fun MainActivity.obtenerDirecciones(geocoder: Geocoder, latitud: Double, longitud: Double): List<Address>? {
    return try {
        // Asks for at most one result, and blocks while it waits, so keep it off the main thread.
        geocoder.getFromLocation(latitud, longitud, 1)
    } catch (e: Exception) {
        Log.e("MainActivity", "Error en geocoder: ${e.message}", e)
        // Any exception becomes null here.
        null
    }
}
