/*
 * Shows restaurant orders in a RecyclerView and turns taps on each row into calls to three
 * callbacks supplied by the owner: state change, details and payment action. The owner pushes a
 * new list through actualizarLista, which rebinds every visible row. Each bind fills the text
 * fields, colours the state and payment button, and decides whether to highlight the card and show
 * a toast. The set notificados is shared by every holder and remembers which new-order and
 * pending-payment alerts have already fired, so each fires once while the order stays listed.
 * Dialogs built in the holder map the staff's choice to a state or payment string before calling
 * back, and the adapter never edits pedidos itself.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * onEstadoClick receives pendiente, en_proceso, listo, entregado, cancelado or the order's current
 * state. onConfirmarPagoClick receives pagado, pendiente, pendiente_revision or
 * solicitar_comprobante.
 */
class PedidosRestauranteAdapter(
    private var pedidos: List<Pedido>,
    private val onEstadoClick: (Pedido, String) -> Unit,
    private val onDetallesClick: (Pedido) -> Unit,
    private val onConfirmarPagoClick: (Pedido, String) -> Unit
) : RecyclerView.Adapter<PedidosRestauranteAdapter.PedidoViewHolder>() {

    private val TAG = "PedidosRestauranteAdapter"
    /**
     * Keys are "nuevo_" or "pago_" followed by the order code, for example nuevo_A17, and both
     * kinds can exist for one code.
     */
    private val notificados = mutableSetOf<String>()
    /**
     * Resolved from the first row bound and then reused by all holders; until that bind it is
     * null, so vibrar does nothing.
     */
    private var vibrator: Vibrator? = null
    /**
     * Orders whose parsed fecha is strictly after this instant count as new; it defaults to the
     * moment the adapter was built.
     */
    private var fechaInicioApp = Date()

    // ✅ CORRUTINAS SOLO PARA TOASTS
    private val job = SupervisorJob()
    /**
     * The main dispatcher makes the toasts get built on the UI thread, and SupervisorJob keeps one
     * failing launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Replaces the list wholesale and rebinds every visible row, which re-runs the alert logic for
     * those rows. Keys are pruned first, so an order that drops out and later comes back alerts
     * again.
     */
    fun actualizarLista(nuevaLista: List<Pedido>) {
        Log.d(TAG, "🔄 actualizarLista - Antes: ${pedidos.size}, Nuevo: ${nuevaLista.size}")

        // Eliminar referencias de pedidos que ya no existen en la nueva lista
        notificados.removeIf { notificado ->
            val codigoPedido = notificado.substringAfter("_")
            // substringAfter splits at the first underscore, so "pago_A_17" yields "A_17" and
            // codes that contain underscores still match.
            nuevaLista.none { it.codigoPedido == codigoPedido }
        }

        pedidos = nuevaLista
        notifyDataSetChanged()
        Log.d(TAG, "✅ actualizarLista - Notificado cambio de datos")
    }

    /**
     * Orders already on screen are judged against the new instant only when they are next bound,
     * after actualizarLista or scrolling.
     */
    fun setFechaInicioApp(fechaInicio: Date) {
        fechaInicioApp = fechaInicio
        Log.d(TAG, "📱 Fecha inicio app establecida: $fechaInicio")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedidoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pedido_restaurante, parent, false)
        return PedidoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PedidoViewHolder, position: Int) {
        val pedido = pedidos[position]
        holder.bind(pedido)
    }

    override fun getItemCount(): Int {
        return pedidos.size
    }

    inner class PedidoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textCodigoPedido: TextView = itemView.findViewById(R.id.textCodigoPedido)
        private val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        private val textTotal: TextView = itemView.findViewById(R.id.textTotal)
        private val textFecha: TextView = itemView.findViewById(R.id.textFecha)
        private val textCliente: TextView = itemView.findViewById(R.id.textCliente)
        private val textMesa: TextView = itemView.findViewById(R.id.textMesa)
        private val textTurno: TextView = itemView.findViewById(R.id.textTurno)
        private val btnDetalles: Button = itemView.findViewById(R.id.btnDetalles)
        private val btnCambiarEstado: Button = itemView.findViewById(R.id.btnCambiarEstado)
        private val btnConfirmarPago: Button = itemView.findViewById(R.id.btnConfirmarPago)
        private val cardPedido: View = itemView.findViewById(R.id.cardPedido)

        private var pedido: Pedido? = null

        /**
         * Every bind resets all views and listeners, because a recycled holder still shows the
         * previous order's text, colours, visibility and click handlers.
         */
        fun bind(pedido: Pedido) {
            this.pedido = pedido

            if (vibrator == null) {
                vibrator = itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }

            mostrarDatosBasicos(pedido)
            aplicarColorEstado(pedido.estado)
            actualizarBotonPago(pedido)
            mostrarNotificacionPedido(pedido)
            configurarClicks(pedido)
        }

        // Muestra datos básicos del pedido en la UI, con el total sin decimales.
        private fun mostrarDatosBasicos(pedido: Pedido) {
            textCodigoPedido.text = pedido.codigoPedido

            // ✅ TRADUCIR ESTADO AL MOSTRAR
            textEstado.text = traducirEstado(pedido.estado)

            // %.0f rounds rather than truncating, so 12345.6 shows as "Total: $12346".
            textTotal.text = "Total: $${String.format("%.0f", pedido.total)}"

            // ✅ FORMATEAR FECHA CORTA
            textFecha.text = formatearFecha(pedido.fecha)

            // A null table number shows as "#?", and with no email the client line falls back to
            // the table, for example "Cliente Mesa #4".
            textMesa.text = "Mesa: #${pedido.numeroMesa ?: "?"}"
            textCliente.text = pedido.emailUsuario ?: "Cliente Mesa #${pedido.numeroMesa ?: "?"}"

            // ✅ MOSTRAR TURNO
            mostrarTurno(pedido.turno)
        }

        // ✅ FUNCIÓN PARA TRADUCIR ESTADOS
        private fun traducirEstado(estado: String): String {
            // Unknown codes are shown raw, so a state not listed here still renders.
            return when (estado) {
                "pendiente" -> "⏳ Pendiente"
                "en_proceso" -> "👨‍🍳 En Proceso"
                "listo" -> "✅ Listo"
                "entregado" -> "📦 Entregado"
                "cancelado" -> "❌ Cancelado"
                else -> estado
            }
        }

        // ✅ FUNCIÓN: FORMATEAR FECHA CORTA
        private fun formatearFecha(fecha: String): String {
            // The output drops seconds and uses a two-digit year. A string that does not match the
            // input pattern throws and is shown unchanged, and a null parse result falls back to
            // the current time.
            return try {
                val formatoEntrada = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val formatoSalida = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault())
                val fechaObj = formatoEntrada.parse(fecha) ?: Date()
                formatoSalida.format(fechaObj)
            } catch (e: Exception) {
                fecha // Si falla, mostrar original
            }
        }

        private fun mostrarTurno(turno: Int?) {
            // A null, zero or negative turn hides the badge; GONE also removes its space from the
            // layout.
            if (turno != null && turno > 0) {
                textTurno.visibility = View.VISIBLE
                textTurno.text = "🕒 T$turno"

                // Turns 1 to 5 get distinct colours, and any other positive turn reuses turn 1's
                // colour, so turn 7 looks like turn 1.
                val colorTurno = when (turno) {
                    1 -> R.color.colorPrimary
                    2 -> R.color.colorAccent
                    3 -> R.color.success_green
                    4 -> android.R.color.holo_orange_dark
                    5 -> android.R.color.holo_purple
                    else -> R.color.colorPrimary
                }

                textTurno.setTextColor(ContextCompat.getColor(itemView.context, colorTurno))
                // The stroke is recoloured only when the layout gave the view a GradientDrawable
                // background; any other drawable keeps its own border.
                val background = textTurno.background as? GradientDrawable
                background?.setStroke(2, ContextCompat.getColor(itemView.context, colorTurno))
            } else {
                textTurno.visibility = View.GONE
            }
        }

        /**
         * A parse failure or a null result counts as not new, so a malformed date never triggers
         * the new-order alert.
         */
        private fun esFechaNueva(pedido: Pedido): Boolean {
            return try {
                val formato = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val fechaPedido = formato.parse(pedido.fecha)
                fechaPedido?.after(fechaInicioApp) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * The when stops at the first matching branch. An order that is both new and awaiting
         * payment alerts as new on its first bind, as pending payment on the next bind, and then
         * shows the plain card. Pending means estadoPago is pendiente or pendiente_revision,
         * ignoring case. A null estadoPago is not pending here, unlike in actualizarBotonPago.
         */
        private fun mostrarNotificacionPedido(pedido: Pedido) {
            val esNuevo = esFechaNueva(pedido)
            val estadosPendientes = listOf("pendiente", "pendiente_revision")
            val pagoPendiente = estadosPendientes.contains(pedido.estadoPago?.lowercase(Locale.getDefault()))
            val codigoPedido = pedido.codigoPedido

            when {
                esNuevo && !notificados.contains("nuevo_$codigoPedido") -> {
                    aplicarFondoNuevo()
                    notificados.add("nuevo_$codigoPedido")
                    mostrarToastNotificacion("🆕 ¡Nuevo pedido! ${pedido.codigoPedido}")
                }
                pagoPendiente && !notificados.contains("pago_$codigoPedido") -> {
                    aplicarFondoNuevo()
                    notificados.add("pago_$codigoPedido")
                    mostrarToastNotificacion("💰 ¡Pago pendiente! ${pedido.codigoPedido}")
                }
                else -> {
                    // Once an order's keys are stored, or when neither condition holds, the plain
                    // background returns. This also clears a highlight left on a recycled holder.
                    aplicarFondoNormal()
                }
            }
        }

        /**
         * Draws a dashed 4 px border with 8 px dashes and 12 px gaps. The card then pulses: it
         * grows 2% over 200 ms, and withEndAction scales it back over another 200 ms.
         */
        private fun aplicarFondoNuevo() {
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f
                setStroke(4, 0xFFFFFF00.toInt(), 8f, 12f)
                setColor(ContextCompat.getColor(itemView.context, R.color.card_background))
            }
            cardPedido.background = background

            cardPedido.animate()
                .scaleX(1.02f)
                .scaleY(1.02f)
                .setDuration(200)
                .withEndAction {
                    cardPedido.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
                }
                .start()
        }

        /**
         * A fresh drawable is built on each bind; a dash width and gap of 0 give a solid 2 px
         * stroke.
         */
        private fun aplicarFondoNormal() {
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f
                setStroke(2, ContextCompat.getColor(itemView.context, R.color.card_stroke), 0f, 0f)
                setColor(ContextCompat.getColor(itemView.context, R.color.card_background))
            }
            cardPedido.background = background
        }

        /**
         * The button is shown for every order, and a null estadoPago is treated as pendiente,
         * which shows "Validar Pago". Pagado or confirmado disables the button so its listener
         * cannot fire, which means mostrarMenuGestionPago is reached only for other unlisted
         * states.
         */
        private fun actualizarBotonPago(pedido: Pedido) {
            btnConfirmarPago.visibility = View.VISIBLE
            val estadoPago = pedido.estadoPago?.lowercase(Locale.getDefault()) ?: "pendiente"

            when (estadoPago) {
                "pendiente_revision" -> {
                    btnConfirmarPago.text = "💰 Confirmar Pago"
                    btnConfirmarPago.isEnabled = true
                    btnConfirmarPago.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.success_green))
                }
                "pagado", "confirmado" -> {
                    btnConfirmarPago.text = "✅ Pago Confirmado"
                    btnConfirmarPago.isEnabled = false
                    btnConfirmarPago.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray))
                }
                else -> {
                    btnConfirmarPago.text = "💰 Validar Pago"
                    btnConfirmarPago.isEnabled = true
                    btnConfirmarPago.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                }
            }
            // The listener is replaced on each bind so it captures the current order, not the one
            // the holder showed before.
            btnConfirmarPago.setOnClickListener { view ->
                vibrar()
                accionPagoPedido(pedido)
            }
        }

        /**
         * The raw code, not the translated label, picks the colour; the same colour goes on the
         * state label and the change-state button, and unknown states get gray.
         */
        private fun aplicarColorEstado(estado: String) {
            val color = when (estado) {
                "pendiente" -> R.color.estado_pendiente
                "en_proceso" -> R.color.estado_proceso
                "listo" -> R.color.estado_listo
                "entregado" -> R.color.estado_entregado
                "cancelado" -> R.color.estado_cancelado
                else -> R.color.gray
            }

            val colorResuelto = ContextCompat.getColor(itemView.context, color)
            textEstado.setBackgroundColor(colorResuelto)
            btnCambiarEstado.setBackgroundColor(colorResuelto)
        }

        // Configura los click listeners de los botones y el card.
        private fun configurarClicks(pedido: Pedido) {
            // The details button and the whole row both open details, and each tap gives a short
            // vibration first.
            btnDetalles.setOnClickListener { view ->
                vibrar()
                this@PedidosRestauranteAdapter.onDetallesClick(pedido)
            }

            btnCambiarEstado.setOnClickListener { view ->
                vibrar()
                mostrarCambiarEstado(pedido)
            }

            itemView.setOnClickListener { view ->
                vibrar()
                this@PedidosRestauranteAdapter.onDetallesClick(pedido)
            }
        }

        /**
         * Gives a 50 ms pulse, using VibrationEffect on API 26 and later and the deprecated call
         * below that. Any exception is logged and swallowed, so a tap never crashes on vibration.
         */
        private fun vibrar() {
            try {
                if (vibrator?.hasVibrator() == true) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        val effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)
                        vibrator?.vibrate(effect)
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator?.vibrate(50)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error en vibración: ${e.message}")
            }
        }

        /**
         * pendiente opens the three-choice dialog, pendiente_revision opens the confirmation, and
         * any other value opens the management menu.
         */
        private fun accionPagoPedido(pedido: Pedido) {
            val estadoPago = pedido.estadoPago?.lowercase(Locale.getDefault()) ?: "pendiente"

            when (estadoPago) {
                "pendiente" -> mostrarDialogoPagoPendiente(pedido)
                "pendiente_revision" -> mostrarDialogoConfirmarPago(pedido)
                else -> mostrarMenuGestionPago(pedido)
            }
        }

        /**
         * Offers every state except the current one, and an unknown state offers all five. The
         * labels must match the when below character for character, emoji included; otherwise the
         * choice falls to else and resends the current state.
         */
        private fun mostrarCambiarEstado(pedido: Pedido) {
            val estadosMostrados = mutableListOf<String>()

            when (pedido.estado) {
                "pendiente" -> estadosMostrados.addAll(listOf("👨‍🍳 En Proceso", "✅ Listo", "📦 Entregado", "❌ Cancelar"))
                "en_proceso" -> estadosMostrados.addAll(listOf("⏳ Pendiente", "✅ Listo", "📦 Entregado", "❌ Cancelar"))
                "listo" -> estadosMostrados.addAll(listOf("⏳ Pendiente", "👨‍🍳 En Proceso", "📦 Entregado", "❌ Cancelar"))
                "entregado" -> estadosMostrados.addAll(listOf("⏳ Pendiente", "👨‍🍳 En Proceso", "✅ Listo", "❌ Cancelar"))
                "cancelado" -> estadosMostrados.addAll(listOf("⏳ Pendiente", "👨‍🍳 En Proceso", "✅ Listo", "📦 Entregado"))
                else -> estadosMostrados.addAll(listOf("⏳ Pendiente", "👨‍🍳 En Proceso", "✅ Listo", "📦 Entregado", "❌ Cancelar"))
            }

            AlertDialog.Builder(itemView.context)
                .setTitle("🔄 Cambiar Estado - #${pedido.codigoPedido}")
                .setItems(estadosMostrados.toTypedArray()) { _, which ->
                    val nuevoEstado = when (estadosMostrados[which]) {
                        "⏳ Pendiente" -> "pendiente"
                        "👨‍🍳 En Proceso" -> "en_proceso"
                        "✅ Listo" -> "listo"
                        "📦 Entregado" -> "entregado"
                        "❌ Cancelar" -> "cancelado"
                        else -> pedido.estado
                    }
                    Log.d(TAG, "🎯 Cambiando estado de ${pedido.codigoPedido} a: $nuevoEstado")
                    // Only reports the choice; the row changes when the owner sends a new list
                    // through actualizarLista.
                    this@PedidosRestauranteAdapter.onEstadoClick(pedido, nuevoEstado)
                }
                .setNegativeButton("Cancelar", null)
                .setCancelable(true)
                .show()
        }

        /**
         * "Confirmar Pago" opens a second confirmation dialog before this one closes, so pagado is
         * sent only after that extra step. "Marcar en Revisión" and "Solicitar Comprobante" call
         * back at once.
         */
        private fun mostrarDialogoPagoPendiente(pedido: Pedido) {
            AlertDialog.Builder(itemView.context)
                .setTitle("💰 Pago Pendiente - #${pedido.codigoPedido}")
                .setMessage("Total: $${String.format("%.0f", pedido.total)}\n\n¿Qué acción deseas realizar?")
                .setPositiveButton("👀 Marcar en Revisión") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "pendiente_revision")
                    dialog.dismiss()
                }
                .setNegativeButton("✅ Confirmar Pago") { dialog, _ ->
                    mostrarDialogoPagoDirecto(pedido)
                    dialog.dismiss()
                }
                .setNeutralButton("📤 Solicitar Comprobante") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "solicitar_comprobante")
                    dialog.dismiss()
                }
                .setCancelable(true)
                .show()
        }

        /**
         * "No, Rechazar" sends the payment back to pendiente rather than cancelling the order.
         */
        private fun mostrarDialogoConfirmarPago(pedido: Pedido) {
            AlertDialog.Builder(itemView.context)
                .setTitle("✅ Confirmar Pago - #${pedido.codigoPedido}")
                .setMessage("Monto: $${String.format("%.0f", pedido.total)}\n\n¿Confirmas que el pago ha sido recibido?")
                .setPositiveButton("✅ Sí, Confirmar") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "pagado")
                    dialog.dismiss()
                }
                .setNegativeButton("❌ No, Rechazar") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "pendiente")
                    dialog.dismiss()
                }
                .setNeutralButton("📤 Solicitar Comprobante") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "solicitar_comprobante")
                    dialog.dismiss()
                }
                .setCancelable(true)
                .show()
        }

        /**
         * "Cancelar" only closes the dialog, and no callback fires.
         */
        private fun mostrarDialogoPagoDirecto(pedido: Pedido) {
            AlertDialog.Builder(itemView.context)
                .setTitle("✅ Confirmar Pago Directo")
                .setMessage("¿Confirmas que el pago de $${String.format("%.0f", pedido.total)} ha sido recibido?")
                .setPositiveButton("✅ Sí, Confirmar") { dialog, _ ->
                    this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "pagado")
                    dialog.dismiss()
                }
                .setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
                .show()
        }

        /**
         * Actions go by index, so reordering opciones means reordering the when. Choosing an item
         * already closes an item dialog, so index 3 only adds a second dismiss.
         */
        private fun mostrarMenuGestionPago(pedido: Pedido) {
            val opciones = arrayOf(
                "✅ Confirmar Pago",
                "📤 Solicitar Comprobante",
                "🔄 Volver a Pendiente",
                "❌ Cancelar"
            )
            AlertDialog.Builder(itemView.context)
                .setTitle("💰 Gestionar Pago - #${pedido.codigoPedido}")
                .setItems(opciones) { dialog, which ->
                    when (which) {
                        0 -> mostrarDialogoPagoDirecto(pedido)
                        1 -> this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "solicitar_comprobante")
                        2 -> this@PedidosRestauranteAdapter.onConfirmarPagoClick(pedido, "pendiente")
                        3 -> dialog.dismiss()
                    }
                }
                .setCancelable(true)
                .show()
        }

        /**
         * The toast appears at the top, shifted 200 px down. Because launch is queued on the main
         * dispatcher, it shows after the current bind finishes.
         */
        private fun mostrarToastNotificacion(mensaje: String) {
            scope.launch {
                val toast = Toast.makeText(itemView.context, mensaje, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.TOP, 0, 200)
                toast.show()
            }
        }
    }
}
