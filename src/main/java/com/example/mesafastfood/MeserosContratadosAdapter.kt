/*
 * Feeds a RecyclerView with a fixed list of hired Usuario rows, each showing name, email and phone
 * plus an unlink button. onCreateViewHolder inflates item_mesero_contratado and caches its views
 * in MeseroViewHolder. onBindViewHolder fills them for the row at that position and passes the
 * row's Usuario to onDesvincularClick when its button is pressed.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MeserosContratadosAdapter(
    private val meseros: List<Usuario>,
    private val onDesvincularClick: (Usuario) -> Unit
) : RecyclerView.Adapter<MeserosContratadosAdapter.MeseroViewHolder>() {

    class MeseroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNombre: TextView = itemView.findViewById(R.id.textNombre)
        val textEmail: TextView = itemView.findViewById(R.id.textEmail)
        val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
        val btnDesvincular: Button = itemView.findViewById(R.id.btnDesvincular)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeseroViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mesero_contratado, parent, false)
        return MeseroViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeseroViewHolder, position: Int) {
        val mesero = meseros[position]
        
        holder.textNombre.text = mesero.nombresApellidos
        holder.textEmail.text = mesero.email
        holder.textTelefono.text = mesero.telefono ?: "Sin teléfono"
        
        // A new listener is set on every bind, so a recycled holder never fires the callback with
        // the Usuario it showed before.
        holder.btnDesvincular.setOnClickListener {
            onDesvincularClick(mesero)
        }
    }

    override fun getItemCount(): Int = meseros.size
}
