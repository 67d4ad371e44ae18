/*
 * Ends an unlink attempt by clearing the loading state and showing the outcome as a toast; only on
 * success are both mesero lists reloaded.
 */
package com.example.mesafastfood

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun GestionMeserosActivity.finalizarDesvinculacion(exito: Boolean, usuario: Usuario) {
    setLoading(false)
    if (exito) {
        Toast.makeText(this, "✅ ${usuario.nombresApellidos} desvinculado", Toast.LENGTH_SHORT).show()
        // The reload is a suspend call, so it runs inside a coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            recargarListasMeseros()
        }
    } else {
        Toast.makeText(this, "❌ Error desvinculando mesero", Toast.LENGTH_SHORT).show()
    }
}
