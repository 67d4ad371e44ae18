/*
 * Shows products in an editable management list, binding each row's name, price and availability
 * state and passing edit, delete and availability-toggle taps back to callbacks supplied by the
 * caller. The adapter never changes products itself. Callers change the data and push a new list
 * through actualizarLista, which swaps the list and rebinds every row. Because rows are recycled,
 * each bind resets every colour, button label and listener so nothing carries over from the
 * product a view showed before.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

/**
 * items is a var only so that actualizarLista can replace the whole list.
 */
class ProductosGestionAdapter(
    private var items: List<Producto>,
    private val onEditClick: (Producto) -> Unit,
    private val onDeleteClick: (Producto) -> Unit,
    private val onToggleDisponibilidad: (Producto) -> Unit
) : RecyclerView.Adapter<ProductosGestionAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textNombre: TextView = view.findViewById(R.id.textProductNombre)
        val textPrecio: TextView = view.findViewById(R.id.textProductPrecio)
        val textDisponibilidad: TextView = view.findViewById(R.id.textProductDisponibilidad)
        val btnEditar: Button = view.findViewById(R.id.btnEditar)
        val btnEliminar: Button = view.findViewById(R.id.btnEliminar)
        val btnToggle: Button = view.findViewById(R.id.btnToggleDisponibilidad)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_producto_gestion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val producto = items[position]
        
        // Mostrar información básica del producto
        holder.textNombre.text = producto.nombre ?: "Sin nombre"
        // "%,.0f" rounds to whole units and adds grouping separators from the default locale, so
        // 12500.0 shows as "$12,500" in an English locale.
        holder.textPrecio.text = "$${String.format("%,.0f", producto.precio)}"
        
        // Mostrar disponibilidad con color
        val disponibilidad = producto.disponibilidad ?: "disponible"
        holder.textDisponibilidad.text = disponibilidad.uppercase()
        
        // The match ignores case, so "AGOTADO" also counts as sold out. Any other string falls
        // into the gray branch with a generic toggle label.
        when (disponibilidad.lowercase()) {
            "disponible" -> {
                holder.textDisponibilidad.setTextColor(Color.parseColor("#4CAF50"))
                holder.btnToggle.text = "🔴 AGOTAR"
            }
            "agotado" -> {
                holder.textDisponibilidad.setTextColor(Color.RED)
                holder.btnToggle.text = "🟢 DISPONIBLE"
            }
            else -> {
                holder.textDisponibilidad.setTextColor(Color.GRAY)
                holder.btnToggle.text = "🔄 CAMBIAR"
            }
        }
        
        // Configurar listeners
        holder.btnEditar.setOnClickListener {
            // Each listener captures the product bound now; the next bind of this recycled view
            // replaces it with the new product.
            onEditClick(producto)
        }
        
        holder.btnEliminar.setOnClickListener {
            onDeleteClick(producto)
        }
        
        holder.btnToggle.setOnClickListener {
            onToggleDisponibilidad(producto)
        }
        
        // Mostrar la descripción con una pulsación larga si existe
        if (!producto.descripcion.isNullOrEmpty()) {
            holder.itemView.setOnLongClickListener {
                Toast.makeText(
                    holder.itemView.context,
                    "Descripción: ${producto.descripcion}",
                    Toast.LENGTH_SHORT
                ).show()
                // Returning true consumes the long press so no further click handling runs.
                true
            }
        } else {
            // The handler is cleared because a recycled view could otherwise keep an earlier row's
            // handler and show another product's description.
            holder.itemView.setOnLongClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size

    fun actualizarLista(nuevos: List<Producto>) {
        items = nuevos
        // Every visible row is rebound with no per-item change animations, even if only one
        // product changed.
        notifyDataSetChanged()
    }
}
