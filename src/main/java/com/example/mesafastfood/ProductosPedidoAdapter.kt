/*
 * Renders the line items of one order as read-only rows: name, optional category, quantity, unit
 * and total price, optional description and order notes, with alternating backgrounds. There are
 * no click handlers. productos is never reassigned in this class, so the list stays as given at
 * construction. Optional fields are hidden with GONE instead of being left blank, and every text
 * colour is set on each bind, so a recycled row never shows stale content.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class ProductosPedidoAdapter(
    private var productos: List<DetallesPedidoActivity.ProductoPedido>
) : RecyclerView.Adapter<ProductosPedidoAdapter.ProductoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_producto_pedido, parent, false)
        return ProductoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductoViewHolder, position: Int) {
        val producto = productos[position]
        
        // Nombre del producto
        holder.textNombre.text = producto.nombre
        // Colours are set explicitly on each bind rather than left to the layout defaults.
        holder.textNombre.setTextColor(0xFF000000.toInt()) // Negro
        
        // Categoría
        holder.textCategoria.text = producto.categoria ?: "General"
        holder.textCategoria.setTextColor(0xFF444444.toInt()) // Gris oscuro
        holder.textCategoria.visibility = if (producto.categoria != null) View.VISIBLE else View.GONE
        
        // Cantidad
        holder.textCantidad.text = "x${producto.cantidad}"
        holder.textCantidad.setTextColor(0xFF000000.toInt()) // Negro
        
        // Precio unitario
        holder.textPrecioUnitario.text = "$${String.format("%.0f", producto.precioUnitario)} c/u"
        holder.textPrecioUnitario.setTextColor(0xFF000000.toInt()) // Negro
        
        // Precio total
        holder.textPrecioTotal.text = "$${String.format("%.0f", producto.precioTotal)}"
        holder.textPrecioTotal.setTextColor(0xFF000000.toInt()) // Negro
        
        // Descripción del producto (si existe)
        if (!producto.descripcion.isNullOrEmpty()) {
            holder.textDescripcion.text = producto.descripcion
            holder.textDescripcion.setTextColor(0xFF444444.toInt()) // Gris oscuro
            holder.textDescripcion.visibility = View.VISIBLE
        } else {
            // This reset is needed because a recycled row may still show the previous item's
            // description.
            holder.textDescripcion.visibility = View.GONE
        }
        
        // Observaciones específicas del pedido (si existen)
        if (!producto.observaciones.isNullOrEmpty()) {
            holder.textObservaciones.text = "📝 ${producto.observaciones}"
            // The colour resource is resolved through the row's own context, so it follows that
            // context's theme.
            holder.textObservaciones.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
            holder.textObservaciones.visibility = View.VISIBLE
        } else {
            holder.textObservaciones.visibility = View.GONE
        }
        
        // Color de fondo alternado
        val backgroundColor = if (position % 2 == 0) {
            ContextCompat.getColor(holder.itemView.context, R.color.card_background)
        } else {
            ContextCompat.getColor(holder.itemView.context, R.color.colorSurfaceVariant)
        }
        holder.cardProducto.setBackgroundColor(backgroundColor)
    }

    override fun getItemCount(): Int = productos.size

    /**
     * This is a nested, not inner, class, so a holder keeps no reference to the adapter.
     */
    class ProductoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textNombre: TextView = view.findViewById(R.id.textNombreProducto)
        val textCategoria: TextView = view.findViewById(R.id.textCategoria)
        val textCantidad: TextView = view.findViewById(R.id.textCantidad)
        val textPrecioUnitario: TextView = view.findViewById(R.id.textPrecioUnitario)
        val textPrecioTotal: TextView = view.findViewById(R.id.textPrecioTotal)
        val textDescripcion: TextView = view.findViewById(R.id.textDescripcion)
        val textObservaciones: TextView = view.findViewById(R.id.textObservacionesProducto)
        val cardProducto: View = view.findViewById(R.id.cardProducto)
    }
}
