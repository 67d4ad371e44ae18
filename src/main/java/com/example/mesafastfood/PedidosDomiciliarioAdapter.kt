/*
 * A RecyclerView adapter that lists delivery orders for a courier and shows, for each row, only
 * the action button that fits the order's current state. Each tap is passed to a constructor
 * callback with the bound order, while tapping the address opens navigation through a chain of
 * fallbacks: Waze by coordinates, then Waze on the web, then Google Maps, then a browser search.
 * Every bind also starts a coroutine on the shared Main scope. It reads the order's restaurant id
 * and payment state from the database on the IO dispatcher, asks VerificadorPagosManager for the
 * restaurant's payment mode, and may grey out "Iniciar Entrega". Those coroutines are tracked per
 * holder so a rebind cancels the previous check, and all of them are cancelled when the adapter is
 * detached.
 */
package com.example.mesafastfood

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The adapter changes no order itself: each callback receives the order bound to the row that was
 * tapped, and the caller decides what happens next. pedidos is the list that is actually displayed
 * and counted.
 */
class PedidosDomiciliarioAdapter(
    private var pedidos: List<PedidoDomicilio>,
    private val onAceptarClick: (PedidoDomicilio) -> Unit,
    private val onIniciarEntregaClick: (PedidoDomicilio) -> Unit,
    private val onLlegandoClick: (PedidoDomicilio) -> Unit,
    private val onEntregadoClick: (PedidoDomicilio) -> Unit,
    private val onDetallesClick: (PedidoDomicilio) -> Unit,
    private val onLlamarClick: (PedidoDomicilio) -> Unit,
    private val onWhatsAppClick: (PedidoDomicilio) -> Unit
) : RecyclerView.Adapter<PedidosDomiciliarioAdapter.PedidoViewHolder>() {

    /**
     * This starts as the constructor list. actualizarLista replaces only pedidos, so this keeps
     * whatever actualizarListaCompleta last set, and obtenerListaCompleta returns that value.
     */
    private var listaCompleta: List<PedidoDomicilio> = pedidos
    /**
     * Payment checks for every row run as children of this one scope, which lets
     * onDetachedFromRecyclerView cancel them all at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Holders are recycled, so the previous check for this holder is cancelled first. Without
     * that, a slow answer for an earlier order could overwrite the button of the order now bound.
     * The lookups run in sequence: restaurant id, then restaurant mode, then payment state. The
     * button is blocked only when all three conditions in the branch below hold.
     */
    private fun verificarRestriccionesPago(holder: PedidoViewHolder, domicilio: PedidoDomicilio) {
        holder.jobVerificacion?.cancel()
        holder.jobVerificacion = scope.launch {
            try {
                // This yields 0 when there is no connection, no matching row or a query error, and
                // 0 sends the check to the else branch, which enables the button.
                val restauranteId = obtenerRestauranteIdDesdePedido(holder, domicilio)

                if (restauranteId > 0) {
                    val restaurante = VerificadorPagosManager.verificarEstadoRestaurante(
                        holder.itemView.context,
                        restauranteId
                    )

                    val estadoPago = obtenerEstadoPagoDesdePedido(holder, domicilio)
                    // Worked example: with modoPago "procesado", estadoPago "Pendiente_Revision"
                    // and estado "listo", the lowercased payment state matches the list and the
                    // button is blocked. The same order with estado "confirmado" stays enabled. A
                    // null estadoPago never matches the list.
                    val esPagoFisico = restaurante.modoPago == "procesado" ||
                            restaurante.modoPago == "procesado_forzado"
                    val estadosPendientes = listOf("pendiente", "pendiente_revision", "solicitar_comprobante")
                    val esEstadoPendiente = estadosPendientes.contains(estadoPago?.lowercase())

                    withContext(Dispatchers.Main) {
                        val puedeIniciarEntrega = true

                        if (esPagoFisico && esEstadoPendiente && domicilio.estado == "listo") {
                            // BLOQUEAR solo pagos físicos pendientes
                            holder.btnIniciarEntrega.apply {
                                isEnabled = false
                                text = "⏳ Esperando Pago"
                                setBackgroundColor(Color.GRAY)
                            }
                            Log.d("DomiciliarioAdapter", "🔒 Pedido ${domicilio.codigoPedido} bloqueado - Esperando pago del cliente")
                        } else {
                            // En los demás casos: permitir iniciar la entrega
                            holder.btnIniciarEntrega.apply {
                                isEnabled = puedeIniciarEntrega
                                text = "🚚 Iniciar Entrega"
                                setBackgroundColor(Color.parseColor("#2196F3"))
                            }
                        }

                        // Mostrar indicador del modo de pago
                        val modoPagoTexto = when (restaurante.modoPago) {
                            "procesado" -> "🔄"
                            "premium" -> "⭐"
                            "gratuito" -> "🆓"
                            "procesado_forzado" -> "⚡"
                            else -> "💳"
                        }

                        holder.textCodigo.text = "📦 $modoPagoTexto Pedido: ${domicilio.codigoPedido}"
                        Log.d("DomiciliarioAdapter", "💰 Pedido ${domicilio.codigoPedido} - $modoPagoTexto ${restaurante.modoPago}")
                    }
                } else {
                    // This explicitly resets the enabled look because a recycled holder may still
                    // show the grey "Esperando Pago" state from another order.
                    withContext(Dispatchers.Main) {
                        holder.btnIniciarEntrega.apply {
                            isEnabled = true
                            text = "🚚 Iniciar Entrega"
                            setBackgroundColor(Color.parseColor("#2196F3"))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure in the lookups leaves the button enabled rather than blocked.
                Log.e("DomiciliarioAdapter", "❌ Error verificando modo pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    holder.btnIniciarEntrega.apply {
                        isEnabled = true
                        text = "🚚 Iniciar Entrega"
                        setBackgroundColor(Color.parseColor("#2196F3"))
                    }
                }
            }
        }
    }

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    class PedidoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textCodigo: TextView = itemView.findViewById(R.id.textCodigo)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textDireccion: TextView = itemView.findViewById(R.id.textDireccion)
        val textCliente: TextView = itemView.findViewById(R.id.textCliente)
        val textTelefono: TextView = itemView.findViewById(R.id.textTelefono)
        val textLlamar: TextView = itemView.findViewById(R.id.textLlamar)
        val textWhatsApp: TextView = itemView.findViewById(R.id.textWhatsApp)
        val textTotal: TextView = itemView.findViewById(R.id.textTotal)

        val btnAceptar: Button = itemView.findViewById(R.id.btnAceptar)
        val btnIniciarEntrega: Button = itemView.findViewById(R.id.btnIniciarEntrega)
        val btnLlegando: Button = itemView.findViewById(R.id.btnLlegando)
        val btnEntregado: Button = itemView.findViewById(R.id.btnEntregado)
        val btnDetalles: Button = itemView.findViewById(R.id.btnDetalles)
        /**
         * This holds the payment check currently running for this row, so the next bind can cancel
         * it.
         */
        var jobVerificacion: Job? = null
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which starts a new payment check for each of
     * them.
     */
    fun actualizarLista(nuevaLista: List<PedidoDomicilio>) {
        this.pedidos = nuevaLista
        notifyDataSetChanged()
    }

    /**
     * This sets both lists, so the displayed list and the value returned by obtenerListaCompleta
     * match again.
     */
    fun actualizarListaCompleta(nuevaListaCompleta: List<PedidoDomicilio>) {
        this.listaCompleta = nuevaListaCompleta
        this.pedidos = nuevaListaCompleta
        notifyDataSetChanged()
    }

    fun obtenerListaCompleta(): List<PedidoDomicilio> {
        return listaCompleta
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedidoViewHolder {
        // Passing false for attachToRoot applies the parent's layout params without attaching the
        // view, because RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pedido_domicilio, parent, false)
        return PedidoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PedidoViewHolder, position: Int) {
        // Every listener is set again on each bind so that its lambda captures the order now at
        // this position, not the one the recycled holder showed before.
        val pedido = pedidos[position]

        holder.textRestaurante.text = "🏪 ${pedido.restauranteNombre}"
        holder.textCodigo.text = "📦 Pedido: ${pedido.codigoPedido}"
        holder.textEstado.text = "Estado: ${formatearEstado(pedido.estado)}"

        // Click en dirección abre Waze
        holder.textDireccion.setOnClickListener {
            // The context comes from the row view, so the navigation intents start from the
            // hosting screen's context.
            abrirWaze(pedido, holder.itemView.context)
        }

        holder.textDireccion.text = "📍 ${pedido.direccionDomicilio}"
        // clienteNombre and clienteTelefono may be null; placeholders are shown instead.
        holder.textCliente.text = "👤 ${pedido.clienteNombre ?: "Cliente"}"
        // "%.0f" rounds to whole units in the default locale, so a total of 12345.6 shows as
        // "$12346". The first $ is literal because it is not followed by an identifier.
        holder.textTotal.text = "💰 $${String.format("%.0f", pedido.total)}"
        holder.textTelefono.text = "📞 ${pedido.clienteTelefono ?: "Sin teléfono"}"

        // This sets the button visibility and also starts the asynchronous payment check for this
        // row.
        actualizarBotones(holder, pedido)

        holder.textLlamar.setOnClickListener {
            onLlamarClick(pedido)
        }

        holder.textWhatsApp.setOnClickListener {
            onWhatsAppClick(pedido)
        }

        holder.btnAceptar.setOnClickListener {
            onAceptarClick(pedido)
        }

        holder.btnIniciarEntrega.setOnClickListener {
            onIniciarEntregaClick(pedido)
        }

        holder.btnLlegando.setOnClickListener {
            onLlegandoClick(pedido)
        }

        holder.btnEntregado.setOnClickListener {
            onEntregadoClick(pedido)
        }

        holder.btnDetalles.setOnClickListener {
            onDetallesClick(pedido)
        }
    }

    private fun abrirWaze(domicilio: PedidoDomicilio, context: Context) {
        try {
            Log.d("DomiciliarioAdapter", "🗺️ Intentando abrir Waze para pedido: ${domicilio.codigoPedido}")
            Log.d("DomiciliarioAdapter", "📍 Dirección: ${domicilio.direccionDomicilio}")

            val latitud = domicilio.latitudDomicilio
            val longitud = domicilio.longitudDomicilio

            Log.d("DomiciliarioAdapter", "📍 Coordenadas disponibles: lat=$latitud, lon=$longitud")

            // ✅ VERIFICAR SI TENEMOS COORDENADAS VÁLIDAS
            val tieneCoordenadas = latitud != null && longitud != null &&
                    latitud != 0.0 && longitud != 0.0 &&
                    Math.abs(latitud) > 0.001 && Math.abs(longitud) > 0.001

            if (tieneCoordenadas) {
                Log.d("DomiciliarioAdapter", "✅ Usando coordenadas válidas: $latitud, $longitud")

                // Opción 1: Usar coordenadas directamente
                val uri = "waze://?ll=$latitud,$longitud&navigate=yes"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                val packageManager = context.packageManager

                // Verificar si Waze puede manejar el intent
                val resolveInfoList = packageManager.queryIntentActivities(intent, 0)

                if (resolveInfoList.isNotEmpty()) {
                    Log.d("DomiciliarioAdapter", "✅ Waze puede manejar el intent. Apps disponibles: ${resolveInfoList.size}")
                    resolveInfoList.forEach { resolveInfo ->
                        Log.d("DomiciliarioAdapter", "   📱 App: ${resolveInfo.activityInfo.packageName}")
                    }
                    context.startActivity(intent)
                    mostrarToast(context, "🚗 Abriendo Waze con ruta...")
                } else {
                    Log.d("DomiciliarioAdapter", "⚠️ Waze no puede manejar el intent directamente")

                    // Opción 2: Intentar abrir Waze en navegador
                    val wazeWebUri = "https://waze.com/ul?ll=$latitud,$longitud&navigate=yes"
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(wazeWebUri))

                    // resolveActivity returns null when no app or browser handles the https link,
                    // and the flow then moves on to Google Maps with the same coordinates.
                    if (webIntent.resolveActivity(packageManager) != null) {
                        Log.d("DomiciliarioAdapter", "✅ Abriendo Waze vía URL web...")
                        context.startActivity(webIntent)
                        mostrarToast(context, "🌐 Abriendo Waze...")
                    } else {
                        Log.d("DomiciliarioAdapter", "⚠️ Waze no disponible, usando Google Maps")
                        abrirGoogleMapsCoordenadas(latitud, longitud, domicilio.direccionDomicilio, context)
                    }
                }
            } else {
                Log.d("DomiciliarioAdapter", "📍 Sin coordenadas válidas, usando dirección textual")

                // Usar búsqueda por texto para direcciones sin coordenadas
                val uri = "waze://?q=${Uri.encode(domicilio.direccionDomicilio)}&navigate=yes"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

                // Verificar primero si puede manejar
                if (intent.resolveActivity(context.packageManager) != null) {
                    Log.d("DomiciliarioAdapter", "✅ Abriendo Waze con dirección...")
                    context.startActivity(intent)
                    mostrarToast(context, "🚗 Abriendo Waze con dirección...")
                } else {
                    Log.d("DomiciliarioAdapter", "⚠️ Waze no disponible, usando Google Maps con dirección")
                    abrirGoogleMapsDireccion(domicilio.direccionDomicilio, context)
                }
            }

        } catch (e: ActivityNotFoundException) {
            // startActivity throws this when nothing handles the intent. Unlike the check above,
            // this fallback only needs non-null coordinates, so 0.0 values still go to the
            // coordinate version.
            Log.e("DomiciliarioAdapter", "❌ ActivityNotFoundException: ${e.message}")

            // Si hay excepción, intentar con coordenadas si las tenemos
            if (domicilio.latitudDomicilio != null && domicilio.longitudDomicilio != null) {
                abrirGoogleMapsCoordenadas(domicilio.latitudDomicilio, domicilio.longitudDomicilio,
                    domicilio.direccionDomicilio, context)
            } else {
                abrirGoogleMapsDireccion(domicilio.direccionDomicilio, context)
            }
        } catch (e: Exception) {
            // Other errors show an error toast first and then still try an address search, so the
            // user may see two toasts.
            Log.e("DomiciliarioAdapter", "❌ Error general: ${e.message}")
            mostrarToast(context, "❌ Error al abrir navegación")

            // Fallback final
            abrirGoogleMapsDireccion(domicilio.direccionDomicilio, context)
        }
    }

    /**
     * The geo: URI centres the map on the coordinates and labels the search with the encoded
     * address. If no app resolves it, a browser search by coordinates is used, and any exception
     * falls back to a search by address text.
     */
    private fun abrirGoogleMapsCoordenadas(latitud: Double, longitud: Double, direccion: String, context: Context) {
        try {
            val uri = "geo:$latitud,$longitud?q=${Uri.encode(direccion)}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                mostrarToast(context, "🗺️ Abriendo Google Maps...")
            } else {
                abrirGoogleMapsNavegador(latitud, longitud, context)
            }
        } catch (e: Exception) {
            Log.e("DomiciliarioAdapter", "❌ Error Google Maps: ${e.message}")
            abrirGoogleMapsDireccion(direccion, context)
        }
    }

    /**
     * This is the last step of the chain. It does no resolve check, so when nothing can open the
     * link the exception ends the chain with a toast.
     */
    private fun abrirGoogleMapsDireccion(direccion: String, context: Context) {
        try {
            val uri = "https://www.google.com/maps/search/?api=1&query=${Uri.encode(direccion)}"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            mostrarToast(context, "🗺️ Abriendo Google Maps...")
        } catch (e: Exception) {
            Log.e("DomiciliarioAdapter", "❌ Error Google Maps dirección: ${e.message}")
            mostrarToast(context, "❌ No se pudo abrir mapa")
        }
    }

    /**
     * The coordinates are sent as the search query, for example "query=4.65,-74.08". A failure
     * here only shows a toast.
     */
    private fun abrirGoogleMapsNavegador(latitud: Double, longitud: Double, context: Context) {
        try {
            val uri = "https://www.google.com/maps/search/?api=1&query=$latitud,$longitud"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            mostrarToast(context, "🌐 Abriendo Google Maps en navegador...")
        } catch (e: Exception) {
            Log.e("DomiciliarioAdapter", "❌ Error navegador: ${e.message}")
            mostrarToast(context, "❌ No hay app de navegación disponible")
        }
    }

    private fun mostrarToast(context: Context, mensaje: String) {
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
    }

    /**
     * The states map to buttons as pendiente to Aceptar, confirmado or listo to Iniciar Entrega,
     * en_camino to Llegando, and llegando to Entregado. Any other state hides all four, and
     * btnDetalles is never changed here.
     */
    private fun actualizarBotones(holder: PedidoViewHolder, pedido: PedidoDomicilio) {
        holder.btnAceptar.visibility =
            if (pedido.estado == "pendiente") View.VISIBLE else View.GONE

        holder.btnIniciarEntrega.visibility =
            if (pedido.estado == "confirmado" || pedido.estado == "listo") View.VISIBLE else View.GONE

        holder.btnLlegando.visibility =
            if (pedido.estado == "en_camino") View.VISIBLE else View.GONE

        holder.btnEntregado.visibility =
            if (pedido.estado == "llegando") View.VISIBLE else View.GONE

        // The payment check runs for every order, including ones whose Iniciar Entrega button is
        // hidden.
        verificarRestriccionesPago(holder, pedido)
    }

    /**
     * This returns estado_pago from the first row whose codigo_pedido matches. It returns null
     * when there is no connection, no row or an error, and the caller treats null as not pending.
     * Closing the statement through use also closes its ResultSet under JDBC rules.
     */
    private suspend fun obtenerEstadoPagoDesdePedido(holder: PedidoViewHolder, domicilio: PedidoDomicilio): String? {
        return withContext(Dispatchers.IO) {
            try {
                val conn = DatabaseConnection.getConnection(holder.itemView.context)
                if (conn == null) {
                    Log.e("DomiciliarioAdapter", "❌ Conexión nula")
                    return@withContext null
                }

                val query = "SELECT estado_pago FROM pedidos WHERE codigo_pedido = ?"
                conn.prepareStatement(query).use { stmt ->
                    stmt.setString(1, domicilio.codigoPedido)
                    val rs = stmt.executeQuery()

                    if (rs.next()) {
                        val estadoPago = rs.getString("estado_pago")
                        Log.d("DomiciliarioAdapter", "✅ Estado pago obtenido: $estadoPago para pedido ${domicilio.codigoPedido}")
                        estadoPago
                    } else {
                        Log.w("DomiciliarioAdapter", "⚠️ No se encontró estado_pago para pedido: ${domicilio.codigoPedido}")
                        null
                    }
                }
            } catch (e: Exception) {
                Log.e("DomiciliarioAdapter", "❌ Error obteniendo estadoPago: ${e.message}")
                null
            }
        }
    }

    /**
     * Under JDBC, getInt returns 0 for a SQL NULL restaurante_id, so that case is handled the same
     * as a missing row.
     */
    private suspend fun obtenerRestauranteIdDesdePedido(holder: PedidoViewHolder, domicilio: PedidoDomicilio): Int {
        return withContext(Dispatchers.IO) {
            try {
                val conn = DatabaseConnection.getConnection(holder.itemView.context)
                if (conn == null) {
                    Log.e("DomiciliarioAdapter", "❌ Conexión nula")
                    return@withContext 0
                }
                val query = "SELECT restaurante_id FROM pedidos WHERE codigo_pedido = ?"
                conn.prepareStatement(query).use { stmt ->
                    stmt.setString(1, domicilio.codigoPedido)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val restauranteId = rs.getInt("restaurante_id")
                        Log.d("DomiciliarioAdapter", "✅ Restaurante ID obtenido: $restauranteId para pedido ${domicilio.codigoPedido}")
                        restauranteId
                    } else {
                        Log.w("DomiciliarioAdapter", "⚠️ No se encontró restaurante para pedido: ${domicilio.codigoPedido}")
                        0
                    }
                }
            } catch (e: Exception) {
                Log.e("DomiciliarioAdapter", "❌ Error obteniendo restauranteId: ${e.message}")
                0
            }
        }
    }

    /**
     * States without a mapping are shown unchanged; for example "listo" is displayed as "Estado:
     * listo".
     */
    private fun formatearEstado(estado: String): String {
        return when (estado) {
            "pendiente" -> "⏳ Pendiente"
            "confirmado" -> "✅ Confirmado"
            "en_camino" -> "🚗 En camino"
            "llegando" -> "📦 Llegando"
            "entregado" -> "🎉 Entregado"
            else -> estado
        }
    }

    /**
     * The count comes from the displayed list, not from listaCompleta.
     */
    override fun getItemCount(): Int = pedidos.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the children are cancelled, so pending checks stop touching views after detach,
        // while the scope stays active and a later reattach can launch new checks.
        scope.coroutineContext.cancelChildren()
    }
}
