package com.example.mesafastfood

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Owner-side profile screen. Most buttons open another activity with the same two extras,
 * "restaurante_id" and "user_data" (JSON text), so the receiving screens read the same keys.
 */
class PerfilRestauranteActivity : AppCompatActivity() {

    companion object

    // Views
    private lateinit var nameView: TextView
    private lateinit var descriptionText: TextView
    private lateinit var addressText: TextView
    private lateinit var scheduleText: TextView
    private lateinit var phoneText: TextView
    private lateinit var establishmentTypeText: TextView
    private lateinit var manageMenuButton: Button
    private lateinit var manageTablesButton: Button
    private lateinit var viewOrdersButton: Button
    private lateinit var settingsButton: Button
    private lateinit var callButton: Button
    private lateinit var backButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var statusText: TextView
    private lateinit var toggleSwitch: Switch
    private lateinit var saveIvaButton: Button

    /**
     * Created on the main thread during construction, so this Handler is bound to the main looper
     * and its posted work runs on the UI thread.
     */
    private val handler = Handler()
    private var userData: JSONObject? = null
    /**
     * Stays 0 until a restaurant is loaded, and 0 is what the intents carry if a screen is opened
     * before that.
     */
    private var restauranteId: Int = 0
    // Which image ("estandar", "dia", "logo" or QR) the picker is currently selecting
    private var imageTarget: String = ""
    private var activeDialog: AlertDialog? = null
    private var dialogView: View? = null

    private lateinit var paymentModeText: TextView
    private lateinit var tipsStatusText: TextView
    private lateinit var configDeliveryButton: Button
    private lateinit var paymentModesButton: Button
    private var loadingDialog: AlertDialog? = null

    private lateinit var prefs: SharedPreferences
    private var lastToastTime: Long = 0L
    private var lastCheckTime: Long = 0L
    private var lastTipsUpdateTime: Long = 0L
    private var lastModeUpdateTime: Long = 0L
    private var lastAlertTime: Long = 0L
    /**
     * Intervals in milliseconds: 120000 is 2 minutes, 300000 is 5 minutes, and alertInterval's
     * 30000 is 30 seconds.
     */
    private var checkInterval: Long = 120000L
    private var tipsUpdateInterval: Long = 300000L
    private var alertInterval: Long = 30000L
    private var isLoading: Boolean = false
    private var shownAlertIds: MutableSet<String> = mutableSetOf()

