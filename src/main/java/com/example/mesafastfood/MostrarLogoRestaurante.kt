/*
 * Shows a restaurant logo from its stored string by passing it to the activity to decode, or falls
 * back to the stock gallery icon.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.widget.ImageView

// ===============================
// FUNCIONES DE IMAGEN
// ===============================

class MostrarLogoRestaurante(private val logoUrl: String?, private val activity: MainActivity, private val imageView: ImageView) {
    operator fun invoke() {
        // An empty string and the literal text "null" both count as missing; only the fallback
        // also sets the dark background.
        if (!logoUrl.isNullOrEmpty() && logoUrl != "null") {
            activity.loadBase64Logo(imageView, logoUrl)
        } else {
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
            imageView.setBackgroundColor(Color.parseColor("#2D2D2D"))
        }
    }
}
