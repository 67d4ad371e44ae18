/*
 * Reports the result of saving payment methods and the QR with a short toast and a log entry, and
 * on success also updates the QR status label in the given view.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * Muestra el resultado de guardar los métodos de pago y el QR
 */
fun mostrarGuardadoMetodosPago(success: Boolean, activity: PerfilRestauranteActivity, rootView: View) {
    if (success) {
        Toast.makeText(
            activity,
            "✅ Métodos y QR guardados",
            Toast.LENGTH_SHORT
        ).show()

        Log.d("PerfilRestauranteActivity", "✅ Métodos y QR guardados exitosamente")

        // The label is looked up as nullable, so a layout without textQRUrl skips the update
        // instead of failing.
        val qrText: TextView? = rootView.findViewById(R.id.textQRUrl)
        qrText?.let {
            it.text = "✅ QR guardado en base de datos"
            it.visibility = View.VISIBLE
        }
    } else {
        Toast.makeText(
            activity,
            "❌ Error guardando",
            Toast.LENGTH_SHORT
        ).show()

        Log.e("PerfilRestauranteActivity", "❌ Error guardando métodos y QR")
    }
}
