/*
 * Reports a finished table-assignment save. It hides the loading indicator and toasts either the
 * number of tables assigned or a generic failure.
 */
package com.example.mesafastfood

import android.widget.Toast

class GuardarMesasAsignadasResultado(
    private val activity: GestionMeserosCompletaActivity,
    private val ok: Boolean,
    private val mesas: List<Mesa>
) {
    operator fun invoke() {
        activity.hideLoading()
        if (ok) {
            // The count comes from mesas, so three tables give "3 mesa(s) asignadas".
            Toast.makeText(activity, "✅ ${mesas.size} mesa(s) asignadas exitosamente", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "Error asignando mesas", Toast.LENGTH_SHORT).show()
        }
    }
}
