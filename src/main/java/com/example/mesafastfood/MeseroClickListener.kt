package com.example.mesafastfood

/**
 * Function object passing each clicked Mesero to onMeseroClicked.
 */
class MeseroClickListener(
    private val receiver: GestionMeserosCompletaActivity
) : (Mesero) -> Unit {
    override fun invoke(mesero: Mesero) {
        receiver.onMeseroClicked(mesero)
    }
}
