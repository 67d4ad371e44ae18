/*
 * Replaces the table text with an error message that points to the logs.
 */
package com.example.mesafastfood

internal fun mostrarErrorGrave(activity: MainActivity) {
    activity.mesaTextView.text = "❌ Error grave - Ver logs"
}
