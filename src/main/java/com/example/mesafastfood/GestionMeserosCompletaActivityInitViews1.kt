package com.example.mesafastfood

/**
 * Function object passing each clicked Mesero to onMeseroClicked.
 */
class GestionMeserosCompletaActivityInitViews1(
    private val receiver: GestionMeserosCompletaActivity
) : (Mesero) -> Unit {
    override fun invoke(p1: Mesero) {
        receiver.onMeseroClicked(p1)
    }
}
