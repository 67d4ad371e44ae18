/*
 * Turns a list of Mesa values into RecyclerView rows inflated from item_mesa. Table number 0 is
 * drawn as a fixed delivery row with a dimmed, disabled state button. Every other table is styled
 * from its type and state strings. Each bind wires the four constructor callbacks to the row's
 * three buttons and to the row itself, passing the Mesa bound at that position, then replays a
 * fade-in. The screen only picks up a new list through actualizarLista, which swaps the reference
 * and redraws every row.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class MesasAdapter(
    private var mesas: List<Mesa>,
    private val onEstadoClick: (Mesa) -> Unit,
    private val onQRClick: (Mesa) -> Unit,
    private val onEditClick: (Mesa) -> Unit,
    private val onMesaClick: (Mesa) -> Unit
) : RecyclerView.Adapter<MesasAdapter.MesaViewHolder>() {

    /**
     * Looks up the child views once per inflated row, so rebinding a recycled row reuses these
     * references instead of searching the layout again.
     */
    class MesaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textNumeroMesa: TextView = itemView.findViewById(R.id.textNumeroMesa)
        val textTipoMesa: TextView = itemView.findViewById(R.id.textTipoMesa)
        val textCapacidad: TextView = itemView.findViewById(R.id.textCapacidad)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val imageIcono: ImageView = itemView.findViewById(R.id.imageIcono)
        val btnEstado: ImageButton = itemView.findViewById(R.id.btnEstado)
        val btnQR: ImageButton = itemView.findViewById(R.id.btnQR)
        val btnEdit: ImageButton = itemView.findViewById(R.id.btnEdit)
    }

    // Reemplaza la lista de mesas y refresca la vista
    fun actualizarLista(nuevasMesas: List<Mesa>) {
        mesas = nuevasMesas
        // No diffing is done: every visible row is rebound, and each one replays the fade-in
        // animation.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MesaViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the layout params in item_mesa resolve.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mesa, parent, false)
        return MesaViewHolder(view)
    }

    override fun onBindViewHolder(holder: MesaViewHolder, position: Int) {
        // The branch below is chosen only by numeroMesa, so a Mesa with number 0 and tipoMesa
        // "vip" still shows as the delivery row.
        val mesa = mesas[position]

        // La mesa 0 es la mesa de domicilios
        if (mesa.numeroMesa == 0) {
            // ✅ MESA DELIVERY - Configuración especial
            holder.textNumeroMesa.text = "🏍️ Mesa Domicilios"
            holder.textTipoMesa.text = "Delivery"
            holder.textCapacidad.text = "Ilimitada"

            // ✅ ICONO ESPECIAL para delivery
            try {
                // If setting the delivery drawable throws, the generic table icon is shown
                // instead.
                holder.imageIcono.setImageResource(R.drawable.ic_delivery)
            } catch (e: Exception) {
                holder.imageIcono.setImageResource(R.drawable.ic_table)
            }

            // ✅ BOTÓN DE ESTADO DESHABILITADO para mesa delivery
            holder.btnEstado.isEnabled = false
            // Rows are recycled, so this disabled, half-transparent state must be undone in the
            // normal branch, or a reused row for a regular table would stay disabled.
            holder.btnEstado.alpha = 0.5f
            try {
                holder.btnEstado.setImageResource(R.drawable.ic_delivery)
            } catch (e: Exception) {
                // Mantener icono por defecto
            }

            // The delivery row ignores mesa.estado and always shows this text in green.
            holder.textEstado.text = "✅ Siempre disponible"
            holder.textEstado.setTextColor(
                ContextCompat.getColor(holder.itemView.context, android.R.color.holo_green_dark)
            )
        } else {
            // ✅ MESA NORMAL - Configuración estándar
            holder.textNumeroMesa.text = "Mesa #${mesa.numeroMesa}"
            // Capitalises only the first character, e.g. "terraza" becomes "Terraza".
            holder.textTipoMesa.text = mesa.tipoMesa.replaceFirstChar { it.uppercase() }
            // A capacity of 4 gives "4 personas", and a null capacity leaves the text empty.
            holder.textCapacidad.text = mesa.capacidad?.let { "$it personas" } ?: ""

            // ✅ ICONOS POR TIPO DE MESA
            val iconoTipo = when (mesa.tipoMesa.lowercase()) {
                "vip" -> R.drawable.ic_vip_table
                "privada" -> R.drawable.ic_private_table
                "terraza" -> R.drawable.ic_terrace_table
                "barra" -> R.drawable.ic_bar_table
                "publica" -> R.drawable.ic_public_table
                "domicilio" -> R.drawable.ic_delivery
                else -> R.drawable.ic_table
            }
            // Unknown types, such as "salon", fall through to the generic table icon.
            holder.imageIcono.setImageResource(iconoTipo)

            // ✅ ICONOS POR ESTADO (usando iconos existentes como fallback)
            val iconoEstado = when (mesa.estado.lowercase()) {
                "disponible" -> android.R.drawable.presence_online
                "ocupada" -> android.R.drawable.presence_busy
                "reservada" -> android.R.drawable.presence_away
                "mantenimiento" -> android.R.drawable.presence_invisible
                else -> android.R.drawable.ic_menu_info_details
            }

            // If this throws, a second attempt uses a smaller icon set keyed by the same state,
            // and a failure there leaves the previous icon in place.
            try {
                holder.btnEstado.setImageResource(iconoEstado)
            } catch (e: Exception) {
                // Usar iconos básicos que sabemos que existen
                try {
                    when (mesa.estado.lowercase(Locale.ROOT)) {
                        "disponible" -> holder.btnEstado.setImageResource(android.R.drawable.checkbox_on_background)
                        "ocupada" -> holder.btnEstado.setImageResource(android.R.drawable.ic_lock_lock)
                        else -> holder.btnEstado.setImageResource(android.R.drawable.ic_menu_info_details)
                    }
                } catch (e2: Exception) {
                    // Mantener el icono actual
                }
            }

            // Restores the enabled, opaque button a recycled delivery row may have left behind.
            holder.btnEstado.isEnabled = true
            holder.btnEstado.alpha = 1.0f

            // Unknown states are still shown with the first letter capitalised, and they get black
            // text from the else branch below.
            holder.textEstado.text = mesa.estado.replaceFirstChar { it.uppercase() }

            // ✅ COLORES POR ESTADO
            val colorEstado = when (mesa.estado.lowercase()) {
                "disponible" -> android.R.color.holo_green_dark
                "ocupada" -> android.R.color.holo_red_dark
                "reservada" -> android.R.color.holo_orange_dark
                "mantenimiento" -> android.R.color.darker_gray
                else -> android.R.color.black
            }
            // getColor turns the color resource id into an ARGB int, which is what setTextColor
            // expects.
            holder.textEstado.setTextColor(
                ContextCompat.getColor(holder.itemView.context, colorEstado)
            )
        }

        try {
            // The QR and edit icons are reset on every bind, in both branches.
            holder.btnQR.setImageResource(android.R.drawable.ic_menu_camera)
        } catch (e: Exception) {
            // Mantener el icono por defecto si hay error
        }

        try {
            holder.btnEdit.setImageResource(android.R.drawable.ic_menu_edit)
        } catch (e: Exception) {
            // Mantener el icono por defecto si hay error
        }

        // Listeners (aplican para todas las mesas, incluyendo la 0)
        holder.btnEstado.setOnClickListener { onEstadoClick(mesa) }
        // Each lambda captures the Mesa from this bind, and rebinding replaces the listeners, so a
        // click reports the item most recently bound to the row.
        holder.btnQR.setOnClickListener { onQRClick(mesa) }
        holder.btnEdit.setOnClickListener { onEditClick(mesa) }
        holder.itemView.setOnClickListener {
            // Breve efecto visual al pulsar la mesa
            holder.itemView.alpha = 0.7f
            // The 150 ms restore is posted on the row view, so it still runs if the row has been
            // rebound to another table in the meantime.
            holder.itemView.postDelayed({ holder.itemView.alpha = 1.0f }, 150)
            onMesaClick(mesa)
        }

        // ✅ ANIMACIÓN de aparición
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 300
        // Runs on every bind, so rows also fade in when they scroll back into view or after a full
        // refresh.
        holder.itemView.startAnimation(animation)
    }

    override fun getItemCount(): Int = mesas.size
}
