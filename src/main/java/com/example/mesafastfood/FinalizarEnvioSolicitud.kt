/*
 * Ends a hiring-request send by clearing the loading state and toasting the result, naming the
 * user on success. After a success the mesero lists are reloaded; a failure only shows an error
 * toast.
 */
package com.example.mesafastfood

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun GestionMeserosActivity.finalizarEnvioSolicitud(exito: Boolean, usuario: Usuario) {
    setLoading(false)
    if (exito) {
        Toast.makeText(
            this,
            "✅ Solicitud enviada a ${usuario.nombresApellidos}",
            Toast.LENGTH_SHORT
        ).show()

        // Recargar listas
        CoroutineScope(Dispatchers.Main).launch {
            // This is a suspend call, so it runs inside a main-dispatcher coroutine.
            recargarListasTrasEnvio()
        }
    } else {
        Toast.makeText(this, "❌ Error enviando solicitud", Toast.LENGTH_SHORT).show()
    }
}