    /**
     * Registered as a field initializer so it happens before the activity is STARTED. Registering
     * later would throw.
     */
    private val imagePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImagePicked(uri)
        }


    private fun openPaymentActivity() {
        val intent = Intent(this, PasarelaPagosActivity::class.java).apply {
            putExtra("tipo_pago", "mensualidad")
            putExtra("restaurante_id", restauranteId)
            // A fixed Double, so the receiver must read it with getDoubleExtra. A Float or Int
            // read would return the default.
            putExtra("monto_total", 150000.0)
            // Null when no user data is loaded. Otherwise the JSON is sent as a string for the
            // next screen to parse.
            putExtra("user_data", userData?.toString())

        }
        startActivity(intent)
    }


    fun openAccounting(view: View) {
        Log.d("PerfilRestauranteActivity", "📊 Navegando a Contabilidad")

        val intent = Intent(this, ContabilidadActivity::class.java).apply {
            putExtra("restaurante_id", restauranteId)
            putExtra("user_data", userData?.toString())
        }

        startActivity(intent)
    }


    /**
     * Lets background coroutines close the loading dialog, since dialogs may only be touched on
     * the UI thread.
     */
    internal fun dismissLoadingDialogOnUiThread() {
        runOnUiThread {
            dismissLoadingDialog()
        }
    }

    private fun dismissLoadingDialog() {
        // Does nothing if the dialog was never created.
        loadingDialog?.dismiss()
    }

    fun onSettingsClick(view: View) {
        showDistributionStatistics()
    }

    private fun bindViews() {
        nameView = findViewById(R.id.textNombreRestaurante)
        descriptionText = findViewById(R.id.textDescripcion)
        addressText = findViewById(R.id.textDireccion)
        scheduleText = findViewById(R.id.textHorario)
        phoneText = findViewById(R.id.textTelefono)
        establishmentTypeText = findViewById(R.id.textTipoEstablecimiento)
        statusText = findViewById(R.id.textEstado)
        manageMenuButton = findViewById(R.id.btnGestionarMenu)
        manageTablesButton = findViewById(R.id.btnGestionarMesas)
        viewOrdersButton = findViewById(R.id.btnVerPedidos)
        settingsButton = findViewById(R.id.btnConfiguracion)
        callButton = findViewById(R.id.btnLlamar)
        backButton = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        toggleSwitch = findViewById(R.id.switchIVA)
        saveIvaButton = findViewById(R.id.btnGuardarIVA)
        paymentModeText = findViewById(R.id.textEstadoModoPago)
        tipsStatusText = findViewById(R.id.textEstadoPropinas)
        configDeliveryButton = findViewById(R.id.btnConfigDomicilios)
        paymentModesButton = findViewById(R.id.btnModosPago)

        // Placeholder texts are shown until the data arrives.
        nameView.text = "Cargando..."
        descriptionText.text = "Cargando descripción..."
        addressText.text = "Cargando dirección..."
        scheduleText.text = "Cargando horario..."
        phoneText.text = "Cargando..."
        establishmentTypeText.text = "Cargando..."
        statusText.text = "🔄 Cargando..."
        paymentModeText.text = "🔄 Cargando modo de pago..."
        tipsStatusText.text = "🔄 Cargando estado propinas..."
        // Must stay after the findViewById calls, because the IVA state is applied to
        // toggleSwitch, which is lateinit.
        loadIvaState()
    }

    private fun onImageSelected(uri: Uri?) {
        // The target is read once so the view lookup, button text and toast all use the same
        // value.
        val tipoActual = imageTarget
        Log.d("PerfilRestauranteActivity", "📸 Resultado de selección - URI: $uri, Tipo: $tipoActual")

        if (uri != null) {
            Log.d("PerfilRestauranteActivity", "✅ Imagen seleccionada: $uri para tipo: $tipoActual")

            try {
                // Any value other than "estandar", "dia" or "logo", including an empty target, is
                // treated as QR.
                val (imageViewId, buttonId) = when (tipoActual) {
                    "estandar" -> Pair(R.id.imageMenuEstandar, R.id.btnSeleccionarMenuEstandar)
                    "dia" -> Pair(R.id.imageMenuDia, R.id.btnSeleccionarMenuDia)
                    "logo" -> Pair(R.id.imageLogo, R.id.btnSeleccionarLogo)
                    else -> Pair(R.id.imageQR, R.id.btnSeleccionarQR)
                }

                if (imageViewId != -1) {
                    // When no dialog is open, dialogView is null and nothing is updated, but the
                    // toast below still shows.
                    dialogView?.findViewById<ImageView>(imageViewId)?.let { imageView ->
                        loadImageFromUri(imageView, uri)
                    }
                }

                if (buttonId != -1) {
                    dialogView?.findViewById<Button>(buttonId)?.let { button ->
                        button.text = when (tipoActual) {
                            "estandar" -> "Cambiar Menú"
                            "dia" -> "Cambiar Menú"
                            "logo" -> "Cambiar Logo"
                            else -> "Cambiar QR"
                        }
                    }
                }

                val mensaje = when (tipoActual) {
                    "estandar" -> "✅ Menú Estándar seleccionado"
                    "dia" -> "✅ Menú del Día seleccionado"
                    "logo" -> "✅ Logo seleccionado"
                    else -> "✅ QR seleccionado"
                }

                showThrottledToast(mensaje, Toast.LENGTH_SHORT)

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "Error procesando imagen seleccionada: ${e.message}")
                showThrottledToast("Error al cargar la imagen", Toast.LENGTH_SHORT)
            }
        } else {
            Log.d("PerfilRestauranteActivity", "❌ Selección de imagen cancelada por el usuario")
            showThrottledToast("Selección cancelada", Toast.LENGTH_SHORT)
        }
    }

    fun onForcedModeDismiss(di: DialogInterface, i: Int) {
       resetTurns()
    }

    fun openDeliveryManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "👥 Navegando a Gestión de Domiciliarios")
        val intent = Intent(this, GestionDomiciliariosActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun showInfoDialog(title: String, message: String) {
        // A null positive listener just closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("✅ Entendido", null)
            .show()
    }

    fun onImagePicked(uri: Uri?) {
        onImageSelected(uri)
    }

    fun onManageMenuClick(view: View) {
        Log.d("PerfilRestauranteActivity", "📋 Click en Gestionar Menús")
        showMenuManagementDialog()
    }

    fun showPendingDebtDialog(restaurante: EstadoRestaurante) {
        // Returns on zero, negative and NaN debt, because NaN > 0.0 is false.
        if (!(restaurante.deudaPendiente > 0.0)) return
        AlertDialog.Builder(this)
            .setTitle("💰 Mensualidad Pendiente")
            .setMessage(
                """
            Tienes una mensualidad pendiente de $${"%,.0f".format(restaurante.deudaPendiente)}.
            
            📊 Detalles:
            • Días vencidos: ${restaurante.diasVencidos}
            • Propinas acumuladas HOY: $${"%,.0f".format(restaurante.propinasAcumuladas)}
            
            ⚠️ Hasta que no pagues la mensualidad:
            • No podrás cambiar a modo Premium/Oro
            • El sistema forzará modo procesado
            
            ¿Deseas pagar ahora?
        """.trimIndent()
            )
            .setPositiveButton("💳 Pagar Mensualidad") { di, i ->
                onPayDebtClick(di, i)
            }
            .setNegativeButton("📊 Ver Detalles") { di, i ->
                onViewDebtDetailsClick(restaurante, di, i)
            }
            .setNeutralButton("🕒 Recordarme luego", null)
            .create()
            .show()
    }


    /**
     * Requires bindViews to have run first, since every button here is lateinit.
     */
    private fun setupListeners() {
        manageMenuButton.setOnClickListener {
            openMenuManagement(it)
        }
        manageTablesButton.setOnClickListener {
            openTableManagement(it)
        }
        viewOrdersButton.setOnClickListener {
            openOrders(it)
        }
        settingsButton.setOnClickListener {
            openRestaurantSettings(it)
        }
        callButton.setOnClickListener {
            onCallClick(it)
        }
        backButton.setOnClickListener {
            onBackClick(it)
        }
        saveIvaButton.setOnClickListener {
            onSaveIvaClick(it)
        }

        configDeliveryButton.setOnClickListener {
            loadConfiguration(it)
        }

        paymentModesButton.setOnClickListener {
            loadPaymentModes(it)
        }
        verificarPermisosDueno()
        cargarPropinasAutomaticamente()
        // Runs reloadAllSections on the main thread 500 ms after setup.
        handler.postDelayed({
            reloadAllSections()
        }, 500)
    }

    fun onPayDebtClick(di: DialogInterface, i: Int) {
        openPaymentActivity()
    }

    fun openMenuManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "📋 Navegando a Gestión de Menú")
        val intent = Intent(this, GestionMenuActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }



    fun openWaiterManagement(view: View) {
 val intent = Intent(this, GestionMeserosCompletaActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun onViewDebtDetailsClick(restaurante: EstadoRestaurante, di: DialogInterface, i: Int) {
        showMonthlyDetails(restaurante)
    }

    fun openTableManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "🪑 Navegando a Gestión de Mesas")
        val intent = Intent(this, GestionMesasActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun showForcedProcessedMode(restaurante: EstadoRestaurante) {
        val timestamp = System.currentTimeMillis() / 1000
        // The id includes the time in whole seconds. Two calls in the same second share an id, and
        // calls in different seconds never do. For example, restaurant 7 at 1700000000 gives
        // "modo_forzado_7_1700000000".
        val alertId = "modo_forzado_${restauranteId}_$timestamp"
        // Falls back to a generic reason when the server sends no motivoForzado.
        val razon = restaurante.motivoForzado ?: "Incumplimiento de condiciones"
        val propinasHoy = "%,.0f".format(restaurante.propinasAcumuladas)
        val minimoDiario = "%,.0f".format(restaurante.minimoPropinaDiaria)

        mostrarAlerta(
            "⚡ MODO PROCESADO FORZADO ACTIVADO",
            """
        La app ha tomado control de TODOS los pagos.
        
        📊 RAZÓN:
        $razon
        
        💰 ESTADO ACTUAL:
        • Propinas hoy: $$propinasHoy
        • Mínimo requerido: $$minimoDiario
        
        🔄 CAMBIOS APLICADOS:
        • App recibe el 100% de los pagos
        • Dinero transferido automáticamente
        
        💡 PARA RECUPERAR CONTROL:
        1. Paga el mínimo diario de propinas
        2. El sistema verificará automáticamente
        """.trimIndent(),
            "modo_forzado",
            alertId
        )
    }
    fun openOrders(view: View) {
        Log.d("PerfilRestauranteActivity", "📦 Navegando a Pedidos")
        val intent = Intent(this, PedidosRestauranteActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun openPaymentModes(view: View) {
        val intent = Intent(this, GestionModosPagoActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun openRestaurantSettings(view: View) {
        Log.d("PerfilRestauranteActivity", "⚙️ Navegando a Configuración")
        val intent = Intent(this, ConfiguracionRestauranteActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun onRetryClick(view: View) {
        showOwnerPanel()
    }

    fun onCallClick(view: View) {
        showThrottledToast("Configurando número de teléfono...", Toast.LENGTH_SHORT)
    }

    fun onReloadClick(view: View) {
        showPaymentManagementDialog()
    }

    fun onBackClick(view: View) {
        Log.d("PerfilRestauranteActivity", "🔙 Volviendo al MainActivity")
        finish()
    }

    fun onSaveIvaClick(view: View) {
        try {
            // The switch is read here on the UI thread, before switching to IO, because views must
            // not be read from a background thread.
            val ivaActivo = toggleSwitch.isChecked
            // launch returns at once. Exceptions thrown inside guardarIvaEnBd surface in the
            // coroutine, not in the catch below, which only covers reading the switch and starting
            // the job.
            CoroutineScope(Dispatchers.IO).launch {
                guardarIvaEnBd(ivaActivo)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error guardando IVA en BD: ${e.message}")
            showThrottledToast("Error guardando configuración", Toast.LENGTH_SHORT)
        }
    }

    fun onStatusClick(view: View) {
        showPaymentMethodsDialog()
    }

}
