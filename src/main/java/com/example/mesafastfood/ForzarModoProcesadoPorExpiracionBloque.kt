/*
 * Top-level suspend shortcut that passes all its arguments to
 * VerificadorPagosManager.forzarModoProcesadoPorExpiracion and returns its result.
 */
package com.example.mesafastfood

import android.content.Context

suspend fun forzarModoProcesadoPorExpiracionBloque(context: Context, restauranteId: Int, motivo: String) =
    VerificadorPagosManager.forzarModoProcesadoPorExpiracion(context, restauranteId, motivo)
