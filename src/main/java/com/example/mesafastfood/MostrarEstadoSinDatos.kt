/*
 * Handles the no-data case by only setting the accounting screen's current date.
 */
package com.example.mesafastfood

internal fun mostrarEstadoSinDatos(activity: ContabilidadActivity) {
        activity.setFechaActual()
    }
