/*
 * Shows a list of Producto items in a RecyclerView and passes the tapped product to
 * onProductoClick. Each row shows the name and a description, using "Sin descripción" when the
 * description is null. Dietary tags are added to the end of that description. The price text shows
 * the promotional price first when one exists. actualizarLista swaps the whole list and redraws
 * every row.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ProductosAdapter(
    private var productos: List<Producto>,
    private val onProductoClick: (Producto) -> Unit
) : RecyclerView.Adapter<ProductosAdapter.ProductoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_producto, parent, false)
        return ProductoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductoViewHolder, position: Int) {
        val producto = productos[position]
        holder.textNombre.text = producto.nombre
        holder.textDescripcion.text = producto.descripcion ?: "Sin descripción"

        // The prices use the Double's default text, so a promotional price of 9000.0 with a
        // regular price of 12000.0 shows as "$9000.0 ($12000.0)".
        val precioTexto = if (producto.precioPromocion != null) {
            "$${producto.precioPromocion} ($${producto.precio})"
        } else {
            "$${producto.precio}"
        }
        holder.textPrecio.text = precioTexto

        val caracteristicas = mutableListOf<String>()
        if (producto.esVegetariano) caracteristicas.add("🌱 Veg")
        if (producto.esVegano) caracteristicas.add("💚 Vegan")
        if (producto.esPicante) caracteristicas.add("🌶️ Picante")

        // This appends to the text that was just set above, giving for example "Sin descripción [🌱
        // Veg, 💚 Vegan]". Because that text is reset on each bind, a recycled row never keeps the
        // tags from an earlier product.
        if (caracteristicas.isNotEmpty()) {
            holder.textDescripcion.text = "${holder.textDescripcion.text} [${caracteristicas.joinToString(", ")}]"
        }

        holder.itemView.setOnClickListener {
            onProductoClick(producto)
        }
    }

    override fun getItemCount() = productos.size

    fun actualizarLista(nuevaLista: List<Producto>) {
        productos = nuevaLista
        notifyDataSetChanged()
    }

    class ProductoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNombre: TextView = itemView.findViewById(R.id.textProductNombre)
        val textDescripcion: TextView = itemView.findViewById(R.id.textProductDescripcion)
        val textPrecio: TextView = itemView.findViewById(R.id.textProductPrecio)
    }

}
