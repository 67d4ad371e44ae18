package com.example.mesafastfood

import android.os.Build
import android.os.VibrationEffect
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Any state other than "llegando", "en_camino" or "listo" does nothing. Errors are logged, never
 * rethrown; cancellation stops the vibration and propagates.
 */
internal suspend fun vibrarInteligente(scope: CoroutineScope, adapter: PedidosUsuarioAdapter, estado: String, pedidoId: Int) {
    try {
        when (estado) {
            "llegando", "en_camino" -> {
                // Vibra una sola vez durante 15 segundos
                if (adapter.vibrator?.hasVibrator() == true) {
                    // Pattern is 0 ms wait, 1000 on, 800 off, 1000 on, 800 off: a 3600 ms cycle,
                    // about four cycles in 15 s.
                    val pattern = longArrayOf(0, 1000, 800, 1000, 800)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Repeat index 0 loops the pattern until cancelled, so only the delay
                        // below bounds the vibration.
                        val effect = VibrationEffect.createWaveform(pattern, 0)
                        adapter.vibrator?.vibrate(effect)
                    } else {
                        @Suppress("DEPRECATION")
                        adapter.vibrator?.vibrate(pattern, 0)
                    }
                    // Stores when the vibration started for this order.
                    adapter.ultimaVibracionPorPedido[pedidoId] = System.currentTimeMillis()
                    Log.d(adapter.TAG, "📳 VIBRACIÓN ACTIVADA para ${estado} - Pedido: $pedidoId (15 segundos)")
                }

                delay(15000) // 15 segundos de vibración

                // Detener vibración
                adapter.cancelarVibracion(pedidoId)
                Log.d(adapter.TAG, "📳 VIBRACIÓN DETENIDA (15 segundos timeout) - Pedido: $pedidoId")
            }
            "listo" -> {
                // Sistema continuo: vibra 15 seg, descansa 485 seg (8 min 5 seg), repite
                while (scope.isActive) {
                    // Vibrar por 15 segundos
                    if (adapter.vibrator?.hasVibrator() == true) {
                        val pattern = longArrayOf(0, 1000, 800, 1000, 800)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val effect = VibrationEffect.createWaveform(pattern, 0)
                            adapter.vibrator?.vibrate(effect)
                        } else {
                            @Suppress("DEPRECATION")
                            adapter.vibrator?.vibrate(pattern, 0)
                        }
                        adapter.ultimaVibracionPorPedido[pedidoId] = System.currentTimeMillis()
                        Log.d(adapter.TAG, "📳 VIBRACIÓN ACTIVADA para LISTO - Pedido: $pedidoId (15 segundos)")
                    }
                    // Each round lasts 15 s + 485 s = 500 s. The ready check runs only after the
                    // rest, so a started round always runs to the end.
                    delay(15000) // 15 segundos vibrando

                    // Detener vibración
                    adapter.vibrator?.cancel()

                    // Descansar por 485 segundos (8 min 5 seg) antes de volver a vibrar
                    delay(485000) // 8 minutos y 5 segundos de descanso

                    // Solo se repite mientras el pedido siga listo
                    if (!adapter.esPedidoListo(pedidoId)) break
                }
            }
        }
    } catch (e: CancellationException) {
        adapter.vibrator?.cancel()
        throw e
    } catch (e: Exception) {
        Log.e(adapter.TAG, "❌ Error en vibración inteligente: ${e.message}")
    }
}
