/*
 * Always returns false, whatever valor and texto hold.
 */
package com.example.mesafastfood

suspend fun predicadoFalso3(valor: Int, texto: String): Boolean {
    return false
}
