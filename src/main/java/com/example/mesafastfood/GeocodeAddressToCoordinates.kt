/*
 * Turns a free-text address into latitude and longitude with the platform Geocoder, and delivers
 * the result only through the callback. The blocking lookup runs on the IO dispatcher, while the
 * callback runs in the caller's coroutine context.
 */
package com.example.mesafastfood

import android.location.Geocoder
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun MainActivity.geocodeAddressToCoordinates(direccion: String, callback: (Double, Double) -> Unit) {
    try {
        Log.d("MainActivity", "📍 Convirtiendo dirección a coordenadas: '$direccion'")
        val geocoder = Geocoder(this, Locale.getDefault())
        // A geocoder exception inside this block becomes null, so it takes the same branch as an
        // empty result.
        val addresses = withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                geocoder.getFromLocationName(direccion, 1)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error en geocoder al convertir dirección: ${e.message}", e)
                null
            }
        }

        if (addresses != null && addresses.isNotEmpty()) {
            val lat = addresses[0].latitude
            val lon = addresses[0].longitude
            Log.d("MainActivity", "✅ Coordenadas obtenidas: $lat, $lon")
            callback(lat, lon)
        } else {
            Log.w("MainActivity", "⚠️ No se pudieron obtener coordenadas para: '$direccion'")
            // No match and any thrown error both produce 0.0, 0.0, so the callback cannot tell
            // them apart.
            callback(0.0, 0.0)
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "❌ Error convirtiendo dirección a coordenadas: ${e.message}", e)
        callback(0.0, 0.0)
    }
}
