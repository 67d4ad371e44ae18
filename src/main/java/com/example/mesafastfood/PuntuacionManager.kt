package com.example.mesafastfood

import android.content.Context
import android.util.Log

/**
 * Recuerda en el dispositivo qué pedidos ya fueron calificados (clave "pedido_calificado_<idPedido>"
 * en las preferencias "puntuacion_prefs"), para ofrecer la calificación sólo una vez por pedido.
 */
object PuntuacionManager {

    fun debeMostrarDialogoCalificacion(context: Context, idPedido: Int): Boolean {
        val yaCalificado = context.getSharedPreferences("puntuacion_prefs", Context.MODE_PRIVATE)
            .getBoolean("pedido_calificado_$idPedido", false)
        Log.d("PuntuacionManager", "⭐ Pedido $idPedido calificado: $yaCalificado")
        return !yaCalificado
    }
}
