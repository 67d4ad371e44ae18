/*
 * Lists hiring requests held as raw JSON objects, one row each, with accept and reject buttons.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the views once. onBindViewHolder
 * fills those views from the JSON and binds both buttons to the same callback, passing the row's
 * object and an action string. The list is private and is never reassigned here, so the rows
 * change only when a new adapter is built.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SolicitudesAdapter(
    private var solicitudes: List<org.json.JSONObject>,
    private val onSolicitudClick: (org.json.JSONObject, String) -> Unit
) : RecyclerView.Adapter<SolicitudesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textDireccion: TextView = itemView.findViewById(R.id.textDireccion)
        val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
        val textFecha: TextView = itemView.findViewById(R.id.textFecha)
        val btnAceptar: Button = itemView.findViewById(R.id.btnAceptar)
        val btnRechazar: Button = itemView.findViewById(R.id.btnRechazar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_solicitud_contratacion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val solicitud = solicitudes[position]

        // getString throws JSONException on an absent key, so each row must carry
        // restaurante_nombre and fecha_contratacion. The address and phone are absent when the
        // restaurant has none (DomiciliarioManager drops a NULL), and then show empty.
        holder.textRestaurante.text = solicitud.getString("restaurante_nombre")
        holder.textDireccion.text = solicitud.optString("restaurante_direccion")
        holder.textTelefono.text = solicitud.optString("restaurante_telefono")
        // The date is shown exactly as stored, with no trimming, after a "Solicitud: " prefix.
        holder.textFecha.text = "Solicitud: ${solicitud.getString("fecha_contratacion")}"

        // Botones
        holder.btnAceptar.setOnClickListener {
            // The callback tells the two buttons apart only by this literal: "aceptar" here and
            // "rechazar" below. Any code handling the callback must compare against the same
            // spellings.
            onSolicitudClick(solicitud, "aceptar")
        }

        holder.btnRechazar.setOnClickListener {
            onSolicitudClick(solicitud, "rechazar")
        }
    }

    override fun getItemCount(): Int = solicitudes.size
}
