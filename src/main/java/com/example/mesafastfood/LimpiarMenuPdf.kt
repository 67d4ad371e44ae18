/*
 * Clears the stored menu PDF URL, then refreshes the PDF button to match.
 */
package com.example.mesafastfood

fun GestionMenuActivity.limpiarMenuPdf() {
    menuPDFUrl = null
    actualizarBotonPDF()
}
