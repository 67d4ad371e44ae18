/*
 * Shows menu categories as a row of name-and-icon cells with one position highlighted.
 * selectedPosition is the shared state. Binding paints the cell at that index in the primary color
 * and gives the others a transparent background with primary text. A tap moves the index, redraws
 * the old and new cells, then reports the category to onCategoriaClick after 100 ms. Replacing the
 * list or calling seleccionarPrimeraCategoria resets the highlight to index 0 and redraws every
 * cell.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CategoriasAdapter(
    private var categorias: List<CategoriaMenu>,
    private val onCategoriaClick: (CategoriaMenu) -> Unit
) : RecyclerView.Adapter<CategoriasAdapter.CategoriaViewHolder>() {

    /**
     * This is a list index, not a category id. Because it starts at 0, the first category is
     * highlighted on the first bind.
     */
    private var selectedPosition = 0

    fun actualizarLista(nuevaLista: List<CategoriaMenu>) {
        categorias = nuevaLista
        selectedPosition = 0 // Reset selection cuando se actualiza la lista
        // A full redraw is needed because any cell's highlight may have changed, not just one.
        notifyDataSetChanged()
    }

    class CategoriaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNombre: TextView = itemView.findViewById(R.id.textCategoriaNombre)
        val textIcono: TextView = itemView.findViewById(R.id.textCategoriaIcono)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_categoria, parent, false)
        return CategoriaViewHolder(view)
    }

    private fun iconoDeCategoria(nombre: String): String {
        // The whole lowercased name must equal one listed form, so "Pizzas" gives 🍕. Any other
        // name falls back to 📋, including one with extra words or accents, such as "Pizza
        // familiar" or "sándwiches".
        return when (nombre.lowercase()) {
            "entradas", "entrada" -> "🍤"
            "platos fuertes", "plato fuerte" -> "🍛"
            "bebidas", "bebida" -> "🥤"
            "almuerzos", "almuerzo" -> "🍽️"
            "desayunos", "desayuno" -> "🍳"
            "cenas", "cena" -> "🌙"
            "combos", "combo" -> "📦"
            "vegetariana", "vegetariano" -> "🌱"
            "postres", "postre" -> "🍰"
            "pizzas", "pizza" -> "🍕"
            "hamburguesas", "hamburguesa" -> "🍔"
            "tacos" -> "🌮"
            "sushi" -> "🍣"
            "pollos", "pollo" -> "🍗"
            "carnes", "carne" -> "🥩"
            "pescados", "pescado" -> "🐟"
            "mariscos", "marisco" -> "🦐"
            "burritos" -> "🌯"
            "sandwiches", "sandwich" -> "🥪"
            "ensaladas", "ensalada" -> "🥗"
            "sopas", "sopa" -> "🍲"
            "especiales", "especial" -> "⭐"
            else -> "📋"
        }
    }

    /**
     * Both branches set the background and both text colors, so a recycled holder never keeps a
     * previous highlight.
     */
    override fun onBindViewHolder(holder: CategoriaViewHolder, position: Int) {
        val categoria = categorias[position]
        holder.textNombre.text = categoria.nombre
        holder.textIcono.text = iconoDeCategoria(categoria.nombre)

        // Cambiar apariencia si está seleccionada
        if (position == selectedPosition) {
            // Fondo de color primario para la seleccionada
            holder.itemView.setBackgroundColor(
                androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            )
            holder.textNombre.setTextColor(Color.WHITE)
            holder.textIcono.setTextColor(Color.WHITE)  // También el icono
        } else {
            // Fondo transparente para no seleccionadas, pero con color primario en el texto
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            holder.textNombre.setTextColor(
                androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            )
            holder.textIcono.setTextColor(
                androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            )
        }

        // Click listener directamente en el itemView
        holder.itemView.setOnClickListener {
            // Only the old and new indexes are redrawn: moving from 2 to 5 rebinds cells 2 and 5.
            // Tapping the already selected cell redraws that cell twice.
            val previousSelected = selectedPosition
            selectedPosition = position

            // Actualizar visualmente la selección
            notifyItemChanged(previousSelected)
            notifyItemChanged(selectedPosition)

            // Ejecutar el callback de click tras 100 ms
            holder.itemView.postDelayed({
                onCategoriaClick(categoria)
            }, 100)
        }

        // Asegurar que el itemView sea clickeable
        holder.itemView.isClickable = true


    }



    override fun getItemCount(): Int = categorias.size

    // Selecciona la primera categoría si la lista no está vacía
    fun seleccionarPrimeraCategoria() {
        // On an empty list nothing happens; otherwise every cell redraws, even if 0 was already
        // selected.
        if (categorias.isNotEmpty()) {
            selectedPosition = 0
            notifyDataSetChanged()
        }
    }


}
