package com.example.mesafastfood

/**
 * Sets a view's text, so call it only on the main thread.
 */
fun mostrarEstadoRestaurante(
    activity: MainActivity,
    nombre: String,
    idRestaurante: Int,
    detalle: String
) {
    activity.textWelcome.text = """
        Bienvenido
        Tipo: 🏪 Dueño de Restaurante
        🏪 $nombre (ID: $idRestaurante)
        $detalle
    """.trimIndent()
}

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
