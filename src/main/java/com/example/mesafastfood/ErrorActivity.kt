/*
 * Shows the stored crash log and app error log on one screen and lets the user copy or clear them.
 * onCreate binds the views, wires the buttons and then calls loadLogs, which joins both logs under
 * section headers. The TextView is the shared state: copy takes its current text, and clear
 * deletes both stores and then reloads so the view matches. Each action catches exceptions and
 * reports them as text or a toast.
 */
package com.example.mesafastfood

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class ErrorActivity : AppCompatActivity() {
    
    private lateinit var logsText: TextView
    private lateinit var copyLogsButton: Button
    private lateinit var clearLogsButton: Button
    private lateinit var backButton: Button
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        
        initViews()
        setupListeners()
        loadLogs()
    }
    
    private fun initViews() {
        logsText = findViewById(R.id.textErrorLogs)
        copyLogsButton = findViewById(R.id.btnCopyLogs)
        clearLogsButton = findViewById(R.id.btnClearLogs)
        backButton = findViewById(R.id.btnBack)
    }
    
    private fun setupListeners() {
        copyLogsButton.setOnClickListener {
            copyLogs()
        }
        
        clearLogsButton.setOnClickListener {
            clearLogs()
        }
        
        backButton.setOnClickListener {
            finish()
        }
    }
    
    private fun loadLogs() {
        try {
            val crashLog = GlobalExceptionHandler.getCrashLog(this)
            val errorLog = AppLogger.getErrorLog(this)
            
            // trimIndent is applied after the logs are inserted, removing the indentation shared
            // by all non-blank lines of the combined text.
            val logs = """
                === CRASH LOGS ===
                $crashLog
                
                === APP ERROR LOGS ===
                $errorLog
            """.trimIndent()
            
            logsText.text = logs
        } catch (e: Exception) {
            // If loading fails, this error text is what copyLogs would later copy.
            logsText.text = "Error cargando logs: ${e.message}"
        }
    }
    
    private fun copyLogs() {
        try {
            // Copies what is on screen, not a fresh read from either log store.
            val logs = logsText.text.toString()
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Error Logs", logs)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Logs copiados al portapapeles", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error copiando logs: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun clearLogs() {
        try {
            GlobalExceptionHandler.clearCrashLog(this)
            AppLogger.clearErrorLog(this)
            // Reloads only after both clears succeed; if one throws, the reload is skipped and the
            // error toast is shown instead.
            loadLogs()
            Toast.makeText(this, "Logs limpiados", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error limpiando logs: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
