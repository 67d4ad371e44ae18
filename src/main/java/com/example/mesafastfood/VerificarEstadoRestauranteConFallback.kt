package com.example.mesafastfood

import android.content.Context
import android.util.Log
import kotlinx.coroutines.delay

// Verifica el estado del restaurante con lógica de fallback
suspend fun VerificadorPagosManager.verificarEstadoRestaurante(
    context: Context,
    restauranteId: Int
): EstadoRestaurante {
    // The order is cache, throttle check, then full query. Any exception drops to the cache
    // fallback or an error state.
    return try {
        // 1. PRIMERO: Verificar caché válido
        val cacheValido = VerificadorPagosManager.obtenerDelCache(restauranteId)
        if (cacheValido != null) {
            Log.d("VerificadorPagos", "💾 USANDO CACHÉ para restaurante $restauranteId")
            return cacheValido
        }

        // 2. SEGUNDO: Verificar throttling
        if (!VerificadorPagosManager.puedeProcederConConsulta(restauranteId)) {
            Log.d("VerificadorPagos", "⏳ THROTTLING activado para $restauranteId, usando caché o reintentando")
            // This throttled path neither caches the result nor calls liberarConsulta.
            delay(500) // Pequeña espera antes de reintentar
            val cacheRetry = VerificadorPagosManager.obtenerDelCache(restauranteId)
            if (cacheRetry != null) return cacheRetry
            // Si no hay caché, proceder de todas formas
            return VerificadorPagosManager.realizarConsultaCompleta(context, restauranteId)
        }

        // 3. TERCERO: Realizar consulta completa
        try {
            val estado = VerificadorPagosManager.realizarConsultaCompleta(context, restauranteId)
            VerificadorPagosManager.guardarEnCache(restauranteId, estado)
            estado
        } finally {
            // This runs whether the query or the cache write throws, so the release always
            // happens.
            VerificadorPagosManager.liberarConsulta(restauranteId)
        }

    } catch (e: Exception) {
        Log.e("VerificadorPagos", "❌ ERROR en verificarEstadoRestaurante: ${e.message}")

        // FALLBACK: Volver a consultar el caché
        val cacheExpirado = VerificadorPagosManager.obtenerDelCache(restauranteId)
        if (cacheExpirado != null) {
            Log.w("VerificadorPagos", "🔄 Usando caché como fallback para $restauranteId")
            // Keeps every cached field and replaces only the message with the error text.
            cacheExpirado.copy(
                error = "Datos cacheados debido a error: ${e.message}"
            )
        } else {
            // ÚLTIMO RECURSO: Asumir comportamiento seguro
            EstadoRestaurante.error("Error: ${e.message}")
        }
    }
}
