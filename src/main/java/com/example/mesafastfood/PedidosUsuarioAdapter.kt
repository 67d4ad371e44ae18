/*
 * Shows a customer's orders in a RecyclerView, one card per order, and wires each card's buttons
 * to dialogs, activities and caller-supplied callbacks. onBindViewHolder fills the card through a
 * fixed chain of bind and setup helpers; the pay button depends on the restaurant's payment mode,
 * taken from the caller's map, then from a 50-second in-memory cache, and otherwise fetched on an
 * IO coroutine that re-binds the row when it finishes. Orders in listo, en_camino or llegando get
 * a highlighted card, a toast and possibly vibration once per order id; notificadosPedidos and
 * vibracionJobs track this until the order reaches entregado. Cancel and mark-delivered actions
 * await suspend callbacks and then edit the local list. Every coroutine runs in one adapter-owned
 * scope on the main dispatcher.
 */
package com.example.mesafastfood

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * pedidos is swapped for a new list by actualizarLista and marcarComoEntregado and is never edited
 * in place. estadosRestaurantesCache is keyed by restaurant id, while ubicacionesCache and
 * contactosDomiciliarioCache are keyed by order id. The three suspend callbacks default to
 * returning false, so an adapter built without them always reports that cancelling or marking as
 * delivered failed.
 */
