/*
 * Shows one restaurant order's details and lets staff change its payment state and order state in
 * the database. On creation it reads the order's basic fields from the launching Intent and paints
 * them at once. A coroutine on the IO dispatcher then queries the full order row and its detail
 * lines over JDBC through DatabaseConnection, and the main thread repaints the header, financial
 * summary and product list. The payment and status buttons open dialogs whose choices run an
 * UPDATE on the pedidos row and then call loadOrderDetails again, so every successful change is
 * followed by a full reload. All coroutines share one scope, which onDestroy cancels.
 */
package com.example.mesafastfood

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity keeps two copies of the order. The scalar fields filled from the Intent are what
 * the dialogs read. The PedidoCompleto loaded from the database is only passed to the display
 * methods and is never stored in a field.
 */
class DetallesPedidoActivity : AppCompatActivity() {

    /**
     * One row of the pedidos query, with the table number taken from mesas and the customer's name
     * from usuarios. The nullable fields hold columns that may be SQL NULL or come from a LEFT
     * JOIN with no match. The numeric fields read NULL as 0 through JDBC getInt and getDouble.
     */
    data class PedidoCompleto(
        val idPedido: Int,
        val codigoPedido: String,
        val estado: String,
        val estadoPago: String?,
        val total: Double,
        val subtotal: Double,
        val propina: Double,
        val impuestos: Double,
        val fecha: String,
        val mesaId: Int,
        val numeroMesa: String?,
        val emailUsuario: String?,
        val nombreUsuario: String?,
        val observaciones: String?,
        val restauranteId: Int,
        val tipoPedido: String?,
        val direccionDomicilio: String?,
        val horaLlegada: String?
    )

    /**
     * One line of detalles_pedido joined to its product. precioTotal is the line's stored
     * subtotal, precioUnitario is computed from it in SQL, and categoria is always null because
     * the query selects no category.
     */
    data class ProductoPedido(
        val idProducto: Int,
        val nombre: String,
        val descripcion: String?,
        val cantidad: Int,
        val precioUnitario: Double,
        val precioTotal: Double,
        val observaciones: String?,
        val categoria: String?
    )

    private lateinit var codigoPedidoView: TextView
    internal lateinit var estadoView: TextView
    internal lateinit var estadoPagoView: TextView
    private lateinit var totalView: TextView
    private lateinit var fechaView: TextView
    private lateinit var clienteView: TextView
    private lateinit var mesaView: TextView
    private lateinit var subtotalView: TextView
    private lateinit var propinaView: TextView
    private lateinit var observacionesView: TextView
    private lateinit var productosRecycler: RecyclerView
    private lateinit var volverButton: Button
    private lateinit var confirmarPagoButton: Button
    private lateinit var cambiarEstadoButton: Button
    private lateinit var progressBar: ProgressBar

    // Layouts para mostrar/ocultar
    private lateinit var estadoCard: View
    private lateinit var pagoCard: View
    private lateinit var resumenCard: View
    private lateinit var layoutNoProductos: LinearLayout
    private lateinit var resumenProductosView: TextView
    private lateinit var errorView: TextView

    /**
     * Set from the pedido_id extra, with -1 when the extra is missing. Every query and UPDATE in
     * this class filters by this id, so an id that has no row loads nothing and updates zero rows.
     */
    private var pedidoId: Int = 0
    private var restauranteId: Int = 0
    /**
     * Total from the Intent. It is shown until the database load finishes, and the payment
     * dialog's message prints it, because the loaded total is never copied into this field.
     */
    private var pedidoTotal: Double = 0.0
    private var pedidoCodigo: String = ""
    /**
     * pedidoEstado and pedidoEstadoPago hold raw state codes such as pendiente or en_proceso, and
     * showStatusDialog and showPaymentDialog branch on them.
     */
    internal var pedidoEstado: String = ""
    internal var pedidoEstadoPago: String = ""
    private var pedidoFecha: String = ""
    private var pedidoMesa: String = ""
    private var pedidoCliente: String = ""

