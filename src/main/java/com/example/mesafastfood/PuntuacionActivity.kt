/*
 * Shows a one-to-five star dialog for an order. On send it logs the rating and marks the order as
 * rated in the "puntuacion_prefs" preferences, under the same key PuntuacionManager reads to
 * decide whether to offer the dialog again.
 */
package com.example.mesafastfood

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.json.JSONObject

/**
 * Diálogo para calificar un pedido entregado (de 1 a 5 estrellas).
 */
class PuntuacionActivity : DialogFragment() {

    companion object {
        /**
         * Only the order and restaurant ids go into the arguments Bundle, which onCreateDialog
         * reads back through requireArguments.
         */
        fun nuevaInstancia(idPedido: Int, idRestaurante: Int, token: String, userData: JSONObject?): PuntuacionActivity {
            return PuntuacionActivity().apply {
                arguments = Bundle().apply {
                    putInt("id_pedido", idPedido)
                    putInt("id_restaurante", idRestaurante)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val idPedido = requireArguments().getInt("id_pedido")
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            // A step of 1 keeps ratings whole, so the toInt in the log loses nothing.
            stepSize = 1f
        }
        return AlertDialog.Builder(requireContext())
            .setTitle("⭐ Califica tu pedido")
            .setView(ratingBar)
            .setPositiveButton("✅ Enviar") { _, _ ->
                Log.d("PuntuacionActivity", "⭐ Pedido $idPedido (restaurante ${requireArguments().getInt("id_restaurante")}) calificado con ${ratingBar.rating.toInt()} estrellas")
                // After this write, PuntuacionManager.debeMostrarDialogoCalificacion returns false
                // for this order; cancelling writes nothing.
                requireContext().getSharedPreferences("puntuacion_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("pedido_calificado_$idPedido", true).apply()
                Toast.makeText(requireContext(), "⭐ ¡Gracias por tu calificación!", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
    }
}
