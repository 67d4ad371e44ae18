/*
 * Shows a fixed list of Usuario entries from item_domiciliario_contratado, with the name, email,
 * phone and a formatted status. The row's button passes that Usuario to onDesvincularClick, and
 * the caller decides what unlinking does.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DomiciliariosContratadosAdapter(
    private val domiciliarios: List<Usuario>,
    private val onDesvincularClick: (Usuario) -> Unit
) : RecyclerView.Adapter<DomiciliariosContratadosAdapter.ViewHolder>() {

    /**
     * Views are found once per inflated row and reused on every rebind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNombre: TextView = itemView.findViewById(R.id.textNombre)
        val textEmail: TextView = itemView.findViewById(R.id.textEmail)
        val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val btnDesvincular: Button = itemView.findViewById(R.id.btnDesvincular)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_domiciliario_contratado, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val domiciliario = domiciliarios[position]
        
        holder.textNombre.text = domiciliario.nombresApellidos
        holder.textEmail.text = domiciliario.email
        // A null phone falls back to placeholder text.
        holder.textTelefono.text = domiciliario.telefono ?: "Sin teléfono"
        
        // Mostrar estado con formato
        val estado = domiciliario.estado ?: "activo"
        // Matching is case-insensitive and a null estado counts as "activo". For example,
        // "PENDIENTE" shows as "⏳ Pendiente", while an unknown value such as "suspendido" is shown
        // as-is without an icon.
        val estadoFormateado = when (estado.lowercase()) {
            "activo" -> "✅ Activo"
            "inactivo" -> "⏸️ Inactivo"
            "pendiente" -> "⏳ Pendiente"
            else -> estado
        }
        holder.textEstado.text = estadoFormateado
        
        // Re-set on each bind so the click captures the Usuario currently bound to this recycled
        // row.
        holder.btnDesvincular.setOnClickListener {
            onDesvincularClick(domiciliario)
        }
    }

    override fun getItemCount(): Int = domiciliarios.size
}
