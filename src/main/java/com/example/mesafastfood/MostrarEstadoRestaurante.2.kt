package com.example.mesafastfood

// The state is read only when the action runs, not when it is created.
class MostrarEstadoRestaurante(
    private val activity: PerfilRestauranteActivity,
    private val estado: () -> EstadoRestaurante
) {
    operator fun invoke() {
        // Each call invokes estado again, so repeated calls can show different states.
        activity.showPaymentStatus(estado())
    }
}
