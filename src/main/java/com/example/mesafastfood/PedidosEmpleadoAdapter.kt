/*
 * Shows employee orders in a RecyclerView, one row per order with its code, translated status in a
 * status colour, time since creation and a product summary. onBindViewHolder fills the text right
 * away, then starts an IO coroutine that fetches the order's details through PedidoManager and
 * posts the item count and total back on the main thread. Each holder's pedidoVinculado is the
 * shared state that lets a late result be dropped once the row shows another order. The status
 * string decides the action button, colour and label, clicks go to the two supplied callbacks, and
 * actualizarLista swaps the whole list.
 */
package com.example.mesafastfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ✅ ADAPTER PARA PEDIDOS DE EMPLEADOS
class PedidosEmpleadoAdapter(
    private var pedidos: List<Pedido>,
    private val onEstadoClick: (Pedido, String) -> Unit,
    private val onDetallesClick: (Pedido) -> Unit
) : RecyclerView.Adapter<PedidosEmpleadoAdapter.PedidoViewHolder>() {

    /**
     * Looks up the row's views once per inflated row. pedidoVinculado records which order the row
     * currently shows, so a background load can check it before writing.
     */
    class PedidoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textCodigo: TextView = itemView.findViewById(R.id.textCodigoPedido)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textTiempo: TextView = itemView.findViewById(R.id.textTiempo)
        val textProductos: TextView = itemView.findViewById(R.id.textProductos)
        val btnAccion1: Button = itemView.findViewById(R.id.btnAccion1)
        val btnAccion2: Button = itemView.findViewById(R.id.btnAccion2)
        val btnDetalles: Button = itemView.findViewById(R.id.btnDetalles)
        /**
         * Checked by identity, not equality, so a reloaded copy of the same order counts as a new
         * binding.
         */
        var pedidoVinculado: Pedido? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedidoViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, and passing parent still
        // applies the XML layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pedido_empleado, parent, false)
        return PedidoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PedidoViewHolder, position: Int) {
        val pedido = pedidos[position]

        // Información básica
        holder.textCodigo.text = "#${pedido.codigoPedido}"
        holder.textEstado.text = "Estado: ${traducirEstado(pedido.estado)}"
        holder.textEstado.setTextColor(getColorEstado(pedido.estado, holder.itemView.context))

        // Tiempo transcurrido
        val tiempoTranscurrido = formatTiempoTranscurrido(pedido.creadoEn)
        holder.textTiempo.text = "Hace: $tiempoTranscurrido"

        // Productos
        holder.textProductos.text = "Cargando productos..."
        // Set before the coroutine starts, so both result branches compare against this exact
        // Pedido instance.
        holder.pedidoVinculado = pedido

        // Cargar detalles del pedido para mostrar productos
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Runs on the IO dispatcher because it may block. Any exception it throws is
                // caught below and only the total is shown.
                val detalles = PedidoManager.obtenerDetallesPedido(holder.itemView.context, pedido.idPedido)
                // Sums quantities, not detail lines: lines with quantities 3 and 1 give "4 items".
                val totalItems = detalles.sumOf { it.cantidad }
                // "%.0f" rounds to whole units, so 4 items with a total of 12.6 show as "4 items •
                // $13".
                val productosTexto = "${totalItems} items • $${String.format("%.0f", pedido.total)}"

                withContext(Dispatchers.Main) {
                    // Drops the result if the holder was rebound to another order while loading,
                    // so a slow response cannot overwrite the newer row's text.
                    if (holder.pedidoVinculado === pedido) {
                        holder.textProductos.text = productosTexto
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (holder.pedidoVinculado === pedido) {
                        holder.textProductos.text = "$${String.format("%.0f", pedido.total)}"
                    }
                }
            }
        }

        // Configurar botones según el estado
        configurarBotones(holder, pedido)

        // Click en detalles
        holder.btnDetalles.setOnClickListener {
            onDetallesClick(pedido)
        }
    }

    /**
     * Each active status offers one step to the next status: pendiente to confirmado, then
     * preparando, listo and entregado. Every other status hides both buttons, and btnAccion2 is
     * hidden in every branch. Listeners are set again on each bind because holders are reused.
     */
    fun configurarBotones(holder: PedidoViewHolder, pedido: Pedido) {
        when (pedido.estado) {
            "pendiente" -> {
                holder.btnAccion1.visibility = View.VISIBLE
                holder.btnAccion2.visibility = View.GONE
                holder.btnAccion1.text = "✅ Confirmar"
                holder.btnAccion1.setOnClickListener {
                    onEstadoClick(pedido, "confirmado")
                }
            }
            "confirmado" -> {
                holder.btnAccion1.visibility = View.VISIBLE
                holder.btnAccion2.visibility = View.GONE
                holder.btnAccion1.text = "👨‍🍳 Comenzar"
                holder.btnAccion1.setOnClickListener {
                    onEstadoClick(pedido, "preparando")
                }
            }
            "preparando" -> {
                holder.btnAccion1.visibility = View.VISIBLE
                holder.btnAccion2.visibility = View.GONE
                holder.btnAccion1.text = "✅ Listo"
                holder.btnAccion1.setOnClickListener {
                    onEstadoClick(pedido, "listo")
                }
            }
            "listo" -> {
                holder.btnAccion1.visibility = View.VISIBLE
                holder.btnAccion2.visibility = View.GONE
                holder.btnAccion1.text = "📦 Entregar"
                holder.btnAccion1.setOnClickListener {
                    onEstadoClick(pedido, "entregado")
                }
            }
            else -> {
                holder.btnAccion1.visibility = View.GONE
                holder.btnAccion2.visibility = View.GONE
            }
        }
    }

    /**
     * Parses creadoEn as "yyyy-MM-dd HH:mm:ss" in the default time zone, and null or unparseable
     * text gives "N/A". Units are truncated, so 59 min 59 s gives "Hace 59 min" and 125 minutes
     * gives "Hace 2 h".
     */
    fun formatTiempoTranscurrido(creadoEn: String?): String {
        return if (creadoEn != null) {
            try {
                val formatoOriginal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val fechaPedido = formatoOriginal.parse(creadoEn)
                val ahora = Date()

                val diferencia = ahora.time - fechaPedido.time
                val minutos = TimeUnit.MILLISECONDS.toMinutes(diferencia)
                val horas = TimeUnit.MILLISECONDS.toHours(diferencia)

                when {
                    // A creation time in the future gives a negative difference and also lands
                    // here.
                    minutos < 1 -> "Hace un momento"
                    minutos < 60 -> "Hace $minutos min"
                    else -> "Hace $horas h"
                }
            } catch (e: Exception) {
                "N/A"
            }
        } else {
            "N/A"
        }
    }

    /**
     * Uses framework palette colours through ContextCompat. entregado and unknown statuses share
     * black.
     */
    fun getColorEstado(estado: String, context: android.content.Context): Int {
        return when (estado) {
            "pendiente" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_orange_dark)
            "confirmado" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_blue_dark)
            "preparando" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_purple)
            "listo" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_green_dark)
            "entregado" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.black)
            "cancelado" -> androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_red_dark)
            else -> androidx.core.content.ContextCompat.getColor(context, android.R.color.black)
        }
    }

    /**
     * Unknown statuses are returned unchanged, so unrecognised values still display as raw text.
     */
    private fun traducirEstado(estado: String): String {
        return when (estado) {
            "pendiente" -> "⏳ Pendiente"
            "confirmado" -> "✅ Confirmado"
            "preparando" -> "👨‍🍳 En Preparación"
            "listo" -> "🎉 Listo"
            "entregado" -> "📦 Entregado"
            "cancelado" -> "❌ Cancelado"
            else -> estado
        }
    }

    override fun getItemCount() = pedidos.size

    /**
     * Replaces the backing list and makes RecyclerView rebind every visible row, so each of those
     * rows starts a fresh product load.
     */
    fun actualizarLista(nuevaLista: List<Pedido>) {
        pedidos = nuevaLista
        notifyDataSetChanged()
    }
}
