/*
 * Shows assigned tables as RecyclerView cards, one per MesaAsignada. onCreateViewHolder inflates
 * the row layout, and ViewHolder caches its views. onBindViewHolder fills the texts, picks a
 * background colour from the state and active orders, and routes clicks to the caller's callback.
 * actualizarLista swaps the whole list.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MesasAsignadasAdapter(
    private var mesas: List<MesaAsignada>,
    private val onItemClick: (MesaAsignada) -> Unit
) : RecyclerView.Adapter<MesasAsignadasAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNumeroMesa: TextView = itemView.findViewById(R.id.textNumeroMesa)
        val textCapacidad: TextView = itemView.findViewById(R.id.textCapacidad)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textPedidosActivos: TextView = itemView.findViewById(R.id.textPedidosActivos)
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textTurno: TextView = itemView.findViewById(R.id.textTurno)
        val cardBackground: View = itemView.findViewById(R.id.cardBackground)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mesa_asignada, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mesa = mesas[position]

        holder.textNumeroMesa.text = "\uD83E\uDE91 Mesa #${mesa.numeroMesa}"
        holder.textCapacidad.text = "\uD83D\uDC65 ${mesa.capacidad} personas"
        holder.textEstado.text = formatEstado(mesa.estadoMesa)
        holder.textPedidosActivos.text = "\uD83D\uDCE6 ${mesa.pedidosActivos} pedidos"
        holder.textRestaurante.text = "\uD83C\uDFEA ${mesa.restauranteNombre}"
        holder.textTurno.text = "\uD83D\uDD52 ${mesa.turno}"

        // Colores según estado
        applyCardColor(holder, mesa.estadoMesa, mesa.pedidosActivos)

        // The listener is set again on every bind, so a recycled row reports the table it now
        // shows, not the one it first displayed.
        holder.itemView.setOnClickListener {
            onItemClick(mesa)
        }
    }

    override fun getItemCount(): Int = mesas.size

    /**
     * Replaces the list reference without copying it, and notifyDataSetChanged rebinds every row
     * because no per-item difference is computed.
     */
    fun actualizarLista(nuevaLista: List<MesaAsignada>) {
        mesas = nuevaLista
        notifyDataSetChanged()
    }

    private fun applyCardColor(holder: ViewHolder, estado: String, pedidosActivos: Int) {
        // Pending orders win over the state: estado "disponible" with pedidosActivos 2 gets the
        // yellow colour, not green; "limpieza" has no branch here and gets the grey default.
        val color = when {
            pedidosActivos > 0 -> Color.parseColor("#FFF8E1") // Amarillo - Con pedidos
            estado == "ocupada" -> Color.parseColor("#FFEBEE") // Rojo claro
            estado == "disponible" -> Color.parseColor("#E8F5E8") // Verde claro
            estado == "reservada" -> Color.parseColor("#FFF3E0") // Naranja claro
            else -> Color.parseColor("#F5F5F5") // Gris
        }

        holder.cardBackground.setBackgroundColor(color)
    }

    /**
     * Matching is exact and case-sensitive, so "Ocupada" falls to the else branch and shows its
     * raw text after a neutral marker.
     */
    private fun formatEstado(estado: String): String {
        return when (estado) {
            "disponible" -> "\uD83D\uDFE2 Disponible"
            "ocupada" -> "\uD83D\uDD34 Ocupada"
            "reservada" -> "\uD83D\uDFE1 Reservada"
            "limpieza" -> "\uD83D\uDD35 En limpieza"
            else -> "\u26AA $estado"
        }
    }
}
