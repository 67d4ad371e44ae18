/*
 * Shows a short toast with the HTTP status code of the given OkHttp response.
 */
package com.example.mesafastfood

import android.widget.Toast
import okhttp3.Response

fun GestionMenuActivity.notificarRespuestaServidor(response: Response) {
    Toast.makeText(this, "Servidor responde: ${response.code}", Toast.LENGTH_SHORT).show()
}
