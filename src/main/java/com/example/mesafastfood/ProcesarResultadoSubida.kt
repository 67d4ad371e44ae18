/*
 * Reacts to a finished PDF upload. It hides the spinner and logs every result field, then branches
 * on the outcome. A success that comes with a URL is saved through saveMenuPdfUrl, stored in
 * menuPDFUrl, shown on the PDF button and confirmed with a toast and a dialog. Any other outcome
 * shows the error in a toast and a dialog.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast

suspend fun GestionMenuActivity.procesarResultadoSubida(
    result: PDFUploadManager.UploadResult,
    fileName: String
) {
    spinnerLoading.visibility = View.GONE
    Log.d(logTag, "✅ Spinner de carga oculto")
    
    Log.d(logTag, "📊 Resultado de subida:")
    Log.d(logTag, "  • Éxito: ${result.success}")
    Log.d(logTag, "  • URL: ${result.fileUrl}")
    Log.d(logTag, "  • Mensaje: ${result.message}")
    Log.d(logTag, "  • Error: ${result.error}")
    
    // Both conditions must hold: a result with success=true and fileUrl=null goes to the failure
    // branch.
    if (result.success && result.fileUrl != null) {
        Log.d(logTag, "💾 Guardando URL en base de datos...")
        saveMenuPdfUrl(result.fileUrl!!, fileName)

        Log.d(logTag, "✅ Mostrando Toast de éxito...")
        Toast.makeText(
            this,
            "✅ Menú PDF subido exitosamente",
            Toast.LENGTH_LONG
        ).show()
        this.menuPDFUrl = result.fileUrl
        actualizarBotonPDF()
        Log.d(logTag, "📋 Mostrando diálogo de éxito...")
        mostrarDialogoExito(result.fileUrl!!)

        Log.d(logTag, "✅ Proceso de subida completado")
    } else {
        Log.e(logTag, "❌❌❌ FALLO EN LA SUBIDA DEL PDF")
        // A null error falls back to a generic text, so the toast and dialog always have a
        // message.
        val errorMsg = result.error ?: "Error desconocido"
        Log.e(logTag, "📛 Mostrando Toast de error...")
        Toast.makeText(
            this,
            "❌ Error: $errorMsg",
            Toast.LENGTH_LONG
        ).show()

        mostrarDialogoError(errorMsg)

        Log.d(logTag, "✅ Proceso de subida completado")
    }
}
