/*
 * Shows one order's payment screen and hands the actual charge to PasarelaPagosActivity. onCreate
 * reads the order from the Intent extras and fills the header. cargarPedido then runs a
 * main-thread coroutine that checks the order exists and is unpaid before it fills the date,
 * payment mode, product lines and price breakdown. Pressing pay gathers the customer data into
 * datosPago and starts the gateway for a result. onActivityResult marks the order paid with the
 * returned reference only when the gateway reports success. Every database access goes through
 * consultar, which rethrows failures so each coroutine's catch block handles them.
 */
package com.example.mesafastfood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.sql.PreparedStatement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Pago de un pedido en modo procesado: muestra el pedido con su desglose y lo paga por la
 * pasarela de pagos (PasarelaPagosActivity). Al volver aprobado, marca el pedido como pagado.
 */
class PagoPedidoRestauranteActivity : AppCompatActivity() {

    val TAG = "PagoPedidoRestaurante"

    /**
     * Filled from the "pedido_id" extra and stays 0 when that extra is missing.
     */
    var pedidoId: Int = 0
    var restauranteId: Int = 0
    var total: Double = 0.0
    var tipoEntrega: String = ""
    private var codigoPedido: String = ""
    /**
     * Set by iniciarPago before the gateway opens and read again when its result arrives; it may
     * still be uninitialized at that point, which onActivityResult checks.
     */
    private lateinit var datosPago: DatosClientePago

    lateinit var textSubtotal: TextView
    lateinit var textDomicilio: TextView
    lateinit var textIva: TextView
    lateinit var textTotal: TextView
    lateinit var btnPagar: Button
    private lateinit var progressBar: ProgressBar

    companion object {
        /**
         * Request code that lets onActivityResult ignore results from any other launch.
         */
        private const val REQUEST_PAGO = 2001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pago_pedido_restaurante)

        pedidoId = intent.getIntExtra("pedido_id", 0)
        codigoPedido = intent.getStringExtra("codigo_pedido") ?: ""
        total = intent.getDoubleExtra("monto_total", 0.0)
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        tipoEntrega = intent.getStringExtra("tipo_pedido") ?: ""

        textSubtotal = findViewById(R.id.textSubtotal)
        textDomicilio = findViewById(R.id.textDomicilio)
        textIva = findViewById(R.id.textIva)
        textTotal = findViewById(R.id.textTotal)
        btnPagar = findViewById(R.id.btnPagar)
        progressBar = findViewById(R.id.progressBar)

        findViewById<TextView>(R.id.textCodigoPedido).text = "📦 Pedido: $codigoPedido"
        findViewById<TextView>(R.id.textTipoPedido).text = "🛵 Tipo: $tipoEntrega"
        // %,.0f drops the decimals and groups thousands using the default locale, so 25500.0 shows
        // as 25,500 in an English locale.
        textTotal.text = "TOTAL: $" + String.format("%,.0f", total)

        btnPagar.setOnClickListener { iniciarPago() }
        findViewById<Button>(R.id.btnCancelar).setOnClickListener { finish() }

