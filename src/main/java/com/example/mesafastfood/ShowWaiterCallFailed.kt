/*
 * Replaces the table label's text with a fixed waiter-call error message.
 */
package com.example.mesafastfood

suspend fun MainActivity.showWaiterCallFailed() {
    mesaTextView.text = "❌ Error enviando llamado al mesero"
}
