package com.example.mesafastfood

fun propinasEnCero(activity: PerfilRestauranteActivity) {
    // All three tips show as zero, the same display as the load-error fallback.
    activity.mostrarPropinas(0.0, 0.0, 0.0) // Valores por defecto
}
