/*
 * Sets the IVA switch from the stored value and logs that value under the activity's tag.
 */
package com.example.mesafastfood

import android.util.Log

// Aplicar estado IVA
suspend fun PerfilRestauranteActivity.aplicarEstadoIva(tieneIva: Boolean) {
    toggleSwitch.isChecked = tieneIva
    Log.d("PerfilRestauranteActivity", "✅ Estado IVA cargado desde BD: $tieneIva")
}
