/*
 * Links a found restaurant to the user, or sends the user to register one if none was found. On a
 * match the restaurant is shown at once, and a coroutine then asks UserManager to mark the user as
 * owner. Only a successful update changes the cached userJson, the role UI and the welcome text.
 * With no match, userJson goes as a string extra to RegisterRestaurantActivity and this activity
 * finishes.
 */
package com.example.mesafastfood

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal suspend fun handleRestauranteLookup(restaurante: Restaurante?, activity: MainActivity, userId: Int) {
    if (restaurante != null) {
        Log.d("MainActivity", "✅ Restaurante encontrado: ${restaurante.nombre}")
        activity.showRestaurantInfo(restaurante)
        // The owner update runs in its own coroutine, so this function returns before the link
        // completes.
        activity.lifecycleScope.launch {
            val updated = UserManager.actualizarUsuarioComoPropietarioRestaurante(
                activity, userId, restaurante.idRestaurante
            )
            if (updated) {
                activity.userJson?.apply {
                    put("restaurante_id", restaurante.idRestaurante)
                    put("es_propietario_restaurante", true)
                    put("tipo_usuario", "restaurante")
                }
                activity.setupRoleUi("restaurante", true, true, restaurante.idRestaurante)
                val info = "💳 ${restaurante.modoPago} | 🚚 ${if (restaurante.habilitarDomicilio) "SÍ" else "NO"}"
                // This appends to the current text, so each successful call adds two more lines.
                activity.textWelcome.text = "${activity.textWelcome.text}\n🏪 Restaurante ID: ${restaurante.idRestaurante}\n$info"
                Toast.makeText(activity, "✅ Restaurante vinculado correctamente", Toast.LENGTH_SHORT).show()
            }
        }
    } else {
        Log.d("MainActivity", "❌ No se encontró restaurante para el usuario $userId")
        Toast.makeText(activity, "No tienes un restaurante registrado. Te llevaremos al registro.", Toast.LENGTH_LONG).show()
        val intent = Intent(activity, RegisterRestaurantActivity::class.java)
        intent.putExtra("user_data", "${activity.userJson}")
        activity.startActivity(intent)
        activity.finish()
    }
}
