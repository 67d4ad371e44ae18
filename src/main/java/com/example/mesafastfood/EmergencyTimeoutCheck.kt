/*
 * After a one-second pause, takes a connection from DatabaseConnection as a test, logs the result
 * and releases it on success.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import kotlinx.coroutines.delay

/**
 * Prueba una conexión después de la limpieza de emergencia.
 */
suspend fun forceEmergencyTimeoutCheck(context: Context) {
    delay(1000) // Pequeña pausa

    val connection = DatabaseConnection.getConnection(context)
    // A null result only logs an error, since there is nothing to release.
    if (connection != null) {
        Log.w("DatabaseConnection", "✅ Conexión de prueba exitosa después de limpieza")
        DatabaseConnection.releaseConnection(connection)
    } else {
        Log.e("DatabaseConnection", "❌ No se pudo crear conexión de prueba")
    }
}
