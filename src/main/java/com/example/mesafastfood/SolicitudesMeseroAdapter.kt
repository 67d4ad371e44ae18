/*
 * Lists waiter requests as cards. Each card shows the restaurant, the neighborhood and city, the
 * owner, and the first ten characters of the request date. A tap on the whole card and a tap on
 * its details button both call onItemClick with that row's SolicitudMesero, so the caller gets the
 * same event either way. actualizarLista swaps in a new list and redraws every row. Each bind and
 * each click is logged.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SolicitudesMeseroAdapter(
    private var solicitudes: List<SolicitudMesero>,
    private val onItemClick: (SolicitudMesero) -> Unit
) : RecyclerView.Adapter<SolicitudesMeseroAdapter.ViewHolder>() {

    private val logTag = "SolicitudesAdapter"

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestauranteItem)
        val textDireccion: TextView = itemView.findViewById(R.id.textDireccionItem)
        val textPropietario: TextView = itemView.findViewById(R.id.textPropietarioItem)
        val textFecha: TextView = itemView.findViewById(R.id.textFechaItem)
        val btnVerDetalles: Button = itemView.findViewById(R.id.btnVerDetalles)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_solicitud_mesero, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val solicitud = solicitudes[position]

        // DEBUG: Verificar datos
        Log.d(logTag, "📱 Configurando item $position: ${solicitud.restauranteNombre}")

        holder.textRestaurante.text = "🏪 ${solicitud.restauranteNombre}"
        holder.textDireccion.text = "📍 ${solicitud.barrio}, ${solicitud.ciudad}"
        holder.textPropietario.text = "👤 Por: ${solicitud.propietarioNombre}"
        holder.textFecha.text = "📅 Recibida: ${truncateDate(solicitud.fechaSolicitud)}"

        // CLICK EN ITEM COMPLETO
        holder.itemView.setOnClickListener {
            Log.d(logTag, "👆 Click en ITEM COMPLETO: ${solicitud.restauranteNombre}")
            onItemClick(solicitud)
        }

        // CLICK EN BOTÓN
        holder.btnVerDetalles.setOnClickListener {
            Log.d(logTag, "👆 Click en BOTÓN: ${solicitud.restauranteNombre}")
            onItemClick(solicitud)
        }
    }

    override fun getItemCount(): Int = solicitudes.size

    /**
     * Assigns the new list and calls notifyDataSetChanged, which rebinds every row, including
     * unchanged ones, without item animations. An empty list leaves no rows.
     */
    fun actualizarLista(nuevaLista: List<SolicitudMesero>) {
        Log.d(logTag, "🔄 Actualizando lista con ${nuevaLista.size} items")
        solicitudes = nuevaLista
        notifyDataSetChanged()
    }

    /**
     * Keeps the first 10 characters, so a 19-character timestamp becomes its first 10. A string
     * shorter than 10 makes substring throw, and the catch returns it whole, so a 7-character
     * value shows unchanged.
     */
    private fun truncateDate(dateString: String): String {
        return try {
            dateString.substring(0, 10)
        } catch (e: Exception) {
            dateString
        }
    }
}
