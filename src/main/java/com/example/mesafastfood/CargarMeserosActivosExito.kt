/*
 * Applies a loaded list of active meseros to the activity. It replaces the shown list, notifies
 * the adapter, caches the list and its load time under clave, and then sets the info text
 * according to whether the list is empty.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.util.Log

internal class CargarMeserosActivosExito(private val activity: GestionMeserosCompletaActivity, private val lista: List<MeseroInfo>, private val clave: String) {

    fun ejecutar(): Int {
        activity.mostrarCargando(false)
        // Clearing first keeps the shown list equal to the result instead of appending to the old
        // entries.
        activity.listaMeseros.clear()
        activity.listaMeseros.addAll(lista)
        activity.meserosAdapter.notifyDataSetChanged()

        // Guardar en caché
        activity.cacheMeseros[clave] = lista
        // The timestamp is stored under the same clave as the list it belongs to.
        activity.tiemposCache[clave] = System.currentTimeMillis()

        if (lista.isEmpty()) {
            activity.textInfo.text = "No tienes meseros activos.\nHaz clic en 'Contratar' para agregar meseros."
            activity.textInfo.setTextColor(Color.parseColor("#FF9800"))
        } else {
            activity.textInfo.text = "Meseros activos: ${lista.size}"
            activity.textInfo.setTextColor(Color.parseColor("#4CAF50"))
        }

        return Log.d(activity.TAG, "✅ Cargados ${lista.size} meseros activos")
    }
}
