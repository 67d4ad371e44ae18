/*
 * Reads and deletes the app_errors.log file in the app's private files directory. Both functions
 * catch exceptions, so failures reach the caller only as returned text or a log entry.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.io.File

object AppLogger {
    // Función para leer todos los errores guardados
    fun getErrorLog(context: Context): String {
        return try {
            val logFile = File(context.filesDir, "app_errors.log")
            if (logFile.exists()) {
                // The whole file is read into memory as a single string.
                logFile.readText()
            } else {
                "No hay errores registrados"
            }
        } catch (e: Exception) {
            "Error reading log file: ${e.message}"
        }
    }

    // Función para borrar el historial
    fun clearErrorLog(context: Context) {
        try {
            val logFile = File(context.filesDir, "app_errors.log")
            if (logFile.exists()) logFile.delete()
        } catch (e: Exception) {
            Log.e("AppLogger", "Error clearing log file", e)
        }
    }
}