        // Runs after every view is bound, because cargarPedido writes into them.
        cargarPedido()
    }

    fun mostrarCargando(mostrar: Boolean) {
        progressBar.visibility = if (mostrar) View.VISIBLE else View.GONE
    }

    private fun cargarPedido() {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Stops before any other query when the order is missing or already paid, and
                // closes the screen.
                if (!pedidoValido()) {
                    Toast.makeText(this@PagoPedidoRestauranteActivity, "⚠️ El pedido no existe o ya está pagado", Toast.LENGTH_LONG).show()
                    finish()
                    return@launch
                }
                findViewById<TextView>(R.id.textRestaurante).text = "🏪 ${nombreRestaurante()}"

                // The LEFT JOIN keeps the order's date even without a matching restaurant row; a
                // missing order yields two empty strings.
                consultar("SELECT p.fecha, r.modo_pago FROM pedidos p LEFT JOIN restaurantes r ON r.id_restaurante = p.restaurante_id WHERE p.id_pedido = ?", pedidoId) { ps ->
                    val rs = ps.executeQuery()
                    if (rs.next()) Pair(rs.getString("fecha") ?: "", rs.getString("modo_pago") ?: "") else Pair("", "")
                }.let { (fecha, modoPago) ->
                    findViewById<TextView>(R.id.textFecha).text = "📅 $fecha"
                    findViewById<TextView>(R.id.textModoPago).text = "💳 Modo de pago: $modoPago"
                }

                val productos = consultar("""
                    SELECT p.nombre, dp.cantidad, dp.subtotal
                    FROM detalles_pedido dp
                    INNER JOIN productos p ON dp.producto_id = p.id_producto
                    WHERE dp.pedido_id = ?
                    ORDER BY dp.id_detalle ASC
                """.trimIndent(), pedidoId) { ps ->
                    val rs = ps.executeQuery()
                    val lista = mutableListOf<String>()
                    while (rs.next()) {
                        // Uses the stored line subtotal, not unit price times quantity; a line
                        // with cantidad 2 and subtotal 18000.0 reads "x2 - $18,000".
                        lista.add("• ${rs.getString("nombre")} x${rs.getInt("cantidad")} - $" + String.format("%,.0f", rs.getDouble("subtotal")))
                    }
                    lista
                }
                findViewById<ListView>(R.id.listViewProductos).adapter =
                    ArrayAdapter(this@PagoPedidoRestauranteActivity, android.R.layout.simple_list_item_1, productos)

                // Without IVA the delivery cost is carved out of the received total: a total of
                // 30000 with delivery 5000 is shown as 25000 plus 5000.
                if (tieneIva()) {
                    calcularDesgloseConDomicilio()
                } else {
                    // The delivery cost is looked up only when tipoEntrega is exactly "domicilio".
                    // Any other value, including "", gives 0.0, so the subtotal equals the total.
                    val costoDomicilio = if (tipoEntrega == "domicilio") costoDomicilio() else 0.0
                    mostrarDesgloseSinIva(total - costoDomicilio, costoDomicilio)
                }
                mostrarCargando(false)
            } catch (e: Exception) {
                // Any exception from the queries hides the spinner and shows the message, leaving
                // the screen open.
                Log.e(TAG, "❌ Error cargando pedido: ${e.message}")
                mostrarCargando(false)
                Toast.makeText(this@PagoPedidoRestauranteActivity, "❌ Error cargando pedido: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Loads the customer data first so the gateway description can carry the restaurant name; a
     * failure there goes to errorPagoWompi and no gateway is opened.
     */
    private fun iniciarPago() {
        mostrarCargando(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                datosPago = datosCliente()
                val intent = Intent(this@PagoPedidoRestauranteActivity, PasarelaPagosActivity::class.java).apply {
                    putExtra("tipo_pago", "pedido_normal")
                    putExtra("pedido_id", pedidoId)
                    putExtra("codigo_pedido", codigoPedido)
                    putExtra("monto_total", total)
                    putExtra("restaurante_id", restauranteId)
                    putExtra("tipo_pedido", tipoEntrega)
                    putExtra("descripcion", "Pago pedido $codigoPedido - ${datosPago.nombreRestaurante}")
                }
                // The outcome comes back through onActivityResult tagged with REQUEST_PAGO.
                startActivityForResult(intent, REQUEST_PAGO)
            } catch (e: Exception) {
                errorPagoWompi(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PAGO) return

        // Requires both RESULT_OK and an explicit pago_exitoso flag; a null data Intent does not
        // compare as true and falls to the failure branch.
        if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("pago_exitoso", false) == true) {
            val referencia = data.getStringExtra("referencia_pago") ?: ""
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The order is marked paid in the database before finalizarPagoWompi runs, so
                    // a failing update skips finalization and goes to errorPagoWompi.
                    consultar("UPDATE pedidos SET estado_pago = 'pagado', referencia_pago = ?, fecha_pago = NOW(), actualizado_en = NOW() WHERE id_pedido = ?", referencia, pedidoId) { ps ->
                        ps.executeUpdate()
                    }
                    // datosPago can be uninitialized here if the activity was recreated while the
                    // gateway was open, so the customer data is reloaded from the order.
                    if (!::datosPago.isInitialized) datosPago = obtenerDatosCliente()
                    finalizarPagoWompi(referencia, datosPago)
                } catch (e: Exception) {
                    errorPagoWompi(e)
                }
            }
        } else {
            reiniciarEstadoPago()
            Toast.makeText(this, "❌ El pago no se realizó", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Closes the screen only when the reference is found stored as paid for this order; otherwise
     * the screen stays open with a pending message.
     */
    fun esperarConfirmacionWompi(referencia: String, datos: DatosClientePago) {
        Log.d(TAG, "⏳ Confirmando pago $referencia de ${datos.email}")
        CoroutineScope(Dispatchers.Main).launch {
            if (referenciaRegistrada(referencia)) {
                Toast.makeText(this@PagoPedidoRestauranteActivity, "✅ Pago confirmado - Pedido $codigoPedido", Toast.LENGTH_LONG).show()
                finish()
            } else {
                Toast.makeText(this@PagoPedidoRestauranteActivity, "⏳ Pago pendiente de confirmación", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * True only when the order row exists and its estado_pago is not "pagado"; a NULL estado_pago
     * counts as payable.
     */
    suspend fun verificarPedidoValido(pedidoId: Int): Boolean =
        consultar("SELECT estado_pago FROM pedidos WHERE id_pedido = ?", pedidoId) { ps ->
            val rs = ps.executeQuery()
            rs.next() && rs.getString("estado_pago") != "pagado"
        }

    suspend fun obtenerNombreRestaurante(restauranteId: Int): String =
        consultar("SELECT nombre FROM restaurantes WHERE id_restaurante = ?", restauranteId) { ps ->
            val rs = ps.executeQuery()
            // Falls back to "Restaurante" both when the row is missing and when nombre is NULL.
            if (rs.next()) rs.getString("nombre") ?: "Restaurante" else "Restaurante"
        }

    suspend fun verificarRestauranteTieneIva(restauranteId: Int): Boolean =
        consultar("SELECT activacion_iva FROM restaurantes WHERE id_restaurante = ?", restauranteId) { ps ->
            val rs = ps.executeQuery()
            // Only a value of exactly 1 enables IVA; getInt reads a NULL column as 0, which gives
            // false.
            rs.next() && rs.getInt("activacion_iva") == 1
        }

    suspend fun obtenerCostoDomicilio(restauranteId: Int): Double =
        consultar("SELECT costo_domicilio FROM restaurantes WHERE id_restaurante = ?", restauranteId) { ps ->
            val rs = ps.executeQuery()
            // A missing restaurant gives 0.0, so no delivery cost is subtracted.
            if (rs.next()) rs.getDouble("costo_domicilio") else 0.0
        }

    /**
     * Runs two queries in sequence: the restaurant name first, then the customer joined through
     * pedidos.usuario_id. Missing customer fields become empty strings.
     */
    suspend fun obtenerDatosCliente(): DatosClientePago {
        val nombreRestaurante = nombreRestaurante()
        return consultar("SELECT u.nombres_apellidos, u.telefono, u.email FROM pedidos p INNER JOIN usuarios u ON u.id_usuario = p.usuario_id WHERE p.id_pedido = ?", pedidoId) { ps ->
            val rs = ps.executeQuery()
            if (rs.next()) {
                DatosClientePago(rs.getString("nombres_apellidos") ?: "", rs.getString("telefono") ?: "", rs.getString("email") ?: "", nombreRestaurante)
            } else {
                DatosClientePago("", "", "", nombreRestaurante)
            }
        }
    }

    /**
     * Matches pedidoId together with the reference and the paid state, so a reference stored on a
     * different order does not count.
     */
    suspend fun verificarReferenciaRegistrada(referencia: String): Boolean =
        consultar("SELECT COUNT(*) FROM pedidos WHERE id_pedido = ? AND referencia_pago = ? AND estado_pago = 'pagado'", pedidoId, referencia) { ps ->
            val rs = ps.executeQuery()
            rs.next() && rs.getInt(1) > 0
        }

    /**
     * Parameters bind to the ? placeholders in the order given; getOrThrow turns a failed Result
     * into an exception for the caller's try/catch.
     */
    private suspend fun <T> consultar(sql: String, vararg parametros: Any, usar: (PreparedStatement) -> T): T =
        DatabaseConnection.executeQuerySimple(this, sql, parametros.toList(), usar).getOrThrow()
}
