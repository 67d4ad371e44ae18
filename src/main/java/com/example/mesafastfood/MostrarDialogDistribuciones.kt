/*
 * Builds and shows a dialog that lists tip distributions as a table. It inflates the dialog layout
 * and clears its table. It then adds either one empty-state row, or a header row followed by one
 * row per distribution. It returns the AlertDialog, which is already showing.
 */
package com.example.mesafastfood

import android.widget.TableLayout
import androidx.appcompat.app.AlertDialog

internal fun mostrarDialogDistribuciones(
    activity: ContabilidadActivity,
    distribuciones: List<PropinaManager.DistribucionCompleta>
): AlertDialog {
    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_distribuciones_propinas, null)
    val tableDistribuciones = dialogView.findViewById<TableLayout>(R.id.tableDistribuciones)
    // Clears any rows the inflated layout may hold, so only the rows added below appear.
    tableDistribuciones.removeAllViews()

    if (distribuciones.isEmpty()) {
        activity.addRowTo(tableDistribuciones, "No hay distribuciones registradas", "", true)
    } else {
        // Encabezado
        activity.addRowTo(tableDistribuciones, "Tipo", "App | Restaurante | Mesero", true)

        // Distribuciones
        distribuciones.forEach { distribucion ->
            val tipo = when (distribucion.tipoServicio) {
                "mesa_autoservicio" -> "📱 Autoservicio"
                "mesa_mesero" -> "👔 Mesa Mesero"
                "domicilio" -> "🏍️ Domicilio"
                else -> distribucion.tipoServicio
            }

            // Each amount is rounded to whole units and grouped in the default locale, so 12345.6
            // shows as $12,346 under a US-style locale.
            val montosFormateados = "$${String.format("%,.0f", distribucion.montoApp)} | " +
                    "$${String.format("%,.0f", distribucion.montoRestaurante)} | " +
                    "$${String.format("%,.0f", distribucion.montoMesero)}"

            activity.addRowTo(tableDistribuciones, tipo, montosFormateados, false)
        }
    }

    // show() both displays the dialog and returns it; the close button has no listener, so it only
    // dismisses.
    return AlertDialog.Builder(activity)
        .setTitle("📊 Historial de Distribuciones")
        .setView(dialogView)
        .setPositiveButton("✅ Cerrar", null)
        .show()
}
