/*
 * Function object forwarding each clicked Mesero to the activity's onMeseroClicked.
 */
package com.example.mesafastfood

class MeseroClickListener(
    private val activity: GestionMeserosCompletaActivity
) : (Mesero) -> Unit {
    override fun invoke(mesero: Mesero) {
        activity.onMeseroClicked(mesero)
    }
}
