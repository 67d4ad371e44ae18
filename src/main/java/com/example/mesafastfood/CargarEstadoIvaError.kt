package com.example.mesafastfood

// Desactivar IVA por error
suspend fun PerfilRestauranteActivity.desactivarIva() {
    // On failure the switch falls back to off.
    toggleSwitch.isChecked = false
}
