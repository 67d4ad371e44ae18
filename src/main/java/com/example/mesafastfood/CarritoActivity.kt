/*
 * Shows a shopping cart, works out its totals with tax, delivery cost and a tip that may have a
 * minimum, and turns the cart into an order row plus detail lines inside one database transaction.
 * onCreate reads the cart and service flags from the launching Intent, binds the views and shows a
 * quick tax-free total. It then loads the tax switch, the minimum tip and the delivery cost in
 * parallel, and configCargada becomes true, enabling confirmation, only once both loads finish.
 * confirmarPedido validates the tip and the delivery coordinates and claims the enProceso flag;
 * procederConConfirmacionOptimizada then creates the order through
 * crearPedidoTransaccionalCompleto and launches the notification, coordinate and tracking work.
 * The tip field, propina, propinaMinima and propinaMinimaActiva are shared state that
 * calcularTotales and two field listeners keep consistent, with actualizandoPropina stopping the
 * code's own edits from re-entering the watcher.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.Connection
import java.sql.Statement
import java.sql.Types
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {
    /**
     * Set the first time actualizarResumenPedido reaches the ready state, so the "all ready" toast
     * appears once per activity instance even though totals are recomputed on every tip or
     * quantity change.
     */
    private var avisoListoMostrado = false
    /**
     * Stamped when confirmarPedido claims enProceso. The timeout coroutine compares elapsed time
     * against it, so a timer left over from an earlier order does not act on a newer one.
     */
    private var pedidoStartTime = 0L

    /**
     * Sum of the items' own subtotal values, recomputed by calcularTotales and
     * calcularTotalesRapido. Delivery cost, tax and tip are kept out of it.
     */
    var subtotal = 0.0
    var impuesto = 0.0
    /**
     * 19% of the subtotal plus delivery when aplicarImpuesto is on, otherwise 0. Only
     * calcularTotales sets it, so it stays 0 after the quick initial calculation.
     */
    var montoImpuestos = 0.0
    /**
     * Amount shown and stored as the order total: subtotal, plus delivery for delivery orders,
     * plus montoImpuestos and propina.
     */
    var totalGeneral = 0.0
    /**
     * Tip actually charged. With an active minimum it can exceed what the field shows, for example
     * 2000 while the field still reads "15".
     */
    var propina = 0.0
    var propinaSeleccionada = 0.0
    private var montoPropina = 0.0
    /**
     * Minimum tip read by obtenerPropinaMinimaDesdeBD for tipoPropina. It is 0 when none is
     * configured or the read fails, and it is enforced only while propinaMinimaActiva is true.
     */
    internal var propinaMinima = 0.0
    var mesaId: Int = 0
    var datosUsuario: JSONObject? = null
    /**
     * Read on each access from datosUsuario. It is 0 when there is no user JSON, and org.json's
     * getInt throws if the object lacks id_usuario.
     */
    private val idUsuarioActual: Int get() = datosUsuario?.getInt("id_usuario") ?: 0
    var restauranteId: Int = 0
    // CAMPOS PARA MESEROS
    var esMesero = false
    /**
     * Taken from the mesero_id extra. Only a value above 0 selects mesa_mesero and is written as
     * mesero_id in propinas_transacciones; otherwise NULL is stored.
     */
    var meseroId = 0
    var esDomicilio = false
    /**
     * Loaded by cargarCostoDomicilioSiAplica. It is forced to 0 for table orders and when the
     * restaurant row is missing or the read fails.
     */
    var costoDomicilio = 0.0
    /**
     * Set by actualizarTipoServicio from esDomicilio, esMesero and meseroId. It chooses the
     * timeout and the distribution config row, and it is stored as the order's tipo_pedido.
     */
    var tipoServicio = "mesa_autoservicio"
    /**
     * Either "mesa" or "domicilio". It chooses the config_propina_minima row and is written to
     * propinas_transacciones.tipo_servicio.
     */
    var tipoPropina: String = "mesa"
    /**
     * First taken from the aplicar_impuesto extra, then overwritten by the restaurant's
     * activacion_iva while the configuration loads.
     */
    var aplicarImpuesto = false  // Valor por defecto (sin impuesto)
    lateinit var textProgreso: TextView
    lateinit var textEstado: TextView
    lateinit var progressBarHorizontal: ProgressBar
    lateinit var containerProgreso: LinearLayout // Progreso de cálculo

    /**
     * Main-thread scope with its own Job, cancelled in onDestroy. The confirmation coroutine and
     * the timeout timer run here, so both stop when the activity is destroyed.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Keeps two confirmations from running at once. confirmarPedido claims it with getAndSet,
     * every early validation exit clears it, and onDestroy clears it too.
     */
    internal val enProceso = AtomicBoolean(false)
    /**
     * Raised around the code's own setText calls on editPropina, so the TextWatcher returns at
     * once instead of recomputing on text the code itself wrote.
     */
    var actualizandoPropina = false
    /**
     * True for every delivery order, and for table orders once the user has at least
     * MIN_PEDIDOS_PROPINA qualifying past orders.
     */
    var propinaMinimaActiva = false
    /**
     * Becomes true only after both configuration loads finish. Until then actualizarResumenPedido
     * keeps the confirm button disabled and confirmarPedido refuses to start.
     */
    internal var configCargada = false
    /**
     * Filled in onCreate from the Intent before configurarRecyclerView hands it to the adapter.
     * cambiarCantidad edits it in place and notifies the adapter by index.
     */
    var carritoItems = mutableListOf<CarritoItem>()

    /**
     * Evaluated on each read from the current tipoServicio, so for "mesa_autoservicio" this is
     * 3 * 60 * 1000 = 180000 ms. Later assignments to tipoServicio are reflected.
     */
    val tiempoEsperaMs: Long get() = when (tipoServicio) {
        "mesa_autoservicio" -> 3 * 60 * 1000L  // 3 min
        "mesa_mesero" -> 5 * 60 * 1000L        // 5 min
        "domicilio" -> 10 * 60 * 1000L         // 10 min
        else -> 3 * 60 * 1000L
    }

    // Vistas
    private lateinit var recyclerCarrito: RecyclerView
    private lateinit var textSubtotal: TextView
    private lateinit var textImpuestos: TextView
    private lateinit var textTotal: TextView
    lateinit var btnConfirmarPedido: Button
    private lateinit var btnSeguirComprando: Button
    private lateinit var editNotasPedido: EditText
    lateinit var progressBar: ProgressBar
    internal lateinit var editPropina: EditText
    private lateinit var tvMesaInfo: TextView
    private lateinit var actionButton: Button

    private lateinit var recyclerView: RecyclerView
    private lateinit var etComentario: EditText
    private lateinit var checkUtubo: CheckBox
    private lateinit var etNumeroTurno: TextView
    private lateinit var layoutItemExtras: LinearLayout

    // Variables para cálculo en tiempo real
    private var subtotalItems = 0.0
    private var impuestoCalculado = 0.0
    private var totalAntesPedido = 0.0
    private var calculandoEnTiempoReal = false

    /**
     * tipoServicio is kept as a lowercase string such as "mesa_mesero" rather than as this enum;
     * nothing in this class converts between the two.
     */
    enum class TipoServicio {
        MESA_AUTOSERVICIO, // Sin costo para la app
        MESA_MESERO,       // 70% app, 30% mesero
        DOMICILIO          // 20% app, resto domicilio
    }

    companion object {
        private const val TAG = "CarritoActivity"
        /**
         * Number of completed, delivered or confirmed past orders a user needs before the minimum
         * tip applies to table orders: 25 turns it on, 24 leaves it off.
         */
        private const val MIN_PEDIDOS_PROPINA = 25
    }

    /**
     * Switches the progress panel and the confirm button between busy and idle. Only
     * containerProgreso is checked for initialization because vincularVistas binds all the
     * progress views together. The view work is posted with runOnUiThread, so background
     * coroutines can call this too.
     */
    internal fun mostrarProgreso(mostrar: Boolean) {
        try {
            // Las vistas de progreso aún no se han vinculado
            if (!::containerProgreso.isInitialized) {
                return
            }

            runOnUiThread {
                if (mostrar) {
                    containerProgreso.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                    btnConfirmarPedido.text = "Procesando pedido..."
                    progressBarHorizontal.progress = 0
                    textProgreso.text = "0%"
                    textEstado.text = "Preparando..."
                    textProgreso.setTextColor(Color.RED)
                    // ✅ Deshabilitar botones durante proceso
                    btnConfirmarPedido.isEnabled = false
                } else {
                    containerProgreso.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    btnConfirmarPedido.text = "Confirmar Pedido"
                    progressBarHorizontal.progress = 0
                    textProgreso.text = ""
                    textEstado.text = ""
                    // ✅ Habilitar botones cuando no está en proceso
                    btnConfirmarPedido.isEnabled = !enProceso.get() && carritoItems.isNotEmpty() && configCargada
                }
                // Continuing to shop is blocked while busy, because that button finishes the
                // activity and returns the cart.
                btnSeguirComprando.isEnabled = !mostrar
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error en showProgress: ${e.message}")
        }
    }

    /**
     * Must run before anything else touches the views: the progress views, editPropina and the
     * confirm button are lateinit and are used by calcularTotales and mostrarProgreso. The button
     * starts disabled and stays that way until actualizarResumenPedido finds the configuration
     * loaded.
     */
    private fun vincularVistas() {
        // ✅ Vincular vistas existentes
        recyclerCarrito = findViewById(R.id.recyclerCarrito)
        textSubtotal = findViewById(R.id.textSubtotal)
        textImpuestos = findViewById(R.id.textImpuestos)
        textTotal = findViewById(R.id.textTotal)
        btnConfirmarPedido = findViewById(R.id.btnConfirmarPedido)
        btnSeguirComprando = findViewById(R.id.btnSeguirComprando)
        editNotasPedido = findViewById(R.id.editNotasPedido)
        progressBar = findViewById(R.id.progressBar)
        editPropina = findViewById(R.id.editPropina)

        // ✅ Vistas de progreso
        textProgreso = findViewById(R.id.textProgreso)
        textEstado = findViewById(R.id.textEstado)
        progressBarHorizontal = findViewById(R.id.progressBarHorizontal)
        containerProgreso = findViewById(R.id.containerProgreso)

        // ✅ Deshabilitar inicialmente
        btnConfirmarPedido.isEnabled = false
        btnConfirmarPedido.text = "⏳ Cargando datos..."
        btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
        btnConfirmarPedido.alpha = 0.7f

        // ✅ Listeners
        btnConfirmarPedido.setOnClickListener { confirmarPedido() }
        // Returns the current cart to the caller and finishes the activity; see returnCartResult
        // for the string layout.
        btnSeguirComprando.setOnClickListener { returnCartResult() }

        // When the field loses focus, the typed value is settled. With an active minimum of 2000,
        // an empty field or "1500" is rewritten to "2000" and a toast is shown, while "2500" is
        // kept. Without a minimum, a negative or unparseable entry becomes a tip of 0.
        editPropina.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val nuevaPropina = editPropina.text.toString().toDoubleOrNull()
                if (propinaMinimaActiva) {
                    if (nuevaPropina == null || nuevaPropina < propinaMinima) {
                        // This setText is not wrapped in actualizandoPropina, so the watcher also
                        // runs on the new text, parses the minimum and sets the same propina.
                        editPropina.setText(propinaMinima.toInt().toString())
                        editPropina.setSelection(editPropina.text.length)
                        propina = propinaMinima
                        calcularTotales()
                        Toast.makeText(this, "💰 Ajustado a propina mínima: $${propinaMinima.toInt()} COP", Toast.LENGTH_SHORT).show()
                    } else {
                        propina = nuevaPropina
                        calcularTotales()
                    }
                } else {
                    propina = if (nuevaPropina != null && nuevaPropina >= 0) nuevaPropina else 0.0
                    calcularTotales()
                }
            }
        }

        // ✅ Mantiene la propina por encima de la mínima mientras se escribe
        editPropina.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Skips text written by calcularTotales or by the catch below, which both set this
                // flag around their setText calls.
                if (actualizandoPropina) return
                try {
                    val texto = s.toString()
                    // A cleared field is charged the minimum only while a positive minimum is
                    // active; it is refilled when it loses focus.
                    if (texto.isEmpty()) {
                        if (propinaMinimaActiva && propinaMinima > 0) {
                            propina = propinaMinima
                            calcularTotales()
                        }
                        return
                    }
                    val valor = texto.toDoubleOrNull() ?: 0.0
                    // Text that does not parse counts as 0, so with an active minimum of 2000 both
                    // "abc" and "15" are charged as 2000 while the typed text is kept.
                    if (valor < propinaMinima && propinaMinimaActiva && propinaMinima > 0) {
                        // The field is corrected when it loses focus, so a larger tip can still be
                        // typed digit by digit.
                        propina = propinaMinima
                    } else {
                        propina = valor
                    }
                    calcularTotales()
                } catch (e: Exception) {
                    // Any failure while computing falls back to writing the minimum into the
                    // field. The flag is raised around it so the watcher is not re-entered.
                    if (propinaMinimaActiva && propinaMinima > 0) {
                        actualizandoPropina = true
                        editPropina.setText(propinaMinima.toInt().toString())
                        propina = propinaMinima
                        actualizandoPropina = false
                        calcularTotales()
                    }
                }
            }
        })
    }

    /**
     * Records a tip for an order in three steps: the base record, a split computed from the
     * restaurant's distribution model, and a dialog showing that split. It does nothing when
     * verificarPropinaYaRegistrada finds a pedidos_propina row for the order. If the base record
     * fails, the split is skipped. If anything throws, only the base record is attempted again.
     */
    suspend fun procesarPropinaSegunModelo(pedidoId: Int, monto: Double) {
        // 🔍 VERIFICAR SI LA PROPINA YA FUE REGISTRADA (evitar duplicados)
        if (verificarPropinaYaRegistrada(pedidoId)) {
            Log.w(TAG, "⚠️ Propina YA registrada para pedido: $pedidoId, omitiendo...")
            return
        }

        try {
            // 1. Registrar la propina base
            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
            val exitoRegistro = registrarPropinaPedido(pedidoId, idUsuario, monto)

            // 🔥 LOG CRÍTICO para verificar registro
            Log.d(TAG, "💰💰💰 REGISTRO BASE PROPINA - Pedido: $pedidoId, Monto: $$monto, Éxito: $exitoRegistro")

            // A failed base record stops here, so no split is written for a tip that has no base
            // record.
            if (!exitoRegistro) {
                Log.e(TAG, "❌ CRÍTICO: No se pudo registrar propina base")
                Toast.makeText(this@CarritoActivity, "⚠️ Propina base no registrada, contacte soporte", Toast.LENGTH_LONG).show()
                return
            }

            // 2. Calcular la distribución
            val distribucion = calcularDistribucionPropina(monto)

            // 3. Registrar la distribución
            val exitoDistribucion = registrarDistribucionPropina(pedidoId, distribucion)

            // 🔥 LOG CRÍTICO para distribución
            Log.d(TAG, "💰💰💰 REGISTRO DISTRIBUCIÓN - App: $${distribucion.montoApp}, Restaurante: $${distribucion.montoRestaurante}, Mesero: $${distribucion.montoMesero}, Éxito: $exitoDistribucion")

            // 4. Mostrar mensaje para el usuario
            mostrarDistribucionPropina(distribucion)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error procesando propina según modelo: ${e.message}")
            // Registro de emergencia solo de la propina base
            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
            registrarPropinaPedido(pedidoId, idUsuario, monto)
        }
    }
    /**
     * Writes a contabilidad_ventas row on the connection the caller supplies, plus a
     * contabilidad_domicilios row for delivery orders with a positive cost. It does not commit, so
     * whether the rows persist depends on that connection's commit mode. Errors are logged and
     * swallowed; when the first insert throws, the delivery row is not attempted. Each statement
     * is closed by use.
     */
    fun registrarContabilidad(connection: Connection, pedidoId: Int) {
        try {
            val query = """
            INSERT INTO contabilidad_ventas 
            (pedido_id, restaurante_id, total, subtotal, impuestos, propina, fecha_registro)
            VALUES (?, ?, ?, ?, ?, ?, NOW())
        """.trimIndent()

            val statement = connection.prepareStatement(query)
            statement.use {
            statement.setInt(1, pedidoId)
            statement.setInt(2, restauranteId)
            statement.setDouble(3, montoImpuestos)
            statement.setDouble(4, subtotal)
            statement.setDouble(5, impuesto)
            statement.setDouble(6, propinaSeleccionada)
            statement.executeUpdate()
            statement.close()
            }

            // Registrar costo domicilio SOLO si es domicilio
            if (esDomicilio && costoDomicilio > 0) {
                val queryDomicilio = """
                INSERT INTO contabilidad_domicilios 
                (pedido_id, restaurante_id, costo_domicilio, fecha_registro)
                VALUES (?, ?, ?, NOW())
            """.trimIndent()

                val statementDom = connection.prepareStatement(queryDomicilio)
                statementDom.use {
                statementDom.setInt(1, pedidoId)
                statementDom.setInt(2, restauranteId)
                statementDom.setDouble(3, costoDomicilio)
                statementDom.executeUpdate()
                statementDom.close()
                }

                Log.d(TAG, "✅ Costo domicilio registrado: $${costoDomicilio.toInt()}")
            }

            Log.d(TAG, "✅ Contabilidad registrada")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error registrando contabilidad: ${e.message}")
        }
    }
    /**
     * Inserts the delivery cost through DatabaseConnection on the IO dispatcher, with no duplicate
     * check; registrarCostoDomicilioSeguro adds that check. Errors are logged and never rethrown.
     */
    suspend fun registrarCostoDomicilioEnContabilidad(pedidoId: Int, costo: Double) {
        withContext(Dispatchers.IO) {
            try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    """
                INSERT INTO contabilidad_domicilios 
                (pedido_id, restaurante_id, costo_domicilio, fecha_registro)
                VALUES (?, ?, ?, NOW())
            """.trimIndent(),
                    listOf(pedidoId, restauranteId, costo)
                ) { statement ->
                    val result = statement.executeUpdate()
                    if (result > 0) {
                        Log.d(TAG, "✅ Costo domicilio registrado en contabilidad: $${costo.toInt()}")
                    } else {
                        Log.w(TAG, "⚠️ No se pudo registrar costo domicilio en contabilidad")
                    }
                    result > 0
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error registrando costo domicilio en contabilidad: ${e.message}")
            }
        }
    }
    // ✅ MÉTODO PARA VERIFICAR SI YA SE REGISTRÓ EL COSTO
    suspend fun registrarCostoDomicilioSeguro(pedidoId: Int, costo: Double) {
        // A zero or negative cost writes nothing.
        if (costo <= 0) return

        // Verificar si ya existe antes de registrar
        val yaExiste = withContext(Dispatchers.IO) {
            try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    "SELECT COUNT(*) as count FROM contabilidad_domicilios WHERE pedido_id = ?",
                    listOf(pedidoId)
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        val count = resultSet.getInt("count")
                        Log.d(TAG, "🔍 Verificación costo domicilio - Pedido: $pedidoId, Registros: $count")
                        count > 0
                    } else false
                }.getOrThrow()
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error verificando costo domicilio: ${e.message}")
                false
            }
        }

        if (!yaExiste) {
            registrarCostoDomicilioEnContabilidad(pedidoId, costo)
        } else {
            Log.w(TAG, "⚠️ Costo domicilio YA registrado para pedido: $pedidoId")
        }
    }

    /**
     * Stores one distribuciones_propina row that holds both the amounts and the percentages.
     * Returns true only when the insert changed a row; any exception, including one raised by
     * getOrThrow, yields false.
     */
    private suspend fun registrarDistribucionPropina(
        idPedido: Int,
        distribucion: DistribucionPropina
    ): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    """
            INSERT INTO distribuciones_propina 
            (pedido_id, restaurante_id, monto_total, monto_app, monto_restaurante, monto_mesero, 
             porcentaje_app, porcentaje_restaurante, porcentaje_mesero, tipo_servicio)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
          """.trimIndent(),
                    listOf(
                        idPedido,
                        restauranteId,
                        distribucion.montoTotal,
                        distribucion.montoApp,
                        distribucion.montoRestaurante,
                        distribucion.montoMesero,
                        distribucion.porcentajeApp,
                        distribucion.porcentajeRestaurante,
                        distribucion.porcentajeMesero,
                        distribucion.tipoServicio
                    )
                ) { stmt ->
                    val rows = stmt.executeUpdate()
                    if (rows > 0) {
                        Log.d("CarritoActivity", "✅ Distribución de propina registrada en BD")
                        true
                    } else {
                        Log.w("CarritoActivity", "⚠️ No se pudo insertar distribución de propina")
                        false
                    }
                }.getOrThrow()
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error registrando distribución: ${e.message}")
                false
            }
        }
    }

    /**
     * Moves the blocking registration onto the IO dispatcher and returns whatever
     * registrarPropinaPedidoBloque returns.
     */
    private suspend fun registrarPropinaPedido(idPedido: Int, idUsuario: Int, monto: Double): Boolean {
        return withContext(Dispatchers.IO) {
           registrarPropinaPedidoBloque(monto, this@CarritoActivity, idPedido, idUsuario)
        }
    }

    private fun actualizarResumenUI() {
        runOnUiThread {
            restablecerBotonTimeout()
        }
    }

    // Una cantidad de 0 quita el producto del carrito
    private fun cambiarCantidad(item: CarritoItem, nuevaCantidad: Int) {
        if (nuevaCantidad == 0) {
            // Items are matched by productoId, so when two entries share a product only the first
            // is changed or removed. A product no longer in the list is ignored.
            val index = carritoItems.indexOfFirst { it.productoId == item.productoId }
            if (index != -1) {
                carritoItems.removeAt(index)
                recyclerCarrito.adapter?.notifyItemRemoved(index)
                Toast.makeText(this, "${item.productoNombre} eliminado", Toast.LENGTH_SHORT).show()
            }
        } else {
            val index = carritoItems.indexOfFirst { it.productoId == item.productoId }
            if (index != -1) {
                // The line subtotal is recomputed from the unit price, for example 3 × 4500 =
                // 13500, replacing whatever subtotal the item carried.
                carritoItems[index] = item.copy(
                    cantidad = nuevaCantidad,
                    subtotal = item.precioUnitario * nuevaCantidad
                )
                recyclerCarrito.adapter?.notifyItemChanged(index)
            }
        }
        // Totals are recomputed in every case, including when nothing matched.
        calcularTotales()
    }

    /**
     * The adapter reports quantity changes through this lambda, which routes them to
     * cambiarCantidad.
     */
    private fun configurarRecyclerView() {
        val adapter = CarritoAdapter(
            carritoItems,
            { item, nuevaCantidad ->
                cambiarCantidad(item, nuevaCantidad)
            }
        )
        recyclerCarrito.layoutManager = LinearLayoutManager(this)
        recyclerCarrito.adapter = adapter
    }

    /**
     * Writes delivery coordinates for an order only when it is a delivery order and neither value
     * is exactly 0.0, so a real 0.0 latitude or longitude counts as missing. Errors are logged,
     * not rethrown.
     */
    internal suspend fun actualizarCoordenadas(idPedido: Int, latitud: Double, longitud: Double) {
        if (esDomicilio && latitud != 0.0 && longitud != 0.0) {
            withContext(Dispatchers.IO) {
                try {
                    DatabaseConnection.executeQuerySimple(
                        this@CarritoActivity,
                        """
                    UPDATE pedidos 
                    SET latitud_domicilio = ?, longitud_domicilio = ?
                    WHERE id_pedido = ?
                  """.trimIndent(),
                        listOf(latitud, longitud, idPedido)
                    ) { stmt ->
                        val rows = stmt.executeUpdate()
                        if (rows > 0) {
                            Log.d("CarritoActivity", "✅ Coordenadas guardadas para pedido #$idPedido")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("CarritoActivity", "❌ Error actualizando coordenadas: ${e.message}")
                }
            }
        }
    }

    /**
     * Refreshes the summary texts and then the confirm button. It touches views directly and is
     * called straight from calcularTotales and calcularTotalesRapido, so it must run on the main
     * thread. Amounts are shown rounded with %.0f, and the tax line also carries the delivery cost
     * when there is one.
     */
    private fun actualizarResumenPedido() {
        textSubtotal.text = "Subtotal: $${String.format("%.0f", subtotal)}"

        // The "19%" in the label is fixed text that matches the rate used in calcularTotales.
        if (esDomicilio && costoDomicilio > 0) {
            if (aplicarImpuesto) {
                textImpuestos.text = "Costo domicilio: $${String.format("%.0f", costoDomicilio)} | Impuestos (19%): $${String.format("%.0f", montoImpuestos)}"
                textImpuestos.setTextColor(Color.BLACK)
            } else {
                textImpuestos.text = "Costo domicilio: $${String.format("%.0f", costoDomicilio)} | Impuestos: No aplica"
                textImpuestos.setTextColor(Color.GRAY)
            }
        } else {
            if (aplicarImpuesto) {
                textImpuestos.text = "Impuestos (19%): $${String.format("%.0f", montoImpuestos)}"
                textImpuestos.setTextColor(Color.BLACK)
            } else {
                textImpuestos.text = "Impuestos: No aplica"
                textImpuestos.setTextColor(Color.GRAY)
            }
        }

        textTotal.text = "Total: $${String.format("%.0f", totalGeneral)}"
        textTotal.setTextColor(Color.BLACK)

        // Estado del botón según carrito, pedido en proceso y configuración
        val carritoVacio = carritoItems.isEmpty()
        val pedidoEnProceso = enProceso.get()
        val configLista = configCargada

        // Button states are checked in priority order: empty cart, order in progress,
        // configuration pending, ready. An empty cart takes precedence even while an order is
        // running.
        if (carritoVacio) {
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "🛒 Carrito vacío"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#9E9E9E"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Carrito vacío")
        } else if (pedidoEnProceso) {
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "⏳ Procesando pedido..."
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Pedido en proceso")
        } else if (!configLista) {
            // Esperando a que la configuración esté cargada
            btnConfirmarPedido.isEnabled = false
            btnConfirmarPedido.text = "⏳ Cargando configuración..."
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
            btnConfirmarPedido.alpha = 0.7f
            Log.d("CarritoActivity", "🔒 Botón: Configuración pendiente")
        } else {
            // Configuración cargada: se habilita la confirmación
            btnConfirmarPedido.isEnabled = true
            btnConfirmarPedido.text = "✅ Confirmar Pedido"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
            btnConfirmarPedido.alpha = 1.0f
            Log.d("CarritoActivity", "🔓 Botón: HABILITADO - Todo listo!")
            if (!avisoListoMostrado) {
                avisoListoMostrado = true
                Toast.makeText(this, "✅ Todo listo. Ya puede confirmar su pedido!", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Posts a progress percentage and status text to the UI thread, so the confirmation coroutine
     * can call it from any dispatcher.
     */
    private fun showStatus(progress: Int, status: String) {
        runOnUiThread {
            actualizarProgreso(progress, status)
        }
    }

    /**
     * Only logs the delivery address and coordinates from the Intent and blocks nothing.
     * confirmarPedido applies the same rule that a 0.0 latitude or longitude counts as missing.
     */
    private fun verificarCoordenadasDomicilio() {
        if (!esDomicilio) return
        
        val direccion = intent.getStringExtra("direccion_domicilio")
        val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
        val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)
        
        Log.d("CarritoActivity", "🔍 VERIFICACIÓN COORDENADAS:")
        Log.d("CarritoActivity", "📍 Dirección: $direccion")
        Log.d("CarritoActivity", "🎯 Latitud: $latitud, Longitud: $longitud")
        Log.d("CarritoActivity", "✅ Coordenadas válidas: ${latitud != 0.0 && longitud != 0.0}")
        
        if (latitud == 0.0 || longitud == 0.0) {
            Log.w("CarritoActivity", "⚠️ DOMICILIO SIN COORDENADAS VÁLIDAS")
        }
    }

    /**
     * Same behaviour as showStatus; configuration loading uses this name.
     */
    internal fun showAlert(progress: Int, status: String) {
        runOnUiThread {
            actualizarProgreso(progress, status)
        }
    }

    /**
     * Touches views directly, so callers must be on the main thread; showStatus and showAlert post
     * it there.
     */
    private fun actualizarProgreso(progress: Int, status: String) {
        progressBarHorizontal.progress = progress
        textProgreso.text = "$progress%"
        textEstado.text = status
    }

    private fun ocultarContenedorProgreso() {
        containerProgreso.visibility = View.GONE
    }

    /**
     * Checks pedidos_propina for existing rows for the order on the IO dispatcher. A failed check
     * returns false, so procesarPropinaSegunModelo then proceeds as if no tip had been recorded.
     */
    internal suspend fun verificarPropinaYaRegistrada(idPedido: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val query = "SELECT COUNT(*) as count FROM pedidos_propina WHERE id_pedido = ?"
                val params = listOf(idPedido)
                
                val tieneRegistro = DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity, query, params
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        val count = resultSet.getInt("count")
                        Log.d("CarritoActivity", "🔍 Verificación duplicados - Pedido: $idPedido, Registros existentes: $count")
                        count > 0
                    } else {
                        false
                    }
                }.getOrThrow()
                
                return@withContext tieneRegistro
                
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error verificando duplicados: ${e.message}")
                false
            }
        }
    }

    /**
     * Sends the cart back as strings "id|name|quantity|unitPrice|subtotal|notes", the layout
     * onCreate parses. A null note is written as empty text, which onCreate reads back as null. No
     * field may contain "|", since the reader splits on it. The tax flag, restaurant and waiter
     * extras travel along, and the activity finishes with RESULT_OK.
     */
    private fun returnCartResult() {
        val resultIntent = Intent()
        val carritoActualizado = ArrayList(
            carritoItems.map { item ->
                "${item.productoId}|${item.productoNombre}|${item.cantidad}|${item.precioUnitario}|${item.subtotal}|${item.notas ?: ""}"
            }
        )
        resultIntent.putStringArrayListExtra("carrito_actualizado", carritoActualizado)
        resultIntent.putExtra("aplicar_impuesto", aplicarImpuesto)
        resultIntent.putExtra("restaurante_id", restauranteId)
        resultIntent.putExtra("es_mesero", esMesero)
        resultIntent.putExtra("mesero_id", meseroId)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // Búsqueda de propina mínima como FALLBACK
    private suspend fun buscarPropinaMinimaFallback(): Double {
        return withContext(Dispatchers.IO) {
            try {
                val query = """
                    SELECT propina_minima, tipo_pedido, descripcion 
                    FROM config_propina_minima 
                    WHERE activo = 1 
                    ORDER BY id_config DESC 
                    LIMIT 1
                """.trimIndent()
                
                val params = emptyList<Any>()
                
                val propinaMinima = DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity, query, params
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        val propina = resultSet.getDouble("propina_minima")
                        val tipoPedido = resultSet.getString("tipo_pedido")
                        val descripcion = resultSet.getString("descripcion")
                        
                        Log.d("CarritoActivity", "🔄 Valor de fallback encontrado:")
                        Log.d("CarritoActivity", "   📌 Tipo: '$tipoPedido'")
                        Log.d("CarritoActivity", "   💰 Valor: $${String.format("%.0f", propina)} COP")
                        Log.d("CarritoActivity", "   📝 Descripción: $descripcion")
                        
                        // Solo se acepta un valor positivo
                        if (propina > 0) {
                            return@executeQuerySimple propina
                        }
                    }
                    Log.w("CarritoActivity", "⚠️ No se encontraron configuraciones de propina activas")
                    0.0
                }.getOrThrow()
                
                return@withContext propinaMinima
                
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error en búsqueda de fallback: ${e.message}")
                0.0 // En caso de error forzar propina = 0
            }
        }
    }

    /**
     * Looks up the table's number as text; a missing row or any error gives "?".
     */
    internal suspend fun obtenerNumeroMesa(context: Context, mesaId: Int): String = withContext(Dispatchers.IO) {
        try {
            val queryOptimizada = "SELECT numero FROM mesas WHERE id_mesa = ? LIMIT 1"
            
            DatabaseConnection.executeQuerySimple(
                context, queryOptimizada, listOf(mesaId)
            ) { statement ->
                val resultSet = statement.executeQuery()
                if (resultSet.next()) {
                    resultSet.getString("numero")
                } else {
                    "?"
                }
            }.getOrThrow()
        } catch (e: Exception) {
            return@withContext "?"
        }
    }

    /**
     * Splits a tip by the percentages of the active config_distribucion_propinas row for
     * tipoServicio. It falls back to getDistributionConfig when no row exists and to
     * getTipDistribution when anything throws. With app 10, restaurant 70 and waiter 20, a 10000
     * tip gives 1000, 7000 and 2000. The percentages are used as stored and are not checked to add
     * up to 100.
     */
    private suspend fun calcularDistribucionPropina(propinaTotal: Double): DistribucionPropina = withContext(Dispatchers.IO) {
        try {
            val query = """
                SELECT tipo_servicio, porcentaje_mesero, porcentaje_app, 
                       porcentaje_restaurante, activo 
                FROM config_distribucion_propinas 
                WHERE tipo_servicio = ? AND activo = 1
                LIMIT 1
            """.trimIndent()
            
            val params = listOf(tipoServicio)
            
            val configDistribucion = DatabaseConnection.executeQuerySimple(
                this@CarritoActivity, query, params
            ) { statement ->
                val rs = statement.executeQuery()
                if (rs.next()) {
                    ConfigDistribucion(
                        tipoServicio = rs.getString("tipo_servicio"),
                        porcentajeMesero = rs.getDouble("porcentaje_mesero"),
                        porcentajeApp = rs.getDouble("porcentaje_app"),
                        porcentajeRestaurante = rs.getDouble("porcentaje_restaurante"),
                        activo = rs.getBoolean("activo")
                    )
                } else {
                    // Usar configuración por defecto si no se encuentra la específica
                    getDistributionConfig(this@CarritoActivity.tipoServicio)
                }
            }.getOrThrow()
            
            // Calcular montos basados en los porcentajes obtenidos
            val fee = (propinaTotal * configDistribucion.porcentajeApp) / 100.0
            val restaurantShare = (propinaTotal * configDistribucion.porcentajeRestaurante) / 100.0
            val waiterShare = (propinaTotal * configDistribucion.porcentajeMesero) / 100.0
            
            DistribucionPropina(
                montoTotal = propinaTotal,
                montoApp = fee,
                montoRestaurante = restaurantShare,
                montoMesero = waiterShare,
                porcentajeApp = configDistribucion.porcentajeApp,
                porcentajeRestaurante = configDistribucion.porcentajeRestaurante,
                porcentajeMesero = configDistribucion.porcentajeMesero,
                tipoServicio = this@CarritoActivity.tipoServicio
            )
            
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error calculando distribución: ${e.message}")
            // Devolver distribución por defecto en caso de error
            getTipDistribution(propinaTotal)
        }
    }

    // 🧮 FUNCIÓN CALCULAR TOTALES
    internal fun calcularTotales() {
        val startTime = System.currentTimeMillis()
        
        // Runs on the main thread after every quantity or tip change: it settles propina, then
        // montoImpuestos and totalGeneral, and repaints the summary. Example: a delivery order
        // with items 20000, delivery 5000, tax on and an effective tip of 3000 gets tax 25000 ×
        // 0.19 = 4750 and a total of 20000 + 5000 + 4750 + 3000 = 32750.
        subtotal = carritoItems.sumOf { it.subtotal }
        
        // Obtener propina del usuario
        val propinaTexto = editPropina.text.toString()
        // An empty or unparseable field falls back to the current propina, so clearing the field
        // keeps the previous tip until another value is settled.
        val propinaUsuario = propinaTexto.toDoubleOrNull() ?: propina
        
        // Aplicar propina mínima si es necesario
        if (propinaMinimaActiva && propinaMinima > 0) {
            // The minimum applies only with an active, positive minimum. An
            // empty or zero entry is still charged the minimum, but the field text is left as
            // typed.
            propina = max(propinaUsuario, propinaMinima)
            
            // The field is rewritten only when a positive amount below the minimum stands in it
            // and the user isn't typing there. For example, 1000 against a 3000 minimum shows 3000.
            if (propinaUsuario < propinaMinima && propinaUsuario > 0 && !editPropina.hasFocus()) {
                // The flag keeps this setText from re-entering the watcher, which would otherwise
                // call calcularTotales again from inside calcularTotales.
                actualizandoPropina = true
                editPropina.setText(propinaMinima.toInt().toString())
                editPropina.setSelection(editPropina.text.length)
                actualizandoPropina = false
            }
        } else {
            propina = propinaUsuario
        }
        
        // Incluir domicilio en el subtotal
        val subtotalConDomicilio = subtotal + if (esDomicilio) costoDomicilio else 0.0
        
        // Calcular impuesto (19%) sobre el subtotal con domicilio
        montoImpuestos = if (aplicarImpuesto) subtotalConDomicilio * 0.19 else 0.0
        
        // totalGeneral = subtotal CON domicilio + impuesto + propina
        totalGeneral = if (esDomicilio) {
            // Both branches add montoImpuestos and propina to the same base that the tax was
            // computed on, since delivery is included only for delivery orders.
            subtotal + costoDomicilio + montoImpuestos + propina
        } else {
            subtotal + montoImpuestos + propina
        }
        
        actualizarResumenPedido()
        
        val endTime = System.currentTimeMillis()
        // Only slow runs, over 10 ms, are logged.
        if (endTime - startTime > 10) {
            Log.d("CarritoActivity", "⏱️ calcularTotales tomó ${endTime - startTime}ms")
        }
    }

    // Cálculo rápido inicial de totales (sin impuestos)
    private fun calcularTotalesRapido() {
        // 1. CALCULAR SUBTOTAL
        subtotal = carritoItems.sumOf { it.subtotal }
        
        // 2. OBTENER PROPINA
        val propinaTexto = editPropina.text.toString()
        // Empty or unparseable tip text counts as no tip, as the field shows. Unlike
        // calcularTotales, no tax or minimum tip is applied.
        val propinaUsuario = propinaTexto.toDoubleOrNull() ?: 0.0
        propina = propinaUsuario
        
        // 3. CALCULAR TOTAL2 = subtotal CON domicilio + propina (SIN impuestos)
        val subtotalConDomicilio = if (esDomicilio) subtotal + costoDomicilio else subtotal
        // totalGeneral here omits tax, so it can differ from the full calculation until calcularTotales
        // runs.
        totalGeneral = subtotalConDomicilio + propina
        
        // 4. ACTUALIZAR UI INMEDIATAMENTE
        actualizarResumenPedido()
        
        Log.d("CarritoActivity", "⚡ CÁLCULO RÁPIDO INICIAL - Total: $${totalGeneral.toInt()}")
    }

    /**
     * Runs on the IO dispatcher in parallel with cargarCostoDomicilioSiAplica. It reads the tax
     * switch, decides whether a minimum tip applies, reads the minimum for tipoPropina, and then
     * hands over to aplicarPropinaSugerida on the main thread; any exception goes to
     * restaurarPropinaPorDefecto on the main thread instead. tipoPropina must already be set by
     * actualizarTipoServicio, which onCreate calls before launching this.
     */
    internal suspend fun cargarConfiguracionIVAYPropina() = withContext(Dispatchers.IO) {
        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "💰 CARGANDO CONFIGURACIÓN IVA Y PROPINA EN PARALELO")

        try {
            // Obtener IVA
            val ivaActivado = obtenerActivacionIVADesdeBD(restauranteId)
            // Written from the IO dispatcher; calcularTotales reads it later on the main thread.
            aplicarImpuesto = ivaActivado
            Log.d("CarritoActivity", "💰 IVA CONFIGURACIÓN - aplicarImpuesto: $aplicarImpuesto")

            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0

            // Propina solo se aplica para domicilios o según conteo para mesa
            val aplicarPropinaMinima = if (esDomicilio) {
                // Para domicilios, SIEMPRE aplicar propina
                Log.d("CarritoActivity", "🏍️ DOMICILIO - Forzar aplicación de propina mínima")
                true
            } else {
                // Para mesa, contar pedidos anteriores
                contarPedidosParaPropinaMinima(idUsuario)
            }

            propinaMinimaActiva = aplicarPropinaMinima
            // The minimum is read even when it will not be enforced; propinaMinimaActiva decides
            // whether calcularTotales applies it.
            propinaMinima = obtenerPropinaMinimaDesdeBD(tipoPropina)

            Log.d("CarritoActivity", "💰💰💰 RESULTADO FINAL CONFIG - Tipo para propina: $tipoPropina, Valor BD: $propinaMinima, Aplicar Mínima: $propinaMinimaActiva, Es Domicilio: $esDomicilio, IVA Activado: $aplicarImpuesto")

            withContext(Dispatchers.Main) {
                aplicarPropinaSugerida(this@CarritoActivity, inicio)
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración IVA/propina", e)
            withContext(Dispatchers.Main) {
                restaurarPropinaPorDefecto(this@CarritoActivity)
            }
        }
    }

    /**
     * Loads the restaurant's delivery cost for delivery orders only; table orders get 0 and return
     * without touching the UI. A missing row or an error also gives 0. On success
     * mostrarCostoDomicilio runs on the main thread; on error recalcularTotales runs there
     * instead.
     */
    internal suspend fun cargarCostoDomicilioSiAplica() = withContext(Dispatchers.IO) {
        if (!esDomicilio) {
            Log.d("CarritoActivity", "🪑 No es domicilio, costo domicilio: 0")
            costoDomicilio = 0.0
            return@withContext
        }

        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "🏍️ INICIANDO CARGA COSTO DOMICILIO")

        var resultado = 0.0
        var cargado = false
        try {
            DatabaseConnection.executeQuerySimple(
                this@CarritoActivity,
                "SELECT costo_domicilio FROM restaurantes WHERE id_restaurante = ?",
                listOf(restauranteId)
            ) { stmt ->
                val rs = stmt.executeQuery()
                // cargado records whether a row was found, since the lambda's return value is not
                // used here.
                if (rs.next()) {
                    resultado = rs.getDouble("costo_domicilio")
                    cargado = true
                }
            }
            costoDomicilio = if (cargado) resultado else 0.0

            withContext(Dispatchers.Main) {
                mostrarCostoDomicilio(inicio)
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando costo domicilio", e)
            costoDomicilio = 0.0
            withContext(Dispatchers.Main) {
                recalcularTotales()
            }
        }
    }

    /**
     * Runs both loads in parallel inside coroutineScope. If either throws, the other is cancelled
     * and the exception reaches the catch, which hides the progress panel and leaves configCargada
     * false, so confirmation stays blocked. Only after both succeed is configCargada set and
     * finalizarCargaConfiguracion run on the main thread.
     */
    private suspend fun cargarConfiguracionCompleta() {
        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "⚡ CARGANDO CONFIGURACIÓN COMPLETA EN PARALELO")

        try {
            // Called from lifecycleScope on the main thread, before the parallel loads start.
            showAlert(75, "Cargando configuración de IVA y propina...")
            coroutineScope {
                val cargarIVADeferred = async { cargarConfiguracionIVAYPropina() }
                val cargarCostoDeferred = async { cargarCostoDomicilioSiAplica() }

                cargarIVADeferred.await()
                cargarCostoDeferred.await()
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración", e)
            withContext(Dispatchers.Main) {
                ocultarContenedorProgreso()
            }
            return
        }

        try {
            // Set before switching to the main thread, so any totals refresh from then on finds
            // the configuration loaded and can enable the button.
            configCargada = true
            withContext(Dispatchers.Main) {
                finalizarCargaConfiguracion(this@CarritoActivity, inicio)
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración", e)
            withContext(Dispatchers.Main) {
                ocultarContenedorProgreso()
            }
        }
    }

    /**
     * Runs on the button click. It refuses to start while the configuration is loading, when the
     * cart is empty, or when another order holds enProceso. After claiming enProceso it validates
     * the tip and the delivery coordinates, releasing the flag and restoring the button whenever a
     * check fails. When every check passes, it schedules procederConConfirmacionOptimizada 500 ms
     * later on the main looper and returns at once.
     */
    private fun confirmarPedido() {
        val tiempoInicio = System.currentTimeMillis()
        Log.d(TAG, "🎯 INICIANDO CONFIRMAR PEDIDO")
        
        // 1. VERIFICAR SI LA CONFIGURACIÓN ESTÁ CARGADA COMPLETAMENTE
        if (!configCargada) {
            Toast.makeText(this, "⏳ Por favor espere, aún se están cargando los datos de configuración...", Toast.LENGTH_LONG).show()
            // The panel is shown at a fixed 90% only as a hint and is hidden after 2 seconds;
            // nothing is retried automatically.
            containerProgreso.visibility = View.VISIBLE
            progressBarHorizontal.progress = 90
            textProgreso.text = "90%"
            textEstado.text = "Finalizando carga de configuración..."
            textProgreso.setTextColor(Color.parseColor("#FF9800"))
            
            // Ocultar después de 2 segundos
            Handler(Looper.getMainLooper()).postDelayed({
                ocultarContenedorProgreso()
            }, 2000)
            Log.w(TAG, "⏳ Configuración no cargada - datosCargados: $configCargada")
            return
        }
        
        // 2. VERIFICAR SI EL CARRITO ESTÁ VACÍO
        if (carritoItems.isEmpty()) {
            Toast.makeText(this, "🛒 El carrito está vacío. Agregue productos primero.", Toast.LENGTH_LONG).show()
            Log.w(TAG, "🛒 Carrito vacío - No se puede confirmar")
            return
        }
        
        // 3. BLOQUEO ATÓMICO PARA EVITAR PEDIDOS DUPLICADOS
        if (enProceso.get()) {
            Toast.makeText(this, "⏳ Ya hay un pedido en proceso...", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "🔒 Pedido ya en proceso - pedidoEnProgreso: true")
            return
        }
        // getAndSet is what actually claims the flag; the plain get above only shows the same
        // message earlier.
        if (enProceso.getAndSet(true)) {
            Toast.makeText(this, "⏳ Ya hay un pedido en proceso...", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "🔒 Bloqueo atómico detectó proceso existente")
            return
        }
        pedidoStartTime = System.currentTimeMillis()
        
        // Cambiar apariencia del botón
        btnConfirmarPedido.isEnabled = false
        btnConfirmarPedido.text = "⏳ Procesando..."
        btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
        btnConfirmarPedido.alpha = 0.7f
        containerProgreso.visibility = View.VISIBLE
        progressBarHorizontal.progress = 5
        textProgreso.text = "5%"
        textEstado.text = "Iniciando validación..."
        textProgreso.setTextColor(Color.RED)
        // Liberar el bloqueo si el pedido supera el tiempo de espera
        scope.launch {
            delay(tiempoEsperaMs)
            if (enProceso.get() && System.currentTimeMillis() - pedidoStartTime > tiempoEsperaMs) {
                withContext(Dispatchers.Main) {
                    restablecerBotonTimeout()
                }
            }
        }
        
        // 4. COMENZAR (10%)
        showAlert(10, "Validando propina...")
        
        // 5. VALIDAR PROPINA MÍNIMA
        val propinaUsuario = editPropina.text.toString().toDoubleOrNull() ?: 0.0
        // Only delivery orders need the minimum here. For table orders the required value is 0, so
        // this check never stops them, while calcularTotales still charges the minimum through
        // propina. With a delivery minimum of 3000 and "2000" typed, the field is set to 3000 and
        // confirmation stops so the user can review the new total.
        val propinaMinimaRequerida = if (esDomicilio && propinaMinimaActiva) propinaMinima else 0.0

        if (propinaMinimaActiva && propinaMinimaRequerida > 0 && propinaUsuario < propinaMinimaRequerida) {
            // Released before returning, so the user can confirm again after seeing the corrected
            // tip.
            enProceso.set(false)
            
            // Restaurar botón
            btnConfirmarPedido.isEnabled = true
            btnConfirmarPedido.text = "✅ Confirmar Pedido"
            btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
            btnConfirmarPedido.alpha = 1.0f
            containerProgreso.visibility = View.GONE
            
            // Poner el valor mínimo en el campo de propina
            editPropina.setText(propinaMinimaRequerida.toInt().toString())
            editPropina.setSelection(editPropina.text.length)
            propina = propinaMinimaRequerida
            calcularTotales()
            
            Toast.makeText(
                this, 
                "🚫 Propina mínima requerida: $${String.format("%.0f", propinaMinimaRequerida)} COP", 
                Toast.LENGTH_LONG
            ).show()
            Log.w(TAG, "🚫 Propina insuficiente: $propinaUsuario < $propinaMinimaRequerida")
            return
        }

    // 6. VALIDAR COORDENADAS DE DOMICILIO (20%)
        if (esDomicilio) {
            showAlert(20, "Verificando coordenadas...")
            // Coordinates come from the launching Intent; if either one is exactly 0.0, the order
            // stops.
            val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
            val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)

            if (latitud == 0.0 || longitud == 0.0) {
                enProceso.set(false)
                
                // Restaurar botón
                btnConfirmarPedido.isEnabled = true
                btnConfirmarPedido.text = "✅ Confirmar Pedido"
                btnConfirmarPedido.setBackgroundColor(Color.parseColor("#4CAF50"))
                btnConfirmarPedido.alpha = 1.0f
                containerProgreso.visibility = View.GONE
                
                Toast.makeText(this, "📍 Error: No se detectaron coordenadas para el domicilio", Toast.LENGTH_LONG).show()
                Log.e(TAG, "📍 Sin coordenadas para domicilio - Lat: $latitud, Lon: $longitud")
                return
            }
        }
        
        // 7. VALIDACIONES EXITOSAS (30%)
        showAlert(30, "Todas las validaciones pasaron ✓")
        
        Log.d(TAG, "✅✅✅ TODAS LAS VALIDACIONES PASADAS - Procediendo...")
        Log.d(TAG, "📊 RESUMEN - Carrito: ${carritoItems.size} items, Propina: $propinaUsuario, Mínima requerida: $propinaMinimaRequerida, Domicilio: $esDomicilio, IVA: $aplicarImpuesto")
        
        // Si todas las validaciones pasaron, proceder
        Handler(Looper.getMainLooper()).postDelayed({
            procederConConfirmacionOptimizada()
        }, 500)
        
        val tiempoValidacion = System.currentTimeMillis() - tiempoInicio
        Log.d(TAG, "⏱️ confirmarPedido validación tomó ${tiempoValidacion}ms")
    }

    /**
     * Builds the orders insert with 16 placeholders for table orders, 18 for delivery orders, and
     * 20 when the Intent also carries a non-zero latitude. insertarPedido binds parameters in the
     * same order and tests the same latitude condition, so the two must change together. estado is
     * always the literal 'pendiente'.
     */
    private fun buildInsertPedidoSql(): String {
        if (esDomicilio) {
            val tieneCoordenadas = intent.getDoubleExtra("latitud_domicilio", 0.0) != 0.0
            val sqlDomicilio = """
            INSERT INTO pedidos (
                codigo_pedido, mesa_id, usuario_id, email_usuario, restaurante_id,
                estado, total, tipo_pedido, subtotal, impuestos, notas, turno, hora_llegada,
                propina, fecha, creado_en, actualizado_en,
                direccion_domicilio, instrucciones_domicilio
                ${if (tieneCoordenadas) ", latitud_domicilio, longitud_domicilio" else ""}
            ) VALUES (?, ?, ?, ?, ?, 'pendiente', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
                ${if (esDomicilio && intent.getDoubleExtra("latitud_domicilio", 0.0) != 0.0) ", ?, ?" else ""})
            """.trimIndent()
            return sqlDomicilio
        } else {
            return """INSERT INTO pedidos (
    codigo_pedido, mesa_id, usuario_id, email_usuario, restaurante_id,
    estado, total, tipo_pedido, subtotal, impuestos, notas, turno, hora_llegada,
    propina, fecha, creado_en, actualizado_en
) VALUES (?, ?, ?, ?, ?, 'pendiente', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""
        }
    }

    /**
     * Decides whether the minimum tip applies to a table order by counting the user's past orders
     * in completado, entregado or confirmado state at any restaurant with a non-zero id. Delivery
     * orders always get true without a query. An error gives false, so no minimum is enforced.
     */
    private suspend fun contarPedidosParaPropinaMinima(usuarioId: Int): Boolean {
        if (esDomicilio) return true
        return withContext(Dispatchers.IO) {
            try {
                val queryMesas = """SELECT COUNT(*) as total_mesas 
FROM pedidos 
WHERE usuario_id = ? 
AND restaurante_id != 0
AND estado IN ('completado', 'entregado', 'confirmado')"""

                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    queryMesas,
                    listOf(usuarioId)
                ) { stmt ->
                    var existe = false
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val totalMesas = rs.getInt("total_mesas")
                        Log.d(TAG, "📊 Historial pedidos en mesas: $totalMesas")
                        if (totalMesas >= MIN_PEDIDOS_PROPINA) {
                            existe = true
                        }
                    }
                    existe
                }.getOrThrow()
            } catch (e: Exception) {
                Log.e(TAG, "Error contando pedidos para propina: ${e.message}")
                false
            }
        }
    }

    // ✅ Inserción transaccional
    suspend fun crearPedidoTransaccionalCompleto(
        codigoPedido: String,
        usuarioId: Int,
        emailUsuario: String,
        notas: String,
        idTurno: Int,
        horaLlegada: String,
        numeroMesa: String
    ): Int {
        // Creates the order on one connection with auto-commit off: the orders row, then every
        // detail line, then the tip record when propina is positive, then a commit. A failed order
        // insert or detail batch rolls back and returns 0, as does any exception; a failed tip
        // record is only logged and the order still commits. The finally block restores
        // auto-commit and releases the connection on every path, including the early returns. The
        // result is the new order id, or 0 when no order was created.
        val startTime = System.currentTimeMillis()
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null

            try {
                try {
                    connection = DatabaseConnection.getConnection(this@CarritoActivity)

                    if (connection == null || connection.isClosed) {
                        Log.e("CarritoActivity", "❌ No se pudo obtener conexión")
                        return@withContext 0
                    }

                    // ✅ INICIAR TRANSACCIÓN
                    connection.autoCommit = false

                    try {
                        // 1. INSERTAR PEDIDO PRINCIPAL
                        val pedidoId = insertarPedido(
                            connection, codigoPedido, usuarioId, emailUsuario,
                            notas, idTurno, horaLlegada
                        )

                        if (pedidoId <= 0) {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error insertando pedido, haciendo rollback")
                            return@withContext 0
                        }

                        // 2. INSERTAR DETALLES (batch)
                        val detallesInsertados = insertarDetalles(connection, pedidoId)

                        if (!detallesInsertados) {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error en detalles, haciendo rollback")
                            return@withContext 0
                        }

                        // 3. REGISTRAR PROPINA (si aplica). The app asks no number of diners, so
                        // numero_comensales stays NULL.
                        if (propina > 0) {
                            val propinaRegistrada = registrarPropinaConexion(connection, pedidoId, null, propina)
                            if (!propinaRegistrada) {
                                Log.w("CarritoActivity", "⚠️ Error registrando propina, continuando...")
                            }
                        }

                        // 4. The sale, its delivery cost and the tip's distribution are recorded by
                        // registrarVentaYPropina once the order is committed.

                        // ✅ COMMIT - TODO EXITOSO
                        connection.commit()

                        val endTime = System.currentTimeMillis()
                        Log.d("CarritoActivity", "✅ TRANSACCIÓN COMPLETADA en ${endTime - startTime}ms")

                        return@withContext pedidoId

                    } catch (e: Exception) {
                        // ✅ ROLLBACK EN CASO DE ERROR
                        try {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error en transacción: ${e.message}")
                        } catch (rollbackEx: Exception) {
                            Log.e("CarritoActivity", "❌ Error haciendo rollback: ${rollbackEx.message}")
                        }
                        Log.e("CarritoActivity", "❌ Error transaccional: ${e.message}")
                        return@withContext 0
                    }

                } catch (e: Exception) {
                    Log.e("CarritoActivity", "❌ Error transaccional: ${e.message}")
                    return@withContext 0
                } finally {
                    // Restaurar auto-commit y liberar conexión
                    try {
                        if (connection != null && !connection.isClosed) {
                            connection.autoCommit = true
                            DatabaseConnection.releaseConnection(connection)
                        }
                    } catch (e: Exception) {
                        Log.e("CarritoActivity", "❌ Error liberando conexión: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error general en crearPedidoTransaccionalCompleto: ${e.message}")
                0
            }
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Solo la inserción del pedido (sin conexión propia)
    fun insertarPedido(
        connection: Connection,
        codigoPedido: String,
        usuarioId: Int,
        emailUsuario: String,
        notas: String,
        idTurno: Int,
        horaLlegada: String
    ): Int {
        // Inserts the orders row from the current totals fields and the delivery extras in the
        // Intent, and returns the database-generated key. It returns 0 when no row or key comes
        // back or anything throws. The timestamp is formatted in the device's default time zone
        // and used for fecha, creado_en and actualizado_en alike. Parameters are bound by position
        // and must match buildInsertPedidoSql: 16 always, 2 more for delivery, 2 more when the
        // latitude is non-zero.
        return try {
            val fecha = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(java.util.Date())

            // ✅ RECOGER DATOS DE DOMICILIO DE LOS INTENTS
            val direccionDomicilio: String? = intent.getStringExtra("direccion_domicilio")
            val instruccionesDomicilio: String? = intent.getStringExtra("instrucciones_domicilio")
            val latitudDomicilio: Double = intent.getDoubleExtra("latitud_domicilio", 0.0)
            val longitudDomicilio: Double = intent.getDoubleExtra("longitud_domicilio", 0.0)

            val sql = buildInsertPedidoSql()

            val statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)

            statement.use {
                // ✅ ASIGNAR PARÁMETROS
                var paramIndex = 1

                statement.setString(paramIndex++, codigoPedido)        // 1
                statement.setInt(paramIndex++, mesaId)                 // 2
                statement.setInt(paramIndex++, usuarioId)       // 3
                statement.setString(paramIndex++, emailUsuario)          // 4
                statement.setInt(paramIndex++, restauranteId)          // 5
                statement.setDouble(paramIndex++, totalGeneral)        // 6
                // The service type string is stored as tipo_pedido.
                statement.setString(paramIndex++, tipoServicio)        // 7
                statement.setDouble(paramIndex++, subtotal)            // 8
                statement.setDouble(paramIndex++, montoImpuestos)               // 9
                // Empty notes are stored as NULL.
                statement.setString(paramIndex++, if (notas.isNotEmpty()) notas else null) // 10
                statement.setInt(paramIndex++, idTurno)              // 11
                statement.setString(paramIndex++, horaLlegada)              // 12
                statement.setDouble(paramIndex++, propina)             // 13
                statement.setString(paramIndex++, fecha)               // 14
                statement.setString(paramIndex++, fecha)               // 15
                statement.setString(paramIndex++, fecha)               // 16

                // ✅ PARÁMETROS DE DOMICILIO
                if (esDomicilio) {
                    statement.setString(paramIndex++, direccionDomicilio)      // 17
                    statement.setString(paramIndex++, instruccionesDomicilio)  // 18

                    // Las coordenadas solo se asignan cuando hay latitud
                    if (latitudDomicilio != 0.0) {
                        statement.setDouble(paramIndex++, latitudDomicilio)    // 19
                        // Last parameter, so paramIndex is not advanced.
                        statement.setDouble(paramIndex, longitudDomicilio)     // 20
                    }
                }

                val affectedRows = statement.executeUpdate()

                if (affectedRows > 0) {
                    val generatedKeys = statement.generatedKeys
                    if (generatedKeys.next()) {
                        val pedidoId = generatedKeys.getInt(1)
                        Log.d("CarritoActivity", "✅ Pedido insertado - ID: $pedidoId")
                        return pedidoId
                    }
                }

                0
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando pedido: ${e.message}")
            0
        }
    }

    // ✅ FUNCIÓN AUXILIAR PARA ACTUALIZAR TIPO SERVICIO
    fun actualizarTipoServicio() {
        // Delivery takes precedence over waiter mode, and waiter mode needs a positive meseroId:
        // esMesero with meseroId 0 yields mesa_autoservicio. onCreate calls this after reading the
        // Intent and before the configuration loads, since tiempoEsperaMs, the tip minimum and the
        // distribution all depend on the result.
        tipoServicio = when {
            esDomicilio -> "domicilio"
            esMesero && meseroId > 0 -> "mesa_mesero"
            else -> "mesa_autoservicio"
        }

        // Waiter and self-service table orders share the "mesa" tip type.
        tipoPropina = when {
            esDomicilio -> "domicilio"
            else -> "mesa"
        }

        android.util.Log.d("CarritoActivity", "🎯 Tipo de servicio: $tipoServicio, Tipo propina: $tipoPropina")
    }

    /**
     * Posts a local high-priority notification for the confirmed order. On Android 8.0 and later
     * the channel is created on each call, which the platform ignores once the channel exists. The
     * notification id is pedidoId, so a later notification with that id, such as the one from
     * notificarClientePedido, replaces it. Errors are only logged.
     */
    fun mostrarNotificacionPedido(pedidoId: Int, estado: String, total: Double, numeroPedido: String) {
        try {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager

            // Crear canal de notificación (necesario para Android 8.0+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = android.app.NotificationChannel(
                    "canal_pedidos",
                    "Notificaciones de Pedidos",
                    android.app.NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(channel)
            }

            val notificationBuilder = androidx.core.app.NotificationCompat.Builder(this, "canal_pedidos")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("✅ Pedido Confirmado - $numeroPedido")
                .setContentText("Pedido #$pedidoId - Total: $${String.format("%.0f", total)}")
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)

            notificationManager.notify(pedidoId, notificationBuilder.build())

        } catch (e: Exception) {
            android.util.Log.e("CarritoActivity", "❌ Error enviando notificación local: ${e.message}")
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Determinar configuración de distribución
    fun getDistributionConfig(tipoServicio: String): ConfigDistribucion {
        // Built-in split used when the database has no active row for the service type. With a
        // 10000 tip, mesa_mesero gives 8000 to the restaurant and 2000 to the waiter. Every other
        // type, including unknown ones, gives all 10000 to the waiter, and the app share is always
        // 0.
        return when (tipoServicio) {
            "mesa_mesero" -> ConfigDistribucion(
                tipoServicio = "mesa_mesero",
                porcentajeRestaurante = 80.0,
                porcentajeMesero = 20.0,
                porcentajeApp = 0.0,
                activo = true
            )
            "mesa_autoservicio" -> ConfigDistribucion(
                tipoServicio = "mesa_autoservicio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
            "domicilio" -> ConfigDistribucion(
                tipoServicio = "domicilio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
            else -> ConfigDistribucion(
                tipoServicio = "mesa_autoservicio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
        }
    }

    /**
     * Fallback used by calcularDistribucionPropina when its lookup throws. It records 100/0/0
     * percentages under the current tipoServicio label.
     */
    fun getTipDistribution(monto: Double): DistribucionPropina {
        // Toda la propina se asigna al restaurante
        return DistribucionPropina(
            montoTotal = monto,
            montoRestaurante = monto,
            montoMesero = 0.0,
            montoApp = 0.0,
            porcentajeRestaurante = 100.0,
            porcentajeMesero = 0.0,
            porcentajeApp = 0.0,
            tipoServicio = tipoServicio
        )
    }

    /**
     * Adds one batched insert per cart line and runs them together on the caller's connection. An
     * empty cart counts as success without touching the database. Otherwise every batch result
     * must be zero or more for true, and any exception gives false, so the caller rolls back.
     */
    fun insertarDetalles(connection: Connection, pedidoId: Int): Boolean {
        return try {
            if (carritoItems.isEmpty()) return true

            val sql = """
            INSERT INTO detalles_pedido 
            (pedido_id, producto_id, cantidad, precio_unitario, subtotal, notas) 
            VALUES (?, ?, ?, ?, ?, ?)
        """.trimIndent()

            val statement = connection.prepareStatement(sql)

            statement.use {
                carritoItems.forEach { item ->
                    statement.setInt(1, pedidoId)
                    statement.setInt(2, item.productoId)
                    statement.setInt(3, item.cantidad)
                    statement.setDouble(4, item.precioUnitario)
                    statement.setDouble(5, item.subtotal)
                    statement.setString(6, item.notas)
                    statement.addBatch()
                }

                val results = statement.executeBatch()
                val insertedCount = results.count { it >= 0 }

                Log.d("CarritoActivity", "✅ Detalles batch: $insertedCount/${carritoItems.size} insertados")
                insertedCount == carritoItems.size
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error en batch detalles: ${e.message}")
            false
        }
    }

    // ✅ registrarPropinaConexion con inserción de domicilio
    fun registrarPropinaConexion(connection: Connection, pedidoId: Int, numeroComensales: Int?, propinaTotal: Double): Boolean {
        // Writes the tip to propinas_transacciones on the caller's connection, so it is part of
        // the order transaction. The waiter id goes in only when positive, else SQL NULL;
        // numeroComensales may be null; tipoPropina is stored as tipo_servicio; and
        // procesado_distribucion always starts at 0. For delivery orders a cuadre_domicilios row
        // is also added. That row's outcome does not change the result, which is true only when
        // the tip row was inserted.
        return try {
            val sql = """
        INSERT INTO propinas_transacciones 
        (pedido_id, usuario_id, restaurante_id, mesero_id, numero_comensales, 
         propina_total, tipo_servicio, procesado_distribucion) 
        VALUES (?, ?, ?, ?, ?, ?, ?, 0)
    """.trimIndent()

            val statement = connection.prepareStatement(sql)
            // use closes the statement and yields executeUpdate's row count.
            val rowsAffected = statement.use {
            statement.setInt(1, pedidoId)
            statement.setInt(2, idUsuarioActual)
            statement.setInt(3, restauranteId)

            if (meseroId > 0) {
                statement.setInt(4, meseroId)
            } else {
                statement.setNull(4, Types.INTEGER)
            }

            statement.setObject(5, numeroComensales)
            statement.setDouble(6, propinaTotal)
            statement.setString(7, tipoPropina)

                statement.executeUpdate()
            }
            val propinaInsertada = rowsAffected > 0

            if (propinaInsertada) {
                Log.d("CarritoActivity", "✅ Propina registrada: $$propinaTotal para pedido $pedidoId")
            }

            // ✅ INSERTAR EN CUADRE_DOMICILIOS SI ES DOMICILIO
            if (esDomicilio) {
                val cuadreInsertado = registrarCuadreDomicilio(connection, pedidoId, propinaTotal)
                if (cuadreInsertado) {
                    Log.d("CarritoActivity", "✅ Cuadre de domicilio registrado para pedido $pedidoId")
                }
            }

            // The distribution is written by procesarPropinaSegunModelo, from the restaurant's model.
            return propinaInsertada

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error registrando propina/cuadre: ${e.message}")
            false
        }
    }

    // ✅ FUNCIÓN: Insertar distribución completa (en la misma conexión)
    private fun insertDistribucionCompleta(connection: Connection, pedidoId: Int, propinaTotal: Double): Boolean {
        // Inserts a distribuciones_propina row built from getTipDistribution, so the whole tip is
        // recorded as the restaurant's, with tipo_propina fixed to 'mesa'. Returns true when a row
        // changed; errors give false.
        return try {
            val distribucion = getTipDistribution(propinaTotal)

            val sql = """
            INSERT INTO distribuciones_propina (
                pedido_id, tipo_propina, propina_monto, tipo_servicio,
                porcentaje_restaurante, porcentaje_mesero, porcentaje_app,
                monto_restaurante, monto_mesero, monto_app, restaurante_id, usuario_id
            ) VALUES (?, 'mesa', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimIndent()

            val statement = connection.prepareStatement(sql)
            statement.setInt(1, pedidoId)
            statement.setDouble(2, distribucion.montoTotal)
            statement.setString(3, distribucion.tipoServicio)
            statement.setDouble(4, distribucion.porcentajeRestaurante)
            statement.setDouble(5, distribucion.porcentajeMesero)
            statement.setDouble(6, distribucion.porcentajeApp)
            statement.setDouble(7, distribucion.montoRestaurante)
            statement.setDouble(8, distribucion.montoMesero)
            statement.setDouble(9, distribucion.montoApp)
            statement.setInt(10, restauranteId)
            statement.setInt(11, idUsuarioActual)

            val rowsAffected = statement.executeUpdate()
            rowsAffected > 0

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando distribución: ${e.message}")
            false
        }
    }

    // ✅ Registrar en cuadre_domicilios
    private fun registrarCuadreDomicilio(connection: Connection, pedidoId: Int, propinaTotal: Double): Boolean {
        // Adds the delivery reconciliation row for the order, dated with the database's CURDATE
        // and carrying the tip as propina_generada. Returns true when a row was inserted and false
        // on any error.
        return try {
            val sql = """
            INSERT INTO cuadre_domicilios 
            (pedido_id, usuario_id, restaurante_id, tipo_servicio, propina_generada, fecha) 
            VALUES (?, ?, ?, ?, ?, CURDATE())
        """.trimIndent()

            val statement = connection.prepareStatement(sql)
            val rowsAffected = statement.use {
            statement.setInt(1, pedidoId)
            statement.setInt(2, idUsuarioActual)
            statement.setInt(3, restauranteId)
            statement.setString(4, "domicilio")
            statement.setDouble(5, propinaTotal)

                statement.executeUpdate()
            }
            Log.d("CarritoActivity", "✅ Cuadre domicilios: $rowsAffected fila(s) insertada(s)")

            rowsAffected > 0

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando en cuadre_domicilios: ${e.message}")
            false
        }
    }

    // Data classes para distribución
    data class ConfigDistribucion(
        val tipoServicio: String,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val porcentajeApp: Double,
        val activo: Boolean
    )
    /**
     * Amounts are in the tip's currency units and left unrounded; percentages are kept as given,
     * on a 0 to 100 scale.
     */
    data class DistribucionPropina(
        val montoTotal: Double,
        val montoRestaurante: Double,
        val montoMesero: Double,
        val montoApp: Double,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val porcentajeApp: Double,
        val tipoServicio: String
    )

    // ==================== CONFIRMACIÓN DE PEDIDO ====================
    
    fun mostrarConfirmacionPedido(
        pedidoInternoId: Int,
        codigoPedido: String,
        codigoMesa: String,
        turno_global_id: Int,
        horaActual: String,
        turno: String
    ) {
        /**
         * Builds a non-cancelable dialog with the order summary and a progress bar. The navigation
         * buttons stay hidden until the bar's 3-second run ends, so the dialog can only be closed
         * after that, through one of them. The total shown is the current totalGeneral.
         */
        val dialogView = AlertDialog.Builder(this)
        dialogView.setTitle("✅ Pedido Confirmado")

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50, 30, 50, 30)
            setBackgroundColor(0xFF333333.toInt())
        }

        val texto = TextView(this).apply {
            text = """
            Tu pedido ha sido registrado exitosamente.

            📋 Código: $codigoPedido
            🔢 Pedido interno: #${pedidoInternoId}
            🪑 Mesa: #$codigoMesa
            🎫 $turno
            🕒 Hora: $horaActual
            💰 Total: $${String.format("%.0f", totalGeneral)}

            ⚡ Puedes ver el progreso de tu turno en cualquier momento
            """.trimIndent()
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 16f
            setPadding(0, 0, 0, 30)
            gravity = Gravity.CENTER
        }

        /**
         * A local bar, separate from the activity's progressBar field.
         */
        val progressBar = ProgressBar(this).apply {
            visibility = View.VISIBLE
        }
        
        // ✅ BOTONES PARA NAVEGAR
        val layoutBotones = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        
        val btnVerEstado = Button(this).apply {
            text = "📱 Ver Progreso del Turno"
            setBackgroundColor(0xFF6200EE.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(40, 20, 40, 20)
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginEnd = 10
            }
        }
        
        val btnVolverMenu = Button(this).apply {
            text = "🍽️ Volver al Menú"
            setBackgroundColor(0xFF03DAC5.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(40, 20, 40, 20)
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginStart = 10
            }
        }
        
        layoutBotones.addView(btnVerEstado)
        layoutBotones.addView(btnVolverMenu)
        layout.addView(texto)
        layout.addView(progressBar)
        layout.addView(layoutBotones)

        dialogView.setView(layout)
        dialogView.setCancelable(false)

        val dialog = dialogView.create()
        dialog.show()

        // Anima la barra y luego muestra los botones de navegación
        CoroutineScope(Dispatchers.Main).launch {
            val totalTime = 3000L
            val frequency = 50L
            val maxSteps = totalTime / frequency

            for (i in 0..maxSteps) {
                val progress = (i.toFloat() / maxSteps.toFloat()) * 100
                progressBar.progress = progress.toInt()
                delay(frequency)
            }

            progressBar.visibility = View.GONE
            layoutBotones.visibility = View.VISIBLE
        }

        btnVerEstado.setOnClickListener {
            irAEstadoTurno(dialog, pedidoInternoId, turno_global_id)
        }

        btnVolverMenu.setOnClickListener {
            irAPedido(dialog)
        }
    }

    /**
     * Opens the turn status screen, then empties the cart and finishes through returnCartResult,
     * so the caller receives an empty cart.
     */
    private fun irAEstadoTurno(dialog: AlertDialog, pedidoId: Int, turno: Int) {
        dialog.dismiss()
        startActivity(Intent(this, EstadoTurnoActivity::class.java).apply {
            putExtra("pedido_id", pedidoId)
            putExtra("restaurante_id", restauranteId)
            putExtra("turno_usuario", turno)
            putExtra("user_data", datosUsuario?.toString())
        })
        carritoItems.clear()
        returnCartResult()
    }

    /**
     * Empties the cart before returning it, so the caller gets an empty list after a confirmed
     * order.
     */
    private fun irAPedido(dialog: AlertDialog) {
        dialog.dismiss()
        carritoItems.clear()
        returnCartResult()
    }

    /**
     * Order matters here. Views are bound before waiter mode and the progress panel use them. The
     * cart and ids come from the Intent before the adapter and the service type are set up. The
     * quick tax-free total is shown before the configuration loads start in lifecycleScope. The
     * bar steps 10, 30, 50 and 70 are cosmetic, and loading continues from 75 in
     * cargarConfiguracionCompleta.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carrito)

        val tiempoInicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "⏱️ INICIANDO CarritoActivity")
        Toast.makeText(this, "🔄 Cargando datos para su pedido...", Toast.LENGTH_LONG).show()

        esMesero = intent.getBooleanExtra("es_mesero", false)
        meseroId = intent.getIntExtra("mesero_id", 0)
        esDomicilio = intent.getBooleanExtra("es_domicilio", false)

        vincularVistas()

        // Waiter mode needs both the flag and a positive id, the same test actualizarTipoServicio
        // uses.
        if (esMesero && meseroId > 0) {
            Log.d("CarritoActivity", "👔 Carrito siendo gestionado por mesero ID: $meseroId")
            configurarModoMesero()
        }

        containerProgreso.visibility = View.VISIBLE
        progressBarHorizontal.progress = 10
        textProgreso.text = "10%"
        textEstado.text = "Inicializando carrito..."
        textProgreso.setTextColor(Color.RED)

        verificarCoordenadasDomicilio()

        // Cada item llega como "id|nombre|cantidad|precio|subtotal|extra"
        carritoItems = intent.getStringArrayListExtra("carrito")?.map { item ->
            val partes = item.split("|")
            // A malformed entry throws here and stops onCreate: the first, third, fourth and fifth
            // fields must parse as numbers. A sixth field that is missing or empty gives a null
            // note.
            CarritoItem(
                partes[0].toInt(),
                partes[1],
                partes[2].toInt(),
                partes[3].toDouble(),
                partes[4].toDouble(),
                if (partes.size > 5 && partes[5].isNotEmpty()) partes[5] else null
            )
        }?.toMutableList() ?: mutableListOf()

        mesaId = intent.getIntExtra("mesa_id", 0)
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        // The extra defaults to the field's current value, false; configuration loading later
        // replaces it with the restaurant's setting.
        aplicarImpuesto = intent.getBooleanExtra("aplicar_impuesto", aplicarImpuesto)

        val userData = intent.getStringExtra("user_data")
        // An absent or empty user_data extra leaves datosUsuario null, which makes the user id 0
        // wherever it is read.
        datosUsuario = if (!userData.isNullOrEmpty()) JSONObject(userData) else null

        progressBarHorizontal.progress = 30
        textProgreso.text = "30%"
        textEstado.text = "Configurando carrito..."

        configurarRecyclerView()
        actualizarTipoServicio()

        progressBarHorizontal.progress = 50
        textProgreso.text = "50%"
        textEstado.text = "Preparando cálculo de totales..."

        calcularTotalesRapido()

        progressBarHorizontal.progress = 70
        textProgreso.text = "70%"
        textEstado.text = "Cargando configuración del restaurante..."

        // Launched in lifecycleScope rather than scope, so the lifecycle cancels it.
        lifecycleScope.launch {
            cargarConfiguracionCompleta()
        }

        Log.d("CarritoActivity", "⏱️ CarritoActivity creado en ${System.currentTimeMillis() - tiempoInicio}ms")
    }

    /**
     * Releases the in-progress flag and cancels scope, stopping any running confirmation and the
     * timeout timer; coroutines in lifecycleScope are cancelled by the lifecycle itself.
     */
    override fun onDestroy() {
        super.onDestroy()
        enProceso.set(false)
        scope.cancel("Activity destroyed")
    }
    
    // ==================== PROPINA - MEJORAS SOLO VISUALES ====================
    
    /**
     * Muestra información sobre la propina sugerida (solo informativa, NO suma al total)
     */
    fun mostrarInfoPropina(
        montoSugerido: Double,
        esDomicilio: Boolean,
        esClienteFrecuente: Boolean
    ) {
        // The esDomicilio parameter shadows the field, while esMesero is the field. Waiter mode
        // takes precedence over every other case, but its message only reaches the log because the
        // toast below is skipped in waiter mode. A delivery for a customer who is not frequent
        // gets the plain suggested-tip message.
        val mensaje = when {
            esMesero -> {
                "👔 Modo mesero - Propina sugerida: $${String.format("%.0f", montoSugerido)} COP"
            }
            esDomicilio && esClienteFrecuente -> {
                "🏍️ Propina mínima requerida para domicilio: $${String.format("%.0f", montoSugerido)} COP"
            }
            esClienteFrecuente -> {
                "🪑 Propina sugerida para cliente frecuente: $${String.format("%.0f", montoSugerido)} COP"
            }
            else -> {
                "🪑 Propina sugerida: $${String.format("%.0f", montoSugerido)} COP"
            }
        }
        
        // Solo mostrar información, NO sumar al total
        Log.d("CarritoActivity", "💰 Info propina: $mensaje")
        
        // Solo mostrar toast en modo cliente normal
        if (!esMesero) {
            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Configura UI visual para el carrito de mesero
     */
    fun configurarModoMesero() {
        // Must run after vincularVistas. The title view is looked up with a safe call, so a layout
        // without textTitle is tolerated. The button label set here lasts only until
        // actualizarResumenPedido writes its own label.
        try {
            // Cambiar título visual
            findViewById<TextView>(R.id.textTitle)?.apply {
                text = "👔 Carrito - Modo Mesero"
                setTextColor(android.graphics.Color.parseColor("#1976D2"))
            }
            
            // Cambiar texto del botón
            btnConfirmarPedido.text = "👔 Confirmar Pedido Mesero"
            
            // Mostrar información de modo mesero
            Toast.makeText(this, "👔 Modo mesero activado", Toast.LENGTH_SHORT).show()
            
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error configurando modo mesero: ${e.message}")
        }
    }

    fun notificarClientePedido(pedidoId: Int, codigo: String, total: Double) {
        try {
            // Posts the client notification that opens EstadoTurnoActivity for the order. The
            // request code pedidoId keeps the pending intents of different orders apart, and
            // FLAG_IMMUTABLE keeps the intent's extras fixed. The notification id is also
            // pedidoId, so it replaces an earlier notification with that id.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Canal de notificación
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "canal_cliente",
                    "Mis Pedidos",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }

            // Intent para ver estado
            val intent = Intent(this, EstadoTurnoActivity::class.java).apply {
                putExtra("pedido_id", pedidoId)
                putExtra("restaurante_id", restauranteId)
                putExtra("user_data", datosUsuario?.toString())
            }

            val pendingIntent = PendingIntent.getActivity(
                this, pedidoId, intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(this, "canal_cliente")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("✅ Pedido Confirmado #$codigo")
                .setContentText("Tu pedido ha sido recibido - Total: $${String.format("%.0f", total)}")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()

            notificationManager.notify(pedidoId, notification)

        } catch (e: Exception) {
            Log.e("CarritoActivity", "Error notificación cliente: ${e.message}")
        }
    }
    
    fun mostrarDistribucionPropina(distribucion: DistribucionPropina) {
        // The text depends on the split's own tipoServicio. Amounts use two decimals, and
        // percentages print as Double values such as 20.0%. The dialog is posted with
        // runOnUiThread, so callers on any thread can use this.
        val mensaje = when (distribucion.tipoServicio) {
            "domicilio" -> {
                """
                🏍️ DISTRIBUCIÓN PARA DOMICILIO
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                💰 El costo del domicilio va directamente al restaurante
                
                *Coordinación, domiciliarios y plataforma
            """.trimIndent()
            }

            "mesa_mesero" -> {
                """
                👔 DISTRIBUCIÓN CON MESERO
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                👨‍💼 Para el mesero: $${String.format("%.2f", distribucion.montoMesero)} (${distribucion.porcentajeMesero}%)
                
                *El restaurante gana con el sistema administrativo
            """.trimIndent()
            }

            else -> {
                """
                📱 DISTRIBUCIÓN AUTOMÁTICA
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                
                *Plataforma, automatización y eficiencia
            """.trimIndent()
            }
        }
        
        runOnUiThread {
            mostrarDialogoPropina(mensaje)
        }
    }

    private fun mostrarDialogoPropina(mensaje: String) {
        AlertDialog.Builder(this)
            .setTitle("💰 Distribución de propina")
            .setMessage(mensaje)
            .setPositiveButton("Entendido", null)
            .show()
    }
    
    fun notificarRestaurante(pedidoId: Int, codigo: String, total: Double, mesa: String) {
        Log.d("CarritoActivity", "🔥 NOTIFICANDO AL RESTAURANTE")

        // ✅ VERIFICAR QUE NO SEA EL RESTAURANTE QUIEN ENVÍA
        val prefs = getSharedPreferences("user_session", MODE_PRIVATE)
        val userType = prefs.getString("user_type", "cliente")


        if (userType == "restaurante") {
            Log.w("CarritoActivity", "⚠️ ES RESTAURANTE - No se envía notificación local")
            return
        }

        // ✅ GUARDAR EN SHARED PREFERENCES
        val prefsPedidos = getSharedPreferences("pedidos_nuevos", MODE_PRIVATE)
        prefsPedidos.edit().apply {
            putInt("ultimo_pedido_id", pedidoId)
            putString("ultimo_pedido_codigo", codigo)
            putFloat("ultimo_pedido_total", total.toFloat())
            putString("ultimo_pedido_mesa", mesa)
            putLong("ultimo_pedido_timestamp", System.currentTimeMillis())
            putBoolean("hay_pedido_nuevo", true)
            apply()
        }

        // ✅ ENVIAR BROADCAST AL RESTAURANTE
        val intent = Intent("NUEVO_PEDIDO_ACTION").apply {
            putExtra("pedido_id", pedidoId)
            putExtra("codigo_pedido", codigo)
            putExtra("total", total)
            putExtra("mesa", mesa)
            putExtra("restaurante_id", restauranteId)
            putExtra("es_para_restaurante", true)
        }
        sendBroadcast(intent)

        Log.d("CarritoActivity", "✅ NOTIFICACIÓN AL RESTAURANTE COMPLETADA")
    }

    /**
     * Lee el campo activacion_iva del restaurante indicado.
     * Retorna false si no se encuentra el restaurante o si la consulta falla.
     */
    suspend fun obtenerActivacionIVADesdeBD(restauranteId: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            // Only an activacion_iva value of exactly 1 turns tax on; 0, 2 or a missing row all
            // give false.
            DatabaseConnection.executeQuerySimple(this@CarritoActivity, "SELECT activacion_iva FROM restaurantes WHERE id_restaurante = ?", listOf(restauranteId)) { ps ->
                val rs = ps.executeQuery()
                if (rs.next()) {
                        val activacionIva = rs.getInt("activacion_iva")
                        Log.d("CarritoActivity", "🔍 Valor activacion_iva desde BD: $activacionIva")
                        return@executeQuerySimple activacionIva == 1
                    } else {
                        Log.w("CarritoActivity", "⚠️ No se encontró el restaurante con ID: $restauranteId")
                        return@executeQuerySimple false
                }
            }.getOrThrow()
        }
        catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error leyendo activacion_iva desde BD: ${e.message}")
            false
        }
    }

    /**
     * Reads the minimum tip for a tipo_pedido. A missing or non-positive value triggers
     * buscarPropinaMinimaFallback, and an error gives 0. For "domicilio" with 3000 stored the
     * result is 3000; with 0 stored, the newest active row of any type decides.
     */
    suspend fun obtenerPropinaMinimaDesdeBD(tipoPedido: String): Double = withContext(Dispatchers.IO) {
        try {
            val sql = """
                SELECT propina_minima, tipo_pedido, activo, descripcion 
                FROM config_propina_minima 
                WHERE tipo_pedido = ? AND activo = 1
            """.trimIndent()

            val valorDesdeBD = DatabaseConnection.executeQuerySimple(
                this@CarritoActivity,
                sql,
                listOf<Any>(tipoPedido)
            ) { ps ->
                val rs = ps.executeQuery()
                // Only the first matching row is read, and the query has no ORDER BY, so when
                // several active rows match, the database's row order decides.
                if (rs.next()) {
                    val valor = rs.getDouble("propina_minima")
                    val tipoEncontrado = rs.getString("tipo_pedido")
                    val activo = rs.getInt("activo")
                    val descripcion = rs.getString("descripcion")

                    Log.d("CarritoActivity", "✅✅✅ VALOR ENCONTRADO EN BD")
                    Log.d("CarritoActivity", "   📌 Tipo: '$tipoEncontrado'")
                    Log.d("CarritoActivity", "   💰 Valor: $${String.format("%.0f", valor)} COP")
                    Log.d("CarritoActivity", "   🟢 Activo: $activo")
                    Log.d("CarritoActivity", "   📝 Descripción: $descripcion")

                    if (valor <= 0.0) {
                        Log.w("CarritoActivity", "⚠️ Valor de propina mínima es 0 o negativo")
                        null
                    } else valor
                } else {
                    Log.w("CarritoActivity", "⚠️ No se encontró configuración de propina para: '$tipoPedido'")
                    null
                }
            }.getOrThrow()

            // Sin valor válido en BD: usar el valor de respaldo
            valorDesdeBD ?: buscarPropinaMinimaFallback()

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error leyendo propina mínima: ${e.message}")
            0.0
        }
    }

    /**
     * Runs on the main thread after the 500 ms delay and does the actual order creation in scope.
     * The arrival time, table number and turn are fetched in parallel, and the order is created in
     * one transaction. On a positive id the notification, coordinate and tracking work is launched
     * as child jobs, and only the notification job is joined before finalizarPedido runs on the
     * main thread. A non-positive id shows mostrarErrorCreacionPedido, and any exception shows
     * mostrarErrorConfirmacion.
     */
    private fun procederConConfirmacionOptimizada() {
        val startTime = System.currentTimeMillis()

        Log.d("CarritoActivity", "⚡ INICIANDO CONFIRMACIÓN OPTIMIZADA")

        // 1. Mostrar carga con progreso
        mostrarProgreso(true)
        showStatus(10, "Validando datos...")

        // 2. Lanzar la confirmación en una corrutina
        scope.launch {
            try {
                // Obtener datos básicos
                val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
                // The placeholder address is used only when datosUsuario is null; a JSON object
                // without email throws from getString and lands in the catch below.
                val email = datosUsuario?.getString("email") ?: "usuario@ejemplo.com"
                val notas = editNotasPedido.text.toString().trim()
                // The order code is "PED" followed by the current time in milliseconds.
                val idPedido = "PED${System.currentTimeMillis()}"

                showStatus(20, "Preparando turno...")

                // 3. Calcular turno (asincrónico)
                val deferredHoraLlegada = async { obtenerHoraLlegada() }
                val deferredNumeroMesa = async { obtenerNumeroMesaDiferido(this@CarritoActivity) }
                // The turn's lookups run in their own scope, so a failed one reaches the catch
                // below instead of cancelling this coroutine.
                val (idTurno, infoTurno) = coroutineScope {
                    val deferredIdTurno = async { obtenerTurno(this@CarritoActivity, idUsuario) }
                    val deferredInfoTurno = async { obtenerInfoTurno(this@CarritoActivity, deferredIdTurno) }
                    deferredIdTurno.await() to deferredInfoTurno.await()
                }

                // Esperar resultados de turno
                val horaLlegada = deferredHoraLlegada.await()
                val numeroMesa = deferredNumeroMesa.await()

                showStatus(40, "Creando pedido...")

                // 4. Crear pedido
                val pedidoId = crearPedidoTransaccionalCompleto(
                    idPedido,
                    idUsuario,
                    email,
                    notas,
                    idTurno,
                    horaLlegada,
                    numeroMesa
                )

                // Only a positive id counts as a created order. Otherwise the loading view is
                // hidden and a creation error is shown.
                if (pedidoId > 0) {
                    Log.d("CarritoActivity", "✅✅✅ PEDIDO CREADO - ID: $pedidoId")
                    showStatus(80, "Finalizando proceso...")

                    // 5. Operaciones paralelas después de crear pedido
                    val notificationJob = launch {
                        notificacionesJob(
                            this@CarritoActivity,
                            pedidoId,
                            idPedido,
                            numeroMesa,
                            idTurno,
                            infoTurno,
                            idUsuario
                        )
                    }

                    // 6. Enviar coordenadas si es domicilio (paralelo)
                    if (esDomicilio) {
                        val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
                        val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)

                        if (latitud != 0.0 && longitud != 0.0) {
                            launch {
                                actualizarCoordenadasPedido(
                                    pedidoId,
                                    latitud,
                                    longitud
                                )
                            }
                        }
                    }

                    // 7. Tracking (paralelo)
                    launch {
                        registrarVentaYPropina(
                            pedidoId
                        )
                    }

                    // 8. Esperar notificación y finalizar
                    notificationJob.join()

                    // Only the notification job has been joined at this point. The coordinates and
                    // tracking launches are not awaited, so they may still be running when the
                    // confirmation is shown and finalized. The client's notification, which opens
                    // the order, was posted by notificacionesJob.
                    showStatus(95, "Preparando confirmación...")

                    showStatus(100, "¡Pedido confirmado!")
                    // Holds the bar at 100% for 300 ms before finalizarPedido runs.
                    delay(300)
                    withContext(Dispatchers.Main){
                        finalizarPedido(
                            pedidoId,
                            idPedido,
                            numeroMesa,
                            idTurno,
                            horaLlegada,
                            infoTurno,
                            startTime
                        )
                    }


                } else {
                    withContext(Dispatchers.Main){
                        mostrarErrorCreacionPedido()
                    }


                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    mostrarErrorConfirmacion(e)
                }

            }
        }
    }

}
