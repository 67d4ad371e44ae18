package com.example.mesafastfood

/**
 * Función para el callback exitoso de cargar restaurante
 */
fun GestionMesasActivity.onCargarRestauranteResult(restaurante: Restaurante?) {
    setProgressVisible(false)
    // A null restaurant keeps the current title, but the list still refreshes.
    restaurante?.let {
        textRestaurante.text = "Mesas - ${it.nombre}"
    }
    refreshList()
}
