/*
 * Shows a fixed list of Usuario entries in a RecyclerView, each row inflated from
 * item_domiciliario_buscar. Binding fills the name, email, phone and address, and the row's button
 * hands that row's Usuario to the onContratarClick callback.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DomiciliariosBuscarAdapter(
    private val domiciliarios: List<Usuario>,
    private val onContratarClick: (Usuario) -> Unit
) : RecyclerView.Adapter<DomiciliariosBuscarAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once when the row is created, so rebinding a recycled row does not
     * search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNombre: TextView = itemView.findViewById(R.id.textNombre)
        val textEmail: TextView = itemView.findViewById(R.id.textEmail)
        val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
        val textDireccion: TextView = itemView.findViewById(R.id.textDireccion)
        val btnContratar: Button = itemView.findViewById(R.id.btnContratar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_domiciliario_buscar, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val domiciliario = domiciliarios[position]
        
        holder.textNombre.text = domiciliario.nombresApellidos
        holder.textEmail.text = domiciliario.email
        // Null phone and address show placeholder text instead of an empty field.
        holder.textTelefono.text = domiciliario.telefono ?: "Sin teléfono"
        holder.textDireccion.text = domiciliario.direccion ?: "Sin dirección especificada"
        
        // The listener is replaced on every bind, so a recycled row reports its current Usuario
        // and not the one it showed before.
        holder.btnContratar.setOnClickListener {
            onContratarClick(domiciliario)
        }
    }

    override fun getItemCount(): Int = domiciliarios.size
}
