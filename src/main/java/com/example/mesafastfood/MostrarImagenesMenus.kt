/*
 * Loads the daily menu, standard menu and logo images from Base64 strings into their ImageViews
 * through the activity's loader.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.ImageView

fun mostrarImagenesMenus(
    activity: PerfilRestauranteActivity,
    view: View,
    menuDiaBase64: String?,
    menuEstandarBase64: String?,
    logoBase64: String?
) {
    // A null or empty string, or a layout without that ImageView, leaves that image untouched.
    menuDiaBase64?.let { if (it.isNotEmpty()) view.findViewById<ImageView>(R.id.imageMenuDia)?.let { imagen -> activity.loadBase64Image(imagen, it) } }
    menuEstandarBase64?.let { if (it.isNotEmpty()) view.findViewById<ImageView>(R.id.imageMenuEstandar)?.let { imagen -> activity.loadBase64Image(imagen, it) } }
    logoBase64?.let { if (it.isNotEmpty()) view.findViewById<ImageView>(R.id.imageLogo)?.let { imagen -> activity.loadBase64Image(imagen, it) } }
}
