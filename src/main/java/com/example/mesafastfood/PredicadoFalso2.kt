/*
 * Always returns false and ignores its argument.
 */
package com.example.mesafastfood

suspend fun predicadoFalso2(valor: Int): Boolean {
    return false
}
