/*
 * Shows the mesas assigned to a mesero. After the loading indicator is hidden, an empty list
 * produces a short Toast. Otherwise each mesa becomes a three-line block, and the blocks are shown
 * together in one dialog titled with the mesero's nombres.
 */
package com.example.mesafastfood

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

private fun GestionMeserosCompletaActivity.mostrarMesasMesero(mesas: List<Mesa>, mesero: Mesero) {
    ocultarCarga()

    if (mesas.isEmpty()) {
        Toast.makeText(this, "El mesero no tiene mesas asignadas", Toast.LENGTH_SHORT).show()
    } else {
        // Convertir la lista a un String legible para el AlertDialog
        val mesasTexto = mesas.joinToString("\n\n") { mesa ->
            val numeroMesa = mesa.numeroMesa
            val cap = mesa.capacidad
            val est = mesa.estado.uppercase()
            "🪑 Mesa $numeroMesa\n💺 Capacidad: $cap\n📍 $est"
        }

        AlertDialog.Builder(this)
            .setTitle("🪑 Mesas de ${mesero.nombres}")
            .setMessage(mesasTexto)
            .setPositiveButton("✅ Cerrar", null)
            .show()
    }
}
