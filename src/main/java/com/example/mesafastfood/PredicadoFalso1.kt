package com.example.mesafastfood

/**
 * Returns false for any valor; callable only from a coroutine.
 */
suspend fun predicadoFalso1(valor: Int): Boolean {
    // Siempre devuelve un valor constante
    return false
}
