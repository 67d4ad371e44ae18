/*
 * Records uncaught exceptions before letting the previously installed handler end the process.
 * init creates a single instance and makes it the default handler. On a crash, uncaughtException
 * appends a full report to crash_log.txt in the app's files directory, logs a shorter summary,
 * then passes the exception on. getCrashLog and clearCrashLog read and delete that same file.
 */
package com.example.mesafastfood

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess

class GlobalExceptionHandler private constructor(
    private val context: Context
) : Thread.UncaughtExceptionHandler {

    /**
     * Captured in the constructor, which init calls before setDefaultUncaughtExceptionHandler, so
     * this holds the earlier handler, not this instance.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    companion object {
        // Later init calls find it already set and do nothing, so installation through init
        // happens once.
        private var instance: GlobalExceptionHandler? = null

        fun init(application: Application) {
            if (instance == null) {
                instance = GlobalExceptionHandler(application.applicationContext)
                Thread.setDefaultUncaughtExceptionHandler(instance)
                Log.d("GlobalExceptionHandler", "GlobalExceptionHandler inicializado")
            }
        }

        // Never throws: a missing file or a read error comes back as text the caller can show
        // directly.
        fun getCrashLog(context: Context): String {
            return try {
                val file = File(context.filesDir, "crash_log.txt")
                if (file.exists()) {
                    file.readText()
                } else {
                    "No hay registros de crash"
                }
            } catch (e: Exception) {
                "Error reading crash log: ${e.message}"
            }
        }

        fun clearCrashLog(context: Context) {
            try {
                val file = File(context.filesDir, "crash_log.txt")
                // A false result from delete() for a missing file is ignored, so the cleared
                // message is logged anyway.
                file.delete()
                Log.d("GlobalExceptionHandler", "Crash log cleared")
            } catch (e: Exception) {
                Log.e("GlobalExceptionHandler", "Error clearing crash log", e)
            }
        }
    }

    /**
     * The file report is written first. saveCrashLog catches its own errors, so a failed write
     * still lets the summary be logged.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            Log.e("GlobalExceptionHandler", "🆘 CRASH DETECTADO en thread: ${thread.name}", exception)

            // Guardar el error en un archivo
            saveCrashLog(exception)

            // Log detallado del error
            val errorMessage = formatException(exception)
            Log.e("GlobalExceptionHandler", "DETALLES DEL CRASH:\n$errorMessage")

        } catch (e: Exception) {
            Log.e("GlobalExceptionHandler", "❌ Error al guardar crash log", e)
        } finally {
            // Runs even if recording failed, so after a one-second pause the exception is always
            // handed on or the process is ended.
            Thread.sleep(1000)

            // Delegar al handler por defecto
            defaultHandler?.uncaughtException(thread, exception)
                ?: run {
                    // Si no hay handler por defecto, forzar salida
                    android.os.Process.killProcess(android.os.Process.myPid())
                    // Reached only when there was no earlier handler; killProcess normally ends
                    // the process, and exitProcess with status 10 follows if it does not.
                    exitProcess(10)
                }
        }
    }

    private fun formatException(exception: Throwable): String {
        val errorBuilder = StringBuilder()
        errorBuilder.appendLine("=== DETALLES DEL ERROR ===")
        errorBuilder.appendLine("Tipo: ${exception.javaClass.name}")
        errorBuilder.appendLine("Mensaje: ${exception.message ?: "No message"}")
        errorBuilder.appendLine("Causa: ${exception.cause?.message ?: "No cause"}")
        errorBuilder.appendLine("\nStack Trace:")

        val stackTrace = exception.stackTrace
        // Lists the top ten frames only, plus just the cause's message, so this Logcat summary is
        // shorter than the file report.
        for (element in stackTrace.take(10)) { // Solo primeros 10 elementos
            errorBuilder.appendLine("  at $element")
        }
        errorBuilder.append("===========================")
        return errorBuilder.toString()
    }

    private fun saveCrashLog(exception: Throwable) {
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val timestamp = dateFormat.format(Date())

            val stackTrace = StringWriter()
            exception.printStackTrace(PrintWriter(stackTrace))

            val crashLog = """
                ======== CRASH REPORT ========
                Time: $timestamp
                App: MesaFastFood
                Thread: ${Thread.currentThread().name}
                Exception: ${exception.javaClass.name}
                Message: ${exception.message}
                
                Stack Trace:
                $stackTrace
                
                Device Info:
                - Android API: ${Build.VERSION.SDK_INT}
                - Device: ${Build.MANUFACTURER} ${Build.MODEL}
                
                ==============================
                
            """.trimIndent()

            val file = File(context.filesDir, "crash_log.txt")
            // Append mode means each crash adds a report after earlier ones, so the file grows
            // until clearCrashLog deletes it.
            FileOutputStream(file, true).use { // append = true
                it.write(crashLog.toByteArray())
            }

            Log.d("GlobalExceptionHandler", "✅ Crash log guardado exitosamente")

        } catch (e: Exception) {
            Log.e("GlobalExceptionHandler", "❌ Error saving crash log", e)
        }
    }
}
