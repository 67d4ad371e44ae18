/*
 * Shows the restaurant logo from its base64 text, or a default icon on a light grey background
 * when no logo is stored.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log

suspend fun logoLoadedUpdate(logo: String?, activity: OrderActivity) {
    // The literal text "null" also counts as a missing logo.
    if (!logo.isNullOrEmpty() && logo != "null") {
        activity.loadBase64Image(activity.imageLogoRestaurante, logo)
        Log.d("OrderActivity", "✅ Logo del restaurante cargado")
    } else {
        activity.imageLogoRestaurante.setImageResource(R.drawable.ic_restaurant)
        activity.imageLogoRestaurante.setBackgroundColor(Color.parseColor("#F5F5F5"))
        Log.d("OrderActivity", "⚠️ No hay logo para este restaurante")
    }
}
