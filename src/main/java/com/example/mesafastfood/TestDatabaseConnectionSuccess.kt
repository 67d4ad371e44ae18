package com.example.mesafastfood

import java.sql.Connection
import kotlin.jvm.internal.Ref

/**
 * The connection is released only when one was obtained; a null element leaves nothing to release.
 */
internal suspend fun showConnectionResult(connection: Ref.ObjectRef<Connection?>, activity: MainActivity) {
    if (connection.element != null) {
        activity.mesaTextView.text = "✅ Conexión BD exitosa"
        // Liberar la conexión después de probar
        DatabaseConnection.releaseConnection(connection.element!!)
    } else {
        activity.mesaTextView.text = "❌ Error conexión BD"
    }
}
