package com.example.mesafastfood

import androidx.appcompat.app.AlertDialog

/**
 * 📌 CLASE: ModosPagoDialog
 * 
 * Responsabilidad: Mostrar el diálogo de selección de modalidades de pago
 * Maneja: Visualización de opciones (Gratuito, Procesado, Premium, Oro)
 * Muestra: Estados bloqueados y costos de cada plan
 */
class ModosPagoDialog(
    private val activity: PerfilRestauranteActivity,
    private val costos: CostosRestaurante,
    private val pair: Pair<*, *>,
    private val estado: EstadoRestaurante
) {

    /**
     * Muestra el diálogo de selección de modalidades de pago
     */
    fun mostrar() {
        activity.dismissLoadingDialogOnUiThread()
        
        // The order of this array fixes the indices handled in both when blocks below: 0 Gratuito,
        // 1 Procesado, 2 Premium, 3 Oro. "%,.0f" rounds and groups, so 15000.0 shows as "15,000".
        val opciones = arrayOf(
            "🆓 Modo Gratuito - Sin costo mensual\n" +
                    "   • Mínimo diario: $${String.format("%,.0f", costos.minimoPropinaDiaria)}\n" +
                    "   • Distribución: ${pair.first}% App | ${pair.second}% Restaurante",

            "🔵 Modo Procesado - App gestiona pagos\n" +
                    "   • Sin mínimo diario\n" +
                    "   • Distribución: 75% App | 25% Restaurante",

            "⭐ Modo Premium - $${String.format("%,.0f", costos.costoPlanPremium)}/mes\n" +
                    "   • Control total de métodos de pago\n" +
                    "   • Distribución: 75% App | 25% Restaurante\n" +
                    "   • ⏳ Válido por 30 días",

            "🥇 Modo Oro - $${String.format("%,.0f", costos.costoPlanOro)}/mes\n" +
                    "   • CONTROL ABSOLUTO\n" +
                    "   • Distribución: 0% App | 100% Restaurante\n" +
                    "   • Te quedas con TODAS las propinas\n" +
                    "   • ⏳ Válido por 30 días"
        )

        // Agregar indicadores de bloqueo a las opciones
        val opcionesConEstado = opciones.mapIndexed { index, opcion ->
            when (index) {
                0 -> { // Modo Gratuito
                    // Under "procesado_forzado", or a state the rules force (the cached state can
                    // predate the write), the free-mode text is replaced by a locked notice.
                    // The Procesado option is never locked.
                    if (estado.modoPago == "procesado_forzado" || estado.modoPagoForzado) {
                        "❌ MODO GRATUITO BLOQUEADO\n   (App ha tomado control - Paga para recuperar)"
                    } else {
                        opcion
                    }
                }
                2 -> { // Modo Premium
                    // Any positive pending debt locks both the Premium and Oro labels.
                    if (estado.deudaPendiente > 0) {
                        "❌ PLAN PREMIUM BLOQUEADO\n   (Tienes mensualidad pendiente de $${String.format("%,.0f", estado.deudaPendiente)})"
                    } else {
                        opcion
                    }
                }
                3 -> { // Modo Oro
                    if (estado.deudaPendiente > 0) {
                        "❌ PLAN ORO BLOQUEADO\n   (Tienes mensualidad pendiente de $${String.format("%,.0f", estado.deudaPendiente)})"
                    } else {
                        opcion
                    }
                }
                else -> opcion
            }
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle("💳 MODALIDADES DE PAGO")
            .setItems(opcionesConEstado.toTypedArray()) { _, which ->
                when (which) {
                    0 -> { // Modo Gratuito
                        // The click applies the same check as the label, so a locked Gratuito
                        // leads to the forced-mode explanation instead of its conditions.
                        if (estado.modoPago == "procesado_forzado" || estado.modoPagoForzado) {
                            activity.showForcedProcessedMode(estado)
                        } else {
                            // The pair supplies the percentages shown as first% App and second%
                            // Restaurante in the free-mode text.
                            activity.showFreeModeConditions(costos.minimoPropinaDiaria, pair)
                        }
                    }
                    1 -> activity.showResult("procesado")
                    2 -> { // Premium
                        // With no debt, the change is validated with forzarCambio false and an
                        // amount of 0.0.
                        if (estado.deudaPendiente == 0.0) {
                            // Sin deuda pendiente se permite el cambio
                            activity.validatePaymentBeforeChange("premium", false, 0.0)
                        } else {
                            activity.showPendingDebtDialog(estado)
                        }
                    }
                    3 -> { // Oro
                        if (estado.deudaPendiente == 0.0) {
                            // Sin deuda pendiente se permite el cambio
                            activity.validatePaymentBeforeChange("oro", false, 0.0)
                        } else {
                            activity.showPendingDebtDialog(estado)
                        }
                    }
                }
            }
            .setNegativeButton("❌ Cerrar", null)
            .create()

        activity.configurarListenerDialogo(dialog)
        dialog.show()
    }
}