    /**
     * Coroutines start on the main dispatcher unless they switch. SupervisorJob keeps one failed
     * child from cancelling the scope, so a failed update does not block a later reload.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val handler = Handler()
    internal val TAG = "DetallesPedidoActivity"
    /**
     * Resolved on first use by vibrate(). The safe cast leaves it null when the service is not a
     * Vibrator, and vibrate then does nothing.
     */
    private val vibrator by lazy { getSystemService(VIBRATOR_SERVICE) as? Vibrator }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalles_pedido)

        // Extras are read first because the log line, the immediate display and both queries use
        // pedidoId and the other fields set here.
        readIntentExtras()
        Log.d(TAG, "\ud83d\udcf1 INICIANDO DETALLES - Pedido ID: $pedidoId, Código: $pedidoCodigo")

        // Views must be bound before anything writes to them, because touching a lateinit view
        // earlier throws UninitializedPropertyAccessException.
        bindViews()

        // Mostrar primero TODO lo que tenemos del Intent
        showIntentOrderData()

        // Luego cargar información completa
        loadOrderDetails()

    }

    /**
     * Each missing extra gets a fallback so the first paint never shows null. The fallbacks are
     * code #00000, pendiente for both states, total 0.0, table ?, and customer Cliente. An empty
     * fecha goes through formatDate and comes back unchanged.
     */
    private fun readIntentExtras() {
        with(intent) {
            pedidoId = getIntExtra("pedido_id", -1)
            restauranteId = getIntExtra("restaurante_id", 0)
            pedidoCodigo = getStringExtra("pedido_codigo") ?: "#00000"
            pedidoEstado = getStringExtra("pedido_estado") ?: "pendiente"
            pedidoEstadoPago = getStringExtra("pedido_estado_pago") ?: "pendiente"
            pedidoTotal = getDoubleExtra("pedido_total", 0.0)
            pedidoFecha = getStringExtra("pedido_fecha") ?: ""
            pedidoMesa = getStringExtra("pedido_mesa") ?: "?"
            pedidoCliente = getStringExtra("pedido_cliente") ?: "Cliente"
        }

        Log.d(TAG, "\ud83c\udfaf Datos del Intent:")
        Log.d(TAG, "   - pedidoId: $pedidoId")
        Log.d(TAG, "   - pedidoCodigo: $pedidoCodigo")
        Log.d(TAG, "   - pedidoTotal: $pedidoTotal")
    }

    /**
     * Paints the header from the Intent fields so the screen has content while the queries run.
     * The subtotal mirrors the total and the tip reads $0 until showFinancialSummary replaces
     * both. Amounts use %.0f, which rounds to whole units, so a total of 15499.6 shows as $15500.
     */
    private fun showIntentOrderData() {
        codigoPedidoView.text = "\ud83d\udce6 Pedido #$pedidoCodigo"
        estadoView.text = translateEstado(pedidoEstado)
        estadoPagoView.text = "\ud83d\udcb0 ${translateEstadoPago(pedidoEstadoPago)}"
        totalView.text = "$${"%.0f".format(pedidoTotal)}"
        fechaView.text = "\ud83d\udcc5 ${formatDate(pedidoFecha)}"
        mesaView.text = "\ud83e\ude91 Mesa #$pedidoMesa"
        clienteView.text = "\ud83d\udc64 $pedidoCliente"

        // Temporal ya que no tienes estos datos en el Intent
        subtotalView.text = "$${"%.0f".format(pedidoTotal)}"
        propinaView.text = "$0"

        applyStatusColors(pedidoEstado, pedidoEstadoPago)
    }

    /**
     * Shows the spinner, then on the IO dispatcher loads the order row and its lines one after the
     * other, each over its own connection, and switches to the main thread to paint. When the row
     * is missing or fails to load, the Intent values stay on screen and only the product list is
     * refreshed. Both fetch methods catch their own errors and return null or an empty list, so
     * the catch here mostly covers failures while painting.
     */
    private fun loadOrderDetails() {
        setLoading(true)

        scope.launch(Dispatchers.IO) {
            try {
                // 1. Cargar información COMPLETA del pedido desde BD
                val pedidoCompleto = fetchPedidoCompleto()

                // 2. Cargar productos del pedido
                val productos = fetchProductosPedido()

                withContext(Dispatchers.Main) {
                    if (pedidoCompleto != null) {
                        // Mostrar información REAL de la BD
                        showCompleteInfo(pedidoCompleto)

                        // Actualizar otros datos
                        updatePaymentButton(pedidoCompleto)

                        Log.d(TAG, "\ud83d\udce6 Datos financieros mostrados:")
                        Log.d(TAG, "   - Subtotal: $${pedidoCompleto.subtotal}")
                        Log.d(TAG, "   - Propina: $${pedidoCompleto.propina}")
                        Log.d(TAG, "   - Total: $${pedidoCompleto.total}")
                    }

                    // Products are shown before setLoading(false) because setLoading(false) only
                    // hides the spinner. The visibility of the list or of the empty message is
                    // decided in showProducts.
                    showProducts(productos)
                    setLoading(false)
                }

            } catch (e: Exception) {
                // Only the spinner is hidden here, so the product area stays hidden as
                // setLoading(true) left it, and a Toast reports the failure.
                withContext(Dispatchers.Main) {
                    Log.e(TAG, "\u274c Error cargando detalles: ${e.message}")
                    setLoading(false)
                    Toast.makeText(this@DetallesPedidoActivity,
                        "Error al cargar detalles del pedido", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Runs the single-row query for pedidoId and maps the row to PedidoCompleto. It returns null
     * when no connection is available, no row matches, or any step throws. The LEFT JOINs keep
     * orders that have no table or no linked user; their numeroMesa or nombreUsuario then come
     * back null, and the display falls back to ? or to the email.
     */
    private suspend fun fetchPedidoCompleto(): PedidoCompleto? {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@DetallesPedidoActivity)
                // Without a connection there is nothing to release, so the method returns before
                // the try/finally that hands the connection back.
                if (connection == null) {
                    Log.e(TAG, "\u274c No hay conexión a BD")
                    return@withContext null
                }

                val query = """
                SELECT 
                    p.id_pedido,
                    p.codigo_pedido,
                    p.estado,
                    p.estado_pago,
                    p.total,
                    p.subtotal,
                    p.propina,
                    p.impuestos,
                    p.fecha,
                    p.mesa_id,
                    m.numero_mesa,
                    p.email_usuario,
                    p.usuario_id,
                    u.nombres_apellidos,
                    p.notas,
                    p.restaurante_id,
                    p.tipo_pedido,
                    p.direccion_domicilio,
                    p.hora_llegada
                FROM pedidos p
                LEFT JOIN mesas m ON p.mesa_id = m.id_mesa
                LEFT JOIN usuarios u ON p.usuario_id = u.id_usuario
                WHERE p.id_pedido = ?
            """.trimIndent()

                // Declared outside the try so the value assigned inside the use blocks survives
                // until the return, after the finally has released the connection.
                var pedido: PedidoCompleto? = null
                try {
                val statement = connection.prepareStatement(query)
                // use closes the statement, and the nested use closes the result set, whether the
                // block completes or throws.
                statement.use {
                    statement.setInt(1, pedidoId)
                    val resultSet = statement.executeQuery()

                    resultSet.use {
                        // id_pedido is matched by equality, so only the first row is read. When
                        // next() is false no such order exists and pedido stays null.
                        if (resultSet.next()) {
                            val cargado = PedidoCompleto(
                                idPedido = resultSet.getInt("id_pedido"),
                                codigoPedido = resultSet.getString("codigo_pedido"),
                                estado = resultSet.getString("estado"),
                                estadoPago = resultSet.getString("estado_pago"),
                                total = resultSet.getDouble("total"),
                                subtotal = resultSet.getDouble("subtotal"),
                                propina = resultSet.getDouble("propina"),
                                impuestos = resultSet.getDouble("impuestos"),
                                fecha = resultSet.getString("fecha"),
                                mesaId = resultSet.getInt("mesa_id"),
                                numeroMesa = resultSet.getString("numero_mesa"),
                                emailUsuario = resultSet.getString("email_usuario"),
                                nombreUsuario = resultSet.getString("nombres_apellidos"),
                                observaciones = resultSet.getString("notas"),
                                restauranteId = resultSet.getInt("restaurante_id"),
                                tipoPedido = resultSet.getString("tipo_pedido"),
                                direccionDomicilio = resultSet.getString("direccion_domicilio"),
                                horaLlegada = resultSet.getString("hora_llegada")
                            )
                            pedido = cargado

                            Log.d(TAG, "\u2705 Pedido completo cargado: ${cargado.codigoPedido}")
                            Log.d(TAG, "\ud83d\udcb0 Datos financieros:")
                            Log.d(TAG, "   - Subtotal: $${cargado.subtotal}")
                            Log.d(TAG, "   - Propina: $${cargado.propina}")
                            Log.d(TAG, "   - Impuestos: $${cargado.impuestos}")
                            Log.d(TAG, "   - Total: $${cargado.total}")
                            Log.d(TAG, "   - Tipo: ${cargado.tipoPedido}")
                            Log.d(TAG, "   - Cliente: ${cargado.nombreUsuario}")
                        } else {
                            Log.e(TAG, "\u274c No se encontró el pedido con ID: $pedidoId")
                        }
                    }
                }

                } finally {
                    // This runs after both `use` blocks have closed the result set and statement,
                    // on the exception path as well.
                    DatabaseConnection.releaseConnection(connection)
                }
                return@withContext pedido

            } catch (e: Exception) {
                // Any SQL or mapping failure, including one thrown by getConnection, is logged
                // with its stack trace and becomes null, so loadOrderDetails keeps the Intent
                // values instead of failing.
                Log.e(TAG, "\u274c Error obteniendo pedido completo: ${e.message}")
                Log.e(TAG, "\u274c Stack trace: ${e.stackTraceToString()}")
                return@withContext null
            }
        }
    }

    /**
     * Reads every detail line of pedidoId in creation order, producing one ProductoPedido per row.
     * The inner JOIN drops lines whose producto_id has no row in productos, so those lines never
     * reach the list. With no connection it returns the empty list. On any exception it returns a
     * new empty list, which discards rows already read.
     */
    private suspend fun fetchProductosPedido(): List<ProductoPedido> {
        return withContext(Dispatchers.IO) {
            val productos = mutableListOf<ProductoPedido>()

            try {
                val connection = DatabaseConnection.getConnection(this@DetallesPedidoActivity)
                if (connection == null) {
                    Log.e(TAG, "\u274c Conexión nula a la base de datos")
                    return@withContext productos
                }

                Log.d(TAG, "\ud83d\udd0d Consultando productos para pedido_id: $pedidoId")

                // precio_unitario is derived in SQL as the line subtotal divided by the quantity,
                // with a guard against zero. A subtotal of 9000 with cantidad 3 gives 3000, and
                // cantidad 0 gives 0 instead of a division error.
                val query = """
                SELECT 
                    dp.producto_id,
                    dp.cantidad,
                    dp.subtotal as precio_total,
                    dp.notas,
                    p.nombre,
                    p.descripcion,
                    CASE 
                        WHEN dp.cantidad > 0 THEN dp.subtotal / dp.cantidad
                        ELSE 0
                    END as precio_unitario
                FROM detalles_pedido dp
                JOIN productos p ON dp.producto_id = p.id_producto
                WHERE dp.pedido_id = ?
                ORDER BY dp.creado_en
            """.trimIndent()

                try {
                val statement = connection.prepareStatement(query)
                statement.use {
                    statement.setInt(1, pedidoId)
                    val resultSet = statement.executeQuery()

                    var itemCount = 0
                    resultSet.use {
                        while (resultSet.next()) {
                            // Each row becomes one ProductoPedido. A NULL product name is replaced
                            // by a label built from producto_id.
                            itemCount++
                            val producto = ProductoPedido(
                                idProducto = resultSet.getInt("producto_id"),
                                nombre = resultSet.getString("nombre") ?: "Producto #${resultSet.getInt("producto_id")}",
                                descripcion = resultSet.getString("descripcion"),
                                cantidad = resultSet.getInt("cantidad"),
                                precioUnitario = resultSet.getDouble("precio_unitario"),
                                precioTotal = resultSet.getDouble("precio_total"),
                                observaciones = resultSet.getString("notas"),
                                categoria = null
                            )
                            productos.add(producto)
                            Log.d(TAG, "\u2705 Producto $itemCount: ${producto.nombre} x${producto.cantidad} = $${producto.precioTotal}")
                        }

                        Log.d(TAG, "\ud83d\udce6 Total productos encontrados: $itemCount")
                    }
                }

                } finally {
                    DatabaseConnection.releaseConnection(connection)
                }
                // Returned after the finally, so the connection is already released when the
                // caller gets the list.
                return@withContext productos

            } catch (e: Exception) {
                Log.e(TAG, "\u274c Error obteniendo productos: ${e.message}")
                Log.e(TAG, "\u274c Stack trace: ${e.stackTraceToString()}")
                return@withContext emptyList()
            }
        }
    }

    /**
     * Repaints the header from the database row, replacing the Intent values, and then the
     * summary, notes and colours. The customer label prefers the full name, then the email, then
     * Cliente.
     */
    internal fun showCompleteInfo(pedido: PedidoCompleto) {
        codigoPedidoView.text = "\ud83d\udce6 Pedido #${pedido.codigoPedido}"
        estadoView.text = translateEstado(pedido.estado)
        estadoPagoView.text = "\ud83d\udcb0 ${translateEstadoPago(pedido.estadoPago)}"
        totalView.text = "$${"%.0f".format(pedido.total)}"
        fechaView.text = "\ud83d\udcc5 ${formatDate(pedido.fecha)}"

        // Pedido a domicilio: mostrar cliente y dirección en lugar de la mesa
        if (pedido.tipoPedido == "domicilio" && !pedido.direccionDomicilio.isNullOrEmpty()) {
            // This branch needs tipoPedido to be exactly domicilio, compared case-sensitively, and
            // a non-empty address. A delivery order with a null or empty address falls to the
            // table branch and shows Mesa # followed by ? when numeroMesa is null.
            mesaView.text = "\ud83c\udfe0 Domicilio"
            val cliente = pedido.nombreUsuario ?: pedido.emailUsuario ?: "Cliente"
            clienteView.text = "\ud83d\udc64 $cliente\n\ud83d\udccd ${pedido.direccionDomicilio}"
        } else {
            mesaView.text = "\ud83e\ude91 Mesa #${pedido.numeroMesa ?: "?"}"
            clienteView.text = "\ud83d\udc64 ${pedido.nombreUsuario ?: pedido.emailUsuario ?: "Cliente"}"
        }

        showFinancialSummary(pedido)

        // Notes are shown only when they are not blank, so a value of only spaces hides the view
        // just as null does.
        if (!pedido.observaciones.isNullOrBlank()) {
            observacionesView.text = "\ud83d\udcdd ${pedido.observaciones}"
            observacionesView.visibility = View.VISIBLE
        } else {
            observacionesView.visibility = View.GONE
        }

        // Colours are applied again because the database states may differ from the Intent states
        // that showIntentOrderData painted.
        applyStatusColors(pedido.estado, pedido.estadoPago)
        Log.d(TAG, "\u2705 Información completa mostrada")
    }

    /**
     * Fills the subtotal, tip and total texts and adds tax and delivery lines when they are
     * positive. It then checks, only in the log, that subtotal + tip + taxes + delivery equals the
     * total within 0.01. Delivery is the residual from calculateDeliveryCost, so a delivery order
     * whose total exceeds its other parts passes by construction. A total below the parts, or any
     * gap on another order type, is only logged.
     */
    private fun showFinancialSummary(pedido: PedidoCompleto) {
        Log.d(TAG, "\ud83d\udcb0 Mostrando resumen financiero completo:")
        Log.d(TAG, "   - Subtotal: $${pedido.subtotal}")
        Log.d(TAG, "   - Propina: $${pedido.propina}")
        Log.d(TAG, "   - Impuestos: $${pedido.impuestos}")
        Log.d(TAG, "   - Total: $${pedido.total}")
        Log.d(TAG, "   - Tipo pedido: ${pedido.tipoPedido}")

        // Primero mostrar subtotal
        subtotalView.text = "$${"%.0f".format(pedido.subtotal)}"

        // Luego propina si existe
        if (pedido.propina > 0) {
            propinaView.text = "$${"%.0f".format(pedido.propina)}"
        } else {
            propinaView.text = "$0"
        }

        // Mostrar impuestos si existen
        if (pedido.impuestos > 0) {
            // A tax of zero or less adds no line.
            showTaxes(pedido.impuestos)
        }

        // Calcular costo de domicilio si aplica
        val costoDomicilio = calculateDeliveryCost(pedido)
        // Example: a delivery order with subtotal 20000, tip 2000, taxes 3800 and total 30800 gets
        // a delivery line of $5000.
        if (costoDomicilio > 0) {
            showDeliveryCost(costoDomicilio)
        }

        // Mostrar total final
        totalView.text = "$${"%.0f".format(pedido.total)}"

        // Verificar que la suma cuadre
        val sumaVerificada = pedido.subtotal + pedido.propina + pedido.impuestos + costoDomicilio
        // The 0.01 tolerance absorbs floating-point rounding in the sum of Doubles. A larger gap
        // is only logged and is never shown on screen or corrected.
        if (Math.abs(sumaVerificada - pedido.total) > 0.01) {
            Log.w(TAG, "\u26a0\ufe0f La suma aún no coincide: $sumaVerificada \u2260 ${pedido.total}")
        } else {
            Log.d(TAG, "\u2705 Suma verificada correctamente: $sumaVerificada = ${pedido.total}")
        }
    }

    // Método para mostrar impuestos
    private fun showTaxes(impuestos: Double) {
        // Adds or updates one tax line inside the summary card. The card's first child must be a
        // LinearLayout holding the summary rows; otherwise the safe cast gives null and nothing
        // happens. A new line goes right after textPropina, or after textSubtotal when there is no
        // textPropina, and is not added when neither is a direct child. Any exception is only
        // logged.
        try {
            val cardResumen = findViewById<CardView>(R.id.cardResumen)
            val linearLayout = cardResumen?.getChildAt(0) as? android.widget.LinearLayout

            linearLayout?.let { layout ->
                // Verificar si ya existe una vista de impuestos
                var impuestosView: TextView? = null
                // childCount is read before any insertion, so the loops below scan only the
                // original children.
                val childCount = layout.childCount

                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    // Detection goes by text, and loadOrderDetails repaints after every update. So
                    // the tax line added on an earlier load is found and reused, and any direct
                    // child TextView containing Impuestos is overwritten as well.
                    if (child is TextView && child.text.toString().contains("Impuestos")) {
                        impuestosView = child
                        break
                    }
                }

                // Formatear impuestos
                val impuestosTexto = "\ud83d\udcca Impuestos (IVA): $${"%.0f".format(impuestos)}"

                if (impuestosView == null) {
                    // Crear nueva vista para impuestos
                    impuestosView = TextView(this).apply {
                        text = impuestosTexto
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(this@DetallesPedidoActivity, android.R.color.black))
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Margins are given in dp and converted to pixels for the current
                            // screen density.
                            topMargin = dpToPx(8)
                            bottomMargin = dpToPx(8)
                        }
                    }

                    // Insertar después de propina
                    var insertIndex = -1
                    for (i in 0 until childCount) {
                        val child = layout.getChildAt(i)
                        if (child is TextView && child.id == R.id.textPropina) {
                            insertIndex = i
                            break
                        }
                    }

                    if (insertIndex != -1) {
                        // Insertar después de la vista encontrada
                        layout.addView(impuestosView, insertIndex + 1)
                    } else {
                        // Si no encuentra propina, insertar después de subtotal
                        for (i in 0 until childCount) {
                            val child = layout.getChildAt(i)
                            if (child is TextView && child.id == R.id.textSubtotal) {
                                insertIndex = i
                                break
                            }
                        }
                        if (insertIndex != -1) {
                            layout.addView(impuestosView, insertIndex + 1)
                        }
                    }
                } else {
                    // Actualizar vista existente
                    impuestosView.text = impuestosTexto
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "\u274c Error mostrando impuestos: ${e.message}")
        }
    }

    // Helper para convertir dp a px
    private fun dpToPx(dp: Int): Int {
        // Multiplies by the display density and truncates: 8 dp at density 2.75 is 22 px, and at
        // density 1.5 it is 12 px.
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    // Función para mostrar aviso de costo de domicilio
    private fun showDeliveryCost(costoDomicilio: Double) {
        // Adds or updates one delivery-cost line in the same card layout that showTaxes uses. The
        // scan does not stop early, so when several children match, the last TextView containing
        // Domicilio or the fixed symbol is reused. The scan also remembers the child with id
        // viewSeparador. A new line goes just before that separator, or else before the parent of
        // textTotal. Errors, including a missing textTotal, are only logged.
        try {
            // Buscar o crear una vista para el costo de domicilio
            val cardResumen = findViewById<CardView>(R.id.cardResumen)
            val linearLayout = cardResumen?.getChildAt(0) as? android.widget.LinearLayout

            linearLayout?.let { layout ->
                // Verificar si ya existe una vista de domicilio y ubicar el separador
                var domicilioView: TextView? = null
                var separator: View? = null
                val childCount = layout.childCount

                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child is TextView &&
                        (child.text.toString().contains("Domicilio") ||
                                child.text.toString().contains("\ud83d\ude9a"))) {
                        domicilioView = child
                    }
                    if (child != null && child.id == R.id.viewSeparador) {
                        separator = child
                    }
                }

                val domicilioTexto = "\ud83d\ude9a Domicilio: $${"%.0f".format(costoDomicilio)}"

                if (domicilioView == null) {
                    // Crear nueva vista para el domicilio
                    domicilioView = TextView(this).apply {
                        text = domicilioTexto
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(this@DetallesPedidoActivity, android.R.color.black))
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dpToPx(8)
                            bottomMargin = dpToPx(8)
                        }
                    }

                    // Insertar antes del separador
                    if (separator != null) {
                        // indexOfChild gives the separator's current position. Inserting at that
                        // index moves the separator down one place, so the delivery line sits
                        // directly above it.
                        layout.addView(domicilioView, layout.indexOfChild(separator))
                    } else {
                        // Si no encuentra el separador, insertar antes del contenedor de textTotal
                        val totalContainer = findViewById<View>(R.id.textTotal).parent as View
                        layout.addView(domicilioView, layout.indexOfChild(totalContainer))
                    }
                } else {
                    // Actualizar vista existente
                    domicilioView.text = domicilioTexto
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "\u274c Error mostrando costo domicilio: ${e.message}")
        }
    }

    /**
     * Derives the delivery cost instead of reading it. Only when tipoPedido is exactly domicilio,
     * the cost is the total minus subtotal, tip and taxes when that difference is positive, and
     * 0.0 otherwise. For example, a total of 25000 with parts summing to 24000 gives 1000, while a
     * total of 23500 gives 0.0 rather than a negative cost.
     */
    private fun calculateDeliveryCost(pedido: PedidoCompleto): Double {
        // Si es domicilio y hay diferencia entre total y (subtotal + propina + impuestos)
        return if (pedido.tipoPedido == "domicilio") {
            val sumaBase = pedido.subtotal + pedido.propina + pedido.impuestos
            val diferencia = pedido.total - sumaBase

            if (diferencia > 0) {
                Log.d(TAG, "\ud83d\ude9a Costo de domicilio calculado: $$diferencia")
                diferencia
            } else {
                0.0
            }
        } else {
            0.0
        }
    }

    /**
     * Shows either the product list or the empty message. Each call with a non-empty list sets a
     * new ProductosPedidoAdapter and LinearLayoutManager, so a reload replaces the old list. The
     * summary line counts rows and total units: lines with quantities 2 and 3 give 2 productos (5
     * items). The sum of line totals is only logged and is not compared with the order total.
     */
    internal fun showProducts(productos: List<ProductoPedido>) {
        Log.d(TAG, "\ud83d\udcca MOSTRAR PRODUCTOS - Recibidos: ${productos.size}")

        if (productos.isEmpty()) {
            Log.w(TAG, "\u26a0\ufe0f LISTA DE PRODUCTOS VACÍA")
            productosRecycler.visibility = View.GONE
            layoutNoProductos.visibility = View.VISIBLE
            // Both fetch failures and orders with no lines arrive here as an empty list, so they
            // show the same message.
            errorView.text = "No se encontraron productos para este pedido"
            return
        }

        // Log detallado de cada producto
        productos.forEachIndexed { index, producto ->
            Log.d(TAG, """
                📦 Producto ${index + 1}:
                   ID: ${producto.idProducto}
                   Nombre: ${producto.nombre}
                   Cantidad: x${producto.cantidad}
                   Unitario: $${"%.0f".format(producto.precioUnitario)}
                   Total: $${"%.0f".format(producto.precioTotal)}
                   Obs: ${producto.observaciones ?: "Ninguna"}
            """.trimIndent())
        }

        // Mostrar recycler y ocultar mensaje de no productos
        productosRecycler.visibility = View.VISIBLE
        layoutNoProductos.visibility = View.GONE

        // Crear y configurar el adapter
        val adapter = ProductosPedidoAdapter(productos)
        productosRecycler.adapter = adapter
        productosRecycler.layoutManager = LinearLayoutManager(this)

        // Calcular totales del resumen
        val totalItems = productos.size
        val totalCantidad = productos.sumOf { it.cantidad }
        val sumaProductos = productos.sumOf { it.precioTotal }

        // Actualizar el resumen
        resumenProductosView.text = "\ud83d\udccb $totalItems productos ($totalCantidad items)"

        // Log de verificación
        Log.d(TAG, "\u2705 UI Actualizada: $totalItems productos, $totalCantidad items, " +
                "Suma productos: $${"%.0f".format(sumaProductos)}")
    }

    /**
     * Sets the payment button from the loaded payment state, lowercased, with null read as
     * pendiente. pendiente and pendiente_revision leave the button enabled with different labels
     * and colours, pagado disables it, and any other value, such as solicitar_comprobante, hides
     * it.
     */
    internal fun updatePaymentButton(pedido: PedidoCompleto) {
        when (pedido.estadoPago?.lowercase(Locale.getDefault()) ?: "pendiente") {
            "pendiente" -> {
                confirmarPagoButton.text = "\ud83d\udcb0 Validar Pago"
                confirmarPagoButton.isEnabled = true
                confirmarPagoButton.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorPrimary))
            }
            "pagado" -> {
                confirmarPagoButton.text = "\u2705 Pago Confirmado"
                confirmarPagoButton.isEnabled = false
                confirmarPagoButton.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.gray))
            }
            "pendiente_revision" -> {
                confirmarPagoButton.text = "\u2705 Confirmar Pago"
                confirmarPagoButton.isEnabled = true
                confirmarPagoButton.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.success_green))
            }
            else -> confirmarPagoButton.visibility = View.GONE
        }

        // Ocultar botón de cambiar estado si no se puede cambiar
        if (pedido.estado in listOf("pendiente", "en_proceso", "listo")) {
            // The status button appears only for pendiente, en_proceso and listo, compared
            // case-sensitively, so entregado and cancelado orders get no button here.
            cambiarEstadoButton.visibility = View.VISIBLE
            cambiarEstadoButton.text = "\ud83d\udd04 Cambiar Estado"
            cambiarEstadoButton.setBackgroundColor(
                ContextCompat.getColor(this, R.color.estado_proceso))
        } else {
            cambiarEstadoButton.visibility = View.GONE
        }
    }

    /**
     * Colours the state text and its card with the same resource, so both always match. The order
     * state is compared exactly as stored, while the payment state is lowercased first. So PAGADO
     * gets the paid colour, but EN_PROCESO falls back to gray, as do null and unknown values.
     */
    internal fun applyStatusColors(estado: String, estadoPago: String?) {
        // Colores para estado de pedido
        val estadoColor = when (estado) {
            "pendiente" -> R.color.estado_pendiente
            "en_proceso" -> R.color.estado_proceso
            "listo" -> R.color.estado_listo
            "entregado" -> R.color.estado_entregado
            "cancelado" -> R.color.estado_cancelado
            else -> R.color.gray
        }
        estadoView.setBackgroundColor(ContextCompat.getColor(this, estadoColor))
        estadoCard.setBackgroundColor(ContextCompat.getColor(this, estadoColor))

        // Colores para estado de pago
        val pagoColor = when (estadoPago?.lowercase(Locale.getDefault())) {
            "pendiente" -> R.color.warning_yellow
            "pendiente_revision" -> R.color.warning_orange
            "pagado" -> R.color.success_green
            else -> R.color.gray
        }
        estadoPagoView.setBackgroundColor(ContextCompat.getColor(this, pagoColor))
        pagoCard.setBackgroundColor(ContextCompat.getColor(this, pagoColor))
    }

    /**
     * Binds every lateinit view by id and wires the three buttons, so it must run before any
     * method that writes to these views. Each click gives a short vibration before acting. The
     * layout manager set here is replaced by a new one in showProducts.
     */
    private fun bindViews() {
        codigoPedidoView = findViewById(R.id.textCodigoPedido)
        estadoView = findViewById(R.id.textEstado)
        estadoPagoView = findViewById(R.id.textEstadoPago)
        totalView = findViewById(R.id.textTotal)
        fechaView = findViewById(R.id.textFecha)
        clienteView = findViewById(R.id.textCliente)
        mesaView = findViewById(R.id.textMesa)
        subtotalView = findViewById(R.id.textSubtotal)
        propinaView = findViewById(R.id.textPropina)
        observacionesView = findViewById(R.id.textObservaciones)
        resumenProductosView = findViewById(R.id.textResumenProductos)
        errorView = findViewById(R.id.textError)

        // Cards
        estadoCard = findViewById(R.id.cardEstado)
        pagoCard = findViewById(R.id.cardPago)
        resumenCard = findViewById(R.id.cardResumen)

        // RecyclerView y layout para productos
        productosRecycler = findViewById(R.id.recyclerProductos)
        layoutNoProductos = findViewById(R.id.layoutNoProductos)

        // Botones
        volverButton = findViewById(R.id.btnVolver)
        confirmarPagoButton = findViewById(R.id.btnConfirmarPago)
        cambiarEstadoButton = findViewById(R.id.btnCambiarEstado)

        progressBar = findViewById(R.id.progressBar)

        // Configurar RecyclerView
        productosRecycler.layoutManager = LinearLayoutManager(this)

        // Configurar listeners
        volverButton.setOnClickListener {
            vibrate()
            finish()
        }

        confirmarPagoButton.setOnClickListener {
            vibrate()
            showPaymentDialog()
        }

        cambiarEstadoButton.setOnClickListener {
            vibrate()
            showStatusDialog()
        }
    }

    /**
     * Offers the next payment states for the current one. From pendiente the choices are review,
     * paid, or a receipt request; from pendiente_revision they are paid, back to pendiente, or a
     * receipt request. The item index picks the value passed to updatePaymentStatus, so each label
     * array and its when branches must stay in the same order.
     */
    private fun showPaymentDialog() {
        AlertDialog.Builder(this)
            .setTitle("\ud83d\udcb0 Gestión de Pago - Pedido #$pedidoCodigo")
            .apply {
                // The branch uses the payment state read from the Intent or set by updatePaymentStatus,
                // and the total read from the Intent, not the values loaded from the database.
                when (pedidoEstadoPago.lowercase(Locale.getDefault())) {
                    "pendiente" -> {
                        setItems(arrayOf(
                            "\ud83d\udc40 Marcar en Revisión",
                            "\u2705 Confirmar Pago",
                            "\ud83d\udce4 Solicitar Comprobante"
                        )) { _, which ->
                            when (which) {
                                0 -> updatePaymentStatus("pendiente_revision")
                                1 -> updatePaymentStatus("pagado")
                                2 -> updatePaymentStatus("solicitar_comprobante")
                            }
                        }
                    }
                    "pendiente_revision" -> {
                        setItems(arrayOf(
                            "\u2705 Confirmar Pago",
                            "\u274c Rechazar Pago",
                            "\ud83d\udce4 Solicitar Comprobante"
                        )) { _, which ->
                            when (which) {
                                0 -> updatePaymentStatus("pagado")
                                1 -> updatePaymentStatus("pendiente")
                                2 -> updatePaymentStatus("solicitar_comprobante")
                            }
                        }
                    }
                    else -> {
                        // States with no actions show a message; a message would hide the other states' lists.
                        setMessage("Total: $${"%.0f".format(pedidoTotal)}\nEl pago ya está ${translateEstadoPago(pedidoEstadoPago)}")
                        setPositiveButton("OK", null)
                    }
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Writes the chosen value to pedidos.estado_pago for pedidoId on the IO dispatcher and
     * releases the connection in finally. It then calls mostrarPagoActualizado and reloads the
     * whole screen on the main thread. When getConnection returns null the let block is skipped,
     * so nothing is written or shown. A failing UPDATE still releases the connection before the
     * catch calls mostrarErrorActualizarPago.
     */
    private fun updatePaymentStatus(nuevoEstado: String) {
        scope.launch(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@DetallesPedidoActivity)
                connection?.let { conn ->
                    val query = "UPDATE pedidos SET estado_pago = ? WHERE id_pedido = ?"
                    try {
                        val statement = conn.prepareStatement(query)
                        statement.use {
                            statement.setString(1, nuevoEstado)
                            statement.setInt(2, pedidoId)
                            statement.executeUpdate()
                        }
                    } finally {
                        DatabaseConnection.releaseConnection(conn)
                    }

                    // The reload starts only after executeUpdate has returned, so the fresh query
                    // sees the new value.
                    withContext(Dispatchers.Main) {
                        mostrarPagoActualizado(nuevoEstado)
                        loadOrderDetails() // Recargar datos
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { mostrarErrorActualizarPago() }
            }
        }
    }

    /**
     * Builds the allowed next states from the current state and maps the tapped label back to its
     * stored code by comparing label text. The labels in both whens must therefore match character
     * for character. A label that matches nothing keeps the current state, which updateOrderStatus
     * then writes again. Example: for listo, tapping index 1 picks the cancel label and writes
     * cancelado.
     */
    private fun showStatusDialog() {
        // The current state comes from the Intent or the last updateOrderStatus. The else branch
        // covers delivered, cancelled or unknown states by offering every state.
        val opciones = when (pedidoEstado) {
            "pendiente" -> arrayOf("\ud83d\udc68\u200d\ud83c\udf73 En Proceso", "\u2705 Listo", "\u274c Cancelar")
            "en_proceso" -> arrayOf("\u2705 Listo", "\ud83d\udce6 Entregado", "\u274c Cancelar")
            "listo" -> arrayOf("\ud83d\udce6 Entregado", "\u274c Cancelar")
            else -> arrayOf("\u23f3 Pendiente", "\ud83d\udc68\u200d\ud83c\udf73 En Proceso", "\u2705 Listo",
                "\ud83d\udce6 Entregado", "\u274c Cancelar")
        }

        AlertDialog.Builder(this)
            .setTitle("\ud83d\udd04 Cambiar Estado")
            .setItems(opciones) { _, which ->
                val nuevoEstado = when (opciones[which]) {
                    "\u23f3 Pendiente" -> "pendiente"
                    "\ud83d\udc68\u200d\ud83c\udf73 En Proceso" -> "en_proceso"
                    "\u2705 Listo" -> "listo"
                    "\ud83d\udce6 Entregado" -> "entregado"
                    "\u274c Cancelar" -> "cancelado"
                    else -> pedidoEstado
                }
                updateOrderStatus(nuevoEstado)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Follows the same flow as updatePaymentStatus, but on the estado column: UPDATE on IO,
     * connection released in finally, then mostrarEstadoPedidoActualizado and a full reload on the
     * main thread. A null connection skips everything without a message, and any exception calls
     * mostrarErrorActualizarPedido.
     */
    private fun updateOrderStatus(nuevoEstado: String) {
        scope.launch(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@DetallesPedidoActivity)
                connection?.let { conn ->
                    val query = "UPDATE pedidos SET estado = ? WHERE id_pedido = ?"
                    try {
                        val statement = conn.prepareStatement(query)
                        statement.use {
                            statement.setString(1, nuevoEstado)
                            statement.setInt(2, pedidoId)
                            statement.executeUpdate()
                        }
                    } finally {
                        DatabaseConnection.releaseConnection(conn)
                    }

                    withContext(Dispatchers.Main) {
                        mostrarEstadoPedidoActualizado(nuevoEstado)
                        loadOrderDetails() // Recargar datos
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { mostrarErrorActualizarPedido() }
            }
        }
    }

    /**
     * Reuses the empty-products area to show an error text and hides the list, putting a fixed
     * symbol before the message.
     */
    internal fun showError(mensaje: String) {
        // Mostrar mensaje de error en el layout de productos
        layoutNoProductos.visibility = View.VISIBLE
        productosRecycler.visibility = View.GONE
        errorView.text = "\u274c $mensaje"
    }

    /**
     * Turning loading on hides both the list and the empty message. Turning it off only hides the
     * spinner and leaves the list area as showProducts or showError set it.
     */
    internal fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            productosRecycler.visibility = View.GONE
            layoutNoProductos.visibility = View.GONE
        }
    }

    /**
     * Turns a database timestamp of the form yyyy-MM-dd HH:mm:ss into dd/MM/yyyy 'a las' HH:mm.
     * parse reads from the start and ignores trailing text, so fractional seconds after the
     * pattern still parse. Text that does not match throws, and the input, including an empty
     * string, is returned unchanged.
     */
    private fun formatDate(fecha: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd/MM/yyyy 'a las' HH:mm", Locale.getDefault())
            val date = inputFormat.parse(fecha) ?: Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            fecha
        }
    }

    /**
     * Maps stored order-state codes to display labels by exact match, so an unknown or differently
     * cased code is shown as it is.
     */
    internal fun translateEstado(estado: String): String {
        return when (estado) {
            "pendiente" -> "\u23f3 Pendiente"
            "en_proceso" -> "\ud83d\udc68\u200d\ud83c\udf73 En Proceso"
            "listo" -> "\u2705 Listo"
            "entregado" -> "\ud83d\udce6 Entregado"
            "cancelado" -> "\u274c Cancelado"
            else -> estado
        }
    }

    /**
     * Payment codes are lowercased first. null or any unlisted code becomes Desconocido, unlike
     * translateEstado, which passes unknown codes through.
     */
    internal fun translateEstadoPago(estadoPago: String?): String {
        return when (estadoPago?.lowercase(Locale.getDefault())) {
            "pendiente" -> "\u23f3 Pendiente"
            "pendiente_revision" -> "\ud83d\udc40 En Revisión"
            "pagado" -> "\u2705 Pagado"
            "solicitar_comprobante" -> "\ud83d\udce4 Comprobante Solicitado"
            else -> "Desconocido"
        }
    }

    /**
     * Gives a 50 ms pulse when the device has a vibrator. It uses VibrationEffect on API 26 and
     * later and the deprecated duration call below that. Any exception, such as a
     * SecurityException without the vibrate permission, is logged and ignored.
     */
    private fun vibrate() {
        try {
            if (vibrator?.hasVibrator() == true) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(
                        VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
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
     * Clears anything posted to handler and cancels the scope, so pending main-thread steps of
     * running coroutines, such as a reload after an update, are not started for a destroyed
     * activity. A blocking JDBC call already in progress is not interrupted by the cancellation.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
    }
}
