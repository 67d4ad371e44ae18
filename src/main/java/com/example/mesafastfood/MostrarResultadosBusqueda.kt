/*
 * Renders the outcome of a dish search. The spinner is hidden in both cases; then either the list
 * is filled and a count is shown, or the list is cleared and hidden and the query that matched
 * nothing is named.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MostrarResultadosBusqueda(private val progressBar: ProgressBar, private val resultados: List<RestaurantePlato>, private val adapter: PlatoBusquedaAdapter, private val resultadoTextView: TextView, private val recyclerView: RecyclerView, private val query: String) {
    operator fun invoke() {
        progressBar.visibility = View.GONE

        if (resultados.isNotEmpty()) {
            adapter.actualizarLista(resultados)
            resultadoTextView.text = "✅ Encontrados ${resultados.size} resultados"
            recyclerView.visibility = View.VISIBLE
        } else {
            // The adapter is cleared on empty results too, so rows from an earlier search are not
            // left behind the hidden list.
            adapter.actualizarLista(emptyList())
            resultadoTextView.text = "❌ No se encontró \"$query\" en ningún menú"
            recyclerView.visibility = View.GONE
        }
    }
}
