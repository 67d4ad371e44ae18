/*
 * Stores a fetched menu PDF URL, or clears it when the value is null or empty, then refreshes the
 * PDF button.
 */
package com.example.mesafastfood

import android.util.Log

fun GestionMenuActivity.procesarMenuPdfExistente(menuPDFUrlResponse: String?) {
    if (!menuPDFUrlResponse.isNullOrEmpty()) {
        Log.d(logTag, "✅ Menú PDF encontrado: $menuPDFUrlResponse")
        menuPDFUrl = menuPDFUrlResponse
    } else {
        Log.d(logTag, "📭 No se encontró menú PDF (NULL o vacío)")
        // Tells null and empty apart only in the log; both lead to the same cleared state.
        Log.d(logTag, "📭 Valor obtenido: ${if (menuPDFUrlResponse == null) "NULL" else "String vacío"}")
        menuPDFUrl = null
    }
    // Runs after either branch, so the button always reflects the value just stored.
    actualizarBotonPDF()
    Log.d(logTag, "✅ Botón actualizado")
}
