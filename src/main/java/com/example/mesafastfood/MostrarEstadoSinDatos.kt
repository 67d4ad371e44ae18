package com.example.mesafastfood

/**
 * With no data, setting the current date is all that is needed.
 */
private fun mostrarEstadoSinDatos(activity: ContabilidadActivity) {
        activity.setFechaActual()
    }
