/*
 * Binds a list of restaurant invitations to RecyclerView rows. Each row shows the name, request
 * date and a colored status label, and estado decides which of the accept, reject and details
 * buttons appear. Button taps do no work here; they pass the row's invitation to the three
 * callbacks supplied by the caller.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class InvitacionesAdapter(
    private val invitaciones: List<InvitacionRestaurante>,
    private val onAceptarClick: (InvitacionRestaurante) -> Unit,
    private val onRechazarClick: (InvitacionRestaurante) -> Unit,
    private val onVerDetallesClick: (InvitacionRestaurante) -> Unit
) : RecyclerView.Adapter<InvitacionesAdapter.InvitacionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitacionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_invitacion, parent, false)
        return InvitacionViewHolder(view)
    }

    /**
     * Holders are reused across rows, so each state branch sets the visibility of all three
     * buttons rather than relying on the layout defaults.
     */
    override fun onBindViewHolder(holder: InvitacionViewHolder, position: Int) {
        val invitacion = invitaciones[position]

        holder.textRestaurante.text = invitacion.restauranteNombre
        holder.textFecha.text = "Solicitud: ${invitacion.fechaSolicitud}"

        // Configurar según el estado
        when (invitacion.estado) {
            "pendiente" -> {
                holder.textEstado.text = "⏳ PENDIENTE"
                holder.textEstado.setTextColor(android.graphics.Color.parseColor("#FF9800"))
                holder.btnAceptar.visibility = View.VISIBLE
                holder.btnRechazar.visibility = View.VISIBLE
                // Restores the label saved when the holder was created, since a reused holder may
                // still show DESVINCULAR from an activo row.
                holder.btnRechazar.text = holder.textoRechazarOriginal
                holder.btnDetalles.visibility = View.VISIBLE
            }
            "activo" -> {
                holder.textEstado.text = "✅ ACTIVO"
                holder.textEstado.setTextColor(android.graphics.Color.parseColor("#4CAF50"))
                holder.btnAceptar.visibility = View.GONE
                holder.btnRechazar.visibility = View.VISIBLE
                // For an active link the reject button becomes an unlink button but still calls
                // onRechazarClick, so the callback must tell the cases apart by estado.
                holder.btnRechazar.text = "DESVINCULAR"
                holder.btnDetalles.visibility = View.VISIBLE
            }
            "rechazado" -> {
                holder.textEstado.text = "🚫 RECHAZADO"
                holder.textEstado.setTextColor(android.graphics.Color.parseColor("#9E9E9E"))
                holder.btnAceptar.visibility = View.GONE
                holder.btnRechazar.visibility = View.GONE
                holder.btnDetalles.visibility = View.VISIBLE
            }
            "inactivo" -> {
                holder.textEstado.text = "❌ INACTIVO"
                holder.textEstado.setTextColor(android.graphics.Color.parseColor("#F44336"))
                holder.btnAceptar.visibility = View.GONE
                holder.btnRechazar.visibility = View.GONE
                holder.btnDetalles.visibility = View.VISIBLE
            }
        }

        // Configurar listeners
        holder.btnAceptar.setOnClickListener {
            // Listeners are replaced on every bind, so a reused holder reports the invitation it
            // currently shows, not an earlier one.
            onAceptarClick(invitacion)
        }

        holder.btnRechazar.setOnClickListener {
            onRechazarClick(invitacion)
        }

        holder.btnDetalles.setOnClickListener {
            onVerDetallesClick(invitacion)
        }
    }

    override fun getItemCount(): Int = invitaciones.size

    inner class InvitacionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textFecha: TextView = itemView.findViewById(R.id.textFecha)
        val btnAceptar: Button = itemView.findViewById(R.id.btnAceptar)
        val btnRechazar: Button = itemView.findViewById(R.id.btnRechazar)
        /**
         * Declared after btnRechazar because initializers run in order; it keeps the layout's
         * button text for restoring in pendiente rows.
         */
        val textoRechazarOriginal: CharSequence = btnRechazar.text
        val btnDetalles: Button = itemView.findViewById(R.id.btnDetalles)
    }
}
