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
