/*
 * Renders cart items in a RecyclerView and turns the plus, minus and delete buttons into requests
 * for a new quantity. Each button calls onCantidadChange with the bound item and the target
 * quantity. The adapter never edits the item or its list, so the caller owns the change and any
 * redraw that follows. Each bind refills the texts and replaces all three click listeners.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CarritoAdapter(
    private var carrito: List<CarritoItem>,
    private val onCantidadChange: (CarritoItem, Int) -> Unit
) : RecyclerView.Adapter<CarritoAdapter.CarritoViewHolder>() {

    private fun incrementQuantity(item: CarritoItem) {
        // There is no upper bound here: cantidad 3 requests 4.
        onCantidadChange(item, item.cantidad + 1)
    }

    private fun decrementQuantity(item: CarritoItem) {
        val nuevaCantidad = item.cantidad - 1
        // From 1 this requests 0, the removal value; at 0 the result would be -1, so no callback
        // fires.
        if (nuevaCantidad >= 0) {
            onCantidadChange(item, nuevaCantidad)
        }
    }

    // Una cantidad de 0 indica que el producto se elimina del carrito
    private fun removeItem(item: CarritoItem) {
        onCantidadChange(item, 0)
    }

    class CarritoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textProducto: TextView = itemView.findViewById(R.id.textProductoNombre)
        val textPrecio: TextView = itemView.findViewById(R.id.textProductoPrecio)
        val textCantidad: TextView = itemView.findViewById(R.id.textCantidad)
        val textSubtotal: TextView = itemView.findViewById(R.id.textSubtotalItem)
        val textNotas: TextView = itemView.findViewById(R.id.textNotas)
        val btnAumentar: Button = itemView.findViewById(R.id.btnAumentar)
        val btnDisminuir: Button = itemView.findViewById(R.id.btnDisminuir)
        val btnEliminar: Button = itemView.findViewById(R.id.btnEliminar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarritoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_carrito, parent, false)
        return CarritoViewHolder(view)
    }

    override fun onBindViewHolder(holder: CarritoViewHolder, position: Int) {
        val item = carrito[position]

        holder.itemView.setBackgroundColor(Color.parseColor("#F2F2F2"))

        holder.textProducto.text = item.productoNombre
        // %.0f shows no decimals and rounds half up, so 12.6 becomes $13; the digits follow the
        // default locale.
        holder.textPrecio.text = "$${String.format("%.0f", item.precioUnitario)}"
        holder.textCantidad.text = item.cantidad.toString()
        // The stored subtotal is shown as is and is not recomputed from price and quantity.
        holder.textSubtotal.text = "$${String.format("%.0f", item.subtotal)}"
        holder.textNotas.text = item.notas ?: "Sin notas"

        // Each listener captures this bind's immutable item, so two taps before a rebind send the
        // same value: cantidad 2 sends 3 twice.
        holder.btnAumentar.setOnClickListener {
            incrementQuantity(item)
        }

        holder.btnDisminuir.setOnClickListener {
            decrementQuantity(item)
        }

        holder.btnEliminar.setOnClickListener {
            removeItem(item)
        }
    }

    override fun getItemCount(): Int = carrito.size


}
