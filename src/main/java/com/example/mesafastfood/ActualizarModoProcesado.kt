/*
 * Writes the fixed mode "procesado_forzado" through the activity and returns its Boolean result.
 */
package com.example.mesafastfood

class ActualizarModoProcesado(private val activity: PerfilRestauranteActivity) {
    suspend operator fun invoke(): Boolean {
        return activity.actualizarModoPagoEnBD("procesado_forzado")
    }
}
