/*
 * Shows 80% progress and returns the IVA/tip load result.
 */
package com.example.mesafastfood

/** IVA del restaurante */
suspend fun cargarIVADeferred(activity: CarritoActivity): Any? {
    activity.showAlert(80, "Cargando IVA del restaurante...")
    return activity.cargarConfiguracionIVAYPropina()
}
