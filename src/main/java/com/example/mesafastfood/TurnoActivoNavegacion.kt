/*
 * Opens the turn-status screen with the found record's ids, turn and user data as extras; when the
 * record is null, it shows a warning and a toast and then runs the shift diagnostic.
 */
package com.example.mesafastfood

import android.content.Intent
import android.util.Log
import android.widget.Toast

// ✅ Navega al turno activo o muestra aviso si no hay uno.
fun MainActivity.navegarATurnoActivo(pedidoId: Int, activo: MainActivity.TurnoActivo?) {
    if (activo != null) {
        Log.d("MainActivity", "✅ Turno encontrado: Pedido ID=${activo.pedidoId}, Turno=${activo.turno}")
        val intent = Intent(this, EstadoTurnoActivity::class.java).apply {
            // The extras come from activo, while the pedidoId parameter is used only by the
            // diagnostic on the null branch.
            putExtra("pedido_id", activo.pedidoId)
            putExtra("restaurante_id", activo.restauranteId)
            putExtra("turno_usuario", activo.turno)
            putExtra("user_data", userJson?.toString())
        }
        startActivity(intent)
    } else {
        mesaTextView.text = "⚠️ No tienes turnos activos"
        Toast.makeText(this, "No tienes pedidos en proceso. Realiza un pedido primero.", Toast.LENGTH_LONG).show()
        showShiftDiagnostic(pedidoId)
    }
}
