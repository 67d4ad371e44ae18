/*
 * Depending on monto, either starts a tip payment in PasarelaPagosActivity or tells the user that
 * nothing is owed.
 */
package com.example.mesafastfood

import android.content.Intent
import android.widget.Toast

/**
 * Redirige a pagar propinas pendientes o muestra mensaje si no hay pendientes.
 */
class RedirigirPropinas(
    private val monto: Double,
    private val activity: PerfilRestauranteActivity,
    private val propinasHoy: Double,
    private val propinasVencidas: Double
) {
    suspend fun ejecutar() {
        // Only a strictly positive amount opens the gateway; zero or a negative amount shows the
        // Toast instead.
        if (monto > 0) {
            val intent = Intent(
                activity,
                PasarelaPagosActivity::class.java
            )
            // The payment type is fixed to "propinas". The today and overdue amounts are sent
            // beside the total without any check that they add up to monto.
            intent.putExtra("tipo_pago", "propinas")
            intent.putExtra("restaurante_id", activity.restaurantId)
            intent.putExtra("monto_total", monto)
            intent.putExtra("propinas_hoy", propinasHoy)
            intent.putExtra("propinas_vencidas", propinasVencidas)
            intent.putExtra("user_data", activity.userData?.toString())
            activity.startActivity(intent)
        } else {
            Toast.makeText(
                activity,
                "✅ No hay propinas pendientes por pagar",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
