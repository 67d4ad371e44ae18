/*
 * Replaces the image with the platform's stock gallery icon as a placeholder logo.
 */
package com.example.mesafastfood

import android.widget.ImageView

class MostrarLogoPorDefecto(private val imageView: ImageView) {
    operator fun invoke() {
        imageView.setImageResource(android.R.drawable.ic_menu_gallery)
    }
}
