package com.example.mesafastfood

class MostrarEstadoInicial(
    private val activity: PerfilRestauranteActivity,
    private val restaurante: EstadoRestaurante
) {
    operator fun invoke() {
        // Shows the state fixed at construction; later changes are not reflected.
        activity.showPaymentStatus(restaurante)
    }
}
