/*
 * Shows a fixed list of Notificacion items in a RecyclerView, one item_notificacion row each, with
 * title, message and a formatted date. onBindViewHolder also styles read and unread rows
 * differently. It reports a tap anywhere on the row to onNotificacionClick with that row's item.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale

class NotificacionAdapter(
    private val notificaciones: List<Notificacion>,
    private val onNotificacionClick: (Notificacion) -> Unit
) : RecyclerView.Adapter<NotificacionAdapter.NotificacionViewHolder>() {

    class NotificacionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textTitulo: TextView = itemView.findViewById(R.id.textTitulo)
        val textMensaje: TextView = itemView.findViewById(R.id.textMensaje)
        val textFecha: TextView = itemView.findViewById(R.id.textFecha)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificacionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notificacion, parent, false)
        return NotificacionViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificacionViewHolder, position: Int) {
        val notificacion = notificaciones[position]
        
        holder.textTitulo.text = notificacion.titulo
        holder.textMensaje.text = notificacion.mensaje
        
        // The pattern gives a two-digit day and month, a four-digit year and 24-hour time in the
        // device's default locale. A new formatter is built on every bind.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        holder.textFecha.text = formatter.format(notificacion.fecha)
        
        // Cambiar apariencia según si está leída o no
        if (notificacion.leida) {
            // Read rows are dimmed to 60% opacity with a normal-weight title, and unread rows are
            // fully opaque with a bold title. Both branches set both properties, so a recycled
            // holder drops the previous row's style.
            holder.itemView.alpha = 0.6f
            holder.textTitulo.setTypeface(null, android.graphics.Typeface.NORMAL)
        } else {
            holder.itemView.alpha = 1.0f
            holder.textTitulo.setTypeface(null, android.graphics.Typeface.BOLD)
        }
        
        // The listener is replaced on each bind, so a tap always reports the item currently bound
        // to this holder.
        holder.itemView.setOnClickListener {
            onNotificacionClick(notificacion)
        }
    }

    override fun getItemCount(): Int = notificaciones.size
}
