/*
 * Fills the accounting screen for a period once loading ends. It hides the spinner, titles the
 * screen with the restaurant name when one is given, then shows the summary, the distribution
 * statistics and the entries.
 */
package com.example.mesafastfood

import org.json.JSONObject

internal fun ContabilidadActivity.mostrarDatosPeriodo(restaurante: Restaurante?, contables: DatosContables, resumen: JSONObject, inicio: String, fin: String, distribucion: JSONObject) {
        mostrarCargando(false)
        if (restaurante != null) {
            textRestaurante.text = "Contabilidad - ${restaurante.nombre}"
        }
        mostrarResumenContable(contables, resumen, inicio, fin)
        mostrarEstadisticasDistribucion(distribucion)
        mostrarContabilidad(contables, distribucion)
    }
