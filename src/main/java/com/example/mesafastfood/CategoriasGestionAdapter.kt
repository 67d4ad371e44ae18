/*
 * Displays a list of Categoria items in a RecyclerView and sends each row's edit and delete
 * actions to the two callbacks it is given. Every row view is looked up as nullable, so binding
 * works with layouts that lack some of the text views or buttons. The list is replaced as a whole
 * through actualizarLista, which redraws every row. When a row has no edit button, tapping it
 * edits and long-pressing it deletes.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * categorias is a var so that actualizarLista can swap it out; each callback receives the
 * Categoria bound to that row at bind time.
 */
class CategoriasGestionAdapter(
    private var categorias: List<Categoria>,
    private val editCallback: (Categoria) -> Unit,
    private val deleteCallback: (Categoria) -> Unit
) : RecyclerView.Adapter<CategoriasGestionAdapter.ViewHolder>() {

    /**
     * findViewById returns null when an id is missing from the inflated layout, so every view is
     * nullable and binding checks each one before using it.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Vistas principales
        val textNombre: TextView? = view.findViewById(R.id.textCategoriaNombre)
        val textDescripcion: TextView? = view.findViewById(R.id.textCategoriaDescripcion)
        
        // Botones (opcionales)
        val btnEditar: Button? = view.findViewById(R.id.btnEditar)
        val btnEliminar: Button? = view.findViewById(R.id.btnEliminar)

        init {
            // Búsqueda de un TextView estándar; el resultado no se usa
            if (textNombre == null) {
                view.findViewById<TextView>(android.R.id.text1)
            }
        }
    }

    /**
     * Keeps a reference to the new list rather than a copy, and rebinds all rows with no per-item
     * change animation.
     */
    fun actualizarLista(nuevos: List<Categoria>) {
        categorias = nuevos
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_categoria_gestion, parent, false)
        
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position is always below getItemCount, so this index stays in range as long as the list
        // only changes through actualizarLista.
        val categoria = categorias[position]
        
        try {
            // Asignar nombre
            holder.textNombre?.text = categoria.nombre
        } catch (e: Exception) {
            // Fallback seguro
            holder.itemView.contentDescription = categoria.nombre
        }
        
        try {
            // Asignar descripción si existe
            holder.textDescripcion?.text = categoria.descripcion ?: "Sin descripción"
        } catch (e: Exception) {
            // Sin acción, solo evitar crash
        }
        
        // Configurar botones si existen
        holder.btnEditar?.let { boton ->
            boton.setOnClickListener { editCallback(categoria) }
        }
        
        holder.btnEliminar?.let { boton ->
            boton.setOnClickListener { deleteCallback(categoria) }
        }
        
        // Si no hay botón de editar, hacer todo el item clickeable
        if (holder.btnEditar == null) {
            holder.itemView.setOnClickListener { editCallback(categoria) }
            // Returning true consumes the long press, so the item's click listener does not also
            // fire after a delete.
            holder.itemView.setOnLongClickListener {
                deleteCallback(categoria)
                true
            }
        }
    }

    override fun getItemCount() = categorias.size
}
