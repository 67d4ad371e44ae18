/*
 * Binds search results that pair a dish with its restaurant into rows of a RecyclerView, and each
 * row shows the restaurant, the dish, its price in pesos and its category. The location line
 * depends on miUbicacion. When it is set, the line shows the neighbourhood and the straight-line
 * distance from that point. When it is null, the line shows the neighbourhood and the city.
 * Assigning miUbicacion does not refresh the rows already drawn; they change only when they are
 * bound again.
 */
package com.example.mesafastfood

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

class PlatoBusquedaAdapter(
    private var resultados: List<RestaurantePlato>,
    private val onItemClick: (RestaurantePlato) -> Unit
) : RecyclerView.Adapter<PlatoBusquedaAdapter.ViewHolder>() {

    /**
     * A null value makes each row fall back to showing the city instead of the distance.
     */
    var miUbicacion: Location? = null 

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textRestaurante: TextView = view.findViewById(R.id.textRestaurante)
        val textPlato: TextView = view.findViewById(R.id.textPlato)
        val textPrecio: TextView = view.findViewById(R.id.textPrecio)

        val textUbicacion: TextView = view.findViewById(R.id.textUbicacion)

        val textCategoria: TextView = view.findViewById(R.id.textCategoria)
        val btnSeleccionar: MaterialButton = view.findViewById(R.id.btnSeleccionar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_busqueda_plato, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = resultados[position]

        holder.textRestaurante.text = item.restaurante.nombre
        holder.textPlato.text = item.producto.nombre
        // The price is rounded to whole units in the default locale, so 12499.6 shows as "$12500
        // COP".
        holder.textPrecio.text = "$${String.format("%.0f", item.producto.precio)} COP"
        holder.textCategoria.text = item.categoria

        if (miUbicacion != null) {

            // distanceBetween writes meters into index 0.
            val distancias = FloatArray(1)
            android.location.Location.distanceBetween(
                miUbicacion!!.latitude, miUbicacion!!.longitude,
                item.restaurante.latitud, item.restaurante.longitud,
                distancias
            )


            val distanciaMetros = distancias[0]


            // Distances under 1000 m are truncated to whole metres, so 850.7 shows as "850 m".
            // Larger distances show one decimal in kilometres, so 2345 shows as "2.3 km", with the
            // decimal separator taken from the default locale.
            val distanciaTexto = if (distanciaMetros < 1000) {
                "${distanciaMetros.toInt()} m"
            } else {

                val km = distanciaMetros / 1000
                "${String.format("%.1f", km)} km"
            }


            holder.textUbicacion.text = "${item.restaurante.barrio}, $distanciaTexto"
        } else {

            holder.textUbicacion.text = "${item.restaurante.barrio}, ${item.restaurante.ciudad}"
        }


        // The button and the whole row both send the same item to onItemClick.
        holder.btnSeleccionar.setOnClickListener { onItemClick(item) }
        holder.itemView.setOnClickListener { onItemClick(item) }


    }

    override fun getItemCount() = resultados.size

    /**
     * Replaces the whole list and redraws every row, which also picks up any change to
     * miUbicacion.
     */
    fun actualizarLista(nuevaLista: List<RestaurantePlato>) {
        this.resultados = nuevaLista
        notifyDataSetChanged()
    }
}
