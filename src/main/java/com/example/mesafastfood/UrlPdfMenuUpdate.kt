/*
 * Stores the menu PDF URL on the activity, then styles the PDF link as clickable blue text, or as
 * grey unclickable text when there is no URL.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log

suspend fun urlPdfMenuUpdate(activity: OrderActivity, pdf: String?) {
    // The URL is stored before the check, so a blank or "null" value still replaces any earlier
    // URL.
    activity.urlPdfMenu = pdf
    if (!pdf.isNullOrEmpty() && pdf != "null" && pdf.trim().isNotEmpty()) {
        activity.textLinkMenuPDF.setText("📌 Pincha aquí para ver TODOS los detalles del menú (PDF)")
        activity.textLinkMenuPDF.setTextColor(Color.parseColor("#1976D2"))
        activity.textLinkMenuPDF.isClickable = true
        Log.d("OrderActivity", "✅ URL del PDF cargada: $pdf")
    } else {
        activity.textLinkMenuPDF.setText("📌 Este restaurante no tiene menú PDF disponible")
        activity.textLinkMenuPDF.setTextColor(Color.parseColor("#757575"))
        activity.textLinkMenuPDF.isClickable = false
        Log.d("OrderActivity", "⚠️ No hay URL del PDF disponible. Valor: '$pdf'")
    }
}