class PedidosUsuarioAdapter(
    private var pedidos: List<PedidoUsuario>,
    private val onModoPagoCargado: ((restauranteId: Int, modoPago: String) -> Unit)? = null,
    private val estadosRestaurantesCache: Map<Int, EstadoRestaurante> = emptyMap(),
    private val datosTurnoCache: Map<Int, String> = emptyMap(),
    private val ubicacionesCache: Map<Int, Any?> = emptyMap(),
    private val contactosDomiciliarioCache: Map<Int, Any?> = emptyMap(),
    private val onDetallesClick: (PedidoUsuario) -> Unit,
    private val onPagarClick: (PedidoUsuario) -> Unit,
    private val onLlamarClick: (PedidoUsuario) -> Unit,
    private val onWhatsAppClick: (PedidoUsuario) -> Unit,
    private val onMapaClick: (PedidoUsuario) -> Unit,
    private val onCancelarPedido: suspend (Int) -> Boolean = { false },
    private val onMarcarEntregado: suspend (Int) -> Boolean = { false },
    private val onActualizarEstado: suspend (Int, String) -> Boolean = { _, _ -> false }
) : RecyclerView.Adapter<PedidosUsuarioAdapter.PedidoViewHolder>() {

    internal val TAG = "PedidosAdapter"
    // Coroutines launched here start on the main thread, so code that runs after a suspending call
    // can touch views and the plain maps below without locking.
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    // Assigned in onCreateViewHolder on the first holder creation. Until then
    // iniciarVibracionInteligente skips vibration because hasVibrator() is only checked on a
    // non-null value.
    internal var vibrator: Vibrator? = null
    // Ids of orders whose notification (highlight, vibration and toast) has already fired. A
    // rebind of the same order then shows a plain card. An id leaves the set only when the order
    // is seen as entregado.
    internal val notificadosPedidos = mutableSetOf<Int>()
    // At most one vibration coroutine per order id. A new one cancels the previous one for that
    // order, and cancelarVibracion removes the entry.
    private val vibracionJobs = mutableMapOf<Int, Job>()
    // Time of the last recorded vibration per order, read by the throttle in
    // iniciarVibracionInteligente. vibrarPedido writes it; iniciarVibracionInteligente only reads
    // it.
    internal val ultimaVibracionPorPedido = mutableMapOf<Int, Long>()
    // Payment-mode results by restaurant id. Every access locks on this map because
    // obtenerModoPagoConCache reads and writes it from an IO thread while binding reads it on the
    // main thread.
    private val modoPagoCache = mutableMapOf<Int, EstadoRestaurante>()
    // Store time for each entry in modoPagoCache, updated together with it under the same lock. An
    // entry counts as fresh while less than CACHE_DURATION has passed since this time.
    private val modoPagoCacheTiempo = mutableMapOf<Int, Long>()
    // Cache lifetime in milliseconds (50 s). An entry stored at time T is used at T+49999 and is
    // expired at T+50000 because the check uses >=.
    private val CACHE_DURATION = 50000L
    // Per-restaurant flag meaning a payment-mode fetch is in flight. It is set in onBindViewHolder
    // and cleared in cargarModoPagoEnBackground, and only ever touched on the main thread.
    private val cargandoModoPago = mutableMapOf<Int, Boolean>()

    // Formateador para fechas
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

    // Texto, fondo y color de texto para cada estado del pedido
    private fun obtenerEstadoInfo(estado: String): Triple<String, Int, Int> {
        // Every branch uses white text. The third Triple element is a color resource id, not a
        // color value; bindEstado resolves it with ContextCompat.getColor.
        val colorBlanco = android.R.color.white

        // The match is case-insensitive, and en_proceso and preparando share one badge. An unknown
        // state keeps its own words: "por_confirmar" becomes "Por confirmar" on the default
        // background, and an empty state gives empty text.
        return when (estado.lowercase(Locale.getDefault())) {
            "pendiente" -> Triple("⏳ Pendiente", R.drawable.estado_pendiente_bg, colorBlanco)
            "confirmado" -> Triple("✅ Confirmado", R.drawable.estado_confirmado_bg, colorBlanco)
            "en_proceso", "preparando" -> Triple("👨‍🍳 En preparación", R.drawable.estado_preparacion_bg, colorBlanco)
            "listo" -> Triple("✅ Listo", R.drawable.estado_listo_bg, colorBlanco)
            "en_camino" -> Triple("🚗 En camino", R.drawable.estado_encamino_bg, colorBlanco)
            "llegando" -> Triple("📦 Llegando", R.drawable.estado_llegando_bg, colorBlanco)
            "entregado" -> Triple("🎉 Entregado", R.drawable.estado_entregado_bg, colorBlanco)
            "cancelado" -> Triple("❌ Cancelado", R.drawable.estado_cancelado_bg, colorBlanco)
            else -> Triple(estado.replace("_", " ").capitalize(Locale.getDefault()),
                R.drawable.estado_default_bg, colorBlanco)
        }
    }

    // Carga el modo de pago del restaurante usando cache
    private suspend fun obtenerModoPagoConCache(context: Context, restauranteId: Int): EstadoRestaurante? {
        // Works on Dispatchers.IO and returns a fresh cached entry if one exists, or else queries
        // VerificadorPagosManager and stores whatever comes back. The lock is released during the
        // query, so two concurrent calls for the same restaurant can both query, and the later
        // write replaces the earlier one.
        return withContext(Dispatchers.IO) {
            try {
                // synchronized is an inline function, so return@withContext can leave the lambda
                // from inside the lock with the cached value.
                synchronized(modoPagoCache) {
                    val ahora = System.currentTimeMillis()
                    // A missing timestamp counts as 0, which makes the age huge and the entry
                    // expired. In that case the entry itself is also missing, so the fetch runs.
                    val ultimoTiempoCache = modoPagoCacheTiempo[restauranteId] ?: 0L

                    val cacheValido = modoPagoCache[restauranteId]
                    val expirado = (ahora - ultimoTiempoCache) >= CACHE_DURATION

                    if (cacheValido != null && !expirado) {
                        Log.d(TAG, "💾 USANDO CACHE modo pago - Restaurante: $restauranteId")
                        return@withContext cacheValido
                    }
                }

                Log.d(TAG, "🔍 CONSULTANDO modo pago - Restaurante: $restauranteId")

                // An exception from the verifier is turned into an EstadoRestaurante.error result,
                // which is then cached like a normal answer. Callers treat a modoPago of "error"
                // as no usable mode. The outer catch returns null only for failures outside this
                // call.
                val resultado = try {
                    VerificadorPagosManager.verificarEstadoRestaurante(context, restauranteId)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error verificando modo pago: ${e.message}")
                    EstadoRestaurante.error("Error: ${e.message}")
                }

                // Writes the result and a new timestamp under the lock, so an error result is also
                // reused for the next 50 seconds.
                synchronized(modoPagoCache) {
                    modoPagoCache[restauranteId] = resultado
                    modoPagoCacheTiempo[restauranteId] = System.currentTimeMillis()
                    Log.d(TAG, "💾 CACHE ACTUALIZADO modo pago - Restaurante: $restauranteId -> ${resultado.modoPago}")
                }

                resultado
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en obtenerModoPagoConCache: ${e.message}")
                null
            }
        }
    }

    // Fetches the mode on the adapter scope. Only a non-null, non-"error" result is reported to
    // onModoPagoCargado, stored again with a new timestamp, and followed by a re-bind of the row.
    // The re-bind then finds the entry through obtenerModoPagoCacheLocal. On a null or error
    // result no row is refreshed here.
    private fun cargarModoPagoEnBackground(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        scope.launch {
            try {
                val modoPago = obtenerModoPagoConCache(holder.itemView.context, pedido.restauranteId)
                if (modoPago != null && modoPago.modoPago != "error") {
                    Log.d(TAG, "✅ Modo pago cargado en background: ${modoPago.modoPago}")
                    onModoPagoCargado?.invoke(pedido.restauranteId, modoPago.modoPago)

                    synchronized(modoPagoCache) {
                        modoPagoCache[pedido.restauranteId] = modoPago
                        modoPagoCacheTiempo[pedido.restauranteId] = System.currentTimeMillis()
                    }

                    cargandoModoPago[pedido.restauranteId] = false

                    // The row is located by order id in the current list instead of the holder's
                    // position, because the list may have been replaced while the fetch was
                    // suspended. If the order is gone, the index is -1 and no row is notified.
                    val index = pedidos.indexOfFirst { it.idPedido == pedido.idPedido }
                    if (index >= 0) {
                        notifyItemChanged(index)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando modo pago en background: ${e.message}")
                cargandoModoPago[pedido.restauranteId] = false
            }
        }
    }

    // Applies the same freshness rule as obtenerModoPagoConCache but never fetches. It returns
    // null when the restaurant has no entry or the entry is 50 seconds old or older.
    private fun obtenerModoPagoCacheLocal(holder: PedidoViewHolder, restauranteId: Int): EstadoRestaurante? {
        val ahora = System.currentTimeMillis()

        synchronized(modoPagoCache) {
            val ultimoTiempoCache = modoPagoCacheTiempo[restauranteId] ?: 0L
            val cacheValido = modoPagoCache[restauranteId]
            val expirado = (ahora - ultimoTiempoCache) >= CACHE_DURATION

            if (cacheValido != null && !expirado) {
                Log.d(TAG, "💾 USANDO CACHE LOCAL modo pago - Restaurante: $restauranteId")
                return cacheValido
            }
        }

        return null
    }

    // Shows a disabled grey button and clears the click listener, so a listener left by a previous
    // binding of this recycled view cannot fire while the mode loads.
    private fun mostrarPagoCargando(holder: PedidoViewHolder) {
        holder.btnPagar.text = "⏳ Cargando..."
        holder.btnPagar.isEnabled = false
        holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, android.R.color.darker_gray))
        holder.btnPagar.setOnClickListener(null)
    }

    // Gives the same disabled, listener-free look as mostrarPagoCargando with a different label.
    // onBindViewHolder uses it when nothing is known about the restaurant and no fetch is running.
    private fun mostrarVerificandoPago(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        holder.btnPagar.text = "⏳ Verificando pago..."
        holder.btnPagar.isEnabled = false
        holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, android.R.color.darker_gray))
        holder.btnPagar.setOnClickListener(null)
    }

    // Usa el estado del restaurante en cache; si no hay, lo carga en segundo plano
    private fun configurarBotonPago(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The mode is looked up first in the caller's map and then in the local cache. When both
        // miss, the button goes to its loading state and a background fetch starts; the row is
        // drawn again once that fetch succeeds.
        Log.d(TAG, "💰 CONFIGURANDO BOTÓN PAGO - Pedido: ${pedido.codigoPedido}")
        val restauranteId = pedido.restauranteId
        val estadoRestaurante = estadosRestaurantesCache[restauranteId]
            ?: obtenerModoPagoCacheLocal(holder, restauranteId)

        if (estadoRestaurante == null) {
            mostrarPagoCargando(holder)
            cargarModoPagoEnBackground(holder, pedido)
            return
        }

        // A non-null estadoRestaurante can still hold an "error" mode from the cache, and
        // configurarBotonPagoOptimizado turns that into the fallback button.
        configurarBotonPagoOptimizado(holder, pedido, estadoRestaurante)
    }

    private fun configurarBotonPagoOptimizado(
        holder: PedidoViewHolder,
        pedido: PedidoUsuario,
        modoPago: EstadoRestaurante?
    ) {
        // Sets the pay button from two inputs: the order's payment state and the restaurant's
        // payment mode. Payment states that are already settled, in review or waiting for a
        // receipt are checked first and win over any mode. Only pending-like states look at the
        // mode. Any combination not covered ends in mostrarBotonPagoFallback.
        Log.d(TAG, "💰 CONFIGURANDO BOTÓN PAGO OPTIMIZADO - Pedido: ${pedido.codigoPedido}")
        Log.d(TAG, "💰 Estado Pago: ${pedido.estadoPago}")
        Log.d(TAG, "💰 Restaurante ID: ${pedido.restauranteId}")
        Log.d(TAG, "💰 Modo Pago Verificado: ${modoPago?.modoPago ?: "NO DISPONIBLE"}")

        // Every path below sets the text, enabled state and listener, so these visibility calls
        // are the only ones needed for the pay area.
        holder.layoutPago.visibility = View.VISIBLE
        holder.btnPagar.visibility = View.VISIBLE

        // An unknown mode (no result, the "error" marker or an empty name) gives the fallback
        // button. That button is enabled and leads to the restaurant payment screen.
        if (modoPago == null || modoPago.modoPago == "error" || modoPago.modoPago.isNullOrEmpty()) {
            Log.w(TAG, "⚠️ Estado restaurante no disponible, mostrando fallback")
            mostrarBotonPagoFallback(holder, pedido)
            return
        }

        val modoPagoFinal = modoPago.modoPago
        // Mode names are compared exactly and case-sensitively: "Oro" matches none of these flags
        // and leads to the fallback. procesado_forzado is handled the same as procesado.
        val esModoGratuito = modoPagoFinal == "gratuito"
        val esModoPremium = modoPagoFinal == "premium"
        val esModoOro = modoPagoFinal == "oro"
        val esModoProcesado = modoPagoFinal == "procesado" || modoPagoFinal == "procesado_forzado"

        Log.d(TAG, "💰 MODO FINAL: $modoPagoFinal")
        Log.d(TAG, "💰 Detalle: Gratuito=$esModoGratuito, Premium=$esModoPremium, Oro=$esModoOro, Procesado=$esModoProcesado")

        // A null payment state counts as pendiente, so an order with no payment record gets a pay
        // button whenever the mode is known.
        val estadoPagoNormalizado = pedido.estadoPago?.lowercase(Locale.getDefault()) ?: "pendiente"
        // rechazado and fallido offer payment again. solicitar_comprobante is in this set but is
        // caught by its own branch first, so it never reaches the mode branches.
        val esPendiente = estadoPagoNormalizado == "pendiente" ||
                estadoPagoNormalizado == "rechazado" ||
                estadoPagoNormalizado == "fallido" ||
                estadoPagoNormalizado == "solicitar_comprobante"

        // The when takes the first branch that matches, in the order written. Example: mode "oro"
        // and estadoPago "EN_REVISION" lowercases to "en_revision" and gives the disabled grey
        // "Confirmando pago" button, even though the oro branch comes later.
        when {
            estadoPagoNormalizado == "confirmado" ||
                    estadoPagoNormalizado == "pagado" ||
                    estadoPagoNormalizado == "aprobado" -> {
                holder.btnPagar.text = "✅ Pago Confirmado"
                holder.btnPagar.isEnabled = false
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.success_green))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.btnPagar.setOnClickListener(null)
                Log.d(TAG, "✅ PAGO CONFIRMADO - Botón deshabilitado")
            }

            estadoPagoNormalizado == "pendiente_revision" ||
                    estadoPagoNormalizado == "validando" ||
                    estadoPagoNormalizado == "en_revision" -> {
                holder.btnPagar.text = "⏳ Confirmando pago"
                holder.btnPagar.isEnabled = false
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.gray))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.btnPagar.setOnClickListener(null)
                Log.d(TAG, "⏳ PENDIENTE REVISIÓN - Botón deshabilitado")
            }

            // This branch is checked before the mode branches, so the receipt-upload dialog is
            // offered in every payment mode.
            estadoPagoNormalizado == "solicitar_comprobante" -> {
                holder.btnPagar.text = "📤 Enviar Comprobante"
                holder.btnPagar.isEnabled = true
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_orange))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.btnPagar.setOnClickListener {
                    Log.d(TAG, "📤👆 Click en enviar comprobante: ${pedido.codigoPedido}")
                    mostrarOpcionesComprobante(holder, pedido)
                }
                Log.d(TAG, "📤 SOLICITAR COMPROBANTE - Botón habilitado")
            }

            // The oro, premium and gratuito branches all open MetodosPagoClienteActivity through
            // navegarAMetodosPagoRestaurante. They differ only in colors and log text.
            esModoOro && esPendiente -> {
                holder.btnPagar.text = "💳 Pagar Pedido"
                holder.btnPagar.isEnabled = true
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.gold_color))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.dark_text))
                holder.btnPagar.setOnClickListener {
                    Log.d(TAG, "🥇👆 Click MODO ORO: ${pedido.codigoPedido} - Dirigiendo a métodos del restaurante")
                    navegarAMetodosPagoRestaurante(holder, pedido)
                }
                Log.d(TAG, "🥇 MODO ORO - Botón: Pagar Pedido (directo al restaurante)")
            }

            esModoPremium && esPendiente -> {
                holder.btnPagar.text = "💳 Pagar Pedido"
                holder.btnPagar.isEnabled = true
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.premium_color))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.btnPagar.setOnClickListener {
                    Log.d(TAG, "⭐👆 Click MODO PREMIUM: ${pedido.codigoPedido} - Dirigiendo a métodos del restaurante")
                    navegarAMetodosPagoRestaurante(holder, pedido)
                }
                Log.d(TAG, "⭐ MODO PREMIUM - Botón: Pagar Pedido (directo al restaurante)")
            }

            esModoGratuito && esPendiente -> {
                holder.btnPagar.text = "💳 Pagar Pedido"
                holder.btnPagar.isEnabled = true
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorOnPrimary))
                holder.btnPagar.setOnClickListener {
                    Log.d(TAG, "🆓👆 Click MODO GRATUITO: ${pedido.codigoPedido}")
                    navegarAMetodosPagoRestaurante(holder, pedido)
                }
                Log.d(TAG, "🆓 MODO GRATUITO - Botón: Pagar Pedido (directo al restaurante)")
            }

            // Procesado mode opens PagoPedidoRestauranteActivity instead. The label says Preparar
            // only for tipoPedido "domicilio"; any other value, null included, says Recoger.
            esModoProcesado && esPendiente -> {
                val textoBoton = if (pedido.tipoPedido == "domicilio") {
                    "💳 Pagar para Preparar"
                } else {
                    "💳 Pagar para Recoger"
                }
                holder.btnPagar.text = textoBoton
                holder.btnPagar.isEnabled = true
                holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_orange))
                holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.btnPagar.setOnClickListener {
                    Log.d(TAG, "🔒👆 Click MODO PROCESADO: ${pedido.codigoPedido} - Tipo: ${pedido.tipoPedido}")
                    redirigirAPagoRestaurante(holder, pedido)
                }
                Log.d(TAG, "🔒 MODO PROCESADO - Botón: $textoBoton (pasarela de pagos)")
            }

            else -> {
                // Reached, for example, by mode "basico" with a pendiente payment, or by any mode
                // with a payment state not listed above, such as "reembolsado".
                Log.w(TAG, "⚠️ CASO FALLBACK - Estado Pago: $estadoPagoNormalizado, Esta Pendiente: $esPendiente")
                mostrarBotonPagoFallback(holder, pedido)
            }
        }
    }

    // Always enabled, always labelled "Pagar para Preparar" whatever the order type, and always
    // routed through redirigirAPagoRestaurante.
    private fun mostrarBotonPagoFallback(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        Log.w(TAG, "🔄 USANDO FALLBACK SEGURO - Pedido: ${pedido.codigoPedido}")

        holder.btnPagar.text = "💳 Pagar para Preparar"
        holder.btnPagar.isEnabled = true
        holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_orange))
        holder.btnPagar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))

        holder.btnPagar.setOnClickListener {
            redirigirAPagoRestaurante(holder, pedido)
        }
    }

    // Listeners capture this exact pedido, so every bind must reassign them, or a recycled view
    // would act on the order it showed before. The call and WhatsApp buttons show only when the
    // restaurant has a name and a non-blank phone.
    private fun setupBotonesAccion(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        holder.btnDetalles.setOnClickListener {
            Log.d(TAG, "👆 Click en detalles: ${pedido.codigoPedido}")
            onDetallesClick(pedido)
        }

        holder.btnLlamar.setOnClickListener {
            Log.d(TAG, "📞 Click en llamar al RESTAURANTE: ${pedido.codigoPedido}")
            llamarRestaurante(holder, pedido)
        }

        holder.btnWhatsApp.setOnClickListener {
            Log.d(TAG, "💬 Click en WhatsApp al RESTAURANTE: ${pedido.codigoPedido}")
            contactarRestauranteWhatsApp(holder, pedido)
        }

        // Mostrar/ocultar según disponibilidad de contacto
        val tieneContactoRestaurante = pedido.restauranteNombre != null &&
                !pedido.restauranteTelefono.isNullOrBlank()

        holder.btnWhatsApp.visibility = if (tieneContactoRestaurante) View.VISIBLE else View.GONE
        holder.btnLlamar.visibility = if (tieneContactoRestaurante) View.VISIBLE else View.GONE
    }

    // Strips the phone, checks its length and opens the dialer with ACTION_DIAL. ACTION_DIAL only
    // pre-fills the number, so no call permission is needed. Any exception, such as no app
    // handling the intent, ends in a toast.
    private fun llamarRestaurante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        try {
            val telefono = pedido.restauranteTelefono

            if (telefono.isNullOrBlank()) {
                mostrarToast(holder.itemView.context, "❌ No hay teléfono del restaurante disponible")
                return
            }

            // Keeps digits and '+' only. Example: " (300) 123-4567 " becomes "3001234567", whose
            // 10 characters pass the length check.
            val telefonoLimpio = telefono.trim().replace(Regex("[^0-9+]"), "")

            if (!esTelefonoValido(telefonoLimpio)) {
                mostrarToast(holder.itemView.context, "❌ Formato de teléfono inválido")
                return
            }

            Log.d(TAG, "📞 Iniciando llamada al RESTAURANTE: $telefonoLimpio")
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telefonoLimpio"))
            holder.itemView.context.startActivity(intent)

            Log.d(TAG, "✅ Llamada al restaurante iniciada exitosamente")
            mostrarToast(holder.itemView.context, "Llamando al restaurante...")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al realizar llamada al restaurante: ${e.message}")
            mostrarToast(holder.itemView.context, "Error al iniciar la llamada")
        }
    }

    // Applies the same stripping again, which changes nothing for input already reduced to digits
    // and '+', then accepts 7 to 15 characters, with '+' counted. Example: "12345" fails with 5
    // characters.
    private fun esTelefonoValido(telefono: String): Boolean {
        val telefonoLimpio = telefono.trim().replace(Regex("[^0-9+]"), "")
        val longitud = telefonoLimpio.length
        return longitud in 7..15
    }

    // Opens a WhatsApp chat by ACTION_VIEW on a web link carrying the restaurant number and a
    // prefilled message. The same length check as for calls applies.
    private fun contactarRestauranteWhatsApp(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        try {
            val telefono = pedido.restauranteTelefono

            if (telefono.isNullOrBlank()) {
                mostrarToast(holder.itemView.context, "❌ No hay WhatsApp del restaurante disponible")
                return
            }

            // Unlike the call path, '+' is removed here as well, keeping digits only. Example:
            // "+57 300 123 4567" becomes "573001234567".
            val telefonoLimpio = telefono.trim().replace(Regex("[^0-9]"), "")

            if (!esTelefonoValido(telefonoLimpio)) {
                mostrarToast(holder.itemView.context, "❌ Formato inválido para WhatsApp")
                return
            }

            Log.d(TAG, "💚 Abriendo WhatsApp del RESTAURANTE: $telefonoLimpio")
            // Spaces are written by hand as %20 for the URL query. The order code and the emoji
            // are inserted as they are.
            val mensaje = "Hola,%20soy%20el%20cliente%20del%20pedido%20${pedido.codigoPedido}.%20Tengo%20una%20consulta.%20😊"
            val url = "https://wa.me/$telefonoLimpio?text=$mensaje"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            holder.itemView.context.startActivity(intent)

            Log.d(TAG, "✅ WhatsApp del restaurante abierto exitosamente")
            mostrarToast(holder.itemView.context, "Abriendo WhatsApp del restaurante...")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al abrir WhatsApp del restaurante: ${e.message}")
            mostrarToast(holder.itemView.context, "Error al abrir WhatsApp")
        }
    }

    /**
     * Abre el mapa del domicilio con los datos del domiciliario
     */
    private fun setupBotonMapa(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The map button's visibility is decided in bindDomicilio; this only sets the click. The
        // two cache lookups are only logged. Missing coordinates are sent as 0.0 and a missing
        // courier name as "Domiciliario".
        holder.btnMapa.setOnClickListener {
            Log.d(TAG, "🗺️👆 Click en botón mapa: ${pedido.codigoPedido}")

            try {
                val contactoDomiciliario = contactosDomiciliarioCache[pedido.idPedido]
                val ubicacionDomiciliario = ubicacionesCache[pedido.idPedido]

                val telefonoDomiciliario = pedido.domiciliarioTelefono
                val nombreDomiciliario = pedido.domiciliarioNombre

                Log.d(TAG, "🗺️ Datos domiciliario para MapaActivity:")
                Log.d(TAG, "📞 Teléfono del pedido: $telefonoDomiciliario")
                Log.d(TAG, "👤 Nombre del pedido: $nombreDomiciliario")
                Log.d(TAG, "📍 Ubicación cache: ${ubicacionDomiciliario != null}")
                Log.d(TAG, "📞 Contacto cache: ${contactoDomiciliario != null}")

                val intent = Intent(holder.itemView.context, MapaDomicilioActivity::class.java).apply {
                    putExtra("pedido_id", pedido.idPedido)
                    putExtra("codigo_pedido", pedido.codigoPedido ?: "")
                    putExtra("estado_pedido", pedido.estado ?: "")
                    putExtra("direccion_cliente", pedido.direccionDomicilio ?: "")
                    putExtra("latitud_domicilio", pedido.latitudDomicilio ?: 0.0)
                    putExtra("longitud_domicilio", pedido.longitudDomicilio ?: 0.0)
                    putExtra("telefono_domiciliario", telefonoDomiciliario ?: "")
                    putExtra("nombre_domiciliario", nombreDomiciliario ?: "Domiciliario")
                }

                holder.itemView.context.startActivity(intent)
                Log.d(TAG, "🗺️✅ MapaDomicilioActivity iniciada con datos del domiciliario")

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error abriendo mapa: ${e.message}")

                // Reintento con datos mínimos
                try {
                    // If building or starting the full intent throws, a second attempt carries
                    // only the id, code and address. A failure there ends in a toast.
                    val intent = Intent(holder.itemView.context, MapaDomicilioActivity::class.java).apply {
                        putExtra("pedido_id", pedido.idPedido)
                        putExtra("codigo_pedido", pedido.codigoPedido ?: "")
                        putExtra("direccion_cliente", pedido.direccionDomicilio ?: "")
                    }
                    holder.itemView.context.startActivity(intent)
                } catch (e2: Exception) {
                    Log.e(TAG, "❌ Error crítico abriendo mapa: ${e2.message}")
                    Toast.makeText(holder.itemView.context, "Error al abrir el mapa", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun mostrarOpcionesComprobante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The dialog reports the tapped row's index, so the when below depends on this array
        // order; reordering the options means renumbering the branches.
        val opciones = arrayOf(
            "📤 Enviar Comprobante por WhatsApp",
            "📷 Tomar Foto del Comprobante",
            "📁 Seleccionar de Galería",
            "ℹ️ Ver Instrucciones"
        )

        AlertDialog.Builder(holder.itemView.context)
            .setTitle("📤 Enviar Comprobante de Pago")
            .setMessage("El restaurante necesita verificar tu comprobante de pago para el pedido ${pedido.codigoPedido}")
            .setItems(opciones) { _, which ->
                when (which) {
                    0 -> enviarComprobanteWhatsApp(holder, pedido)
                    1 -> tomarFotoComprobante(holder, pedido)
                    2 -> seleccionarComprobanteGaleria(holder, pedido)
                    3 -> mostrarInstruccionesComprobante(holder, pedido)
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    // Follows the same phone checks as contactarRestauranteWhatsApp and opens a chat whose message
    // summarises the order for the restaurant to check the receipt.
    private fun enviarComprobanteWhatsApp(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        try {
            val telefono = pedido.restauranteTelefono

            if (telefono.isNullOrBlank()) {
                mostrarToast(holder.itemView.context, "❌ No hay WhatsApp del restaurante disponible")
                return
            }

            val telefonoLimpio = telefono.trim().replace(Regex("[^0-9]"), "")

            if (!esTelefonoValido(telefonoLimpio)) {
                mostrarToast(holder.itemView.context, "❌ Formato inválido para WhatsApp")
                return
            }

            Log.d(TAG, "💚 Abriendo WhatsApp para COMPROBANTE: $telefonoLimpio")

            // The text is pre-encoded by hand: %20 for spaces, %0A for line ends and %23 for '#'.
            // trimIndent removes the common leading spaces first. The total is formatted with
            // grouping and no decimals, for example 25000.0 as "25,000" or "25.000" depending on
            // the locale.
            val mensaje = """
            Hola,%20soy%20el%20cliente%20del%20pedido%20${pedido.codigoPedido}.%0A
            %0A
            📦 *INFORMACIÓN DEL PEDIDO*%0A
            🏪 Restaurante: ${pedido.restauranteNombre}%0A
            💰 Total Pagado: $${String.format("%,.0f", pedido.total)}%0A
            🎫 Turno: %23${pedido.turno}%0A
            %0A
            📤 *COMPROBANTE DE PAGO*%0A
            Adjunto encontrarás el comprobante de mi pago.%0A
            Por favor verifícalo y confirma mi pedido.%0A
            %0A
            ¡Gracias! 😊
        """.trimIndent()

            // Every remaining real newline is also turned into %0A before the text goes into the
            // URL.
            val mensajeCodificado = mensaje.replace("\n", "%0A")
            val url = "https://wa.me/$telefonoLimpio?text=$mensajeCodificado"

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            holder.itemView.context.startActivity(intent)

            Log.d(TAG, "✅ WhatsApp para comprobante abierto exitosamente")
            mostrarToast(holder.itemView.context, "Abriendo WhatsApp para enviar comprobante...")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error abriendo WhatsApp para comprobante: ${e.message}")
            mostrarToast(holder.itemView.context, "Error al abrir WhatsApp")
        }
    }

    private fun tomarFotoComprobante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        mostrarToast(holder.itemView.context, "📷 Función para tomar foto del comprobante - En desarrollo")
        Log.d(TAG, "📷 Iniciando cámara para comprobante: ${pedido.codigoPedido}")
    }

    private fun seleccionarComprobanteGaleria(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        mostrarToast(holder.itemView.context, "📁 Función para seleccionar de galería - En desarrollo")
        Log.d(TAG, "📁 Abriendo galería para comprobante: ${pedido.codigoPedido}")
    }

    // Shows the receipt checklist with the order code, total and restaurant. The positive button
    // goes straight to enviarComprobanteWhatsApp.
    private fun mostrarInstruccionesComprobante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        val mensaje = """
        📋 *INSTRUCCIONES PARA EL COMPROBANTE*
        
        Para que el restaurante pueda verificar tu pago, asegúrate de que el comprobante incluya:
        
        ✅ Número de pedido: ${pedido.codigoPedido}
        ✅ Monto pagado: $${String.format("%,.0f", pedido.total)}
        ✅ Fecha y hora del pago
        ✅ Número de transacción o referencia
        ✅ Nombre del restaurante: ${pedido.restauranteNombre}
        
        📤 *Cómo enviar:*
        1. Toma una foto CLARA del comprobante
        2. Envíala por WhatsApp al restaurante
        3. Espera la confirmación del pago
        
        ⏱️ *Tiempo de verificación:* 5-15 minutos
    """.trimIndent()

        AlertDialog.Builder(holder.itemView.context)
            .setTitle("📋 Instrucciones Comprobante")
            .setMessage(mensaje)
            .setPositiveButton("📤 Entendido, enviar por WhatsApp") { _, _ ->
                enviarComprobanteWhatsApp(holder, pedido)
            }
            .setNegativeButton("Cerrar", null)
            .show()
    }

    // Opens the restaurant payment screen with the order id, code, total, restaurant id and type.
    // If starting it throws, redirigirPagoPedidoNormal opens the general gateway instead.
    private fun redirigirAPagoRestaurante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        try {
            Log.d(TAG, "💳 Redirigiendo a PagoPedidoRestauranteActivity - Pedido: ${pedido.codigoPedido}")

            val intent = Intent(holder.itemView.context, PagoPedidoRestauranteActivity::class.java).apply {
                putExtra("pedido_id", pedido.idPedido)
                putExtra("codigo_pedido", pedido.codigoPedido)
                putExtra("monto_total", pedido.total)
                putExtra("restaurante_id", pedido.restauranteId)
                putExtra("tipo_pedido", pedido.tipoPedido)
            }

            holder.itemView.context.startActivity(intent)
            Log.d(TAG, "✅ Redirección a PagoPedidoRestauranteActivity exitosa")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error redirigiendo a actividad especializada: ${e.message}")
            redirigirPagoPedidoNormal(holder, pedido)
        }
    }

    // Second route for paying an order: PasarelaPagosActivity with tipo_pago "pedido_normal" and a
    // description built from the code and restaurant name. A failure here only shows a toast.
    private fun redirigirPagoPedidoNormal(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        try {
            Log.d(TAG, "🔄 Usando fallback a PasarelaPagosActivity - Pedido: ${pedido.codigoPedido}")

            val intent = Intent(holder.itemView.context, PasarelaPagosActivity::class.java).apply {
                putExtra("tipo_pago", "pedido_normal")
                putExtra("pedido_id", pedido.idPedido)
                putExtra("codigo_pedido", pedido.codigoPedido)
                putExtra("monto_total", pedido.total)
                putExtra("restaurante_id", pedido.restauranteId)
                putExtra("tipo_pedido", pedido.tipoPedido)
                putExtra("descripcion", "Pago pedido ${pedido.codigoPedido} - ${pedido.restauranteNombre}")
            }

            holder.itemView.context.startActivity(intent)
            Log.d(TAG, "✅ Fallback a PasarelaPagosActivity exitoso")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error crítico en redirección: ${e.message}")
            mostrarToast(holder.itemView.context, "Error al procesar pago")
        }
    }

    /**
     * Navega a los métodos de pago del restaurante
     */
    private fun navegarAMetodosPagoRestaurante(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Needs a positive restaurant id. With one, it opens MetodosPagoClienteActivity at once;
        // otherwise it looks the id up on a coroutine and opens the same screen only if that
        // lookup returns a positive id.
        try {
            Log.d(TAG, "💳 Navegando a métodos de pago del restaurante (Modo Gratuito)")
            Log.d(TAG, "💳 Pedido: ${pedido.codigoPedido}")
            Log.d(TAG, "💳 Restaurante: ${pedido.restauranteNombre}")
            Log.d(TAG, "💳 Restaurante ID: ${pedido.restauranteId}")
            Log.d(TAG, "💳 Total a pagar: $${pedido.total}")

            if (pedido.restauranteId > 0) {
                Log.d(TAG, "💳✅ ID Restaurante disponible: ${pedido.restauranteId}")

                val intent = Intent(holder.itemView.context, MetodosPagoClienteActivity::class.java).apply {
                    putExtra("pedido_id", pedido.idPedido)
                    putExtra("codigo_pedido", pedido.codigoPedido ?: "")
                    putExtra("restaurante_id", pedido.restauranteId)
                    putExtra("total_pedido", pedido.total)
                    putExtra("restaurante_nombre", pedido.restauranteNombre ?: "Restaurante")
                }

                holder.itemView.context.startActivity(intent)
                Log.d(TAG, "💳✅ Navegación a MetodosPagoClienteActivity exitosa")

            } else {
                Log.e(TAG, "❌ No se pudo obtener el ID del restaurante")
                scope.launch {
                    try {
                        // The lookup searches the adapter's current list by order id, so it
                        // returns that order's restauranteId or 0.
                        val restauranteId = obtenerRestauranteIdDesdePedido(pedido.idPedido, holder)
                        if (restauranteId > 0) {
                            Log.d(TAG, "💳✅ ID Restaurante obtenido desde BD: $restauranteId")

                            val intent = Intent(holder.itemView.context, MetodosPagoClienteActivity::class.java).apply {
                                putExtra("pedido_id", pedido.idPedido)
                                putExtra("codigo_pedido", pedido.codigoPedido ?: "")
                                putExtra("restaurante_id", restauranteId)
                                putExtra("total_pedido", pedido.total)
                                putExtra("restaurante_nombre", pedido.restauranteNombre ?: "Restaurante")
                            }

                            holder.itemView.context.startActivity(intent)
                            Log.d(TAG, "💳✅ Navegación a MetodosPagoClienteActivity exitosa (desde BD)")
                        } else {
                            Log.e(TAG, "❌ No se pudo obtener el ID del restaurante desde BD")
                            mostrarToast(holder.itemView.context, "Error: No se pudo cargar los métodos de pago del restaurante")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "❌ Error obteniendo ID restaurante desde BD: ${e.message}")
                        mostrarToast(holder.itemView.context, "Error al cargar métodos de pago")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error crítico en navegarAMetodosPagoRestaurante: ${e.message}")
            mostrarToast(holder.itemView.context, "Error inesperado al procesar pago")
        }
    }

    // Runs on Dispatchers.IO, but only searches the in-memory pedidos list. It returns 0 when the
    // order is not found or its restaurant id is not positive, and also when anything throws.
    private suspend fun obtenerRestauranteIdDesdePedido(pedidoId: Int, holder: PedidoViewHolder): Int {
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "📋 Consultando ID restaurante para pedido: $pedidoId")

                val restauranteId = pedidos.firstOrNull { it.idPedido == pedidoId }?.restauranteId ?: 0
                if (restauranteId > 0) restauranteId else 0

            } catch (e: Exception) {
                Log.e(TAG, "📋❌ Error general: ${e.message}")
                0
            }
        }
    }

    private fun bindDatosPrincipales(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Missing names and codes get placeholder text. In "$${...}", the first $ is a literal
        // dollar sign and the second starts the template. Example: total 18500.0 shows as
        // "$18,500" in a locale that groups with commas.
        holder.textRestaurante.text = "🏪 ${pedido.restauranteNombre ?: "Restaurante"}"
        holder.textCodigo.text = "📦 ${pedido.codigoPedido ?: "Sin código"}"
        holder.textTotal.text = "💰 $${String.format("%,.0f", pedido.total)}"
        holder.textTipo.text = if (pedido.tipoPedido == "domicilio") "🚚 Domicilio" else "🍽️ Recoger en local"
    }

    private fun bindEstado(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        val estado = pedido.estado ?: ""
        // An empty state goes to the else branch of obtenerEstadoInfo, which gives empty text on
        // the default background.
        val (textoEstado, fondoEstado, colorTextoEstado) = obtenerEstadoInfo(estado)

        holder.textEstado.text = textoEstado
        holder.textEstado.setBackgroundResource(fondoEstado)
        holder.textEstado.setTextColor(ContextCompat.getColor(holder.itemView.context, colorTextoEstado))
    }

    private fun bindTurno(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // A preformatted turn text on the order wins; otherwise the order's own obtenerTextoTurno
        // builds it.
        val textoTurno = pedido.textoTurnoFormateado ?: pedido.obtenerTextoTurno()

        holder.textTurno.text = textoTurno
    }

    private fun bindTiempo(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // A positive estimate wins over the state. The state checks here are case-sensitive,
        // unlike the badge, so "EN_CAMINO" with estimate 0 shows "Tiempo por confirmar".
        holder.textTiempo.text = when {
            pedido.tiempoEstimado > 0 -> "⏰ ${pedido.tiempoEstimado} min estimados"
            pedido.estado == "en_camino" -> "⏰ En camino a tu ubicación"
            pedido.estado == "llegando" -> "⏰ ¡Está por llegar!"
            else -> "⏰ Tiempo por confirmar"
        }
    }

    private fun bindFecha(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Prefers fecha over creadoEn, while the cancel dialog prefers creadoEn, so the date shown
        // and the date used for the cancel charge can come from different fields.
        val fechaPedido = pedido.fecha ?: pedido.creadoEn ?: ""
        holder.textFecha.text = "📅 ${formatearFecha(fechaPedido)}"
    }

    private fun bindDomicilio(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Only the exact value "domicilio" counts as delivery. Every other type hides the delivery
        // panel and the map button.
        if (pedido.tipoPedido == "domicilio") {
            holder.layoutDomicilio.visibility = View.VISIBLE
            holder.textDireccion.text = "📍 ${pedido.direccionDomicilio ?: "Dirección no disponible"}"

            // Once a domiciliario is assigned, their name replaces the delivery instructions and
            // the map can follow them.
            holder.btnMapa.visibility = if (pedido.idDomiciliarioAsignado > 0) View.VISIBLE else View.GONE
            if ( pedido.idDomiciliarioAsignado > 0) {
                holder.textInstrucciones.text = "👤 ${pedido.domiciliarioNombre ?: "Domiciliario"} - En camino"
            } else {
                holder.textInstrucciones.text = "📝 ${pedido.instruccionesDomicilio ?: "Sin instrucciones especiales"}"
            }
        } else {
            holder.layoutDomicilio.visibility = View.GONE
            holder.btnMapa.visibility = View.GONE
            // bindUbicacionDomiciliario runs right after this and sets this view's visibility
            // again, so its rule decides what finally shows.
            holder.textUbicacionDomiciliario.visibility = View.GONE
        }
    }

    /**
     * Muestra el panel de ubicación solo en estados "en_camino" o "llegando" con domiciliario asignado
     */
    private fun bindUbicacionDomiciliario(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The panel needs both a state of en_camino or llegando (exact case) and a courier id
        // above 0. Its text is always the same "not available yet" line.
        val esPedidoEnCamino = pedido.estado == "en_camino" || pedido.estado == "llegando"

        if (esPedidoEnCamino && pedido.idDomiciliarioAsignado > 0) {
            holder.textUbicacionDomiciliario.visibility = View.VISIBLE
            holder.textUbicacionDomiciliario.text = "🗺️ Ubicación: No disponible aún"
        } else {
            holder.textUbicacionDomiciliario.visibility = View.GONE
        }
    }

    /**
     * Resalta la tarjeta, vibra y avisa una sola vez cuando el pedido entra en un estado notificable
     */
    private fun actualizarNotificacion(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The order must be in listo, en_camino or llegando. Only the first bind in that state
        // highlights the card, vibrates, toasts and records the id; later binds get the plain
        // card. Example: order 42 binds as "listo" and is notified, binds again as "en_camino" and
        // gets a plain card because 42 is already recorded.
        val estado = pedido.estado?.lowercase(Locale.getDefault()) ?: ""
        val pedidoId = pedido.idPedido

        // Estados que generan notificación
        val estadosConNotificacion = listOf("listo", "en_camino", "llegando")

        if (estado in estadosConNotificacion) {
            if (!notificadosPedidos.contains(pedidoId)) {
                aplicarEstiloCard(holder, esNotificado = true)
                iniciarVibracionInteligente(holder.itemView.context, estado, pedidoId)
                mostrarToast(holder.itemView.context, mensajeNotificacionEstado(estado, pedido))

                notificadosPedidos.add(pedidoId)
                Log.d(TAG, "🔔 NOTIFICACIÓN APLICADA - Pedido: ${pedido.codigoPedido}, Estado: $estado")
            } else {
                aplicarEstiloCard(holder, esNotificado = false)
            }
            return
        }

        // Pedido entregado: detener vibración y notificaciones
        if (estado == "entregado") {
            aplicarEstiloCard(holder, esNotificado = false)
            cancelarVibracion(pedidoId)
            notificadosPedidos.remove(pedidoId)
            return
        }

        // Any other state gets the plain card. Its id is left in notificadosPedidos as it was.
        aplicarEstiloCard(holder, esNotificado = false)
    }

    // Picks the toast text for one of the three notifiable states; any other state gets a generic
    // update line.
    private fun mensajeNotificacionEstado(estado: String, pedido: PedidoUsuario): String {
        return when (estado) {
            "listo" -> "✅ Pedido ${pedido.codigoPedido} LISTO - Ve a recogerlo"
            "en_camino" -> "🚗 Pedido ${pedido.codigoPedido} EN CAMINO - Prepárate"
            "llegando" -> "📦 Pedido ${pedido.codigoPedido} LLEGANDO - ¡Está por llegar!"
            else -> "🔔 Actualización en tu pedido ${pedido.codigoPedido}"
        }
    }

    // The highlighted look is a yellow dashed 6 px border (8 px dash, 12 px gap) and a pulse to
    // 1.02 scale and back, 500 ms each way. The plain branch resets the background and the scale
    // because a recycled view may still carry another order's highlight.
    private fun aplicarEstiloCard(holder: PedidoViewHolder, esNotificado: Boolean) {
        if (esNotificado) {
            val border = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f
                setStroke(6, android.graphics.Color.YELLOW, 8f, 12f)
                setColor(ContextCompat.getColor(holder.itemView.context, R.color.card_background))
            }

            holder.cardLayout.background = border

            holder.cardLayout.animate()
                .scaleX(1.02f)
                .scaleY(1.02f)
                .setDuration(500)
                .withEndAction {
                    holder.cardLayout.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(500)
                        .start()
                }
                .start()
        } else {
            val normalBorder = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f
                setStroke(2, ContextCompat.getColor(holder.itemView.context, R.color.card_stroke), 0f, 0f)
                setColor(ContextCompat.getColor(holder.itemView.context, R.color.card_background))
            }

            holder.cardLayout.background = normalBorder
            holder.cardLayout.scaleX = 1.0f
            holder.cardLayout.scaleY = 1.0f
        }
    }

    // Tries "yyyy-MM-dd HH:mm:ss" first and then "dd/MM/yyyy HH:mm". parse throws on a mismatch,
    // so the loop goes on to the next pattern. A parsed date is printed as "dd/MM/yyyy HH:mm";
    // text neither pattern can read is cut to its first 16 characters. Null or empty input gives
    // "Fecha no disponible".
    private fun formatearFecha(fechaString: String?): String {
        if (fechaString.isNullOrEmpty()) return "Fecha no disponible"

        return try {
            val formatosPosibles = listOf("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm")
            var fecha: Date? = null

            for (formato in formatosPosibles) {
                try {
                    fecha = SimpleDateFormat(formato, Locale.getDefault()).parse(fechaString)
                    break
                } catch (e: Exception) {
                }
            }

            if (fecha != null) {
                dateFormat.format(fecha)
            } else {
                fechaString.take(16)
            }
        } catch (e: Exception) {
            "Fecha no disponible"
        }
    }

    // Shows a long toast placed toward the top of the screen, 200 px down. Every user message in
    // the adapter goes through this helper.
    internal fun mostrarToast(context: Context, mensaje: String) {
        val toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG)
        toast.setGravity(android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL, 0, 200)
        toast.show()
    }

    // Throttled per order: nothing happens if less than 500000 ms (500 s) has passed since the
    // recorded time. Example: 100 s after the last one, it logs 400 s remaining and returns. A
    // first vibration for an order starts at once because the time defaults to 0.
    private fun iniciarVibracionInteligente(context: Context, estado: String, pedidoId: Int) {
        try {
            val ahora = System.currentTimeMillis()
            val ultimaVibracion = ultimaVibracionPorPedido[pedidoId] ?: 0L

            if (ahora - ultimaVibracion < 500000L) {
                val tiempoRestante = (500000L - (ahora - ultimaVibracion)) / 1000
                Log.d(TAG, "⏰ Vibración omitida - Tiempo restante: ${tiempoRestante}s para pedido: $pedidoId")
                return
            }

            // Requires the device vibrator, cancels any earlier job for this order, and stores the
            // new job so that cancelarVibracion can stop it.
            if (vibrator?.hasVibrator() == true) {
                vibracionJobs[pedidoId]?.cancel()

                val job = scope.launch {
                    vibrarInteligente(this, this@PedidosUsuarioAdapter, estado, pedidoId)
                }

                vibracionJobs[pedidoId] = job
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en vibración inteligente: ${e.message}")
        }
    }

    // Does nothing while the order's stored job is still active. Otherwise it records the current
    // time for the throttle and drops the job entry.
    private suspend fun vibrarPedido(estado: String, pedidoId: Int) {
        vibracionJobs[pedidoId]?.let {
            if (it.isActive) {
                return
            }
        }

        ultimaVibracionPorPedido[pedidoId] = System.currentTimeMillis()
        vibracionJobs.remove(pedidoId)
    }

    // True only for an order in the current list whose state, ignoring case, is listo, en_camino
    // or llegando. An unknown id gives a null state, which is not in the list, so the result is
    // false.
    internal fun esPedidoListo(pedidoId: Int): Boolean {
        val pedido = pedidos.find { it.idPedido == pedidoId }
        return pedido?.estado?.lowercase(Locale.getDefault()) in listOf("listo", "en_camino", "llegando")
    }

    // Cancels only this order's job. The device vibrator itself is stopped only when no other
    // order still has a job, so delivering one order does not silence another's vibration.
    internal fun cancelarVibracion(pedidoId: Int) {
        try {
            vibracionJobs[pedidoId]?.cancel()
            vibracionJobs.remove(pedidoId)

            if (vibracionJobs.isEmpty()) {
                vibrator?.cancel()
            }
            Log.d(TAG, "📳 VIBRACIÓN DETENIDA para pedido: $pedidoId")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error deteniendo vibración específica: ${e.message}")
        }
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "📊 getItemCount: ${pedidos.size} pedidos")
        return pedidos.size
    }

    // Inflates without attaching, as RecyclerView requires. The first holder created also gets the
    // system vibrator for the whole adapter.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedidoViewHolder {
        Log.d(TAG, "🆕 onCreateViewHolder - Creando nueva vista")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pedido_usuario, parent, false)

        if (vibrator == null) {
            vibrator = parent.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        return PedidoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PedidoViewHolder, position: Int) {
        // Each bind step runs in this order; actualizarNotificacion comes last so its card style
        // is the final one. Any exception in the chain swaps in bindErrorFallback for this row.
        val pedido = pedidos[position]

        try {
            // Etiqueta la vista del turno con el id del pedido
            holder.textTurno.tag = pedido.idPedido

            // Revisar cache primero
            val estadoRestaurante = estadosRestaurantesCache[pedido.restauranteId]
            // Reads the cached mode under the lock, checking only that an entry exists, not its
            // age; configurarBotonPago applies the age check.
            val modoPago = synchronized(modoPagoCache) { modoPagoCache[pedido.restauranteId] }
            val yaCargando = cargandoModoPago.getOrDefault(pedido.restauranteId, false)

            // Texto inicial del botón mientras se carga el modo de pago
            if (estadoRestaurante == null && modoPago == null && !yaCargando) {
                // The interim "Verificando pago" text appears only when nothing is known and no
                // fetch for this restaurant is in flight. The flag set here is cleared by
                // cargarModoPagoEnBackground.
                mostrarVerificandoPago(holder, pedido)
                cargandoModoPago[pedido.restauranteId] = true
            }

            bindDatosPrincipales(holder, pedido)
            bindEstado(holder, pedido)
            bindTurno(holder, pedido)
            bindTiempo(holder, pedido)
            bindFecha(holder, pedido)
            bindDomicilio(holder, pedido)
            bindUbicacionDomiciliario(holder, pedido)

            configurarBotonPago(holder, pedido)

            bindBotonEntregado(holder, pedido)
            bindBotonCancelar(holder, pedido)

            setupBotonMapa(holder, pedido)

            setupBotonesAccion(holder, pedido)
            actualizarNotificacion(holder, pedido)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en onBindViewHolder: ${e.message}")
            bindErrorFallback(holder, pedido)
        }
    }

    override fun onViewRecycled(holder: PedidoViewHolder) {
        super.onViewRecycled(holder)
    }

    private fun bindErrorFallback(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Fills only the text fields and a disabled grey pay button, using the same placeholders
        // and total format as bindDatosPrincipales.
        holder.textRestaurante.text = "🏪 ${pedido.restauranteNombre ?: "Restaurante"}"
        holder.textCodigo.text = "📦 ${pedido.codigoPedido ?: "Sin código"}"
        holder.textTotal.text = "💰 $${String.format("%,.0f", pedido.total)}"
        holder.textEstado.text = "Estado: ${pedido.estado ?: "Desconocido"}"
        holder.btnPagar.text = "💳 Pagar Pedido"
        holder.btnPagar.isEnabled = false
        holder.btnPagar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, android.R.color.darker_gray))
    }

    /**
     * Configura el botón "Entregado"
     */
    private fun bindBotonEntregado(holder: PedidoViewHolder, pedido: PedidoUsuario) {
          // Shown for the same three states that trigger notifications. The state is lowercased,
          // so "LISTO" also qualifies.
          val estado = pedido.estado?.lowercase(Locale.getDefault())

         // Solo se muestra cuando el pedido está listo para recoger o en camino
         if (estado in listOf("listo", "en_camino", "llegando")) {
             holder.btnEntregado.visibility = View.VISIBLE
             holder.btnEntregado.text = "✅ Marcar como Entregado"
             holder.btnEntregado.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.success_green))
             holder.btnEntregado.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
             // The click only opens the confirmation dialog; the order changes only through
             // marcarComoEntregado after the user confirms.
             holder.btnEntregado.setOnClickListener {
                  Log.d(TAG, "✅👆 Click en marcar como entregado: ${pedido.codigoPedido}")
                  mostrarDialogoConfirmarEntrega(holder, pedido)
             }
         } else {
             holder.btnEntregado.visibility = View.GONE
         }
    }

    /**
     * Configura el botón "Cancelar Pedido"
     */
    private fun bindBotonCancelar(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        val estado = pedido.estado?.lowercase(Locale.getDefault())
        // The cancel states and the delivered-button states are disjoint lists, so at most one of
        // the two buttons is visible on a card.
        if (estado in listOf("pendiente", "confirmado", "en_proceso", "preparando")) {
            holder.btnCancelar.visibility = View.VISIBLE
            holder.btnCancelar.text = "❌ Cancelar Pedido"
            holder.btnCancelar.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.error_red))
            holder.btnCancelar.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.btnCancelar.setOnClickListener {
                Log.d(TAG, "❌👆 Click en cancelar: ${pedido.codigoPedido}")
                mostrarDialogoCancelar(holder, pedido)
            }
        } else {
            holder.btnCancelar.visibility = View.GONE
        }
    }

    /**
     * Diálogo de confirmación para marcar como entregado
     */
    private fun mostrarDialogoConfirmarEntrega(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The positive button starts marcarComoEntregado, which runs on its own coroutine, and the
        // dialog closes right away without waiting for the result.
        AlertDialog.Builder(holder.itemView.context)
            .setTitle("✅ Confirmar Entrega")
            .setMessage("¿Has recibido tu pedido ${pedido.codigoPedido}?")
            .setPositiveButton("✅ Sí, lo recibí") { dialog, _ ->
                marcarComoEntregado(holder, pedido)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Cancelar") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Marca el pedido como entregado en el backend
     */
    private fun marcarComoEntregado(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // Awaits onMarcarEntregado. On success it replaces the order with a copy in state
        // entregado and re-binds that row; the re-bind runs actualizarNotificacion, which stops
        // the order's vibration and forgets its notification. On false or an exception it shows an
        // error toast.
        scope.launch {
            try {
                Log.d(TAG, "🔄 Marcando como entregado: ${pedido.codigoPedido}")

                val exito = onMarcarEntregado(pedido.idPedido)

                withContext(Dispatchers.Main) {
                    if (exito) {
                        mostrarToast(holder.itemView.context, "✅ Pedido marcado como entregado")

                        // Actualizar UI inmediatamente
                        val indice = pedidos.indexOfFirst { it.idPedido == pedido.idPedido }
                        if (indice >= 0) {
                            // Cambiar estado localmente
                            val pedidoActualizado = pedido.copy(estado = "entregado")
                            // A new list is built rather than editing the old one, keeping the
                            // rule that pedidos is only ever replaced as a whole.
                            pedidos = pedidos.toMutableList().apply { set(indice, pedidoActualizado) }
                            notifyItemChanged(indice)

                            // Cancelar notificaciones inmediatamente
                            cancelarNotificacionesEntregados(pedidos)
                        }
                    } else {
                        mostrarToast(holder.itemView.context, "❌ Error al marcar como entregado")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en marcarComoEntregado: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarToast(holder.itemView.context, "Error: ${e.message}")
                }
            }
        }
    }


    /**
     * Diálogo de confirmación para cancelar
     */
    private fun mostrarDialogoCancelar(holder: PedidoViewHolder, pedido: PedidoUsuario) {
        // The charge is fixed when the dialog opens, from creadoEn or else fecha. Example: total
        // 30000 ordered 12 minutes ago gives 6000, shown as "$6000 COP"; within 10 minutes it
        // gives 0.
        val fechaPedido = pedido.creadoEn ?: pedido.fecha ?: ""
        val cargoCancelacion = PoliticaCancelaciones.calcularCargoCancelacion(pedido.total, fechaPedido)

        val mensajeExtra = if (cargoCancelacion == 0.0) {
            "✅ Puedes cancelar sin costo alguno"
        } else {
            "⚠️ Cancelación con cargo del 20%: $${cargoCancelacion.toInt()} COP"
        }

        AlertDialog.Builder(holder.itemView.context)
            .setTitle("Cancelar Pedido")
            .setMessage(
                """
            $mensajeExtra
            
            📝 Política de cancelación:
            • Gratis dentro de los primeros 10 minutos
            • Después: 20% del total
            
            ¿Estás seguro de cancelar el pedido ${pedido.codigoPedido}?
        """.trimIndent()
            )
            .setPositiveButton("✅ Sí, cancelar") { dialog, _ ->
                procederCancelacion(holder, pedido, cargoCancelacion)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Conservar pedido", null)
            .create()
            .show()
    }

    /**
     * Procesa la cancelación del pedido
     */
    private fun procederCancelacion(holder: PedidoViewHolder, pedido: PedidoUsuario, cargo: Double) {
        // When there is a charge and the restaurant is in a procesado mode, only the penalty
        // dialog is shown and the coroutine returns. In that case the row stays and
        // onCancelarPedido is not called. In every other case the result of onCancelarPedido decides.
        scope.launch {
            // Uses the same lookup order as the pay button: the caller's map first, then
            // obtenerModoPagoConCache, which may query the verifier before the decision is made. A
            // null result means not procesado.
            try {
                val estado = estadosRestaurantesCache[pedido.restauranteId]
                    ?: obtenerModoPagoConCache(holder.itemView.context, pedido.restauranteId)

                // contains(null) is false, so a missing state or mode leads to the callback rather
                // than the penalty dialog.
                val esModoProcesado = listOf("procesado", "procesado_forzado").contains(estado?.modoPago)
                val cancelado = if (cargo > 0.0 && esModoProcesado) {
                    withContext(Dispatchers.Main) {
                        mostrarDialogoPenalizacion(holder, pedido, cargo)
                    }
                    return@launch
                } else {
                    onCancelarPedido(pedido.idPedido)
                }

                // A zero charge and a non-zero one give different success toasts. cargo.toInt()
                // drops decimals, so 2469.8 shows as 2469.
                withContext(Dispatchers.Main) {
                    if (!cancelado) {
                        mostrarToast(holder.itemView.context, "❌ No se pudo cancelar el pedido")
                    } else if (cargo == 0.0) {
                        mostrarToast(holder.itemView.context, "✅ Pedido cancelado sin costo")
                    } else {
                        mostrarToast(holder.itemView.context, "✅ Cancelación procesada: $${cargo.toInt()} COP de penalización")
                    }
                    if (cancelado) {
                        // On success the order is removed through actualizarLista, which refreshes
                        // every row.
                        val pedidosRestantes = pedidos.filter { it.idPedido != pedido.idPedido }
                        actualizarLista(pedidosRestantes)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en cancelación: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarToast(holder.itemView.context, "Error al cancelar: ${e.message}")
                }
            }
        }
    }

    // Shown instead of cancelling. The positive button only opens the penalty payment, and the
    // order itself is not cancelled here.
    internal fun mostrarDialogoPenalizacion(holder: PedidoViewHolder, pedido: PedidoUsuario, cargo: Double) {
        AlertDialog.Builder(holder.itemView.context)
            .setTitle("💰 Penalización por Cancelación")
            .setMessage(
                """
            Para cancelar este pedido debes pagar una penalización de $${cargo.toInt()} COP.
            
            📝 Razón:
            • Cancelación fuera del tiempo gratuito
            • Restaurante en modo procesado de pagos
            
            ¿Deseas proceder con el pago de la penalización?
        """.trimIndent()
            )
            .setPositiveButton("💳 Pagar Penalización") { dialog, _ ->
                iniciarPagoPenalizacion(holder, pedido, cargo)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Conservar pedido", null)
            .show()
    }

    // Uses the same gateway as redirigirPagoPedidoNormal but with tipo_pago
    // "penalizacion_cancelacion", and monto_total holds the penalty, not the order total.
    private fun iniciarPagoPenalizacion(holder: PedidoViewHolder, pedido: PedidoUsuario, cargo: Double) {
        try {
            val intent = Intent(holder.itemView.context, PasarelaPagosActivity::class.java).apply {
                putExtra("tipo_pago", "penalizacion_cancelacion")
                putExtra("pedido_id", pedido.idPedido)
                putExtra("codigo_pedido", pedido.codigoPedido)
                putExtra("monto_total", cargo)
                putExtra("restaurante_id", pedido.restauranteId)
                putExtra("descripcion", "Penalización por cancelación tardía - Pedido ${pedido.codigoPedido}")
            }
            holder.itemView.context.startActivity(intent)
            Log.d(TAG, "💰 Redirigiendo a pago de penalización: $${cargo}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error redirigiendo a pago penalización: ${e.message}")
            mostrarToast(holder.itemView.context, "Error al procesar penalización")
        }
    }

    /**
     * Detiene notificaciones de los pedidos que pasan a "entregado"
     */
    private fun cancelarNotificacionesEntregados(pedidos: List<PedidoUsuario>) {
        // Compares each order in the given list with the order of the same id in the current list,
        // so it must run before pedidos is replaced. Orders missing from the current list are
        // skipped. Example: current order 7 is "llegando" and new order 7 is "ENTREGADO", which
        // lowercases to entregado, so order 7's notification and vibration stop.
        pedidos.forEach { pedido ->
            val pedidoAnterior = this.pedidos.find { it.idPedido == pedido.idPedido }
            if (pedidoAnterior != null) {
                val estadoAnterior = pedidoAnterior.estado?.lowercase(Locale.getDefault()) ?: ""
                val estadoActual = pedido.estado?.lowercase(Locale.getDefault()) ?: ""

                // Si el pedido cambió de cualquier estado a "entregado", detener todo
                if (estadoAnterior != "entregado" && estadoActual == "entregado") {
                    notificadosPedidos.remove(pedido.idPedido)
                    cancelarVibracion(pedido.idPedido)

                    Log.d(TAG, "🛑 ESTADO ENTREGADO - Deteniendo notificaciones para: ${pedido.codigoPedido}")
                }
            }
        }
    }

    /**
     * Reemplaza la lista de pedidos
     */
    fun actualizarLista(
        nuevaLista: List<PedidoUsuario>,
        estadosRestaurantes: Map<Int, EstadoRestaurante>? = null,
        datosTurno: Map<Int, String>? = null,
        ubicaciones: Map<Int, Any?>? = null,
        contactos: Map<Int, Any?>? = null
    ) {
        // Checks for newly delivered orders against the old list, then swaps the list, then
        // refreshes every row with notifyDataSetChanged; this order of steps matters because the
        // check needs the old list.
        Log.d(TAG, "🔄 actualizarLista - Antes: ${pedidos.size}, Nuevo: ${nuevaLista.size}")

        // Primero: detectar pedidos recién entregados y detener notificaciones
        cancelarNotificacionesEntregados(nuevaLista)

        // Segundo: actualizar la lista de pedidos
        this.pedidos = nuevaLista

        // Tercero: notificar cambios
        notifyDataSetChanged()

        Log.d(TAG, "✅ actualizarLista - Notificado cambio de datos")
    }

    // Finds every view once, when the holder is created, so binding never searches the tree again.
    // Each id must exist in item_pedido_usuario, because a null from findViewById assigned to
    // these non-null properties throws. cardLayout is the root item view, so card styling covers
    // the whole row.
    class PedidoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textCodigo: TextView = itemView.findViewById(R.id.textCodigo)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textTipo: TextView = itemView.findViewById(R.id.textTipo)
        val textTurno: TextView = itemView.findViewById(R.id.textTurno)
        val textTiempo: TextView = itemView.findViewById(R.id.textTiempo)
        val textTotal: TextView = itemView.findViewById(R.id.textTotal)
        val layoutDomicilio: LinearLayout = itemView.findViewById(R.id.layoutDomicilio)
        val textDireccion: TextView = itemView.findViewById(R.id.textDireccion)
        val textInstrucciones: TextView = itemView.findViewById(R.id.textInstrucciones)
        val layoutPago: LinearLayout = itemView.findViewById(R.id.layoutPago)
        val btnPagar: Button = itemView.findViewById(R.id.btnPagar)
        val textFecha: TextView = itemView.findViewById(R.id.textFecha)
        val btnDetalles: Button = itemView.findViewById(R.id.btnDetalles)
        val btnLlamar: Button = itemView.findViewById(R.id.btnLlamar)
        val btnMapa: Button = itemView.findViewById(R.id.btnMapa)
        val btnWhatsApp: Button = itemView.findViewById(R.id.btnWhatsApp)
        val btnEntregado: Button = itemView.findViewById(R.id.btnEntregado)
        val btnCancelar: Button = itemView.findViewById(R.id.btnCancelar)
        val textUbicacionDomiciliario: TextView = itemView.findViewById(R.id.textUbicacionDomiciliario)
        val cardLayout: View = itemView
    }

    // Política de cancelaciones: gratis los primeros minutos, luego un porcentaje del total
    object PoliticaCancelaciones {
        /**
         * Free-cancel window in whole minutes, compared with the truncated age computed in
         * puedeCancelarGratis.
         */
        private const val TIEMPO_GRATUITO_MINUTOS = 10
        private const val PORCENTAJE_PENALIZACION = 20

        /**
         * Returns 0.0 inside the free window and otherwise 20% of the total. Example: 45000 gives
         * 9000.0.
         */
        fun calcularCargoCancelacion(totalPedido: Double, fechaPedido: String): Double {
            return if (puedeCancelarGratis(fechaPedido)) {
                0.0
            } else {
                (totalPedido * PORCENTAJE_PENALIZACION) / 100
            }
        }

        /**
         * Reads the order time only in "yyyy-MM-dd HH:mm:ss". Any parse failure, an empty string
         * included, counts as free. The age is truncated to whole minutes, so 10 min 59 s still
         * counts as 10 and is free, while 11 minutes is charged; a time in the future gives a
         * negative age and is also free.
         */
        fun puedeCancelarGratis(fechaPedido: String): Boolean {
            return try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val fechaPedidoDate = sdf.parse(fechaPedido) ?: Date()
                val ahora = Date()
                val diferenciaMinutos = (ahora.time - fechaPedidoDate.time) / (60 * 1000)
                diferenciaMinutos <= TIEMPO_GRATUITO_MINUTOS
            } catch (e: Exception) {
                true
            }
        }
    }
}
