/*
 * Clears the loading state, refreshes the contracted list view and logs how many contratados there
 * are.
 */
package com.example.mesafastfood

import android.util.Log

private fun GestionMeserosActivity.registrarMeserosContratados() {
    setLoading(false)
    actualizarListaContratados()
    Log.d("GestionMeseros", "✅ Meseros contratados cargados: ${contratados.size}")
}
