package com.example.mesafastfood

/**
 * Passes the three tip values unchanged and in the same order to the activity.
 */
fun mostrarPropinasCargadas(activity: PerfilRestauranteActivity, tipValue1: Double, tipValue2: Double, tipValue3: Double) {
    activity.mostrarPropinas(tipValue1, tipValue2, tipValue3)
}
