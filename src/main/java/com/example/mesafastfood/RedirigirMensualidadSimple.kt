/*
 * Opens PasarelaPagosActivity with an amount the caller already computed, with no per-plan price
 * lookup. It uses the same extra keys as RedirigirMensualidadPlanSeleccionado.
 */
package com.example.mesafastfood

import android.content.Intent

/**
 * Redirige directamente a la pasarela de pagos con un monto ya calculado.
 */
class RedirigirMensualidadSimple(
    private val activity: PerfilRestauranteActivity,
    private val tipoPago: String,
    private val monto: Double,
    private val plan: String,
    private val habilitarDomicilio: Boolean,
    private val costoDomicilio: Double
) {
    suspend fun ejecutar() {
        val intent = Intent(
            activity,
            PasarelaPagosActivity::class.java
        )
        intent.putExtra("tipo_pago", tipoPago)
        intent.putExtra("restaurante_id", activity.restaurantId)
        // monto is passed unchanged, so any plan pricing must already be applied by the caller.
        intent.putExtra("monto_total", monto)
        intent.putExtra("plan_seleccionado", plan)
        intent.putExtra("habilitar_domicilio", habilitarDomicilio)
        intent.putExtra("costo_domicilio", costoDomicilio)
        intent.putExtra("user_data", activity.userData?.toString())
        activity.startActivity(intent)
    }
}
