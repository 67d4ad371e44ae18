/*
 * Delegates directly to the activity's parallel load, adding no error or timeout handling.
 */
package com.example.mesafastfood

private suspend fun cargarResultadoCarga(activity: GestionMenuActivity): GestionMenuActivity.ResultadoCarga =
        activity.loadDataInParallel()
