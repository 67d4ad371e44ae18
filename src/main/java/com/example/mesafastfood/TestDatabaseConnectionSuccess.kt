package com.example.mesafastfood

import java.sql.Connection

/**
 * The connection is released only when one was obtained; a null connection leaves nothing to release.
 */
internal suspend fun showConnectionResult(connection: Connection?, activity: MainActivity) {
    if (connection != null) {
        activity.mesaTextView.text = "✅ Conexión BD exitosa"
        // Liberar la conexión después de probar
        DatabaseConnection.releaseConnection(connection)
    } else {
        activity.mesaTextView.text = "❌ Error conexión BD"
    }
}
