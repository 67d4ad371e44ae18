/*
 * Shows 85% progress, then loads the delivery cost.
 */
package com.example.mesafastfood

/** Costo de domicilio */
suspend fun cargarCostoDeferred(activity: CarritoActivity) {
    activity.showAlert(85, "Calculando costo de domicilio...")
    activity.cargarCostoDomicilioSiAplica()
}
