/*
 * Immutable snapshot of one restaurant's payment state: payment mode, forced or real mode,
 * accumulated and pending propinas, overdue days, debt and the app/restaurant percentage split,
 * plus a companion factory for failure results.
 */
package com.example.mesafastfood

/**
 * Only the id, modoPago, minimoPropinaDiaria and the four percentages must be passed; every other
 * field defaults to zero, false, null or "pendiente".
 */
data class EstadoRestaurante(
    val restauranteId: Int,
    val modoPago: String,
    val estadoOriginal: String? = null,
    val modoPagoReal: String? = null,
    val propinasAcumuladas: Double = 0.0,
    val propinasPendientes: Double = 0.0,
    val alDia: Boolean = false,
    val modoPagoForzado: Boolean = false,
    val diasVencidos: Int = 0,
    val diasSinPagarPropinas: Int = 0,
    val deudaPendiente: Double = 0.0,
    val minimoPropinaDiaria: Double,
    val estadoPagos: String = "pendiente",
    val porcentajeApp: Double,
    val porcentajeRestaurante: Double,
    val porcentajeAppReal: Double,
    val porcentajeRestauranteReal: Double,
    val motivoForzado: String? = null,
    val requierePagoPropinas: Boolean = false,
    val error: String? = null
) {
    companion object {
        /**
         * Returns a placeholder with id 0, "gratuito" mode and a 90/10 split for both nominal and
         * real percentages; a non-null error marks it as a failure.
         */
        fun error(mensaje: String): EstadoRestaurante {
            return EstadoRestaurante(
                restauranteId = 0,
                modoPago = "gratuito",
                minimoPropinaDiaria = 0.0,
                porcentajeApp = 90.0,
                porcentajeRestaurante = 10.0,
                porcentajeAppReal = 90.0,
                porcentajeRestauranteReal = 10.0,
                error = mensaje
            )
        }
    }
}
