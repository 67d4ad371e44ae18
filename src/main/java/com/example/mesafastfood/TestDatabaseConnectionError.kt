/*
 * Writes the exception message into mesaTextView; a null message shows as "null".
 */
package com.example.mesafastfood

internal suspend fun showConnectionError(activity: MainActivity, error: Exception) {
    activity.mesaTextView.text = "❌ Error: ${error.message}"
}
