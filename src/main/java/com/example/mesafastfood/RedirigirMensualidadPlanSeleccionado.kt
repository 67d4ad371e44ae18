/*
 * Works out the amount for the chosen plan and opens PasarelaPagosActivity with it. The amount is
 * sent along with the payment type, restaurant id, delivery settings and user data as intent
 * extras.
 */
package com.example.mesafastfood

import android.content.Intent

/**
 * Redirige a la pasarela de pagos usando precios específicos del plan seleccionado.
 */
class RedirigirMensualidadPlanSeleccionado(
    private val plan: String,
    private val costos: CostosRestaurante,
    private val montoPorDefecto: Double,
    private val activity: PerfilRestauranteActivity,
    private val tipoPago: String,
    private val habilitarDomicilio: Boolean,
    private val costoDomicilio: Double
) {
    suspend fun ejecutar() {
        // Only "oro" and "premium" use prices from costos; any other plan string falls back to
        // montoPorDefecto, so "basico" sends the default amount.
        val montoParaPlan = when (plan) {
            "oro" -> costos.costoPlanOro
            "premium" -> costos.costoPlanPremium
            else -> montoPorDefecto
        }

        val intent = Intent(
            activity,
            PasarelaPagosActivity::class.java
        )
        intent.putExtra("tipo_pago", tipoPago)
        intent.putExtra("restaurante_id", activity.restaurantId)
        intent.putExtra("monto_total", montoParaPlan)
        intent.putExtra("plan_seleccionado", plan)
        intent.putExtra("habilitar_domicilio", habilitarDomicilio)
        intent.putExtra("costo_domicilio", costoDomicilio)
        // userData travels as its string form, and the extra is null when userData is null.
        intent.putExtra("user_data", activity.userData?.toString())
        activity.startActivity(intent)
    }
}
