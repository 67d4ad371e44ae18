/*
 * Shows the given status on the table label, prefixed with an error mark.
 */
package com.example.mesafastfood

suspend fun MainActivity.showWaiterCallStatus(estado: String) {
    mesaTextView.text = "❌ $estado"
}
