/*
 * Shows a customer the payment options a restaurant has set up for one order, and lets them mark
 * the order's payment as waiting for review. onCreate copies the order and restaurant data from
 * Intent extras, fills the header texts and starts a background read of the restaurant's row. That
 * read returns a JSON text of enabled methods plus a separate Base64 QR image, and the main thread
 * turns them into rows inside paymentMethodsLayout. The send button runs a single UPDATE on the
 * order's estado_pago and closes the screen when at least one row changed.
 */
package com.example.mesafastfood

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MetodosPagoClienteActivity : AppCompatActivity() {

    /**
     * View references bound in initViews; any method that touches them must run after onCreate has
     * called it, or lateinit throws.
     */
    private lateinit var restaurantNameView: TextView
    private lateinit var orderCodeView: TextView
    private lateinit var totalView: TextView
    private lateinit var paymentMethodsLayout: LinearLayout
    private lateinit var sendRequestButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Copied once from the Intent, with 0 and empty strings as fallbacks when an extra is missing;
     * a restaurantId with no matching row ends in the no-methods message.
     */
    private var orderId: Int = 0
    private var restaurantId: Int = 0
    private var orderTotal: Double = 0.0
    private var orderCode: String = ""
    private var restaurantName: String = ""

    private val logTag = "MetodosPagoCliente"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_metodos_pago_cliente)

        // Obtener datos del Intent
        orderId = intent.getIntExtra("pedido_id", 0)
        restaurantId = intent.getIntExtra("restaurante_id", 0)
        orderCode = intent.getStringExtra("codigo_pedido") ?: ""
        orderTotal = intent.getDoubleExtra("total_pedido", 0.0)
        // Only the name gets a visible fallback label; a missing code leaves the header showing
        // just its prefix.
        restaurantName = intent.getStringExtra("restaurante_nombre") ?: "Restaurante"

        Log.d(logTag, "🆕 Iniciando MetodosPagoClienteActivity")
        Log.d(logTag, "📦 Pedido ID: $orderId")
        Log.d(logTag, "🏪 Restaurante ID: $restaurantId")
        // The first $ is a literal character and the second starts the template, so a total of
        // 15000.0 logs as $15000.0.
        Log.d(logTag, "💰 Total: $$orderTotal")

        // initViews must run before loadPaymentMethods, because the load callbacks write into
        // paymentMethodsLayout and progressBar.
        initViews()
        loadPaymentMethods()
    }

    private fun initViews() {
        restaurantNameView = findViewById(R.id.textRestaurante)
        orderCodeView = findViewById(R.id.textCodigoPedido)
        totalView = findViewById(R.id.textTotal)
        paymentMethodsLayout = findViewById(R.id.layoutMetodosPago)
        sendRequestButton = findViewById(R.id.btnEnviarSolicitud)
        progressBar = findViewById(R.id.progressBar)

        // Configurar textos
        restaurantNameView.text = "🏪 $restaurantName"
        orderCodeView.text = "📦 Código: $orderCode"
        // %,.0f drops decimals and adds the default locale's grouping separator, so 25000.0 shows
        // as $25,000 under a locale that groups with commas.
        totalView.text = "💰 Total a pagar: $${String.format("%,.0f", orderTotal)}"

        // Configurar botón
        sendRequestButton.setOnClickListener {
            sendPaymentRequest()
        }
    }

    /**
     * Only toggles the spinner; each background job calls it with true before starting and with
     * false on both its success and error paths.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun loadPaymentMethods() {
        setLoading(true)
        // Database work runs on the IO dispatcher, and results return through
        // withContext(Dispatchers.Main) because views may only be changed on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (metodosPago, qrImageUrl) = fetchPaymentMethodsFromDb(restaurantId)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    // A null JSON text covers both a missing restaurant row and a row whose
                    // metodos_pago column is null.
                    if (metodosPago != null) {
                        showPaymentMethods(metodosPago, qrImageUrl)
                    } else {
                        showNoPaymentMethods()
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌ Error cargando métodos de pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@MetodosPagoClienteActivity,
                        "❌ Error al cargar métodos de pago", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun showPaymentMethods(metodosPago: String, qrImageUrl: String?) {
        try {
            // Invalid JSON throws here, before any view is removed, and ends in the catch below,
            // which appends the no-methods message.
            val json = JSONObject(metodosPago)
            // Clearing first means a repeated call replaces the rows instead of adding to them.
            paymentMethodsLayout.removeAllViews()

            // Mostrar Nequi
            if (json.optBoolean("nequi", false)) {
                val numero = json.optString("nequi_numero", "")
                addPaymentMethodView("Nequi", numero, "💚")
            }

            // Mostrar Daviplata
            if (json.optBoolean("daviplata", false)) {
                val numero = json.optString("daviplata_numero", "")
                addPaymentMethodView("Daviplata", numero, "💜")
            }

            // Mostrar Bre-B
            if (json.optBoolean("breve", false)) {
                val numero = json.optString("breve_numero", "")
                addPaymentMethodView("Bre-B", numero, "💙")
            }

            // Mostrar Transfiya
            if (json.optBoolean("transfiya", false)) {
                val numero = json.optString("transfiya_numero", "")
                addPaymentMethodView("Transfiya", numero, "🧡")
            }

            // Mostrar Bancolombia
            if (json.optBoolean("bancolombia", false)) {
                // Bancolombia reads its value from a _cuenta key instead of a _numero key like the
                // other methods.
                val numero = json.optString("bancolombia_cuenta", "")
                addPaymentMethodView("Bancolombia", numero, "💛")
            }

            // Mostrar QR si existe
            if (!qrImageUrl.isNullOrEmpty() && qrImageUrl.length > 100) {
                Log.d(logTag, "📱 Encontrado QR Base64 en campo separado, longitud: ${qrImageUrl.length}")
                addQrCodeView(qrImageUrl)
            } else {
                // Intentar obtener QR del JSON como fallback
                Log.d(logTag, "📱 No hay QR Base64 válido en campo separado")
                val qrUrlFromJson = json.optString("qr_image_url", "")
                if (qrUrlFromJson.isNotEmpty() && qrUrlFromJson.length > 100) {
                    Log.d(logTag, "📱 Encontrado QR Base64 en JSON, longitud: ${qrUrlFromJson.length}")
                    addQrCodeView(qrUrlFromJson)
                }
            }

            // Si no hay métodos, mostrar mensaje
            if (paymentMethodsLayout.childCount == 0) {
                showNoPaymentMethods()
            }

        } catch (e: Exception) {
            Log.e(logTag, "❌ Error mostrando métodos de pago: ${e.message}")
            showNoPaymentMethods()
        }
    }

    private fun addPaymentMethodView(nombre: String, numero: String, icono: String) {
        val inflater = LayoutInflater.from(this)
        // With a null parent, the item's root layout parameters are not applied; addView gives it
        // default ones.
        val view = inflater.inflate(R.layout.item_metodo_pago, null)

        val textNombre = view.findViewById<TextView>(R.id.textNombreMetodo)
        val textNumero = view.findViewById<TextView>(R.id.textNumeroMetodo)

        textNombre.text = "$icono $nombre"
        // An empty number is replaced by a prompt to contact the restaurant.
        textNumero.text = if (numero.isNotEmpty()) "Número: $numero" else "Contactar al restaurante"

        paymentMethodsLayout.addView(view)
    }

    /**
     * A QR row is added even when decoding fails; in every failed case the system gallery icon is
     * shown in place of the image.
     */
    private fun addQrCodeView(qrBase64: String) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.item_metodo_pago_qr, null)

        val textNombreQR = view.findViewById<TextView>(R.id.textNombreQR)
        val imageQR = view.findViewById<ImageView>(R.id.imageQR)

        textNombreQR.text = "📷 QR de Pago"

        try {
            if (qrBase64.isNotEmpty()) {
                // Limpiar el string Base64 en caso de que tenga prefijo
                val cleanBase64 = qrBase64
                    .replace("data:image/png;base64,", "")
                    .replace("data:image/jpeg;base64,", "")
                    .replace("data:image/jpg;base64,", "")
                    .trim()

                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch below handles. BitmapFactory returns null for bytes that are not a
                // decodable image, which the null check handles.
                val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

                if (bitmap != null) {
                    imageQR.setImageBitmap(bitmap)
                    Log.d(logTag, "✅ QR Base64 decodificado exitosamente")
                } else {
                    Log.e(logTag, "❌ Error: Bitmap es null después de decodificar Base64")
                    imageQR.setImageResource(android.R.drawable.ic_menu_gallery)
                }
            } else {
                Log.w(logTag, "⚠️ QR Base64 está vacío")
                imageQR.setImageResource(android.R.drawable.ic_menu_gallery)
            }
        } catch (e: Exception) {
            Log.e(logTag, "❌ Error decodificando Base64 QR: ${e.message}")
            imageQR.setImageResource(android.R.drawable.ic_menu_gallery)
        }

        paymentMethodsLayout.addView(view)
    }

    /**
     * Appends instead of replacing, so what the user sees depends on the layout already being
     * empty or cleared. The padding is in raw pixels.
     */
    private fun showNoPaymentMethods() {
        val textView = TextView(this)
        textView.text = "ℹ️ El restaurante no tiene métodos de pago configurados.\n\nPor favor contacta al restaurante directamente para realizar el pago."
        textView.setTextAppearance(android.R.style.TextAppearance_Material_Body1)
        textView.setPadding(32, 32, 32, 32)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        paymentMethodsLayout.addView(textView)
    }

    private fun sendPaymentRequest() {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The status text is fixed here; updatePaymentStatus writes whatever string it
                // receives.
                val success = updatePaymentStatus(orderId, "pendiente_revision")
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    if (success) {
                        Toast.makeText(this@MetodosPagoClienteActivity,
                            "✅ Solicitud de pago enviada al restaurante", Toast.LENGTH_LONG).show()
                        Log.d(logTag, "✅ Estado de pago actualizado a 'pendiente_revision'")
                        // finish runs only after a successful update; on false the screen stays
                        // open and the button can be pressed again.
                        finish()
                    } else {
                        Toast.makeText(this@MetodosPagoClienteActivity,
                            "❌ Error al enviar solicitud", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌ Error enviando solicitud de pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(this@MetodosPagoClienteActivity,
                        "Error al enviar solicitud", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns the metodos_pago and qr_metodos_pago values of the first matching row. It returns
     * two nulls when there is no row or when getConnection yields null, and rethrows other errors
     * to the caller. The inner withContext keeps the JDBC calls on the IO pool even if a caller is
     * on the main thread.
     */
    private suspend fun fetchPaymentMethodsFromDb(restauranteId: Int): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            var conn: Connection? = null
            var ps: PreparedStatement? = null
            var rs: ResultSet? = null
            try {
                conn = DatabaseConnection.getConnection(this@MetodosPagoClienteActivity)
                // The id is bound as a parameter, not concatenated into the SQL text.
                ps = conn?.prepareStatement("SELECT metodos_pago, qr_metodos_pago FROM restaurantes WHERE id_restaurante = ?")
                ps?.setInt(1, restauranteId)
                rs = ps?.executeQuery()
                if (rs != null && rs.next()) {
                    val metodosPago = rs.getString("metodos_pago")
                    val qrMetodosPago = rs.getString("qr_metodos_pago")

                    // Only prefixes are logged: the first 100 characters of the JSON, and the
                    // first 50 of the QR with its full length.
                    Log.d(logTag, "✅ Datos obtenidos - Metodos JSON: ${metodosPago?.take(100)}...")
                    Log.d(logTag, "✅ QR Base64: ${qrMetodosPago?.take(50)}... (longitud: ${qrMetodosPago?.length})")

                    Pair(metodosPago, qrMetodosPago)
                } else {
                    Pair(null, null)
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌ Error obteniendo métodos pago: ${e.message}")
                throw e
            } finally {
                // Closes in reverse order of opening, result set first and connection last. A
                // close error is logged and not rethrown, so it does not replace the returned pair
                // or the rethrown query error.
                try {
                    rs?.close()
                    ps?.close()
                    conn?.close()
                } catch (e: Exception) {
                    Log.e(logTag, "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns true only when executeUpdate reports at least one changed row. A null connection
     * gives null rows, which count as 0. Exceptions are logged and turned into false, so errors in
     * the update reach callers as false.
     */
    private suspend fun updatePaymentStatus(pedidoId: Int, estadoPago: String): Boolean {
        return withContext(Dispatchers.IO) {
            var conn: Connection? = null
            var ps: PreparedStatement? = null
            try {
                conn = DatabaseConnection.getConnection(this@MetodosPagoClienteActivity)
                ps = conn?.prepareStatement("UPDATE pedidos SET estado_pago = ? WHERE id_pedido = ?")
                ps?.setString(1, estadoPago)
                ps?.setInt(2, pedidoId)
                val updatedRows = ps?.executeUpdate()
                Log.d(logTag, "✅ Estado pago actualizado: ${updatedRows ?: 0} filas afectadas")
                (updatedRows ?: 0) > 0
            } catch (e: Exception) {
                Log.e(logTag, "❌ Error actualizando estado pago: ${e.message}")
                false
            } finally {
                try {
                    ps?.close()
                    conn?.close()
                } catch (e: Exception) {
                    Log.e(logTag, "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }
}
