/*
 * Asks the user to confirm a payment. It rejects a non-positive total, then shows a dialog that
 * summarizes the plan, the percentages, the pending total, the discount and the amount due. On
 * confirmation it shows a non-cancelable loading dialog for one second on the main thread. It then
 * dismisses that dialog and hands datosPago to abrirPasarela.
 */
package com.example.mesafastfood

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject

internal fun ContabilidadActivity.mostrarConfirmacionPago(
        totalAPagar: Double,
        plan: String?,
        porcentajeApp: Double,
        porcentajeRestaurante: Double,
        totalPendiente: Double,
        descuentoAplicado: Double,
        datosPago: JSONObject
    ) {
        // A zero or negative amount stops here with a toast, so no dialog appears and
        // abrirPasarela is never reached.
        if (totalAPagar <= 0.0) {
            Toast.makeText(this, "Error: El cálculo de descuento devolvió $0", Toast.LENGTH_SHORT).show()
            return
        }
        // Amounts are formatted with %,.0f, which adds grouping separators and drops decimals, so
        // 12345.6 shows as 12,346 in an English locale.
        val mensaje = """
                    📋 RESUMEN DE PAGO:
                    
                    Plan actual: ${plan!!.uppercase()}
                    Porcentaje App: ${porcentajeApp}%
                    Porcentaje Restaurante: ${porcentajeRestaurante}%
                    
                    💰 Total pendiente: $${String.format("%,.0f", totalPendiente)}
                    💸 Descuento aplicado: -$${String.format("%,.0f", descuentoAplicado)}
                    💳 Total a pagar: $${String.format("%,.0f", totalAPagar)}
                    
                    ¿Continuar con el pago?
                """.trimIndent()


        AlertDialog.Builder(this)
            .setTitle("Confirmar Pago")
            .setMessage(mensaje)
            .setPositiveButton("✅ Sí, Pagar") { dialog, _ ->
                dialog.dismiss()
                // Mostrar mensaje de carga antes de iniciar Wompi
                val loadingDialog = AlertDialog.Builder(this)
                    .setTitle("🔄 Cargando pasarela...")
                    .setMessage("Preparando Wompi...")
                    .setCancelable(false)
                    .show()
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    loadingDialog.dismiss()
                    abrirPasarela(datosPago)
                }, 1000)
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }
