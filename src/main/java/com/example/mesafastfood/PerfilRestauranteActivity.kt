package com.example.mesafastfood

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Types
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    /**
     * Each helper receives the activity and forwards to its members, including private ones such
     * as imageTarget, imagePicker and openPaymentActivity, which a companion object of the same
     * class can reach. The View, DialogInterface and which parameters are there to fit click and
     * dialog listener lambdas, and most helpers do not read them.
     */
    companion object {
        private const val TAG = "PerfilRestauranteActivity"

        /**
         * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
         * the user, so no call permission is involved. showRestaurant attaches this only when
         * telefono is non-empty, so the tel: URI carries a number when it is reached from there.
         */
        fun callRestaurant(restaurant: Restaurante, activity: PerfilRestauranteActivity, btnCallRestaurant: View) {
            Log.d("PerfilRestauranteActivity", "📞 Intentando llamar a: ${restaurant.telefono}")
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:${restaurant.telefono}")
            }
            activity.startActivity(intent)
        }

        /**
         * Shows the shared loading dialog, then starts the background restaurant load in
         * showDeliveryConfiguration. Nothing here closes the loading dialog; it stays up until
         * dismissLoadingDialog or dismissLoadingDialogOnUiThread runs.
         */
        fun loadConfiguration(activity: PerfilRestauranteActivity, btnLoadConfig: View) {
            activity.showLoadingDialog("Cargando configuración...")
            activity.showDeliveryConfiguration()
        }

        /**
         * Follows the same pattern as loadConfiguration: the loading dialog appears first, and
         * mostrarDialogModosPago loads plan state, shared percentages and costs in the background
         * before it shows its own dialog.
         */
        fun loadPaymentModes(activity: PerfilRestauranteActivity, btnLoadPaymentModes: View) {
            activity.showLoadingDialog("Cargando modos de pago...")
            activity.mostrarDialogModosPago()
        }

        /**
         * The employee-orders screen receives the same two extras as the other screens:
         * restaurante_id, and user_data as a JSON string, which is null when userData is null.
         */
        fun openEmployeeOrders(activity: PerfilRestauranteActivity, btnEmployeeOrders: View) {
            val intent = Intent(activity, PedidosEmpleadoActivity::class.java)
            intent.putExtra("restaurante_id", activity.restaurantId)
            intent.putExtra("user_data", activity.userData?.toString())
            activity.startActivity(intent)
        }

        /**
         * Used by the positive button of showPaidPlans. It ignores the dialog arguments and opens
         * PasarelaPagosActivity with the monthly-payment extras from openPaymentActivity.
         */
        fun confirmRemoveAction(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) = activity.openPaymentActivity()
        /**
         * Each add method scans linearLayoutBotonesDinamicos for a Button whose text contains its
         * keyword and returns when it finds one. Running this again, as the 500 ms post from
         * setupListeners and onWindowFocusChanged both do, therefore adds no duplicates. New
         * buttons are appended in the order they are called.
         */
        fun reloadAllSections(activity: PerfilRestauranteActivity) {
            activity.addContabilidadButton()
            activity.agregarBotonGestionDomiciliarios()
            activity.addEmployeeOrdersButton()
            activity.addPaymentMethodsButton()
            activity.agregarBotonGestionMenus()
            activity.agregarBotonEstadisticasDistribuciones()
        }

        /**
         * Click target of the button made by addVerifyPaymentsButton; the listing of recent
         * payments loads in the background.
         */
        fun refreshData(activity: PerfilRestauranteActivity, btnRefreshData: View) {
            activity.verificarPagosRegistradosEnBD()
        }


        /**
         * Used by the positive button of showMonthlyDetails. Like confirmRemoveAction, it only
         * opens the payment screen.
         */
        fun cancelRemoveAction(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) = activity.openPaymentActivity()

        /**
         * Accept button of showFreeModeConditions. The daily minimum shown there is handed to
         * activarModoGratuito, and the dialog closes at once, before the background write to
         * modo_pago finishes.
         */
        fun confirmDecimalValue(activity: PerfilRestauranteActivity, monto: Double, dialog: DialogInterface, which: Int) {
            activity.activarModoGratuito(monto)
            dialog.dismiss()
        }

        /**
         * Keeps one AlertDialog in loadingDialog: the first call builds it, and later calls only
         * replace its message and show it again. setCancelable(false) means back or outside taps
         * do not close it. Building and showing a dialog needs the main thread, which is why
         * showLoadingDialog wraps this call in runOnUiThread.
         */
        fun showMessageDialog(activity: PerfilRestauranteActivity, message: String) {
            if (activity.loadingDialog == null) {
                activity.loadingDialog = AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .create()
            }
            activity.loadingDialog?.setMessage(message)
            activity.loadingDialog?.show()
        }

        /**
         * The decline button of the free-mode dialog reopens the premium payment dialog as a plain
         * purchase, with esUpgrade false and a difference of 0.0.
         */
        fun dismissWithoutFlag(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) {
            activity.mostrarDialogoPagoPremium(false, 0.0)
            dialog.dismiss()
        }
        /**
         * getButton returns null until an AlertDialog has been shown, so this is called from an
         * OnShowListener. The safe calls skip any title or message view the theme does not
         * provide. The positive button turns green and the negative one gets #FFD700.
         */
        fun styleDialogGold(dialog: androidx.appcompat.app.AlertDialog, companion: DialogInterface) {
            dialog.findViewById<TextView>(android.R.id.title)?.setTextColor(Color.YELLOW)
            dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.GREEN)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.parseColor("#FFD700"))
        }

        /**
         * Save-button helper of the menus dialog: it starts saving the three images and closes the
         * dialog, while the database write finishes later on a background coroutine.
         */
        fun onSaveMenusAndLogoClick(activity: PerfilRestauranteActivity, it: View, dialog: DialogInterface, which: Int) {
            activity.saveMenusAndLogoFromView(it)
            dialog.dismiss()
        }

        /**
         * Save-button helper of the payment-methods dialog. savePaymentMethods reads the form on
         * the main thread and writes in the background.
         */
        fun onSavePaymentMethodsClick(activity: PerfilRestauranteActivity, it: View, dialog: DialogInterface, which: Int) {
            activity.savePaymentMethods(it)
            dialog.dismiss()
        }

        fun pickLogoImage(activity: PerfilRestauranteActivity, ivLogoRestaurante: View) {
            activity.imageTarget = "logo"
            activity.imagePicker.launch("image/*")
        }

        /**
         * White variant used by configurarListenerDialogo; it also colours the neutral button.
         * Like styleDialogGold, it only works once the dialog is shown.
         */
        fun styleDialogWhite(dialog: androidx.appcompat.app.AlertDialog, companion: DialogInterface) {
            dialog.findViewById<TextView>(android.R.id.title)?.setTextColor(Color.YELLOW)
            dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(Color.WHITE)
        }

        /**
         * Any imageTarget other than estandar, dia or logo is routed to the QR slot by
         * onImageSelected; this is where the "qr" value set by seleccionarImagenQr ends up.
         */
        fun onSelectQrClick(activity: PerfilRestauranteActivity, btnGuardarQr: View) {
            activity.seleccionarImagenQr()
        }

        /**
         * The dia target maps to imageMenuDia and btnSeleccionarMenuDia in onImageSelected.
         */
        fun pickMenuDiaImage(activity: PerfilRestauranteActivity, ivMenuDiaRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Menú Día")
            activity.imageTarget = "dia"
            activity.imagePicker.launch("image/*")
        }
        /**
         * The estandar target maps to imageMenuEstandar and btnSeleccionarMenuEstandar in
         * onImageSelected.
         */
        fun pickMenuEstandarImage(activity: PerfilRestauranteActivity, ivMenuEstandarRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Menú Estándar")
            activity.imageTarget = "estandar"
            activity.imagePicker.launch("image/*")
        }
        /**
         * Has the same effect as pickLogoImage, plus a log line.
         */
        fun pickLogoImageWithLog(activity: PerfilRestauranteActivity, ivLogoRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Logo")
            activity.imageTarget = "logo"
            activity.imagePicker.launch("image/*")
        }
        /**
         * The indices follow the options array of showPaymentManagementDialog: 0 is the monthly
         * payment, 1 pending tips, 2 the full payment status and 3 the payment-methods dialog. Any
         * other index does nothing.
         */
        fun onOptionSelected(activity: PerfilRestauranteActivity, dialog: android.content.DialogInterface, which: Int) = when (which) {
            0 -> activity.openPaymentActivity()
            1 -> activity.redirigirAPagoPropinas()
            2 -> activity.showFullPaymentStatus()
            3 -> activity.showPaymentMethodsDialog()
            else -> {}
        }

        /**
         * Runs on the UI thread via showThrottledToast. alertMillis becomes lastAlertMillis, the
         * reference for the next 30-second throttle window. hasChecked set to true flips
         * hasCheckedOnce, which stops the onResume refresh toast and lets
         * verifyRestaurantPaymentStatus start skipping frequent runs.
         */
        fun showToast(activity: PerfilRestauranteActivity, message: String, duration: Int, alertMillis: Long, hasChecked: Boolean) {
            Toast.makeText(activity, message, duration).show()
            activity.lastAlertMillis = alertMillis
            if (hasChecked) activity.hasCheckedOnce = true
        }

        /**
         * This is the onResult callback that showResult hands to validatePaymentModeChange.
         */
        fun onPaymentModeUpdated(activity: PerfilRestauranteActivity, nombreModelo: String, success: Boolean, mensaje: String?) {
            if (success) {
                // On success the mode is written by changePaymentMode, which reloads the state
                // once the write returns. On failure the reload runs right away, after the toast.
                activity.changePaymentMode(nombreModelo)
            } else {
                Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show()
                activity.loadNewModelInfo()
            }
        }

        @JvmStatic
        fun runAddDynamicButtons(activity: PerfilRestauranteActivity) {
    activity.addDynamicButtons()
}
        @JvmStatic
        fun runVerificarEstadoPagosInicial(activity: PerfilRestauranteActivity) {
    activity.verificarEstadoPagosRestauranteInicial()
}
        @JvmStatic
        fun finishScreen(activity: PerfilRestauranteActivity) {
    activity.finish()
}

        // Also run by GestionModosPagoActivity before it writes a paid mode.
        suspend fun verificarPagoPlanAprobado(context: Context, restauranteId: Int, plan: String): Boolean {
            // Counts paid rows for this restaurant and plan whose payment date falls in the last
            // 30 days, and answers true when there is at least one. With no connection, the
            // statement and result set stay null and the answer is false. Any exception also gives
            // false, so a database failure reads as "not paid". The three resources are closed in
            // finally.
            return withContext(Dispatchers.IO) {
                var connection: Connection? = null
                var statement: PreparedStatement? = null
                var resultSet: ResultSet? = null

                try {
                    connection = DatabaseConnection.getConnection(context)

                    // DATE() drops the time, and the bound is inclusive. Taking the database's
                    // CURDATE as day 0, a payment on day -30 counts and one on day -31 does not.
                    // This matches verificarPlanExpirado, which calls a plan expired only after
                    // more than 30 days.
                    val query = """
                    SELECT COUNT(*) as count 
                    FROM pagos_planes 
                    WHERE id_restaurante = ? 
                    AND plan = ? 
                    AND pagado = 1
                    AND DATE(fecha_pago) >= DATE_SUB(CURDATE(), INTERVAL 30 DAY)
                """.trimIndent()

                    statement = connection?.prepareStatement(query)
                    statement?.setInt(1, restauranteId)
                    statement?.setString(2, plan)

                    resultSet = statement?.executeQuery()

                    if (resultSet?.next() == true) {
                        val count = resultSet.getInt("count")
                        android.util.Log.d("PerfilRestauranteActivity", "✅ Pago $plan aprobado encontrado: $count")
                        return@withContext count > 0
                    }

                    false

                } catch (e: Exception) {
                    android.util.Log.e("PerfilRestauranteActivity", "❌ Error verificando pago plan: ${e.message}")
                    false
                } finally {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                }
            }
        }
    }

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
    private lateinit var textEstado: TextView
    internal lateinit var toggleSwitch: Switch
    private lateinit var saveIvaButton: Button

    /**
     * Handler() with no Looper binds to the thread that constructs the activity, the main thread,
     * so the 500 ms post in setupListeners runs there.
     */
    private val handler = Handler()
    /**
     * Parsed from the user_data extra in onCreate (an empty JSONObject when absent) and passed on
     * as a string to every screen this activity opens.
     */
    internal var userData: JSONObject? = null
    /**
     * Resolved in onCreate, from user_data's restaurante_id first and the restaurante_id extra
     * second. A value of 0 means neither supplied one, and the activity then closes.
     */
    internal var restaurantId: Int = 0
    // Which image ("estandar", "dia", "logo" or QR) the picker is currently selecting
    private var imageTarget: String = ""
    private var activeDialog: AlertDialog? = null
    /**
     * Root of the most recently inflated dialog (menus or payment methods). onImageSelected looks
     * up its ImageViews here, so opening the other dialog redirects later picker results to that
     * one.
     */
    private var dialogView: View? = null

    internal lateinit var textEstadoPropinas: TextView
    private lateinit var configDeliveryButton: Button
    private lateinit var paymentModesButton: Button
    /**
     * Single loading dialog shared by showMessageDialog and dismissLoadingDialog; it is kept after
     * dismissal and reused.
     */
    private var loadingDialog: AlertDialog? = null

    private lateinit var prefs: SharedPreferences
    private var lastToastTime: Long = 0L
    private var lastCheckTime: Long = 0L
    private var lastTipsUpdateTime: Long = 0L
    private var lastModeUpdateTime: Long = 0L
    private var lastAlertTime: Long = 0L
    private var checkInterval: Long = 120000L
    private var tipsUpdateInterval: Long = 300000L
    private var alertInterval: Long = 30000L
    private var isLoading: Boolean = false
    private var shownAlertIds: MutableSet<String> = mutableSetOf()

    /**
     * registerForActivityResult must be called before the activity is started; as a property
     * initializer, it runs during construction. Every pick ends in onImagePicked, whichever slot
     * asked for it.
     */
    private val imagePicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImagePicked(uri)
        }

    /**
     * Time of the last toast shown through showThrottledToast, set in the companion showToast. Its
     * starting value of 0 lets the first toast through.
     */
    private var lastAlertMillis: Long = 0

    // Per-screen alert state (shown keys and last-shown times) that mostrarAlerta reads and
    // updates. It is held in memory only, so it starts empty each time this activity instance is
    // created.
    private val pendingJobs = mutableSetOf<String>()

    /**
     * Last-shown times of non-critical alerts in mostrarAlerta, one per bucket: plan_expirado,
     * modo_forzado, and every other job key together.
     */
    private var lastPlanAlertTime: Long = 0
    private var lastForcedModeAlertTime: Long = 0
    private var lastOtherAlertTime: Long = 0
    /**
     * Five minutes: the minimum gap between non-critical alerts in the same bucket.
     */
    private var alertIntervalMs: Long = 5 * 60 * 1000
    /**
     * Holds the payment-methods dialog built by showPaymentMethodsDialog.
     */
    private var paymentMethodsDialog: AlertDialog? = null

    // VARIABLES PARA CONTROLAR LA FRECUENCIA DE VERIFICACIÓN
    private var hasCheckedOnce = false
    /**
     * Time at which verifyRestaurantPaymentStatus last started a check; its 2-minute gate is
     * measured from here.
     */
    private var forcedModeSinceMillis: Long = 0
    /**
     * Two minutes: the gate used by verifyRestaurantPaymentStatus once hasCheckedOnce is true.
     */
    private val alertIntervalMillis: Long = 2 * 60 * 1000
    /**
     * Thirty seconds: a non-critical toast is dropped when the previous throttled toast was shown
     * less than this long ago.
     */
    private var shortPollIntervalMillis = 30000L

    // SharedPreferences para control de notificaciones
    lateinit var notificationPrefs: android.content.SharedPreferences

    // Handler para operaciones en main thread
    val mainHandler = android.os.Handler()

    // Se vacía al destruir la actividad
    var trackedItems = mutableSetOf<String>()
    /**
     * Bound in bindViews and overwritten later by aplicarPlanExpirado, among others.
     */
    lateinit var textEstadoModoPago: TextView // ✅ PROPIEDAD PARA EL TEXTO


    /**
     * Sends the monthly-payment request to PasarelaPagosActivity with tipo_pago mensualidad and a
     * fixed monto_total of 150000.0. The amount does not depend on any debt figure shown elsewhere
     * on this screen.
     */
    private fun openPaymentActivity() {
        val intent = Intent(this, PasarelaPagosActivity::class.java).apply {
            putExtra("tipo_pago", "mensualidad")
            putExtra("restaurante_id", restaurantId)
            putExtra("monto_total", 150000.0)
            putExtra("user_data", userData?.toString())

        }
        startActivity(intent)
    }


    /**
     * Click target of the button added by addContabilidadButton.
     */
    fun openAccounting(view: View) {
        Log.d("PerfilRestauranteActivity", "📊 Navegando a Contabilidad")

        val intent = Intent(this, ContabilidadActivity::class.java).apply {
            putExtra("restaurante_id", restaurantId)
            putExtra("user_data", userData?.toString())
        }

        startActivity(intent)
    }


    /**
     * For background coroutines, dismissal is posted to the UI thread; when already on the UI
     * thread, runOnUiThread runs it at once.
     */
    internal fun dismissLoadingDialogOnUiThread() {
        runOnUiThread {
            dismissLoadingDialog()
        }
    }

    /**
     * Only hides the dialog: loadingDialog keeps the object so showMessageDialog can show it again
     * with a new message. Does nothing when no dialog was ever built.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    fun onStatisticsClick(view: View) {
        showDistributionStatistics()
    }

    /**
     * Must run before anything touches the lateinit views, and onCreate calls it only after
     * restaurantId is known. The texts are placeholders until showRestaurant and other loaders
     * replace them, and loadIvaState starts its background read from here.
     */
    private fun bindViews() {
        nameView = findViewById(R.id.textNombreRestaurante)
        descriptionText = findViewById(R.id.textDescripcion)
        addressText = findViewById(R.id.textDireccion)
        scheduleText = findViewById(R.id.textHorario)
        phoneText = findViewById(R.id.textTelefono)
        establishmentTypeText = findViewById(R.id.textTipoEstablecimiento)
        textEstado = findViewById(R.id.textEstado)
        manageMenuButton = findViewById(R.id.btnGestionarMenu)
        manageTablesButton = findViewById(R.id.btnGestionarMesas)
        viewOrdersButton = findViewById(R.id.btnVerPedidos)
        settingsButton = findViewById(R.id.btnConfiguracion)
        callButton = findViewById(R.id.btnLlamar)
        backButton = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        toggleSwitch = findViewById(R.id.switchIVA)
        saveIvaButton = findViewById(R.id.btnGuardarIVA)
        textEstadoModoPago = findViewById(R.id.textEstadoModoPago)
        textEstadoPropinas = findViewById(R.id.textEstadoPropinas)
        configDeliveryButton = findViewById(R.id.btnConfigDomicilios)
        paymentModesButton = findViewById(R.id.btnModosPago)

        nameView.text = "Cargando..."
        descriptionText.text = "Cargando descripción..."
        addressText.text = "Cargando dirección..."
        scheduleText.text = "Cargando horario..."
        phoneText.text = "Cargando..."
        establishmentTypeText.text = "Cargando..."
        textEstado.text = "🔄 Cargando..."
        textEstadoModoPago.text = "🔄 Cargando modo de pago..."
        textEstadoPropinas.text = "🔄 Cargando estado propinas..."
        loadIvaState()
    }

    /**
     * imageTarget is read once at the start, so a pick result is matched to the slot chosen when
     * the picker opened. The ImageView and button are looked up in dialogView; if that view lacks
     * the id, nothing is set but the confirmation toast still runs. A null uri means the picker
     * was closed without a choice.
     */
    private fun onImageSelected(uri: Uri?) {
        val tipoActual = imageTarget
        Log.d("PerfilRestauranteActivity", "📸 Resultado de selección - URI: $uri, Tipo: $tipoActual")

        if (uri != null) {
            Log.d("PerfilRestauranteActivity", "✅ Imagen seleccionada: $uri para tipo: $tipoActual")

            try {
                // estandar, dia and logo have their own slots; any other target, including "qr",
                // uses the QR views.
                val (imageViewId, buttonId) = when (tipoActual) {
                    "estandar" -> Pair(R.id.imageMenuEstandar, R.id.btnSeleccionarMenuEstandar)
                    "dia" -> Pair(R.id.imageMenuDia, R.id.btnSeleccionarMenuDia)
                    "logo" -> Pair(R.id.imageLogo, R.id.btnSeleccionarLogo)
                    else -> Pair(R.id.imageQR, R.id.btnSeleccionarQR)
                }

                if (imageViewId != -1) {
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

                // This toast has no critical marker and no "cargado", so it is dropped when the
                // previous throttled toast appeared less than 30 seconds ago. Picking two images
                // 10 seconds apart shows only the first confirmation.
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

    /**
     * Confirm button of confirmarResetTurnos.
     */
    fun onConfirmResetTurnos(di: DialogInterface, i: Int) {
       ejecutarResetTurnos()
    }

    fun openDeliveryManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "👥 Navegando a Gestión de Domiciliarios")
        val intent = Intent(this, GestionDomiciliariosActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    /**
     * Builds and shows a dialog, so callers off the main thread must post it; mostrarAlerta does
     * that with runOnUiThread.
     */
    fun showInfoDialog(title: String, message: String) {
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

    /**
     * Returns unless deudaPendiente is greater than 0.0. "%,.0f" rounds to whole units with the
     * default locale's grouping, so under an English locale 150000.0 prints as 150,000.
     * "Recordarme luego" has no listener and only closes the dialog.
     */
    fun showPendingDebtDialog(restaurante: EstadoRestaurante) {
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
     * Order matters here: click listeners come first, then the owner check that may insert the
     * owner-panel button, then a background tip load, and 500 ms later the dynamic buttons. The
     * call button's listener set here only shows a toast; showRestaurant replaces it with the
     * dialer once a phone number arrives.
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
            loadConfiguration(this, it)
        }

        paymentModesButton.setOnClickListener {
            loadPaymentModes(this, it)
        }
        // Depends only on userData and restaurantId, so it can run before the restaurant load
        // returns.
        verificarPermisosDueno()
        cargarPropinasAutomaticamente()
        handler.postDelayed({
            reloadAllSections(this)
        }, 500)
    }

    /**
     * Positive button of showPendingDebtDialog.
     */
    fun onPayDebtClick(di: DialogInterface, i: Int) {
        openPaymentActivity()
    }

    fun openMenuManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "📋 Navegando a Gestión de Menú")
        val intent = Intent(this, GestionMenuActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }



    /**
     * Opened by the button that agregarBotonGestionMeserosCompleto adds.
     */
    fun openWaiterManagement(view: View) {
 val intent = Intent(this, GestionMeserosCompletaActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    /**
     * Negative button of showPendingDebtDialog; the restaurant state captured by that dialog is
     * passed on.
     */
    fun onViewDebtDetailsClick(restaurante: EstadoRestaurante, di: DialogInterface, i: Int) {
        showMonthlyDetails(restaurante)
    }

    fun openTableManagement(view: View) {
        Log.d("PerfilRestauranteActivity", "🪑 Navegando a Gestión de Mesas")
        val intent = Intent(this, GestionMesasActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    /**
     * The custom key carries the current epoch second, so calls in different seconds never share a
     * key. The title also contains "FORZADO", which makes the alert critical, so it passes both
     * the pendingJobs check and the frequency limit regardless. A null motivoForzado is shown as a
     * default reason.
     */
    fun showForcedProcessedMode(restaurante: EstadoRestaurante) {
        val timestamp = System.currentTimeMillis() / 1000
        val alertId = "modo_forzado_${restaurantId}_$timestamp"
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
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun openPaymentModes(view: View) {
        val intent = Intent(this, GestionModosPagoActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun openRestaurantSettings(view: View) {
        Log.d("PerfilRestauranteActivity", "⚙️ Navegando a Configuración")
        val intent = Intent(this, ConfiguracionRestauranteActivity::class.java)
        intent.putExtra("restaurante_id", restaurantId)
        intent.putExtra("user_data", userData?.toString())
        startActivity(intent)
    }

    fun onOwnerPanelClick(view: View) {
        showOwnerPanel()
    }

    /**
     * Shows a toast only; showRestaurant replaces this listener when the restaurant has a phone
     * number.
     */
    fun onCallClick(view: View) {
        showThrottledToast("Configurando número de teléfono...", Toast.LENGTH_SHORT)
    }

    fun onPaymentManagementClick(view: View) {
        showPaymentManagementDialog()
    }

    fun onBackClick(view: View) {
        Log.d("PerfilRestauranteActivity", "🔙 Volviendo al MainActivity")
        finish()
    }

    /**
     * The switch state is read on the main thread before the coroutine starts. The try covers only
     * launching the coroutine, so errors inside guardarIvaYMostrar surface on the IO coroutine,
     * not in this catch.
     */
    fun onSaveIvaClick(view: View) {
        try {
            val ivaActivo = toggleSwitch.isChecked
            CoroutineScope(Dispatchers.IO).launch {
                guardarIvaYMostrar(this@PerfilRestauranteActivity, ivaActivo)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error guardando IVA en BD: ${e.message}")
            showThrottledToast("Error guardando configuración", Toast.LENGTH_SHORT)
        }
    }

    fun onPaymentMethodsClick(view: View) {
        showPaymentMethodsDialog()
    }

    // Helper para log de error (status)
    private fun logError(msg: String) {
        // Errors pass through the toast throttle. A message carrying ❌ or 💥 counts as critical and
        // is always shown; others can be dropped within 30 seconds of the previous toast.
        showThrottledToast(msg, Toast.LENGTH_LONG)
        Log.e("PerfilRestauranteActivity", msg)
    }

    // Helper para log info (status)
    private fun logInfo(msg: String) {
        // Info messages such as the reset confirmation carry no critical marker, so the 30-second
        // throttle can drop the toast while the log line is still written.
        showThrottledToast(msg, Toast.LENGTH_SHORT)
        Log.i("PerfilRestauranteActivity", msg)
    }
    // Helper para mostrar un mensaje de carga (alertdialog global)
    private fun showLoadingDialog(message: String) {
        // runOnUiThread runs the block immediately on the UI thread and posts it otherwise, so
        // this works from click handlers and background code alike.
        runOnUiThread { showMessageDialog(this, message) }
    }

    // Helper para mostrar/ocultar loading
    internal fun setLoading(loading: Boolean) {
        // Turning loading off only hides the progress bar; textEstado keeps "Cargando..." until
        // something else overwrites it.
        progressBar.visibility = if (loading) android.view.View.VISIBLE else android.view.View.GONE
        if (loading) {
            textEstado.text = "🔄 Cargando..."
        }
    }

    // Cargar imagen desde Base64
    internal fun loadBase64Image(imageView: ImageView, base64String: String) {
        // Invalid Base64 throws IllegalArgumentException. Bytes that decode to no image give a
        // null bitmap, and reading its width then throws. Both cases end in the catch, which shows
        // the gallery placeholder.
        try {
            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
            val bitmap = android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
            Log.d("PerfilRestauranteActivity", "✅ Imagen cargada desde Base64: ${bitmap.width}x${bitmap.height}")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error cargando imagen desde Base64: ${e.message}")
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }

    // Lee activacion_iva del restaurante; false si no hay conexión, no existe o falla la consulta
    private suspend fun fetchIvaActivation(idRestaurante: Int): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                val query = "SELECT activacion_iva FROM restaurantes WHERE id_restaurante = ?"
                statement = connection.prepareStatement(query)
                statement?.setInt(1, idRestaurante)
                resultSet = statement?.executeQuery()

                if (resultSet?.next() == true) {
                    val activacionIva = resultSet.getInt("activacion_iva") // ← Int, no Boolean
                    Log.d("PerfilRestauranteActivity", "🔍 Valor activacion_iva desde BD: $activacionIva")
                    // Only an integer value of 1 enables IVA: 0, 2, or a NULL column (which getInt
                    // reads as 0) all give false.
                    return@withContext activacionIva == 1
                } else {
                    Log.w("PerfilRestauranteActivity", "⚠️ No se encontró el restaurante con ID: $idRestaurante")
                    return@withContext false
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error leyendo activacion_iva desde BD: ${e.message}")
                return@withContext false
            } finally {
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: SQLException) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando recursos: ${e.message}")
                }
            }
        }
    }

    /**
     * Writes the methods JSON and the QR in one UPDATE, so the two columns change together.
     * Returns true only when at least one row matched; an unknown restaurant id, or a null or
     * closed connection, gives false.
     */
    suspend fun guardarMetodosPagoYQREnBD(restauranteId: Int, jsonMetodos: String, qrBase64: String?): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            var preparedStatement: PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión nula o cerrada")
                    return@withContext false
                }

                val sql = """
                UPDATE restaurantes 
                SET metodos_pago = ?, qr_metodos_pago = ? 
                WHERE id_restaurante = ?
            """.trimIndent()

                preparedStatement = connection.prepareStatement(sql)
                preparedStatement.setString(1, jsonMetodos)

                // A null or empty QR stores SQL NULL, so saving the form without a QR image clears
                // any QR saved before.
                if (qrBase64 != null && qrBase64.isNotEmpty()) {
                    preparedStatement.setString(2, qrBase64)
                    Log.d("PerfilRestauranteActivity", "💾 Guardando QR (${qrBase64.length} caracteres)")
                } else {
                    preparedStatement.setNull(2, Types.LONGVARCHAR)
                    Log.d("PerfilRestauranteActivity", "💾 Sin QR para guardar")
                }

                preparedStatement.setInt(3, restauranteId)

                val rowsAffected = preparedStatement.executeUpdate()

                Log.d("PerfilRestauranteActivity", "✅ Métodos y QR guardados en BD: $rowsAffected filas afectadas")
                return@withContext rowsAffected > 0

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error guardando métodos pago y QR: ${e.message}")
                return@withContext false
            } finally {
                try {
                    preparedStatement?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando Statement: ${e.message}")
                }
                try {
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando Connection: ${e.message}")
                }
            }
        }
    }

    /**
     * Opens a fresh connection, reads modo_pago, and writes only when the stored value differs.
     * Asking for the mode already stored returns true with no write. A NULL column is read as
     * gratuito, so requesting gratuito then also returns true without writing. The row is selected
     * by the restaurantId field, not by a parameter. Errors and a missing row give false.
     */
    internal suspend fun actualizarModoPagoEnBD(nuevoModo: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            try {
                connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)
                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión no disponible para actualizar modo")
                    return@withContext false
                }

                // Primero verificar el modo actual en BD
                val checkSql = "SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?"
                // use closes the statement, which also closes its ResultSet, on every exit,
                // including the early returns inside.
                connection.prepareStatement(checkSql).use { checkStmt ->
                    checkStmt.setInt(1, restaurantId)
                    val resultSet = checkStmt.executeQuery()

                    if (resultSet.next()) {
                        val modoActualBD = resultSet.getString("modo_pago") ?: "gratuito"
                        Log.d("PerfilRestauranteActivity", "🔍 Modo actual en BD: $modoActualBD, Intentando cambiar a: $nuevoModo")

                        // Solo actualizar si el modo es diferente
                        if (modoActualBD != nuevoModo) {
                            val updateSql = "UPDATE restaurantes SET modo_pago = ? WHERE id_restaurante = ?"
                            connection.prepareStatement(updateSql).use { updateStmt ->
                                updateStmt.setString(1, nuevoModo)
                                updateStmt.setInt(2, restaurantId)

                                val rowsAffected = updateStmt.executeUpdate()
                                if (rowsAffected > 0) {
                                    Log.d("PerfilRestauranteActivity", "✅ ✅ MODO ACTUALIZADO EXITOSAMENTE: $nuevoModo")
                                    return@withContext true
                                } else {
                                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar modo en BD")
                                    return@withContext false
                                }
                            }
                        } else {
                            Log.d("PerfilRestauranteActivity", "ℹ️ Modo ya está en $nuevoModo, no se requiere actualización")
                            return@withContext true
                        }
                    } else {
                        Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restaurantId")
                        return@withContext false
                    }
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error crítico actualizando modo pago: ${e.message}")
                return@withContext false
            } finally {
                try {
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns without adding when the container is missing or already holds a button whose text
     * contains "Contabilidad". The check is by label text, so changing the label also changes what
     * counts as a duplicate.
     */
    fun addContabilidadButton() {
        try {
            val buttonLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
                ?: return

            // No agregar el botón si ya existe uno de contabilidad
            for (i in 0 until buttonLayout.childCount) {
                val child = buttonLayout.getChildAt(i)
                if (child is Button && child.text.toString().contains("Contabilidad")) {
                    return
                }
            }

            val accountingButton = Button(this).apply {
                text = "📊 Contabilidad"
                setBackgroundColor(resources.getColor(android.R.color.holo_green_dark))
                setTextColor(resources.getColor(android.R.color.white))
                setOnClickListener { view -> openAccounting(view) }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(8, 4, 8, 4)
                }
                textSize = 14f
                setPadding(32, 16, 32, 16)
            }

            buttonLayout.addView(accountingButton)
            Log.d("PerfilRestauranteActivity", "✅ Botón de contabilidad agregado EXITOSAMENTE")

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonContabilidad: ${e.message}")
        }
    }

    /**
     * Maps the plan to a payment sub-type: oro gives mensualidad_oro, premium gives
     * mensualidad_premium, and anything else plain mensualidad. Costs are loaded first; if
     * obtenerCostosDesdeBD throws, the simpler redirect runs with the same values and no cost
     * table.
     */
    fun redirigirAPagoMensualidadConPlan(
        tipoPlan: String,
        esRenovacion: Boolean,
        monto: Double,
        diasExpirado: Double = 0.0
    ) {
        val tipoSubPago = when (tipoPlan) {
            "oro" -> "mensualidad_oro"
            "premium" -> "mensualidad_premium"
            else -> "mensualidad"
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val config = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    // The caller's arguments are forwarded unchanged under these parameter names:
                    // diasExpirado goes to montoPorDefecto, esRenovacion to habilitarDomicilio,
                    // and monto to costoDomicilio.
                    RedirigirMensualidadPlanSeleccionado(
                        plan = tipoPlan,
                        costos = config,
                        montoPorDefecto = diasExpirado,        // ✅ Double
                        activity = this@PerfilRestauranteActivity,
                        tipoPago = tipoSubPago,
                        habilitarDomicilio = esRenovacion,
                        costoDomicilio = monto                 // ✅ Double
                    ).ejecutar()
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo costos: ${e.message}")
                withContext(Dispatchers.Main) {
                    RedirigirMensualidadSimple(
                        activity = this@PerfilRestauranteActivity,
                        tipoPago = tipoSubPago,
                        monto = diasExpirado,
                        plan = tipoPlan,
                        habilitarDomicilio = esRenovacion,
                        costoDomicilio = monto
                    ).ejecutar()
                }
            }
        }
    }

    /**
     * Asks before resetting. Only the positive button reaches ejecutarResetTurnos; Cancel just
     * closes the dialog.
     */
    fun confirmarResetTurnos() {
        AlertDialog.Builder(this)
            .setTitle("⚠️ Confirmar Reset")
            .setMessage("¿Estás seguro de resetear TODOS los turnos a 0?\nEsta acción no se puede deshacer.")
            .setPositiveButton("✅ SÍ, Resetear") { di, i ->
                onConfirmResetTurnos(di, i)
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
            .show()
    }

    /**
     * Sums unpaid tips in two parts and passes them, with their total, to RedirigirPropinas. With
     * no connection it returns quietly and nothing is shown; any exception shows the tip-loading
     * error instead.
     */
    fun redirigirAPagoPropinas() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val conn = DatabaseConnection.getConnection(this@PerfilRestauranteActivity) ?: return@launch

                // The outer WHERE already keeps only unpaid rows. hoy sums those dated today,
                // vencidas sums those dated before today, and rows dated after today fall in
                // neither. With 5000 unpaid today and 12000 unpaid from earlier days, the total
                // passed first is 17000.
                val sql = """
                SELECT 
                    COALESCE(SUM(CASE WHEN DATE(fecha) = CURDATE() THEN monto ELSE 0 END), 0) as hoy,
                    COALESCE(SUM(CASE WHEN DATE(fecha) < CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as vencidas
                FROM pedidos_propina 
                WHERE id_restaurante = ? AND pagado = 0
            """.trimIndent()

                conn.prepareStatement(sql)?.use { stmt ->
                    stmt.setInt(1, restaurantId)
                    val rs = stmt.executeQuery()

                    val totalHoy: Double
                    val propinasVencidas: Double

                    if (rs.next()) {
                        totalHoy = rs.getDouble("hoy")
                        propinasVencidas = rs.getDouble("vencidas")

                        withContext(Dispatchers.Main) {
                            RedirigirPropinas(
                                totalHoy + propinasVencidas,  // totalAcumulado
                                this@PerfilRestauranteActivity, // activity
                                totalHoy,                       // totalHoy
                                propinasVencidas                // propinasVencidas
                            ).ejecutar()
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo propinas pendientes: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorCargandoPropinas(this@PerfilRestauranteActivity)
                }
            }
        }
    }

    /**
     * Unlike the other add methods, a missing container here shows a toast pointing to the
     * settings screen. The duplicate check looks for "Menús" in the label.
     */
    fun agregarBotonGestionMenus() {
        try {
            Log.d("PerfilRestauranteActivity", "🔄 Intentando agregar botón de gestión de menús...")

            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            if (linearLayout != null) {
                Log.d("PerfilRestauranteActivity", "✅ LinearLayoutBotonesDinamicos encontrado, hijos actuales: ${linearLayout.childCount}")

                for (i in 0 until linearLayout.childCount) {
                    val childView = linearLayout.getChildAt(i)
                    if (childView is Button && childView.text.toString().contains("Menús")) {
                        Log.d("PerfilRestauranteActivity", "✅ Botón de menús ya existe")
                        return
                    }
                }

                val btnGestionMenus = Button(this).apply {
                    text = "📋 Gestionar Menús"
                    setBackgroundColor(Color.parseColor("#FF5722"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { onManageMenuClick(it) }
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                linearLayout.addView(btnGestionMenus)
                Log.d("PerfilRestauranteActivity", "✅ Botón de gestión de menús agregado EXITOSAMENTE")
                Log.d("PerfilRestauranteActivity", "📊 Hijos después de agregar menús: ${linearLayout.childCount}")
            } else {
                Log.e("PerfilRestauranteActivity", "❌ LinearLayoutBotonesDinamicos no encontrado")
                showThrottledToast("📋 Menú disponible en configuración", Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonGestionMenus: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Uses the keyword "Estadísticas"; a missing container is ignored without a message.
     */
    fun agregarBotonEstadisticasDistribuciones() {
        try {
            // Buscar el LinearLayout donde están los botones dinámicos
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                // Verificar si el botón ya existe
                var existeBoton = false
                for (i in 0 until linearLayout.childCount) {
                    val childView = linearLayout.getChildAt(i)
                    if (childView is Button && childView.text.toString().contains("Estadísticas")) {
                        existeBoton = true
                        break
                    }
                }

                if (!existeBoton) {
                    // Crear nuevo botón
                    val btnEstadisticasDistribuciones = Button(this).apply {
                        text = "📊 Estadísticas Distribuciones"
                        setBackgroundColor(Color.parseColor("#9C27B0")) // Color morado
                        setTextColor(Color.WHITE)
                        setOnClickListener { onStatisticsClick(it) }
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(8, 4, 8, 4)
                        }
                        textSize = 14f
                        setPadding(32, 16, 32, 16)
                    }

                    // Agregar al layout
                    linearLayout.addView(btnEstadisticasDistribuciones)
                    Log.d("PerfilRestauranteActivity", "✅ Botón de estadísticas distribuciones agregado EXITOSAMENTE")
                }
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonEstadisticasDistribuciones: ${e.message}")
        }
    }

    /**
     * Removes the first button whose label contains "Meseros", then appends a new one. Repeated
     * calls therefore keep a single such button, moved to the end of the container.
     */
    fun agregarBotonGestionMeserosCompleto() {
        try {
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                for (i in 0 until linearLayout.childCount) {
                    val childView = linearLayout.getChildAt(i)
                    if (childView is Button && childView.text.toString().contains("Meseros")) {

                        linearLayout.removeView(childView)
                        break
                    }
                }

                val btnCompleto = Button(this).apply {
                    text = "👥 Gestión Completa de Meseros"
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { openWaiterManagement(it) }
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                linearLayout.addView(btnCompleto)
                Log.d("PerfilRestauranteActivity", "✅ Botón de gestión completa de meseros agregado EXITOSAMENTE - Lleva directamente a GestionMeserosCompletaActivity")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonGestionMeserosCompleto: ${e.message}")
        }
    }

    /**
     * Uses the keyword "Domiciliarios"; a missing container is ignored without a message.
     */
    fun agregarBotonGestionDomiciliarios() {
        try {
            // Buscar el LinearLayout donde están los botones dinámicos
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                // Verificar si el botón ya existe
                var existeBoton = false
                for (i in 0 until linearLayout.childCount) {
                    val childView = linearLayout.getChildAt(i)
                    if (childView is Button && childView.text.toString().contains("Domiciliarios")) {
                        existeBoton = true
                        break
                    }
                }

                if (!existeBoton) {
                    // Crear nuevo botón
                    val btnGestionDomiciliarios = Button(this).apply {
                        text = "👥 Gestionar Domiciliarios"
                        setBackgroundColor(resources.getColor(android.R.color.holo_purple))
                        setTextColor(resources.getColor(android.R.color.white))
                        setOnClickListener { openDeliveryManagement(it) }
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(8, 4, 8, 4)
                        }
                        textSize = 14f
                        setPadding(32, 16, 32, 16)
                    }

                    // Agregar al layout
                    linearLayout.addView(btnGestionDomiciliarios)
                    Log.d("PerfilRestauranteActivity", "✅ Botón de gestión de domiciliarios agregado EXITOSAMENTE")
                }
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonGestionDomiciliarios: ${e.message}")
        }
    }

    /**
     * Decides whether to show an info dialog and returns true when one was queued. Critical alerts
     * skip both the repeat check and the frequency limit. Others are shown once per key for the
     * life of this activity instance, and at most once per 5 minutes per bucket. The dialog is
     * posted with runOnUiThread, so this can be called from background coroutines.
     */
    fun mostrarAlerta(
        titulo: String,
        mensaje: String,
        jobKey: String = "",
        customKey: String = ""
    ): Boolean {
        // now is compared against the bucket timers below. The critical test that follows matches
        // keywords case-insensitively in the title plus two phrases in the message, so
        // "automáticamente" anywhere in a message body makes the alert critical.
        val now = System.currentTimeMillis()

        // Determinar si es crítica (siempre mostrar)
        val esCritica = titulo.contains("EXPIRADO", true) ||
                titulo.contains("FORZADO", true) ||
                titulo.contains("VENCIDO", true) ||
                titulo.contains("BLOQUEADO", true) ||
                mensaje.contains("toma control", true) ||
                mensaje.contains("automáticamente", true)

        // A custom key replaces the default jobKey:title pair. Callers that embed a timestamp in
        // it get a new key on every call.
        val alertKey = if (customKey.isNotEmpty()) customKey else "$jobKey:$titulo"

        // Si ya está en pendingJobs y NO es crítica, no mostrar
        if (pendingJobs.contains(alertKey) && !esCritica) {
            Log.d("PerfilRestauranteActivity", "⏭️ Alerta ya mostrada: $alertKey")
            return false
        }

        // Si NO es crítica, verificar límite de frecuencia
        if (!esCritica) {
            // Only plan_expirado and modo_forzado have their own timers; every other job key
            // shares lastOtherAlertTime. For example, an alert for job A shown at t=0 blocks a
            // non-critical alert for job B at t=120000 ms, since 120000 < 300000; at t=300001 it
            // passes.
            val lastTime = when (jobKey) {
                "plan_expirado" -> lastPlanAlertTime
                "modo_forzado" -> lastForcedModeAlertTime
                else -> lastOtherAlertTime
            }

            if (now - lastTime < alertIntervalMs) {
                Log.d("PerfilRestauranteActivity", "⏸️ Alerta omitida por frecuencia ($jobKey): $titulo")
                return false
            }

            // The timer moves only when a non-critical alert is actually shown.
            when (jobKey) {
                "plan_expirado" -> lastPlanAlertTime = now
                "modo_forzado" -> lastForcedModeAlertTime = now
                else -> lastOtherAlertTime = now
            }
        }

        // Critical keys are recorded too, but this set never blocks them.
        pendingJobs.add(alertKey)

        runOnUiThread {
            showInfoDialog(titulo, mensaje)
        }

        Log.d("PerfilRestauranteActivity", "🔔 Alerta mostrada ($jobKey): $titulo")
        return true
    }

    /**
     * Sets "qr" before launching, which onImageSelected routes to the QR ImageView of dialogView.
     * The payment-methods dialog must be the most recently inflated dialog for the picture to land
     * there.
     */
    fun seleccionarImagenQr() {
        try {
            Log.d("PerfilRestauranteActivity", "🔄 Iniciando selección de imagen QR...")
            imageTarget = "qr"
            imagePicker.launch("image/*")
            Log.d("PerfilRestauranteActivity", "✅ Intent de selección de imagen lanzado")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error seleccionando imagen QR: ${e.message}")
            showThrottledToast("Error al seleccionar imagen", Toast.LENGTH_SHORT)
        }
    }
    /**
     * return@let leaves only the lambda, but nothing follows the let, so finding a "Gestión de
     * Modos" button ends the method without adding another.
     */
    fun addPaymentModesButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is Button && child.text.toString().contains("Gestión de Modos")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnPaymentModes = Button(this).apply {
                    text = "💳 Gestión de Modos de Pago"
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { openPaymentModes(it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor
                parent.addView(btnPaymentModes)
                Log.d("PerfilRestauranteActivity", "✅ Botón de gestión de modos agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón gestión modos: ${e.message}")
        }
    }
    /**
     * Inserts the button right after the back button when the back button's parent is a
     * LinearLayout; otherwise it only shows a toast. There is no duplicate check. The caller here
     * is verificarPermisosDueno, which setupListeners runs once.
     */
    fun addOwnerPanelButton() {
        // Crear botón del panel de dueño
        val ownerPanelButton = Button(this).apply {
            text = "👑 Panel Dueño"
            setBackgroundColor(resources.getColor(android.R.color.holo_orange_dark))
            setTextColor(resources.getColor(android.R.color.white))
            setOnClickListener { onOwnerPanelClick(it) }

            // Layout parameters
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(32, 16, 32, 16)
            layoutParams = params
            textSize = 16f
            setPadding(32, 16, 32, 16)
        }

        // Agregar después del botón de volver
        try {
            val parentLayout = backButton.parent as? LinearLayout
            parentLayout?.let {
                val backButtonIndex = it.indexOfChild(backButton)
                it.addView(ownerPanelButton, backButtonIndex + 1)
                Log.d("PerfilRestauranteActivity", "✅ Botón Panel Dueño agregado exitosamente")
            } ?: run {
                Log.w("PerfilRestauranteActivity", "No se pudo encontrar el layout padre para agregar el botón")
                Toast.makeText(this, "👑 Panel Dueño disponible - Use el menú", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error agregando botón Panel Dueño: ${e.message}")
            showThrottledToast("👑 Acceda al Panel Dueño desde el menú", Toast.LENGTH_LONG)
        }
    }
    /**
     * Appends a "Gestión de Pagos" button without looking for an existing one, so each call adds
     * one. The caller here is addDynamicButtons, run once from onCreate's 1000 ms post.
     */
    fun addPaymentManagementButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                val btnPaymentManagement = Button(this).apply {
                    text = "💰 Gestión de Pagos"
                    setBackgroundColor(Color.parseColor("#FF9800"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { onPaymentManagementClick(it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }
                parent.addView(btnPaymentManagement)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón mensualidad: ${e.message}")
        }
    }
    /**
     * Loads the restaurant in the background and opens the delivery-settings dialog with it; the
     * message half of the pair is ignored. Any exception opens ErrorConfigDomicilio instead. The
     * loading dialog started by loadConfiguration is not dismissed here.
     */
    fun showDeliveryConfiguration() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (restaurante, _) = RestauranteManager.obtenerRestaurantePorId(this@PerfilRestauranteActivity, restaurantId)

                withContext(Dispatchers.Main) {
                    ConfigDomicilioDialog(this@PerfilRestauranteActivity, restaurante).mostrar()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ErrorConfigDomicilio(this@PerfilRestauranteActivity, e).mostrarError()
                }
            }
        }
    }

    /**
     * Uses the keyword "Métodos Pago". addDynamicButtons calls this only when esRestauranteActual
     * is true, while reloadAllSections and onWindowFocusChanged call it without that condition.
     */
    fun addPaymentMethodsButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is Button && child.text.toString().contains("Métodos Pago")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnPaymentMethods = Button(this).apply {
                    text = "💳 Métodos Pago"
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { onPaymentMethodsClick(it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor - AL FINAL
                parent.addView(btnPaymentMethods)
                Log.d("PerfilRestauranteActivity", "✅ Botón de métodos de pago agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonMetodosPago: ${e.message}")
        }
    }

    /**
     * Fills every profile view from the loaded restaurant and enables the four management buttons.
     * Any exception is logged and reported through logError, whose fixed text carries no critical
     * marker, so the toast throttle can drop it.
     */
    fun showRestaurant(restaurante: Restaurante) {
        try {
            // 1. Información básica
            nameView.text = restaurante.nombre ?: "Sin nombre"
            descriptionText.text = if (!restaurante.descripcion.isNullOrEmpty()) {
                restaurante.descripcion
            } else {
                "Sin descripción"
            }

            // 2. Dirección completa
            val direccionCompleta = buildString {
                // Each part after direccion is added with a leading ", ", even when direccion
                // itself is null: with only barrio "A" and ciudad "B", the text is ", A, B". When
                // all four parts are null the string is empty, and ifEmpty replaces it.
                restaurante.direccion?.let { append(it) }
                restaurante.barrio?.let { append(", $it") }
                restaurante.ciudad?.let { append(", $it") }
                restaurante.pais?.let { append(", $it") }
            }.ifEmpty { "Dirección no disponible" }

            addressText.text = direccionCompleta

            // 3. Información de contacto
            phoneText.text = if (!restaurante.telefono.isNullOrEmpty()) {
                "📞 ${restaurante.telefono}"
            } else {
                "📞 No disponible"
            }

            // 4. Tipo de establecimiento
            val tipoTexto = when (restaurante.tipoEstablecimiento) {
                "restaurante" -> "🍽️ Restaurante"
                "cafe" -> "☕ Cafetería"
                "bar" -> "🍻 Bar"
                "comida_rapida" -> "🍔 Comida Rápida"
                "pizzeria" -> "🍕 Pizzería"
                "food_truck" -> "🚚 Food Truck"
                else -> restaurante.tipoEstablecimiento ?: "🏪 Establecimiento"
            }
            // Known type codes get an emoji label. An unknown code is shown as it is, and a null
            // one as the generic establishment label.
            establishmentTypeText.text = tipoTexto

            // 5. Horario
            val horarioTexto = if (restaurante.horarioApertura != null && restaurante.horarioCierre != null) {
                "🕒 ${restaurante.horarioApertura} - ${restaurante.horarioCierre}"
            } else {
                "🕒 Horario no definido"
            }
            // A schedule is printed only when both the opening and the closing time are present;
            // if either is missing, neither is shown.
            scheduleText.text = horarioTexto

            // 6. Estado
            val estadoTexto = when (restaurante.estado) {
                "activo" -> "✅ Activo"
                "inactivo" -> "❌ Inactivo"
                "pendiente" -> "⏳ Pendiente"
                else -> "❓ ${restaurante.estado}"
            }
            // An unknown estado is shown after a question mark, and a null one prints as "null".
            textEstado.text = estadoTexto

            // 7. Configurar botón de llamada
            if (!restaurante.telefono.isNullOrEmpty()) {
                // The listener from setupListeners is replaced only when there is a phone. With no
                // phone, the button is disabled and keeps the toast listener.
                callButton.isEnabled = true
                callButton.text = "📞 Llamar: ${restaurante.telefono}"
                callButton.setOnClickListener {
                    callRestaurant(restaurante, this@PerfilRestauranteActivity, it)
                }
            } else {
                callButton.isEnabled = false
                callButton.text = "📞 Teléfono no disponible"
            }

            // 8. Habilitar botones de gestión
            manageMenuButton.isEnabled = true
            manageTablesButton.isEnabled = true
            viewOrdersButton.isEnabled = true
            settingsButton.isEnabled = true

            Log.d("PerfilRestauranteActivity", "🎉 Interfaz actualizada con datos del restaurante")

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 Error mostrando datos del restaurante: ${e.message}", e)
            logError("Error mostrando datos: ${e.message}")
        }
    }

    /**
     * Uses the keyword "Empleados", which the label "Pedidos Empleados" matches.
     */
    fun addEmployeeOrdersButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is Button && child.text.toString().contains("Empleados")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnEmployeeOrders = Button(this).apply {
                    text = "👥 Pedidos Empleados"
                    setBackgroundColor(resources.getColor(android.R.color.holo_blue_light))
                    setTextColor(resources.getColor(android.R.color.white))
                    setOnClickListener { openEmployeeOrders(this@PerfilRestauranteActivity, it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor
                parent.addView(btnEmployeeOrders)
                Log.d("PerfilRestauranteActivity", "✅ Botón de pedidos empleados agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonPedidosEmpleados: ${e.message}")
        }
    }

    /**
     * Expects the JSONObject from verificarEstadoPlanesPagados: one key per plan, each with
     * ultimo_pago and pagos_realizados. An empty object prints the steps to activate a plan
     * instead. The positive button opens the payment screen through confirmRemoveAction.
     */
    fun showPaidPlans(plans: JSONObject) {
        val message = StringBuilder()
        message.append("📋 DETALLE DE PLANES PAGADOS\n\n")

        if (plans.length() > 0) {
            message.append("📊 Tienes ${plans.length()} plan(es) pagado(s):\n\n")

            val keys = plans.keys()
            while (keys.hasNext()) {
                val modo = keys.next()
                val plan = plans.getJSONObject(modo)

                val ultimoPago = plan.getString("ultimo_pago")
                // ultimo_pago arrives as a date plus a time. SimpleDateFormat.parse reads only the
                // leading date and ignores the rest, so the day count starts from midnight of the
                // payment day in the device's time zone.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                val ultimoPagoDate = dateFormat.parse(ultimoPago)
                // Whole days come from integer division of milliseconds, so 35 days and 20 hours
                // gives 35. The count uses the device clock, while verificarPlanExpirado counts
                // with the database's CURDATE, so the two can disagree when the clocks differ.
                val diasDesdePago = (Date().time - ultimoPagoDate.time) / (1000 * 60 * 60 * 24)

                // Determinar estado
                val estado = if (diasDesdePago > 30) "❌ EXPIRADO" else "✅ ACTIVO"
                // For example, 35 days gives EXPIRADO and "expirado hace 5 días"; 20 days gives
                // ACTIVO with 10 more valid days; exactly 30 is still ACTIVO with 0 days left.
                val diasValidos = 30 - diasDesdePago

                message.append("🎯 PLAN: ${modo.uppercase()}\n")
                message.append("• Estado: $estado\n")
                message.append("• Último pago: $ultimoPago\n")
                message.append("• Días desde pago: $diasDesdePago días\n")

                if (diasDesdePago > 30) {
                    val diasExpirado = diasDesdePago - 30
                    message.append("• ⚠️ Expirado hace: $diasExpirado días\n")
                    message.append("• 🔄 Renueva para activar este modo\n")
                } else {
                    message.append("• ⏳ Válido por: $diasValidos días más\n")
                    message.append("• ✅ Puedes activar este modo\n")
                }

                message.append("• Pagos realizados: ${plan.getInt("pagos_realizados")}\n\n")
            }

            message.append("💡 INFORMACIÓN IMPORTANTE:\n")
            message.append("• Los planes tienen validez de 30 días desde el último pago\n")
            message.append("• Si expira, el sistema cambia automáticamente a modo procesado forzado\n")
            message.append("• Renueva tu plan antes de que expire para mantener el control\n")
        } else {
            message.append("❌ No tienes planes pagados activos.\n\n")
            message.append("Para activar modos Premium u Oro necesitas:\n")
            message.append("1. Seleccionar el plan deseado\n")
            message.append("2. Realizar el pago correspondiente\n")
            message.append("3. Esperar confirmación (puede tomar minutos)\n")
            message.append("4. El sistema se actualizará automáticamente\n")
            message.append("5. El plan será válido por 30 días\n")
        }

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📋 Planes Pagados")
            .setMessage(message.toString())
            .setPositiveButton("💳 Pagar/Renovar Plan") { di, i ->
                confirmRemoveAction(this, di, i)
            }
            .setNegativeButton("✅ Cerrar", null)
            .show()
    }
    /**
     * Uses the keyword "Verificar Pagos"; the button lists the latest recorded payments through
     * refreshData.
     */
    fun addVerifyPaymentsButton() {
        try {
            val linearLayoutBotones = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            if (linearLayoutBotones == null) return

            // VERIFICAR si ya existe este botón específico
            for (i in 0 until linearLayoutBotones.childCount) {
                val child = linearLayoutBotones.getChildAt(i)
                if (child is Button && child.text.toString().contains("Verificar Pagos")) {
                    return // Ya existe
                }
            }

            val btnVerificarPagos = Button(this).apply {
                text = "🔍 Verificar Pagos Registrados"
                setBackgroundColor(Color.parseColor("#4CAF50"))
                setTextColor(Color.WHITE)

                setOnClickListener { view ->
                    refreshData(this@PerfilRestauranteActivity, view)
                }

                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(8, 4, 8, 4)
                }

                textSize = 14f
                setPadding(32, 16, 32, 16)
            }

            linearLayoutBotones.addView(btnVerificarPagos)
            Log.d("PerfilRestauranteActivity", "✅ Botón de verificación de pagos agregado")

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón verificar pagos: ${e.message}")
        }
    }

    /**
     * Read-only summary of the debt fields. "Pagar Ahora" goes through cancelRemoveAction, which
     * opens the monthly payment screen.
     */
    fun showMonthlyDetails(restaurante: EstadoRestaurante) {
        val diasMora = restaurante.diasVencidos
        val montoPendiente = restaurante.deudaPendiente

        val message = """
        💰 DETALLES DE MENSUALIDAD
        
        📅 Información Actual:
        • Días vencidos: ${diasMora}
        • Deuda pendiente: $${String.format("%,.0f", montoPendiente)}
        
        ⚠️ Consecuencias por no pagar:
        • No puedes cambiar a modo Premium/Oro
        • Sistema fuerza modo procesado
        • Comisión del 5% en todos los pagos
        
        💡 Beneficios del Premium:
        • Sin comisiones adicionales
        • Control completo de pagos
        • Estadísticas avanzadas
        • Soporte prioritario
    """.trimIndent()

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📋 Detalles de Mensualidad")
            .setMessage(message)
            .setPositiveButton("💳 Pagar Ahora") { di, i ->
                cancelRemoveAction(this, di, i)
            }
            .setNegativeButton("❌ Cerrar", null)
            .create()
            .show()
    }

    /**
     * Adds the remaining buttons. The label checks keep the ones already placed by
     * reloadAllSections or onWindowFocusChanged from being doubled, except for the
     * payment-management button, whose add method has no check.
     */
    fun addDynamicButtons() {
        try {
            // Gestión de Contabilidad
            addContabilidadButton()
            // Gestión de Menús
            agregarBotonGestionMenus()
            agregarBotonEstadisticasDistribuciones()
            // Pedidos de empleados
            addEmployeeOrdersButton()
            agregarBotonGestionMeserosCompleto()
            // Gestión de Domiciliarios
            agregarBotonGestionDomiciliarios()
            addPaymentModesButton()
            addPaymentManagementButton()
            addVerifyPaymentsButton()
            // esRestauranteActual does not read this id; it compares restaurantId with user_data's
            // restaurante_id.
            val idUsuario = userData?.optInt("id_usuario") ?: 0
            if (esRestauranteActual(idUsuario)) {
                // Métodos de pago
                addPaymentMethodsButton()
            }
            Log.d("PerfilRestauranteActivity", "✅ Todos los botones dinámicos agregados")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botones dinámicos: ${e.message}")
        }
    }

    /**
     * The two values of confirmationCase are printed as given, next to % signs, without
     * formatting. planFree is shown rounded with grouping and is passed on by the accept button.
     * The styling is applied on show because button colours can only be set then.
     */
    fun showFreeModeConditions(planFree: Double, confirmationCase: Pair<*, *>) {
        // 🎯 CONDICIONES PARA MODO GRATUITO
        val freeDialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🆓 MODO GRATUITO - Condiciones")
            .setMessage("""
            ¡Excelente elección! Con el Modo Gratuito puedes:
            
            ✅ Usar la app sin costo mensual fijo
            ✅ Gestionar tus propinas directamente
            ✅ Control completo sobre tus pagos
            
            📊 DISTRIBUCIÓN DE GANANCIAS:
            • Para MesaFast: ${confirmationCase.first}%
            • Para restaurante: ${confirmationCase.second}%
            
            📋 CONDICIÓN IMPORTANTE:
            Debes garantizar un mínimo diario de propinas de:
            💰 $${String.format("%,.0f", planFree)} COP
            
            ⚠️ SI NO CUMPLES HOY:
            • La app tomará automáticamente el control de pagos
            • Todos los pagos se procesarán por MesaFast
            • Se aplicará una comisión del 5% por transacción
            • El sistema te transferirá automáticamente lo correspondiente
            • MesaFast retendrá las propinas generadas
            
            💡 RECOMENDACIÓN:
            • Programa recordatorios diarios
            • Monitorea tus propinas en tiempo real
            • Considera actualizar a un plan fijo para mayor tranquilidad
            
            ¿Confirmas que aceptas estas condiciones?
        """.trimIndent())
            .setPositiveButton("✅ ACEPTO LAS CONDICIONES") { di, i ->
                confirmDecimalValue(this, planFree, di, i)
            }
            .setNegativeButton("📊 VER OTROS PLANES") { di, i ->
                dismissWithoutFlag(this, di, i)
            }
            .create()

        freeDialog.setOnShowListener { di ->
            styleDialogGold(freeDialog, di)
        }
        freeDialog.show()
    }

    /**
     * A restaurantId below 1 shows the error texts without querying; onCreate already stops at 0.
     * The load runs on a CoroutineScope created here that is not tied to the activity lifecycle,
     * so it keeps running after the screen closes, and its result still reaches
     * procesarRestauranteCargado.
     */
    fun loadRestaurantData() {
        if (restaurantId <= 0) {
            Log.e("PerfilRestauranteActivity", "❌ restauranteId inválido: $restaurantId")
            mostrarErrorCarga("ID de restaurante inválido")
            showThrottledToast("❌ Error: Restaurante no identificado", Toast.LENGTH_SHORT)
            return
        }

        setLoading(true)
        Log.d("PerfilRestauranteActivity", "🔄 Cargando datos del restaurante ID: $restaurantId...")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (restaurante, mensaje) = RestauranteManager
                    .obtenerRestaurantePorId(this@PerfilRestauranteActivity, restaurantId)
                withContext(Dispatchers.Main) {
                    procesarRestauranteCargado(restaurante, mensaje)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    procesarErrorCarga(e)
                }
            }
        }
    }
    /**
     * fetchIvaActivation already turns its own failures into false. This catch is reached only by
     * errors outside it, such as in aplicarEstadoIva, and IVA is then shown as off.
     */
    fun loadIvaState() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val ivaActivo = fetchIvaActivation(restaurantId)
                withContext(Dispatchers.Main) {
                    aplicarEstadoIva(ivaActivo)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando IVA desde BD: ${e.message}")
                withContext(Dispatchers.Main) {
                    desactivarIva()
                }
            }
        }
    }

    /**
     * connection.use closes the connection after the query. With no connection, it returns quietly
     * and leaves the tip views as they were.
     */
    fun loadTipStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity) ?: return@launch

                // Consulta para obtener totales
                val query = """
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) as total_pagado,
                    COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) as pendiente_real
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

                connection.use { connection.prepareStatement(query)?.use { statement ->
                    statement.setInt(1, restaurantId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        val totalGenerado = resultSet.getDouble("total_generado")
                        val totalPagado = resultSet.getDouble("total_pagado")
                        val pendienteReal = resultSet.getDouble("pendiente_real")

                        withContext(Dispatchers.Main) {
                            mostrarEstadoPropinas(totalGenerado, totalPagado, pendienteReal)
                        }
                    }
                } }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando estado propinas: ${e.message}")
            }
        }
    }

    /**
     * Checks for an approved payment for the chosen plan within the last 30 days, then hands the
     * result and the original arguments to aplicarCambioPremiumOro. verificarPagoPlanAprobado
     * already turns database errors into false; the catch here handles anything else by opening
     * the plan payment dialog.
     */
    fun validatePremiumOroChange(enabled: Boolean, amount: Double, option: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val planResult = verificarPagoPlanAprobado(option)
                withContext(Dispatchers.Main) {
                    aplicarCambioPremiumOro(planResult, this@PerfilRestauranteActivity, enabled, amount, option)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error verificando pago plan: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarDialogoPlanPremiumOro(this@PerfilRestauranteActivity, option, enabled, amount)
                }
            }
        }
    }

    /**
     * dialogView is set before any picker can open, so picked images land in this dialog. The
     * dialog shows at once, and loadMenusAndLogo fills in stored images later. The positive button
     * saves whatever the three ImageViews hold at that moment.
     */
    fun showMenuManagementDialog() {
        try {
            Log.d(TAG, "🔄 Mostrando diálogo de gestión de menús y logo...")

            val view = layoutInflater.inflate(R.layout.dialog_gestion_menus, null)
            dialogView = view

            val dialog = AlertDialog.Builder(this)
                .setTitle("📋 Gestión de Menús y Logo")
                .setView(view)
                .setPositiveButton("💾 Guardar Cambios") { _, _ -> saveMenusAndLogoFromView(view) }
                .setNegativeButton("❌ Cancelar", null)
                .create()

            // ✅ CONFIGURAR SELECTORES DE IMAGEN
            val btnSeleccionarLogo = view.findViewById<Button>(R.id.btnSeleccionarLogo)

            // setupMenuAndLogoListeners sets an equivalent listener on this button again,
            // replacing this one.
            btnSeleccionarLogo?.setOnClickListener {
                pickLogoImage(this, it)
            }

            setupMenuAndLogoListeners(view)
            loadMenusAndLogo(view)
            dialog.show()

        } catch (e: Exception) {
            Log.e(TAG, "💥 Error: ${e.message}")
            showThrottledToast("Error cargando", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Reads the restaurant's payment state in the background and, on the main thread, passes it
     * with the requested mode and the callback to validarCambioModoPagoAutorizado. Failures go to
     * reportarErrorValidacionCambio with the same callback.
     */
    fun validatePaymentModeChange(mode: String, onResult: (Boolean, String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // USAR VERIFICADORPAGOSMANAGER
                val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                    this@PerfilRestauranteActivity,
                    restaurantId
                )

                withContext(Dispatchers.Main) {
                    validarCambioModoPagoAutorizado(estado, mode, onResult)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    reportarErrorValidacionCambio(onResult, e)
                }
            }
        }
    }

    // ✅ MÉTODOS PARA CARGAR IMÁGENES DESDE BASE64
    fun loadQrFromBase64(imageView: ImageView, base64: String) {
        // Same decoding and placeholder fallback as loadBase64Image, logged under TAG.
        try {
            val imageBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
            Log.d(TAG, "✅ QR cargado desde Base64: ${bitmap.width}x${bitmap.height}")
        } catch (e: Exception) {
            Log.e(TAG, "Error cargando imagen desde Base64: ${e.message}")
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }

    /**
     * Unlike validatePremiumOroChange, this asks only whether the plan has any paid row at all,
     * with no 30-day window: a plan paid 90 days ago counts here but not in
     * verificarPagoPlanAprobado. On error, the pay-first dialog opens.
     */
    fun validatePaymentBeforeChange(option: String, enabled: Boolean, amount: Double) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val planesPagados = verificarEstadoPlanesPagados()
                val hasApprovedPlan = planesPagados.has(option)

                withContext(Dispatchers.Main) {
                    mostrarDialogoPagoPlanPrevio(hasApprovedPlan, planesPagados, option, this@PerfilRestauranteActivity, enabled, amount)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error validando pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarDialogoPlanPagoAntes(this@PerfilRestauranteActivity, option, enabled, amount)
                }
            }
        }
    }

    // CARGAR INFORMACIÓN PARA EL NUEVO MODELO
    internal fun loadNewModelInfo() {
        // fetchPaymentModeFromDb returns "error" or "error_conexion" on failure. Any other string,
        // including the "gratuito" it returns for a missing row, is applied as the real mode. Only
        // for those two failure values does the state come from VerificadorPagosManager instead.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // OBTENER MODO DE PAGO REAL DESDE LA BD
                val modoReal = fetchPaymentModeFromDb(restaurantId)
                Log.d("PerfilRestauranteActivity", "🎯📊 MODO REAL DESDE BD: '$modoReal'")

                if (modoReal != "error" && modoReal != "error_conexion") {
                    withContext(Dispatchers.Main) {
                        // ✅ APLICAR DIRECTAMENTE EL MODO REAL DE LA BD
                        actualizarModoPagoDesdeBD(this@PerfilRestauranteActivity, modoReal)
                    }
                } else {
                    Log.w(
                        "PerfilRestauranteActivity",
                        "⚠️ Problema obteniendo modo desde BD, usando VerificadorPagosManager"
                    )
                    val restaurante =
                        VerificadorPagosManager.verificarEstadoRestaurante(
                            this@PerfilRestauranteActivity,
                            restaurantId
                        )
                    withContext(Dispatchers.Main) {
                        aplicarEstadoModoPago(this@PerfilRestauranteActivity, restaurante)
                    }
                }
            } catch (e: Exception) {
                Log.e(
                    "PerfilRestauranteActivity",
                    "❌ Error crítico en cargarInformacionNuevoModelo: ${e.message}"
                )
                withContext(Dispatchers.Main) {
                    mostrarErrorModoPago(this@PerfilRestauranteActivity)
                }
            }
        }
    }

    /**
     * Once hasCheckedOnce is true, this runs at most once per 2 minutes; before that, every call
     * runs. The time is stored before the coroutine starts, so calls within the window skip even
     * while a check is still running. For example, after a check at t=0, a call at t=90 s skips
     * and a call at t=121 s runs.
     */
    internal fun verifyRestaurantPaymentStatus() {
        val currentTime = System.currentTimeMillis()
        val timeElapsed = currentTime - forcedModeSinceMillis

        // ✅ SI YA SE VERIFICÓ UNA VEZ, REVISAR LA FRECUENCIA (CADA 2 MINUTOS)
        if (hasCheckedOnce && timeElapsed <= alertIntervalMillis) {
            Log.d(
                "PerfilRestauranteActivity",
                "⏸️ Verificación omitida (frecuencia: ${timeElapsed / 1000}s)"
            )
            return
        }

        // ✅ ACTUALIZAR EL TIEMPO ANTES DE VERIFICAR
        forcedModeSinceMillis = currentTime

        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(
                    "PerfilRestauranteActivity",
                    "🔄 VERIFICACIÓN PERIÓDICA (cada 2 min)..."
                )

                //OBTENER MODO ACTUAL
                val modoActualBD = withContext(Dispatchers.IO) {
                    LeerModoActualBD(this@PerfilRestauranteActivity)()
                }
                Log.d("PerfilRestauranteActivity", "🔍 Modo en BD: $modoActualBD")

                //VERIFICAR SI ES PREMIUM U ORO Y ESTÁ EXPIRADO
                if (modoActualBD == "premium" || modoActualBD == "oro") {
                    // A lapsed premium or oro plan ends the check here; verificarPlanExpirado may
                    // already have forced the mode in the database when more than 30 days have
                    // passed.
                    if (verificarPlanExpirado(restaurantId, modoActualBD)) {
                        Log.d(
                            "PerfilRestauranteActivity",
                            "⚡ Plan $modoActualBD DETECTADO COMO EXPIRADO"
                        )
                        return@launch
                    }
                }

                //VERIFICAR ESTADO COMPLETO CON VerificadorPagosManager
                val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                    this@PerfilRestauranteActivity,
                    restaurantId
                )

                Log.d(
                    "PerfilRestauranteActivity",
                    "📊 Estado calculado: Forzado=${estado.modoPagoForzado}, Modo=${estado.modoPago}"
                )

                //APLICAR FORZADO SI SE REQUIERE Y NO ESTÁ YA APLICADO
                if (estado.modoPagoForzado && estado.modoPago != "procesado_forzado") {
                    // The forced mode is written only when the state asks for it and the stored
                    // mode is not already procesado_forzado. The UI switch follows only a
                    // successful write.
                    Log.d("PerfilRestauranteActivity", "⚡ DEBE FORZARSE POR OTRA RAZÓN...")

                    // Forzar modo procesado_forzado en BD
                    val exito = withContext(Dispatchers.IO) { ActualizarModoProcesado(this@PerfilRestauranteActivity)() }

                    if (exito) {
                        Log.d(
                            "PerfilRestauranteActivity",
                            "✅ ✅ MODO PROCESADO_FORZADO APLICADO EN BD"
                        )
                        withContext(Dispatchers.Main) {
                            ActivarModoForzado(this@PerfilRestauranteActivity)()
                        }
                    }
                }

                // ACTUALIZAR UI
                withContext(Dispatchers.Main) {
                    // The state shown was read before any forced write above, so its mode can
                    // still be the earlier one.
                    MostrarEstadoRestaurante(this@PerfilRestauranteActivity) { estado }()
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ ERROR en verificación: ${e.message}")
            }
        }
    }

    // Descargar menús y logo desde BD

    private fun loadMenusAndLogo(view: View) {
        // Failures are only logged, and the dialog keeps whatever images its layout has.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Unpacked in order as daily menu, standard menu and logo (Base64).
                val (menuDiaBase64, menuEstandarBase64, logoBase64) = obtenerMenusYLogoDesdeBD(
                    restaurantId
                )

                withContext(Dispatchers.Main) {
                    mostrarImagenesMenus(this@PerfilRestauranteActivity, view, menuDiaBase64, menuEstandarBase64, logoBase64)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error: ${e.message}")
            }
        }
    }

    // Mostrar el diálogo de métodos de pago
    private fun showPaymentMethodsDialog() {
        // Overwrites dialogView, so from now on picker results, including a QR pick, go to this
        // dialog. Colours are applied before the dialog is created, and the stored methods and QR
        // load after it is built, so they can arrive after it is shown.
        try {
            // Obtener layout como View
            dialogView = layoutInflater.inflate(R.layout.dialog_metodos_pago_r, null)
            val view = dialogView!!

            // Aplicar colores primero
            applyPaymentFieldColors(view)

            paymentMethodsDialog = AlertDialog.Builder(this)
                .setTitle("💳 Métodos de Pago")
                .setView(view)
                .setPositiveButton("Guardar") { dialog, which ->
                    // Guardar datos
                    onSavePaymentMethodsClick(this, view, dialog, which)
                }
                .setNegativeButton("Cancelar", null)
                .create()

            // Configurar QR y métodos
            configurarListenerQR(view)
            cargarMetodosPagoCompletos(view)

            paymentMethodsDialog?.show()

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error mostrando diálogo métodos pago: ${e.message}")
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            showThrottledToast("Error cargando métodos de pago", 0)
        }
    }

    /**
     * First payment check, posted 2 s after onCreate. A lapsed premium or oro plan switches
     * straight to procesado_forzado in the database and the UI. Otherwise VerificadorPagosManager
     * decides, and the forced mode is written only when it is needed.
     */
    fun verificarEstadoPagosRestauranteInicial() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d("PerfilRestauranteActivity", "🔍 VERIFICACIÓN INICIAL ÚNICA...")

                // 1. VERIFICAR BD DIRECTAMENTE
                val modoActual = fetchPaymentModeFromDb(restaurantId)
                var yaManejado = false

                if (modoActual == "premium" || modoActual == "oro") {
                    val expirado = verificarPlanExpirado(restaurantId, modoActual)
                    if (expirado) {
                        // Actualizar BD y UI directamente
                        actualizarModoPagoEnBD("procesado_forzado")
                        withContext(Dispatchers.Main) {
                            actualizarModoPagoDesdeBD(this@PerfilRestauranteActivity, "procesado_forzado")
                        }
                        yaManejado = true
                    }
                }

                // 2. SI NO SE MANEJÓ ANTES, USAR VERIFICADOR
                if (!yaManejado) {
                    val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                        this@PerfilRestauranteActivity,
                        restaurantId
                    )

                    // SOLO ejecutar si realmente necesita cambios
                    if (estado.modoPagoForzado && estado.modoPago != "procesado_forzado") {
                        actualizarModoPagoEnBD("procesado_forzado")

                        withContext(Dispatchers.Main) {
                            ActivarModoForzado(this@PerfilRestauranteActivity)()
                        }
                    }

                    // Mostrar estado una sola vez
                    withContext(Dispatchers.Main) {
                        mostrarEstadoRestaurante(estado)
                    }
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error en verificación inicial: ${e.message}")
            }
        }
    }

    /**
     * Loads the stored methods JSON and the QR and fills cardView with them on the main thread.
     * Either value can be null when nothing is stored or the read failed.
     */
    fun cargarMetodosPagoCompletos(cardView: View) {
        Log.d("PerfilRestauranteActivity", "🔄 Cargando métodos de pago para restaurante: $restaurantId")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener métodos de pago y QR desde la BD
                val (metodosPago, qrBase64) = obtenerMetodosPagoYQRDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    mostrarMetodosPago(this@PerfilRestauranteActivity, cardView, metodosPago, qrBase64)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando métodos pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorMetodosPago(e)
                }
            }
        }
    }

    private fun aplicarModoPagoUi(modoPago: String) {
    }

    private fun aplicarModoForzadoUi() {
    }

    private fun mostrarEstadoRestaurante(estado: EstadoRestaurante) {
    }

    private fun mostrarMetodosPago(metodos: String, cardView: View, qrUrl: String) {
    }

    private fun mostrarErrorMetodosPago(e: Exception) {
    }

    /**
     * Groups paid rows by plan into one JSON entry per plan, holding the latest payment time and
     * the payment count. activo is true for every entry regardless of age, so callers judge expiry
     * from ultimo_pago. For example, three paid premium rows and one paid oro row give two keys
     * with counts 3 and 1. With no connection, or after any exception, the object is empty.
     */
    suspend fun verificarEstadoPlanesPagados(): JSONObject {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var stmt: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                val sql = "SELECT \n" +
                        "    plan,\n" +
                        "    DATE_FORMAT(MAX(fecha_pago), '%Y-%m-%d %H:%i:%s') as ultimo_pago,\n" +
                        "    COUNT(*) as pagos_realizados\n" +
                        "FROM pagos_planes \n" +
                        "WHERE id_restaurante = ? \n" +
                        "AND pagado = 1\n" +
                        "GROUP BY plan"

                stmt = connection?.prepareStatement(sql)
                stmt?.setInt(1, restaurantId)
                resultSet = stmt?.executeQuery()

                val pagosActivos = JSONObject()

                while (resultSet != null && resultSet.next()) {
                    val plan = resultSet.getString("plan")
                    val ultimoPago = resultSet.getString("ultimo_pago")
                    val pagosRealizados = resultSet.getInt("pagos_realizados")

                    val infoPlan = JSONObject().apply {
                        put("ultimo_pago", ultimoPago)
                        put("pagos_realizados", pagosRealizados)
                        put("activo", true)
                    }

                    pagosActivos.put(plan, infoPlan)
                }

                Log.d("PerfilRestauranteActivity", "📊 Planes activos: ${pagosActivos.length()}")
                pagosActivos

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error verificando planes pagados: ${e.message}")
                JSONObject()
            } finally {
                resultSet?.close()
                stmt?.close()
                connection?.close()
            }
        }
    }

    /**
     * Fire-and-forget tip load used by setupListeners, onResume and the owner panel;
     * cargarPropinasRestaurante reports to the UI itself.
     */
    fun cargarPropinasAutomaticamente() {
        CoroutineScope(Dispatchers.IO).launch {
            cargarPropinasRestaurante(restaurantId)
        }
    }

    /**
     * If any of the three reads throws, ErrorModosPago opens instead of the dialog;
     * obtenerCostosDesdeBD throws when the restaurant row is missing.
     */
    fun mostrarDialogModosPago() {
        // 🔧 USAR VERIFICADOR SIMPLIFICADO PARA OBTENER INFORMACIÓN
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val estadoRestaurante = VerificadorPagosManager.verificarEstadoRestaurante(this@PerfilRestauranteActivity, restaurantId)
                val porcentajes = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity, restaurantId)
                val costos = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    ModosPagoDialog(this@PerfilRestauranteActivity, costos, porcentajes, estadoRestaurante).mostrar()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ErrorModosPago(this@PerfilRestauranteActivity, e).mostrarError()
                }
            }
        }
    }

    /**
     * Instance shortcut that binds the companion check to this activity and restaurantId.
     */
    suspend fun verificarPagoPlanAprobado(plan: String): Boolean = verificarPagoPlanAprobado(this, restaurantId, plan)

    // ✅ CARGAR PROPINAS: Función para buscar si el restaurante tiene propinas disponibles
    suspend fun cargarPropinasRestaurante(idRestaurante: Int) {
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                // With no connection, nothing is shown: neither the zero state nor the error.
                // Otherwise, use closes the connection when the query ends.
                connection?.use { conn ->
                    // Buscar propinas del restaurante
                    val sql = """
                    SELECT 
                        COALESCE(SUM(monto), 0) AS total_generado,
                        COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) AS total_pagado,
                        COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) AS pendiente_real
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                """.trimIndent()

                    conn.prepareStatement(sql)?.use { statement ->
                        statement.setInt(1, idRestaurante)

                        val resultSet: ResultSet = statement.executeQuery()

                        // total_generado equals total_pagado plus pendiente_real when pagado holds
                        // only 0 or 1. For example, 30000 generated with 18000 paid leaves 12000
                        // pending.
                        if (resultSet.next()) {
                            val totalGenerado = resultSet.getDouble("total_generado")
                            val totalPagado = resultSet.getDouble("total_pagado")
                            val pendiente = resultSet.getDouble("pendiente_real")

                            withContext(Dispatchers.Main) {
                                mostrarPropinasCargadas(this@PerfilRestauranteActivity, totalGenerado, totalPagado, pendiente)
                            }

                            android.util.Log.d("PropinaManager", "✅ Propinas cargadas - Total: $$totalGenerado, Pagado: $$totalPagado, Pendiente: $$pendiente")

                        } else {
                            android.util.Log.d("PropinaManager", "ℹ️ No se encontraron propinas para el restaurante")

                            withContext(Dispatchers.Main) {
                                propinasEnCero(this@PerfilRestauranteActivity)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                android.util.Log.e("PropinaManager", "❌ Error cargando propinas: ${e.message}")

                withContext(Dispatchers.Main) {
                    errorCargandoPropinas(this@PerfilRestauranteActivity)
                }
            }
        }
    }

    // ========== 🏦 FUNCIONES DE PAGO ==========



    // ========== 🏦 DIÁLOGO PAGO PLAN USANDO COSTOS REALES ==========

    fun mostrarDialogoPagoPlan(tipoPago: String, esUpgrade: Boolean, diferencia: Double) {

        // Failures are only logged, and no dialog appears.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val costos = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    PagoPlanDialog(tipoPago, costos, this@PerfilRestauranteActivity, esUpgrade, diferencia).mostrar()
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error mostrando diálogo pago plan: ${e.message}")
            }
        }

    }

    /**
     * Builds a text listing of the latest 20 pagos_planes rows, newest request first, and shows
     * it. The inner try handles database and formatting errors with MostrarErrorPagos; the outer
     * one catches only what escapes those handlers.
     */
    fun verificarPagosRegistradosEnBD() {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var conn: java.sql.Connection? = null;var stmt: java.sql.PreparedStatement? = null
                var rs: java.sql.ResultSet? = null

                try {
                    conn = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                    val query = """
                SELECT 
                    id_pago,
                    tipo_pago,
                    plan,
                    monto,
                    referencia_pago,
                    metodo_pago,
                    fecha_solicitud,
                    pagado,
                    fecha_pago
                FROM pagos_planes 
                WHERE id_restaurante = ?
                ORDER BY fecha_solicitud DESC
                LIMIT 20
            """.trimIndent()

                    stmt = conn?.prepareStatement(query)
                    stmt?.setInt(1, restaurantId)
                    rs = stmt?.executeQuery()

                    val mensaje = StringBuilder()

                    var contadorPagos = 0

                    mensaje.append("📊 ÚLTIMOS PAGOS REGISTRADOS\n\n")

                    while (rs?.next() == true) {
                        contadorPagos++
                        val idPago = rs.getInt("id_pago")
                        val tipoPago = rs.getString("tipo_pago")
                        val plan = rs.getString("plan")
                        val monto = rs.getDouble("monto")
                        val referencia = rs.getString("referencia_pago")
                        val pagado = rs.getInt("pagado")
                        val fechaSolicitud = rs.getString("fecha_solicitud")
                        val fechaPago = rs.getString("fecha_pago")

                        mensaje.append("➡️ Pago #$idPago\n")
                        mensaje.append("• Tipo: $tipoPago\n")
                        mensaje.append("• Plan: ${plan.uppercase()}\n")
                        mensaje.append("• Monto: $${String.format("%,.0f", monto )}\n")
                        // take(15) keeps at most 15 characters, and "..." is appended even when
                        // the reference is shorter.
                        mensaje.append("• Referencia: ${referencia.take(15)}...\n")
                        mensaje.append("• Estado: ${if (pagado == 1) "✅ PAGADO" else "❌ PENDIENTE"}\n")
                        mensaje.append("• Solicitado: $fechaSolicitud\n")
                        // fecha_pago is shown only for rows that have one.
                        if (fechaPago != null) {
                            mensaje.append("• Pagado: $fechaPago\n")
                        }
                        mensaje.append("\n")

                    }

                    if (contadorPagos == 0) {
                        mensaje.append("❌ No hay pagos registrados en el sistema\n")
                    } else {
                        mensaje.append("✅ Total registrados: $contadorPagos pagos\n")
                    }

                    withContext(Dispatchers.Main) {
                        MostrarPagosRegistrados(this@PerfilRestauranteActivity, mensaje)()
                    }
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "❌ Error verificando pagos en BD: ${e.message}")
                    withContext(Dispatchers.Main) {
                        MostrarErrorPagos(this@PerfilRestauranteActivity, e)()
                    }
                } finally {
                    rs?.close()
                    stmt?.close()
                    conn?.close()
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error general verificando pagos: ${e.message}")
            }
        }
    }

    // ========== 🏦 DIÁLOGO DE PAGO PREMIUM USANDO COSTOS REALES ==========

    fun mostrarDialogoPagoPremium(esUpgrade: Boolean, diferencia: Double) {
        // Loads costs and shared percentages for showPagoPremiumDialog; if either fails, the error
        // is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val costos = obtenerCostosDesdeBD(restaurantId)

                val porcentajes = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity,
                    restaurantId)
                withContext(Dispatchers.Main) {
                    showPagoPremiumDialog(costos, porcentajes, esUpgrade, diferencia)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando costos: ${e.message}")
            }
        }
    }

    /**
     * Colours are applied on show because getButton returns null before that.
     */
    fun configurarListenerDialogo(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.setOnShowListener { styleDialogWhite(dialog, it) }
    }

    /**
     * Reports whether the restaurant's plan has lapsed and, past 30 days, forces the mode down.
     * The aggregate query returns one row. With no paid rows, MAX is NULL, so expirado is TRUE
     * while dias_desde_pago is NULL, which getInt reads as 0; that case returns true without
     * forcing. A last payment 34 days ago returns true and calls forzarCambioAPlanExpirado with 4.
     * Errors return false, so a failed query reads as an active plan.
     */
    suspend fun verificarPlanExpirado(restauranteId: Int, plan: String): Boolean = withContext(Dispatchers.IO) {
        var conexion: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
            if (conexion == null) {
                Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para verificar expiración")
                return@withContext false
            }

            val sql = """SELECT 
    CASE 
        WHEN MAX(fecha_pago) IS NULL THEN TRUE
        WHEN DATEDIFF(CURDATE(), MAX(fecha_pago)) > 30 THEN TRUE
        ELSE FALSE 
    END as expirado,
    MAX(fecha_pago) as ultimo_pago,
    DATEDIFF(CURDATE(), MAX(fecha_pago)) as dias_desde_pago
FROM pagos_planes 
WHERE id_restaurante = ? 
AND plan = ? 
AND pagado = 1"""

            statement = conexion.prepareStatement(sql)
            statement.setInt(1, restauranteId)
            statement.setString(2, plan)
            resultSet = statement.executeQuery()

            if (resultSet.next()) {
                val expirado = resultSet.getBoolean("expirado")
                val ultimoPago = resultSet.getString("ultimo_pago")
                val diasDesdePago = resultSet.getInt("dias_desde_pago")

                if (expirado) {
                    Log.w("PerfilRestauranteActivity", "⚠️ Plan $plan EXPIRADO - Último pago: $ultimoPago (hace $diasDesdePago días)")
                    // Exactly 30 days is not expired; forcing needs a DATEDIFF above 30.
                    if (diasDesdePago > 30) {
                        forzarCambioAPlanExpirado(restauranteId, plan, diasDesdePago - 30)
                    }
                    true
                } else {
                    Log.d("PerfilRestauranteActivity", "✅ Plan $plan ACTIVO - Último pago: $ultimoPago (hace $diasDesdePago días)")
                    false
                }
            } else {
                // Sin pagos registrados: el plan se considera expirado
                true
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error verificando expiración de plan $plan: ${e.message}")
            false
        } finally {
            try {
                resultSet?.close()
                statement?.close()
                conexion?.close()
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
            }
        }
    }

    /**
     * Error texts replace every placeholder and all five buttons are disabled; the error argument
     * itself is not shown.
     */
    fun mostrarErrorCarga(error: String) {
        nameView.text = "❌ Error al cargar"
        descriptionText.text = "No se pudieron cargar los datos del restaurante"
        addressText.text = "Por favor, intenta nuevamente"
        phoneText.text = "Contacta con soporte"
        establishmentTypeText.text = "Error"
        scheduleText.text = "No disponible"
        textEstado.text = "❌ Error"

        // Deshabilitar botones
        manageMenuButton.isEnabled = false
        manageTablesButton.isEnabled = false
        viewOrdersButton.isEnabled = false
        settingsButton.isEnabled = false
        callButton.isEnabled = false
        callButton.text = "📞 Error de carga"
    }

    /**
     * userData is the only input: a positive id_usuario plus a restaurante_id equal to
     * restaurantId adds the owner panel. For example, user_data with id_usuario 7 and
     * restaurante_id 3 on restaurant 3 qualifies. If restaurantId came from the intent extra
     * because user_data had no restaurante_id, the 0 never matches and no panel appears.
     */
    fun verificarPermisosDueno() {
        try {
            val userId = userData?.optInt("id_usuario") ?: 0
            val userRestauranteId = userData?.optInt("restaurante_id") ?: 0

            if (userId > 0 && (restaurantId == userRestauranteId || esRestauranteActual(userId))) {
                // El usuario es dueño de este restaurante, mostrar panel de administración
                addOwnerPanelButton()
                Log.d("PerfilRestauranteActivity", "✅ Usuario identificado como dueño, mostrando panel")
            } else {
                Log.d("PerfilRestauranteActivity", "ℹ️ Usuario no es dueño del restaurante")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error verificando permisos de dueño: ${e.message}")
        }
    }

    /**
     * A missing button throws inside the try and is only logged.
     */
    fun configurarListenerQR(dialogView: android.view.View) {
        try {
            val btnSeleccionarQR = dialogView.findViewById<Button>(R.id.btnSeleccionarQR)

            btnSeleccionarQR.setOnClickListener {
                seleccionarImagenQr()
            }

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error configurando listener QR: ${e.message}")
        }
    }

    fun mostrarEstadisticasCompletas() {
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so the dialog is not built for a closed screen.
        lifecycleScope.launch {
            try {
                val turnoActual = TurnoManager.obtenerTurnoActual(this@PerfilRestauranteActivity, restaurantId)
                val fechaActual = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())

                AlertDialog.Builder(this@PerfilRestauranteActivity)
                    .setTitle("📊 Estadísticas Completas")
                    .setMessage("""
                    🏪 INFORMACIÓN DEL RESTAURANTE:

                    📋 Datos Generales:
                    • ID: $restaurantId
                    • Turno actual: #$turnoActual
                    • Fecha/hora: $fechaActual

                    🔄 Estado del Sistema:
                    • Sistema de turnos: Activo
                    • Gestión de propinas: Integrado
                    • Contabilidad: Disponible

                    Próximas Mejoras:
                    • Reportes detallados por período
                    • Gráficos de ventas
                    • Análisis de productos más vendidos

                    ¿Necesitas más información específica?
                    """.trimIndent())
                    .setPositiveButton("Entendido", null)
                    .setNeutralButton("Ver Contabilidad") { _, _ ->
                        val intent = Intent(this@PerfilRestauranteActivity, ContabilidadActivity::class.java)
                        intent.putExtra("restaurante_id", restaurantId)
                        intent.putExtra("user_data", userData?.toString())
                        startActivity(intent)
                    }
                    .create()
                    .show()

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "Error obteniendo turno actual para estadísticas: ${e.message}")
                Toast.makeText(this@PerfilRestauranteActivity, "Error cargando estadísticas", Toast.LENGTH_SHORT).show()
            }
        }
    }
    //  GESTIÓN DE PAGOS Y ESTADÍSTICAS

    /**
     * 📊 MOSTRAR ESTADÍSTICAS DE DISTRIBUCIONES
     */
    private fun showDistributionStatistics() {
        // 🎯 USAR FUNCIÓN CENTRALIZADA DE PropinaManager
        CoroutineScope(Dispatchers.IO).launch {
            // Statistics load off the main thread; any failure shows showEstadisticasError
            // instead.
            try {
                val estadisticas = PropinaManager
                    .obtenerEstadisticasDistribuciones(this@PerfilRestauranteActivity, restaurantId)

                withContext(Dispatchers.Main) {
                    showEstadisticasDistribuciones(estadisticas)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showEstadisticasError(e)
                }
            }
        }
    }
    
    /**
     * CONFIGURAR LISTENERS PARA BOTONES DE MENÚS Y LOGO
     */
    private fun setupMenuAndLogoListeners(view: View) {
        // Wires the three image buttons of the menus dialog; each one sets imageTarget before
        // opening the shared picker.
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Configurando listeners para botones de menús y logo...")
            
            val btnSeleccionarMenuDia = view.findViewById<android.widget.Button>(R.id.btnSeleccionarMenuDia)
            val btnSeleccionarMenuEstandar = view.findViewById<android.widget.Button>(R.id.btnSeleccionarMenuEstandar)
            val btnSeleccionarLogo = view.findViewById<android.widget.Button>(R.id.btnSeleccionarLogo)
            
            // ☀️ Configurar listener para botón Menú del Día
            btnSeleccionarMenuDia?.setOnClickListener { pickMenuDiaImage(this, it) }
            
            // 📋 Configurar listener para botón Menú Estándar
            btnSeleccionarMenuEstandar?.setOnClickListener { pickMenuEstandarImage(this, it) }
            
            // 🏪 Configurar listener para botón Logo del Restaurante
            btnSeleccionarLogo?.setOnClickListener { pickLogoImage(this, it) }
            
            android.util.Log.d("PerfilRestauranteActivity", "✅ Listeners configurados para botones de menús y logo")
            
        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "❌ Error configurando listeners menús y logo: ${e.message}")
        }
    }
    
    /**
     * 💳 MOSTRAR ESTADO COMPLETO DE PAGOS DEL RESTAURANTE
     */
    private fun showFullPaymentStatus() {
        // Combines three reads. The shared percentages are truncated to Int for the dialog, so
        // 12.7 becomes 12. Any failure shows the error dialog.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener información completa de pagos
                val estadoPagos = VerificadorPagosManager.verificarEstadoRestaurante(this@PerfilRestauranteActivity, restaurantId)
                val porcentajesCompartidos = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity, restaurantId)
                val planesPagados = verificarEstadoPlanesPagados()
                
                withContext(Dispatchers.Main) {
                    MostrarEstadoPagosCompletoDialogo(this@PerfilRestauranteActivity, estadoPagos, porcentajesCompartidos.first.toInt() to porcentajesCompartidos.second.toInt(), planesPagados).crear()
                }
                
            } catch (e: Exception) {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Error mostrando estado pagos completo: ${e.message}")
                withContext(Dispatchers.Main) {
                    MostrarEstadoPagosCompletoError(this@PerfilRestauranteActivity).mostrar()
                }
            }
        }
    }
    
    /**
     * Decodes the full image on the calling thread, which is the main thread when called from the
     * picker callback. A null stream or undecodable data gives a null bitmap and the gallery
     * placeholder.
     */
    private fun loadImageFromUri(imageView: android.widget.ImageView, uri: android.net.Uri) {
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Cargando imagen desde URI: $uri")
            
            val inputStream = contentResolver.openInputStream(uri)
            val bitmap = android.graphics.BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
                android.util.Log.d("PerfilRestauranteActivity", "✅ Imagen cargada en ImageView")
            } else {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Bitmap es nulo")
                imageView.setImageResource(android.R.drawable.ic_menu_gallery)
            }
            
        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "Error cargando imagen desde URI: ${e.message}")
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }
    
    /**
     * 🔧 SELECTOR COMPLETO DE GESTIÓN DE PAGOS
     */
    internal fun showPaymentManagementDialog() {
        // Uses the same index mapping as the companion onOptionSelected; Cancel only closes the
        // dialog.
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("💰 Gestión de Pagos")
        
        val options = arrayOf(
            "⭐ Pagar Mensualidad Premium",
            "💰 Pagar Propinas Pendientes",
            "📊 Ver Estado de Pagos",
            "⚙️ Configurar Métodos de Pago"
        )
        
        builder.setItems(options) { dialog, which ->
            when (which) {
                0 -> openPaymentActivity()
                1 -> redirigirAPagoPropinas()
                2 -> showFullPaymentStatus()
                3 -> showPaymentMethodsDialog()
            }
        }
        
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }
    
    /**
     * 🎨 APLICAR COLORES BLANCOS A CAMPOS DE PAGO
     */
    private fun applyPaymentFieldColors(view: View) {
        // Missing views are skipped through the safe calls, and hints get a light grey.
        try {
            // 🏷️ Textos de etiquetas de métodos de pago en blanco
            val paymentLabels = listOf(
                view.findViewById<TextView>(R.id.textNequi),
                view.findViewById<TextView>(R.id.textDaviplata),
                view.findViewById<TextView>(R.id.textBreve),
                view.findViewById<TextView>(R.id.textTransfiya),
                view.findViewById<TextView>(R.id.textBancolombia),
                view.findViewById<TextView>(R.id.textQR)
            )
            
            paymentLabels.forEach { textView ->
                textView?.setTextColor(android.graphics.Color.WHITE)
            }
            
            // 💳 Campos de entrada de métodos de pago en blanco
            val paymentFields = listOf(
                view.findViewById<EditText>(R.id.editNequi),
                view.findViewById<EditText>(R.id.editDaviplata),
                view.findViewById<EditText>(R.id.editBreve),
                view.findViewById<EditText>(R.id.editTransfiya),
                view.findViewById<EditText>(R.id.editBancolombia)
            )
            
            paymentFields.forEach { editText ->
                editText?.setHintTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                editText?.setTextColor(android.graphics.Color.WHITE)
            }
            
        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "Error configurando colores: ${e.message}")
        }
    }
    
    /**
     * 👑 PANEL COMPLETO DEL DUEÑO DEL RESTAURANTE
     */
    private fun showOwnerPanel() {
        // Cargar la lista automáticamente al abrir el panel
        cargarPropinasAutomaticamente()
        // The tip refresh starts before the turn lookup. The Actualizar Propinas button starts
        // another refresh and shows its success toast right away, before the load finishes.
        lifecycleScope.launch {
            try {
                val turnoActual = TurnoManager.obtenerTurnoActual(this@PerfilRestauranteActivity, restaurantId)
                
                // Crear diálogo con las opciones del dueño
                val dialog = android.app.AlertDialog.Builder(this@PerfilRestauranteActivity)
                    .setTitle("👑 Panel Dueño - Control Completo")
                    .setMessage("""
                    📊 ESTADO ACTUAL DEL RESTAURANTE:

                    🔄 Control de Turnos:
                    • Turno actual: #${turnoActual}
                    • Restaurante ID: $restaurantId
                    • Hora local: ${TurnoManager.obtenerHoraLocal()}

                    💰 Gestión de Propinas:
                    • Las propinas se cargan automáticamente
                    • Estado visible en la pantalla principal
                    • Pendientes en naranja ✅ Al día en verde

                    ⚡ Acciones Disponibles:
                    • Resetear turnos a cero
                    • Ver estadísticas detalladas
                    • Actualizar estado de propinas

                    ¿Qué acción deseas realizar?
                    """.trimIndent())
                    .setPositiveButton("🔄 Resetear Turnos") { _, _ -> confirmarResetTurnos() }
                    .setNeutralButton("📊 Ver Estadísticas") { _, _ -> mostrarEstadisticasCompletas() }
                    .setNegativeButton("💰 Actualizar Propinas") { _, _ -> cargarPropinasAutomaticamente(); Toast.makeText(this@PerfilRestauranteActivity, "✅ Propinas actualizadas", Toast.LENGTH_SHORT).show() }
                    .create()
                
                dialog.show()
                
            } catch (e: Exception) {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Error obteniendo turno actual: ${e.message}")
                Toast.makeText(this@PerfilRestauranteActivity, "Error obteniendo turno actual", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 🔧 APLICAR COLORES BLANCOS ESPECÍFICOS A RADIOBUTTONS Y SWITCH
     */
    internal fun applyRadioAndSwitchColors(view: View) {
        // 🔘 RadioButtons en blanco
        val radioButtons = listOf(
            view.findViewById<TextView>(R.id.radioGratuito),
            view.findViewById<TextView>(R.id.radioProcesado),
            view.findViewById<TextView>(R.id.radioPremium),
            view.findViewById<TextView>(R.id.radioOro)
        )
        
        // RadioButton and Switch extend TextView, so typing the lookups as TextView is enough to
        // set their text colours.
        radioButtons.forEach { radioButton ->
            radioButton?.setTextColor(android.graphics.Color.WHITE)
        }
        
        // 💲 Campo de costo de domicilio
        val editCostoDomicilio = view.findViewById<EditText>(R.id.editCostoDomicilio)
        editCostoDomicilio?.setTextColor(android.graphics.Color.WHITE)
        editCostoDomicilio?.setHintTextColor(android.graphics.Color.parseColor("#CCCCCC"))
        
        // 🚚 Switch de domicilio
        val switchDomicilio = view.findViewById<android.widget.Switch>(R.id.switchDomicilio)
        switchDomicilio?.setTextColor(android.graphics.Color.WHITE)
    }
    
    /**
     * 🔔 Muestra un Toast limitando la frecuencia de las alertas no críticas
     */
    internal fun showThrottledToast(mensaje: String, duracion: Int = Toast.LENGTH_SHORT) {
        // A toast shows when it is critical (❌, 🚨, 💥, or EXPIRADO, FORZADO or VENCIDO in any
        // case), when it is the first ✅ loaded message before hasCheckedOnce is set, or when more
        // than 30 s have passed since the last shown toast. For example, a plain message 10 s
        // after the previous toast is dropped and only logged, while at 31 s it shows.
        val now = System.currentTimeMillis()
        val diff = now - lastAlertMillis
        val isCritical = mensaje.contains("❌") || mensaje.contains("🚨") || mensaje.contains("💥") || mensaje.contains("EXPIRADO", true) || mensaje.contains("FORZADO", true) || mensaje.contains("VENCIDO", true)
        val isFirstOk = mensaje.contains("✅") && (mensaje.contains("cargado", true) || mensaje.contains("cargados", true)) && !hasCheckedOnce
        if (isCritical || isFirstOk || diff > shortPollIntervalMillis) {
            runOnUiThread { showToast(this, mensaje, duracion, now, isFirstOk) }
            android.util.Log.d("PerfilRestauranteActivity", "🔔 Toast mostrado: ${mensaje.take(50)}...")
        } else {
            android.util.Log.d("PerfilRestauranteActivity", "⏸️ Toast omitido: ${mensaje.take(50)}...")
        }
    }

    /**
     * Order matters: userData and restaurantId come first, then prefs, then views, listeners and
     * the data load, and finally two delayed posts on mainHandler, so the buttons appear after 1 s
     * and the payment check runs after 2 s.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil_restaurante)
        Log.d("PerfilRestauranteActivity", "=== INICIANDO PERFIL RESTAURANTE ===")

        try {
            // Obtener datos del intent
            val userDataString = intent.getStringExtra("user_data")
            // A malformed user_data string throws JSONException here, and the catch below turns it
            // into an alert and finish.
            userData = if (userDataString != null && userDataString.isNotEmpty()) {
                org.json.JSONObject(userDataString)
            } else {
                org.json.JSONObject()
            }

            // Obtener ID del restaurante
            restaurantId = (userData ?: org.json.JSONObject()).optInt("restaurante_id", 0)
            // user_data wins over the intent extra: restaurante_id 5 in user_data and an extra of
            // 9 give 5. The extra is used only when user_data lacks the key or holds 0.
            if (restaurantId == 0) {
                restaurantId = intent.getIntExtra("restaurante_id", 0)
            }

            Log.d("PerfilRestauranteActivity", "🔍 ID Restaurante obtenido: $restaurantId")
            Log.d("PerfilRestauranteActivity", "🔍 Usuario JSON: ${userData?.toString()?.take(100)}...")

            // VALIDACIÓN CRÍTICA: No puede continuar sin ID
            if (restaurantId == 0) {
                // Returning here skips bindViews, so the lateinit views stay unset;
                // onWindowFocusChanged checks manageMenuButton.isInitialized for that reason. The
                // alert is posted to the UI thread, and the activity closes 3 s later.
                mostrarAlerta(
                    "⚠️ Error", "No se pudo identificar el restaurante. Vuelve al inicio.",
                    "error_critico", "no_restaurante"
                )
                mainHandler.postDelayed({
                    finish()
                }, 3000)
                return
            }

            // Inicializar SharedPreferences
            notificationPrefs =
                getSharedPreferences("notificaciones_control", MODE_PRIVATE)

            // Vincular vistas y configurar listeners
            bindViews()
            // setupListeners must follow bindViews because it attaches listeners to the bound
            // buttons.
            setupListeners()
            loadRestaurantData()

            // ========== VERIFICAR PEDIDOS PENDIENTES ==========
            mainHandler.postDelayed({
                runVerificarEstadoPagosInicial(this)
            }, 2000) // 2 segundos de retardo

            // Configurar botón "Todas las órdenes"
            mainHandler.postDelayed({
                runAddDynamicButtons(this)
            }, 1000)

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR CRÍTICO en onCreate: ${e.message}")
            mostrarAlerta(
                "Error crítico", "No se pudo inicializar la actividad",
                "error_init", "init_fail"
            )
            finish()
        }
    }

    /**
     * Clearing mainHandler drops the pending 1 s, 2 s and 3 s posts if the activity is destroyed
     * before they run.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("PerfilRestauranteActivity", "=== PERFIL RESTAURANTE DESTRUIDO ===")
        trackedItems.clear()
        // Limpiar callbacks pendientes
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Also runs right after onCreate, so on a normal first start the tips load twice: once from
     * setupListeners and once here. The refresh toast shows only until a first loaded toast sets
     * hasCheckedOnce.
     */
    override fun onResume() {
        super.onResume()
        // Verificaciones mínimas
        Log.d("PerfilRestauranteActivity", "🔄 Actividad reanudada - Verificaciones mínimas")
        if (!hasCheckedOnce) {
            showThrottledToast("🔄 Actualizando información...", Toast.LENGTH_SHORT)
        }
        cargarPropinasAutomaticamente()
    }

    /**
     * Fires each time the window gains or loses focus, for example around dialogs; the label
     * checks in these add methods prevent duplicates. The isInitialized check covers the case
     * where onCreate stopped before bindViews.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Añadir botones adicionales
        if (hasFocus && ::manageMenuButton.isInitialized) {
            addContabilidadButton()
            agregarBotonGestionDomiciliarios()
            addEmployeeOrdersButton()
            addPaymentMethodsButton()
        }
    }

    /**
     * Convierte un ImageView a Base64 String
     */
    fun imageViewToBase64(imageView: android.widget.ImageView): String? {
        // Captures the view as drawn, at its on-screen size, not the original picture. PNG ignores
        // the quality value, and Base64.DEFAULT inserts line breaks, which Base64.decode with
        // DEFAULT accepts when the image is read back. A null cache returns null.
        try {
            imageView.isDrawingCacheEnabled = true
            imageView.buildDrawingCache()
            val bitmap = imageView.drawingCache ?: return null

            val byteArrayOutputStream = java.io.ByteArrayOutputStream()
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val base64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT)

            imageView.isDrawingCacheEnabled = false
            return base64
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error convirtiendo imagen a Base64: ${e.message}")
            return null
        }
    }

    /**
     * Cambia el modo de pago del restaurante
     */
    fun changePaymentMode(paymentMode: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The forced mode is left only by paying: no choice writes over it
                if (fetchPaymentModeFromDb(restaurantId) == "procesado_forzado") {
                    val estado = VerificadorPagosManager.verificarEstadoRestaurante(this@PerfilRestauranteActivity, restaurantId)
                    withContext(Dispatchers.Main) { showForcedProcessedMode(estado) }
                    return@launch
                }
                // Reached only when the stored mode is not forced. actualizarModoPagoEnBD also
                // returns true when the mode was already the requested one.
                val success = actualizarModoPagoEnBD(paymentMode)
                
                withContext(Dispatchers.Main) {
                    mostrarCambioModoPago(success, this@PerfilRestauranteActivity, paymentMode)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    errorCambioModoPago(this@PerfilRestauranteActivity, e)
                }
            }
        }
    }

    
    /**
     * Guarda la configuración del restaurante
     */
    fun saveConfiguration(
        useDomicilios: Boolean,
        domicilioTimeMinutes: Double,
        domiciliarioTransferLink: String
    ) {
        // The third argument ends up in the modo_pago column through
        // actualizarConfiguracionDomicilioEnBD, and the second in costo_domicilio;
        // savePaymentSettings passes the chosen mode and the delivery cost in those places.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = actualizarConfiguracionDomicilioEnBD(
                    useDomicilios, domicilioTimeMinutes, domiciliarioTransferLink
                )
                
                withContext(Dispatchers.Main) {
                    mostrarGuardadoConfiguracion(success, this@PerfilRestauranteActivity)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    errorGuardadoConfiguracion(this@PerfilRestauranteActivity, e)
                }
            }
        }
    }
    
    
    /**
     * Activa el modo gratuito
     */
    fun activarModoGratuito(tiempoMaximoGratis: Double) {
        // Writes gratuito through actualizarModoPagoEnBD; tiempoMaximoGratis is only passed on to
        // the confirmation message. Failures are only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = actualizarModoPagoEnBD("gratuito")
                
                withContext(Dispatchers.Main) {
                    mostrarMensajeModoGratuito(success, tiempoMaximoGratis)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error activando modo gratuito: ${e.message}")
            }
        }
    }
    
    /**
     * Resetea los turnos a #0
     */
    fun ejecutarResetTurnos() {
        // setLoading(true) runs on the main thread before the coroutine. lifecycleScope resumes on
        // the main thread, so setLoading(false) and the toasts after the IO call touch views from
        // the main thread.
        setLoading(true)
        
        lifecycleScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    resetearTurnosSuccess(this@PerfilRestauranteActivity)
                }
                
                // Mostrar mensaje
                setLoading(false)
                if (success) {
                    logInfo("🔄 Turnos reseteados exitosamente a #0")
                } else {
                    logError("❌ Error reseteando turnos")
                }
            } catch (e: Exception) {
                setLoading(false)
                logError("💥 Error: ${e.message}")
            }
        }
    }

    /**
     * Reads the daily minimum and the two plan costs. Unlike the other readers, it throws on a
     * missing connection, a missing row or any SQL error, so every caller needs a catch;
     * redirigirAPagoMensualidadConPlan falls back to a simpler redirect, and the others log or
     * show an error.
     */
    private suspend fun obtenerCostosDesdeBD(restaurantId: Int): CostosRestaurante {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                // ✅ FORZAR conexión fresca
                connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)

                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para obtener costos")
                    throw Exception("No se pudo establecer conexión con la base de datos")
                }

                Log.d("PerfilRestauranteActivity", "🔍🔍🔍 EJECUTANDO CONSULTA DE COSTOS para restaurante $restaurantId")
                val sql = """
            SELECT 
                minimo_propina_diaria,
                costo_plan_premium,
                costo_plan_oro,
                fecha_ultimo_ajuste
            FROM restaurantes
            WHERE id_restaurante = ?
        """.trimIndent()

                statement = connection.prepareStatement(sql)
                statement!!.setInt(1, restaurantId)
                resultSet = statement!!.executeQuery()

                if (resultSet!!.next()) {
                    val minimo = resultSet!!.getDouble("minimo_propina_diaria")
                    val premium = resultSet!!.getDouble("costo_plan_premium")
                    val oro = resultSet!!.getDouble("costo_plan_oro")
                    val fecha = resultSet!!.getString("fecha_ultimo_ajuste")

                    // DEBUG EXTREMO - Ver valores crudos
                    resultSet!!.getDouble("costo_plan_premium")
                    // wasNull reports only on the column read last, so each cost column is read
                    // again right before its wasNull check. Without the re-read, the first flag
                    // would describe fecha_ultimo_ajuste.
                    val premiumWasNull = resultSet!!.wasNull()
                    resultSet!!.getDouble("costo_plan_oro")
                    val oroWasNull = resultSet!!.wasNull()

                    Log.d("PerfilRestauranteActivity", "🔍 VALORES CRUDOS LEÍDOS:")
                    Log.d("PerfilRestauranteActivity", "   - minimo_propina_diaria: $minimo")
                    Log.d("PerfilRestauranteActivity", "   - costo_plan_premium: $premium (wasNull: $premiumWasNull)")
                    Log.d("PerfilRestauranteActivity", "   - costo_plan_oro: $oro (wasNull: $oroWasNull)")
                    Log.d("PerfilRestauranteActivity", "   - fecha_ultimo_ajuste: ${fecha ?: "NULL"}")

                    // ✅ USAR VALORES REALES, solo usar 2000 si es NULL o 0
                    var premiumFinal = premium
                    var oroFinal = oro

                    // A NULL or zero cost becomes 2000.0, and any other value, including a
                    // negative one, is kept. For example, premium 0.0 and oro 35000.0 give 2000.0
                    // and 35000.0. minimo_propina_diaria gets no such default.
                    if (premiumWasNull || premium == 0.0) {
                        Log.w("PerfilRestauranteActivity", "⚠️ Costo premium es 0/NULL, usando 2000.00 como default REAL")
                        premiumFinal = 2000.0
                    }

                    if (oroWasNull || oro == 0.0) {
                        Log.w("PerfilRestauranteActivity", "⚠️ Costo oro es 0/NULL, usando 2000.00 como default REAL")
                        oroFinal = 2000.0
                    }

                    Log.d("PerfilRestauranteActivity", "✅✅✅ COSTOS FINALES para restaurante $restaurantId:")
                    Log.d("PerfilRestauranteActivity", "   - Mínimo diario: $$minimo")
                    Log.d("PerfilRestauranteActivity", "   - Premium: $$premiumFinal")
                    Log.d("PerfilRestauranteActivity", "   - Oro: $$oroFinal")
                    Log.d("PerfilRestauranteActivity", "   - Último ajuste: ${fecha ?: "Nunca"}")

                    CostosRestaurante(minimo, premiumFinal, oroFinal, fecha)

                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restaurantId")
                    throw Exception("Restaurante no encontrado en la base de datos")
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error crítico obteniendo costos: ${e.message}")
                e.printStackTrace()
                // Rethrown after logging, so the finally still closes the resources and the caller
                // sees the original exception.
                throw e
            } finally {
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión costos: ${e.message}")
                }
            }
        }
    }

    /**
     * Updates the delivery flag, the cost and modo_pago in one statement. Returns false on no
     * connection, no matching row or any exception; the SQL state and error code are logged when
     * the failure is an SQLException.
     */
    suspend fun actualizarConfiguracionDomicilioEnBD(
        activado: Boolean,
        costoDomicilio: Double,
        modoPago: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                Log.d("PerfilRestauranteActivity", "🔄 Actualizando configuración en BD:")
                Log.d("PerfilRestauranteActivity", "   - Restaurante ID: $restaurantId")
                Log.d("PerfilRestauranteActivity", "   - Habilitar domicilio: $activado")
                Log.d("PerfilRestauranteActivity", "   - Costo domicilio: $costoDomicilio")
                Log.d("PerfilRestauranteActivity", "   - Modo pago: '$modoPago' (${modoPago.length} caracteres)")

                val sql = """
                    UPDATE restaurantes 
                    SET habilitar_domicilio = ?, costo_domicilio = ?, modo_pago = ?
                    WHERE id_restaurante = ?
                """.trimIndent()

                statement = connection.prepareStatement(sql)
                statement?.setBoolean(1, activado)
                statement?.setDouble(2, costoDomicilio)
                statement?.setString(3, modoPago)
                statement?.setInt(4, restaurantId)

                val rowsAffected = statement?.executeUpdate() ?: 0
                val success = rowsAffected > 0

                if (success) {
                    Log.d("PerfilRestauranteActivity", "✅ Configuración domicilio actualizada EXITOSAMENTE")
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar configuración domicilio")
                }

                return@withContext success

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error SQL actualizando configuración domicilio: ${e.message}")
                Log.e("PerfilRestauranteActivity", "❌ SQL State: ${(e as? SQLException)?.sqlState}")
                Log.e("PerfilRestauranteActivity", "❌ Error Code: ${(e as? SQLException)?.errorCode}")
                e.printStackTrace()
                return@withContext false
            } finally {
                try {
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    /**
     * The argument is not read: the result compares restaurantId with user_data's restaurante_id,
     * which counts as 0 when absent.
     */
    private fun esRestauranteActual(idRestauranteConsulta: Int): Boolean {
        return try {
            val restauranteIdUsuario = userData?.optInt("restaurante_id") ?: 0
            this.restaurantId == restauranteIdUsuario
        } catch (e: Exception) {
            false
        }
    }

    /**
     * No connection or a missing row gives three nulls, as does any exception, so callers cannot
     * tell these cases from a restaurant with no images.
     */
    private suspend fun obtenerMenusYLogoDesdeBD(restaurantId: Int): Triple<String?, String?, String?> {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                val sql = "SELECT menu_dia_base64, menu_estandar_base64, logo_base64 FROM restaurantes WHERE id_restaurante = ?"

                statement = connection?.prepareStatement(sql)
                statement?.setInt(1, restaurantId)
                resultSet = statement?.executeQuery()

                return@withContext if (resultSet != null && resultSet.next()) {
                    Triple(
                        resultSet.getString("menu_dia_base64"),
                        resultSet.getString("menu_estandar_base64"),
                        resultSet.getString("logo_base64")
                    )
                } else {
                    Triple(null, null, null)
                }
            } catch (e: Exception) {
                // Ante cualquier error se devuelven menús y logo vacíos
                return@withContext Triple(null, null, null)
            } finally {
                resultSet?.close()
                statement?.close()
                connection?.close()
            }
        }
    }

    /**
     * Starts the validation chain for a chosen mode: validatePaymentModeChange checks the state,
     * and its callback, onPaymentModeUpdated, either writes the mode or reports why not.
     */
    fun showResult(modo: String) {
        validatePaymentModeChange(
            modo,
            { success, message ->
                onPaymentModeUpdated(this, modo, success, message)
            }
        )
    }

    /**
     * Three steps run on one connection, with no transaction opened here: save the current mode in
     * estado_original, switch premium or oro to procesado_forzado, and, only if that switch
     * changed a row, log the event and update the UI.
     */
    suspend fun forzarCambioAPlanExpirado(idRestaurante: Int, planExpirado: String, diasExpirados: Int) {
        withContext(Dispatchers.IO) {
            var conexion: Connection? = null
            var stmt: PreparedStatement? = null

            try {
                conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                if (conexion == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para forzar cambio")
                    return@withContext
                }

                // 1. Guardar el plan expirado en estado_original
                val sqlGuardarOriginal = """
                UPDATE restaurantes 
                SET estado_original = modo_pago 
                WHERE id_restaurante = ? 
                AND (estado_original IS NULL OR estado_original != modo_pago)
            """.trimIndent()

                // Copies the current modo_pago into estado_original when estado_original is NULL
                // or differs from it; this runs before the switch below changes modo_pago.
                conexion.prepareStatement(sqlGuardarOriginal).use { stmt1 ->
                    stmt1.setInt(1, idRestaurante)
                    stmt1.executeUpdate()
                }

                // 2. Forzar a estado 'procesado_forzado'
                val sqlForzarCambio = """
                UPDATE restaurantes 
                SET modo_pago = 'procesado_forzado',
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND modo_pago IN ('premium', 'oro')
            """.trimIndent()

                // Because of the IN filter, a restaurant already in procesado_forzado, or in any
                // mode other than premium or oro, is left alone and rowsAffected is 0, so no log
                // row is written and no UI is shown.
                stmt = conexion.prepareStatement(sqlForzarCambio)
                stmt.setInt(1, idRestaurante)
                val rowsAffected = stmt.executeUpdate()

                if (rowsAffected > 0) {
                    Log.w("PerfilRestauranteActivity", "⚡⚡⚡ PLAN ${planExpirado} FORZADO A PROCESADO_FORZADO - Expiró hace ${diasExpirados} días")

                    // 3. Registrar el evento en logs
                    val sqlLog = """
                    INSERT INTO logs_cambios_forzados 
                    (id_restaurante, plan_original, motivo, dias_expirados, creado_en)
                    VALUES (?, ?, ?, ?, NOW())
                """.trimIndent()

                    conexion.prepareStatement(sqlLog).use { stmtLog ->
                        stmtLog.setInt(1, idRestaurante)
                        stmtLog.setString(2, planExpirado)
                        stmtLog.setString(3, "Plan ${planExpirado.uppercase()} expirado - Cambio automático a procesado_forzado")
                        stmtLog.setInt(4, diasExpirados)
                        stmtLog.executeUpdate()
                    }

                    // Called from an IO coroutine, hence the switch to Main for the UI.
                    withContext(Dispatchers.Main) {
                        mostrarPlanExpirado(planExpirado, this@PerfilRestauranteActivity, diasExpirados)
                    }
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error forzando cambio por plan expirado: ${e.message}")
            } finally {
                stmt?.close()
                conexion?.close()
            }
        }
    }

    /**
     * Each column is read in its own try, so a failure on one still returns the other. Every other
     * failure path, including a missing row or connection, ends in (null, null).
     */
    suspend fun obtenerMetodosPagoYQRDesdeBD(idRestaurante: Int): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            var conexion: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                // Obtener conexión
                conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                if (conexion == null || conexion.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión nula o cerrada")
                    return@withContext Pair(null, null)
                }

                // Consulta SQL para obtener ambos campos
                val sql = "SELECT metodos_pago, qr_metodos_pago FROM restaurantes WHERE id_restaurante = ?"

                stmt = conexion.prepareStatement(sql)
                stmt.setInt(1, idRestaurante)

                rs = stmt.executeQuery()

                if (rs.next()) {
                    val metodosPago = try {
                        rs.getString("metodos_pago")
                    } catch (e: Exception) {
                        Log.e("PerfilRestauranteActivity", "Error obteniendo metodos_pago: ${e.message}")
                        null
                    }

                    val qrMetodosPago = try {
                        rs.getString("qr_metodos_pago")
                    } catch (e: Exception) {
                        Log.e("PerfilRestauranteActivity", "Error obteniendo qr_metodos_pago: ${e.message}")
                        null
                    }

                    Log.d("PerfilRestauranteActivity", "✅ Métodos y QR obtenidos - Metodos: ${metodosPago != null}, QR: ${qrMetodosPago != null}")

                    return@withContext Pair(metodosPago, qrMetodosPago)
                } else {
                    Log.w("PerfilRestauranteActivity", "⚠️ No se encontró restaurante con ID: $idRestaurante")
                    return@withContext Pair(null, null)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo métodos pago y QR: ${e.message}")
                return@withContext Pair(null, null)
            } finally {
                try { rs?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando ResultSet: ${e.message}") }
                try { stmt?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando Statement: ${e.message}") }
                try { conexion?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando Connection: ${e.message}") }
            }
        }
    }

    // FUNCIÓN PARA GUARDAR ACTIVACIÓN IVA EN BD
    suspend fun saveIvaActivation(restauranteId: Int, activo: Boolean): Boolean {
        // Stores the flag as 1 or 0; fetchIvaActivation reads only 1 back as on.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: java.sql.PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                val sql = "UPDATE restaurantes SET activacion_iva = ? WHERE id_restaurante = ?"
                statement = connection.prepareStatement(sql)
                statement.setInt(1, if (activo) 1 else 0)
                statement.setInt(2, restauranteId)

                val rowsAffected = statement.executeUpdate()

                if (rowsAffected > 0) {
                    Log.d("PerfilRestauranteActivity", "✅ Activación IVA guardada en BD: $activo para restaurante $restauranteId")
                    return@withContext true
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar activacion_iva en BD")
                    return@withContext false
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error guardando activacion_iva en BD: ${e.message}")
                return@withContext false
            } finally {
                try {
                    statement?.close()
                    connection?.close()
                } catch (e: java.sql.SQLException) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    // OBTENER MODO DE PAGO DESDE BD
    suspend fun fetchPaymentModeFromDb(restauranteId: Int): String {
        // The return values callers depend on are: the trimmed mode; "gratuito" when the column is
        // NULL or the row is missing; "error_conexion" when neither connection works; and "error"
        // on any exception. loadNewModelInfo treats only the two error strings as failure.
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            var statement: java.sql.PreparedStatement? = null
            var resultSet: java.sql.ResultSet? = null

            try {
                // Intentar conexión inicial con DatabaseConnection
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                // Makes one retry with a fresh connection before giving up.
                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión inicial, intentando reconexión...")

                    // Intentar obtener una nueva conexión
                    connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)

                    if (connection == null || connection.isClosed) {
                        Log.e("PerfilRestauranteActivity", "❌ Falló incluso la reconexión")
                        return@withContext "error_conexion"
                    }
                }

                // Query específica para obtener modo_pago
                val sql = "SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?"
                statement = connection.prepareStatement(sql)
                statement.setInt(1, restauranteId)

                resultSet = statement.executeQuery()

                if (resultSet.next()) {
                    val modoPago = resultSet.getString("modo_pago") ?: "gratuito"

                    // 🎯 LOG ESPECÍFICO PARA DETECTAR EL MODO REAL
                    Log.d("PerfilRestauranteActivity", "🎯✅ MODO REAL EN BD para restaurante $restauranteId: '$modoPago'")

                    // Verificación específica de cada modo
                    when (modoPago.trim().lowercase()) {
                        "gratuito" -> Log.d("PerfilRestauranteActivity", "🆓 CONFIRMADO: MODO GRATUITO ACTIVO")
                        "oro" -> Log.d("PerfilRestauranteActivity", "🥇 CONFIRMADO: MODO ORO ACTIVO")
                        "premium" -> Log.d("PerfilRestauranteActivity", "⭐ CONFIRMADO: MODO PREMIUM ACTIVO")
                        else -> Log.w("PerfilRestauranteActivity", "⚠️ MODO DESCONOCIDO EN BD: '$modoPago'")
                    }

                    // Trimmed but not lowercased: a stored "Premium" comes back as "Premium" and
                    // does not equal the "premium" that callers compare with. The lowercase form
                    // is used only for the log above.
                    return@withContext modoPago.trim()
                } else {
                    Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restauranteId")
                    return@withContext "gratuito"
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ ERROR CRÍTICO obteniendo modo desde BD: ${e.message}")
                e.printStackTrace()
                return@withContext "error"
            } finally {
                // Cerrar recursos manualmente
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    fun savePaymentSettings(domiciliariosActivo: Boolean, costoDomicilio: Double, radioGroup: RadioGroup, modoActual: String) {
        // A forced mode has no radio button and no radio may lift it; with none checked the
        // current mode stays.
        val modoPago =
            when {
                modoActual == "procesado_forzado" -> modoActual
                radioGroup.checkedRadioButtonId == R.id.radioGratuito -> "gratuito"
                radioGroup.checkedRadioButtonId == R.id.radioProcesado -> "procesado"
                radioGroup.checkedRadioButtonId == R.id.radioPremium -> "premium"
                radioGroup.checkedRadioButtonId == R.id.radioOro -> "oro"
                else -> modoActual
            }

        // CRUCIAL: Verificar que no exceda el límite de 20 caracteres
        if (modoPago.length > 20) {
            // Rejects only modes longer than 20 characters. Every fixed name here is shorter;
            // procesado_forzado is the longest, at 17.
            showThrottledToast("Error: Modo de pago demasiado largo", Toast.LENGTH_SHORT)
            Log.e("PerfilRestauranteActivity", "❌ Modo pago excede longitud: $modoPago (${modoPago.length} caracteres)")
            return
        }

        Log.d("PerfilRestauranteActivity", "🔍 Guardando configuración: modo=$modoPago, domicilio=$domiciliariosActivo, costo=$$costoDomicilio")
        // Paid plans go through the 30-day payment check in validatePremiumOroChange before
        // anything is saved; the other modes are saved directly with the delivery settings.
        if (modoPago == "premium" || modoPago == "oro") {
            validatePremiumOroChange(domiciliariosActivo, costoDomicilio, modoPago)
        } else {
            saveConfiguration(domiciliariosActivo, costoDomicilio, modoPago)
        }
    }

    /**
     * The first matching case sets both the label and the colour: debt first, then forced mode,
     * then up to date, otherwise pending. For example, 50000 of debt in forced mode shows
     * MENSUALIDAD PENDIENTE in red. The details replace the restaurant description in
     * textDescripcion.
     */
    fun showPaymentStatus(restaurante: EstadoRestaurante) {
        val estadoEmoji =
            if (restaurante.deudaPendiente > 0) "🚨 MENSUALIDAD PENDIENTE"
            else if (restaurante.modoPagoForzado) "⚡ MODO PROCESADO FORZADO"
            else if (restaurante.alDia) "✅ AL DÍA"
            else "⚠️ PENDIENTE"

        val infoText = StringBuilder()
        infoText.append("Modo: ${restaurante.modoPago}\n")
        infoText.append("Propinas hoy: $${String.format("%,.0f", restaurante.propinasAcumuladas)}\n")
        infoText.append("Mínimo diario: $${String.format("%,.0f", restaurante.minimoPropinaDiaria)}\n")

        if (restaurante.deudaPendiente > 0) {
            infoText.append("Deuda mensualidad: $${String.format("%,.0f", restaurante.deudaPendiente)}\n")
            infoText.append("Días vencidos: ${restaurante.diasVencidos}")
        }

        val infoTextStr = infoText.toString()

        // Buscar el TextView textEstado para cambiar su contenido y color
        val textEstado = findViewById<TextView>(R.id.textEstado)
        textEstado?.let {
            it.text = "Estado Pagos: $estadoEmoji"

            // Cambiar color según el estado
            when {
                restaurante.deudaPendiente > 0 -> it.setTextColor(Color.RED)
                restaurante.modoPagoForzado -> it.setTextColor(Color.parseColor("#FF9800"))
                restaurante.alDia -> it.setTextColor(Color.parseColor("#4CAF50"))
                else -> it.setTextColor(Color.parseColor("#FF9800"))
            }
        }

        // Buscar el TextView textDescripcion para mostrar la información detallada
        val textDescripcion = findViewById<TextView>(R.id.textDescripcion)
        textDescripcion?.let {
            it.text = infoTextStr
        }
    }

    // ----------------- Guardar Menús y logo -----------------
    suspend fun updateMenusAndLogoInDb(
        restaurantId: Int,
        menuDia: String?,
        menuEstandar: String?,
        logo: String?
    ): Boolean = withContext(Dispatchers.IO) {
        // Null arguments write SQL NULL and clear those columns. With no connection, the statement
        // stays null, filas is 0 and the result is false.
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        try {
            connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
            val sql = """
            UPDATE restaurantes 
            SET menu_dia_base64 = ?, menu_estandar_base64 = ?, logo_base64 = ?
            WHERE id_restaurante = ?
        """.trimIndent()
            statement = connection?.prepareStatement(sql)
            statement?.setString(1, menuDia)
            statement?.setString(2, menuEstandar)
            statement?.setString(3, logo)
            statement?.setInt(4, restaurantId)
            val filas = statement?.executeUpdate() ?: 0
            return@withContext filas > 0
        } catch (e: Exception) {
            return@withContext false
        } finally {
            statement?.close()
            connection?.close()
        }
    }

    /**
     * Puts every status view into the expired-plan state. textEstadoPropinas is looked up again by
     * id, although the field of the same name is bound to the same id.
     */
    fun aplicarPlanExpirado(plan: String, daysExpired: Int) {
        textEstadoModoPago.text = when (plan) {
            "premium" -> "❌ PLAN PREMIUM VENCIDO\n⚡ MODO PROCESADO_FORZADO"
            "oro" -> "❌ PLAN ORO VENCIDO\n⚡ MODO PROCESADO_FORZADO"
            else -> "❌ PLAN VENCIDO\n⚡ MODO PROCESADO_FORZADO"
        } + "\n⏳ Vencido hace: $daysExpired días"

        textEstadoModoPago.setTextColor(Color.RED)

        textEstado.text = "🚨 ${plan.uppercase()} VENCIDO - MODO FORZADO"
        textEstado.setTextColor(Color.RED)

        descriptionText.text = """
        ⚠️ PLAN ${plan.uppercase()} VENCIDO
        
        El sistema cambió automáticamente a MODO PROCESADO_FORZADO.
        
        📊 Distribución actual:
        • App MesaFast: 100%
        • Restaurante: 0%
        
        ⏳ Vencido hace: $daysExpired días
        
        💡 Para recuperar control:
        Renueva el plan ${plan.uppercase()}
    """.trimIndent()

        // Actualizar propinas UI también
        val textEstadoPropinas = findViewById<TextView>(R.id.textEstadoPropinas)
        textEstadoPropinas?.apply {
            text = "⚠️ Plan ${plan.uppercase()} vencido - Modo forzado"
            setTextColor(Color.RED)
        }
    }

    // 🔧 Guardar menús y logo
    fun saveMenusAndLogoFromView(view: View) {
        // Encodes each ImageView that holds any drawable, including one set by the layout, and
        // writes all three columns at once. An ImageView with no drawable writes NULL and clears
        // its stored image. A missing ImageView throws, and the save is skipped with only a log
        // entry.
        try {
            // Obtener vistas
            val imgMenuDia = view.findViewById<ImageView>(R.id.imageMenuDia)
            val imgMenuEstandar = view.findViewById<ImageView>(R.id.imageMenuEstandar)
            val imgLogo = view.findViewById<ImageView>(R.id.imageLogo)

            // Convertir a Base64 si hay drawable
            val menuDiaBase64 = if (imgMenuDia.drawable != null) {
                imageViewToBase64(imgMenuDia)
            } else null

            val menuEstandarBase64 = if (imgMenuEstandar.drawable != null) {
                imageViewToBase64(imgMenuEstandar)
            } else null

            val logoBase64 = if (imgLogo.drawable != null) {
                imageViewToBase64(imgLogo)
            } else null

            // Guardar en segundo plano
            CoroutineScope(Dispatchers.IO).launch {
                val guardado = updateMenusAndLogoInDb(
                    restaurantId = restaurantId,
                    menuDia = menuDiaBase64,
                    menuEstandar = menuEstandarBase64,
                    logo = logoBase64
                )

                withContext(Dispatchers.Main) {
                    if (guardado) {
                        showThrottledToast("✅ Menús y logo guardados", Toast.LENGTH_SHORT)
                    } else {
                        showThrottledToast("❌ Error guardando menús y logo", Toast.LENGTH_SHORT)
                    }
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "💥 Error: ${e.message}")
        }
    }

    // 🔧 Actualizar display de propinas
    fun mostrarPropinas(totalGenerado: Double, totalPagado: Double, pendiente: Double) {
        // If the layout has no such ids, the first assignment throws and the catch shows the
        // totals as a long toast instead. Pending amounts above 0 are shown in orange, otherwise
        // green.
        try {
            val tvTotalGenerado = findViewById<TextView>(R.id.textTotalPropinas)
            val tvPendiente = findViewById<TextView>(R.id.textPropinasPendientes)

            tvTotalGenerado.text = "💰 Total generado: $${String.format("%,.0f", totalGenerado)}"
            tvPendiente.text = "⚠️ Pendientes por enviar: $${String.format("%,.0f", pendiente)}"

            // Cambiar color del pendiente
            if (pendiente > 0) {
                tvPendiente.setTextColor(Color.parseColor("#FF9800"))
            } else {
                tvPendiente.setTextColor(Color.parseColor("#4CAF50"))
            }

            Log.d("PropinaManager", "✅ UI actualizada - Total: $$totalGenerado, Pendiente: $$pendiente")

        } catch (e: Exception) {
            Log.e("PropinaManager", "❌ Error actualizando UI: ${e.message}")
            showThrottledToast("💰 Propinas: Total: $$totalGenerado, Pendientes: $$pendiente", Toast.LENGTH_LONG)
        }
    }

    // 🔧 **FUNCIÓN PARA GUARDAR MÉTODOS DE PAGO**
    fun savePaymentMethods(view: View) {
        // Reads the whole form on the main thread, then writes in the background. A missing view
        // throws into the catch, and nothing is saved.
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Iniciando guardado de métodos de pago CON QR...")

            // ✅ 1. Obtener QR como Base64
            val imageViewQR = view.findViewById<ImageView>(R.id.imageQR)
            // A ColorDrawable counts as no QR, so a plain colour in the slot is not saved as an
            // image.
            val qrBase64 = if (imageViewQR.drawable != null && imageViewQR.drawable !is ColorDrawable) {
                imageViewToBase64(imageViewQR)
            } else null

            // ✅ 2. Crear JSON con todos los datos (INCLUYENDO QR)
            val jsonData = JSONObject().apply {
                put("nequi", view.findViewById<CheckBox>(R.id.checkNequi).isChecked)
                put("nequi_numero", view.findViewById<android.widget.EditText>(R.id.editNequi).text.toString())
                put("daviplata", view.findViewById<CheckBox>(R.id.checkDaviplata).isChecked)
                put("daviplata_numero", view.findViewById<android.widget.EditText>(R.id.editDaviplata).text.toString())
                put("breve", view.findViewById<CheckBox>(R.id.checkBreve).isChecked)
                put("breve_numero", view.findViewById<android.widget.EditText>(R.id.editBreve).text.toString())
                put("transfiya", view.findViewById<CheckBox>(R.id.checkTransfiya).isChecked)
                put("transfiya_numero", view.findViewById<android.widget.EditText>(R.id.editTransfiya).text.toString())
                put("bancolombia", view.findViewById<CheckBox>(R.id.checkBancolombia).isChecked)
                put("bancolombia_cuenta", view.findViewById<android.widget.EditText>(R.id.editBancolombia).text.toString())

                // ✅ Marcador que indica que existe QR
                put("qr_image_url", if (qrBase64 != null) "qr_guardado_en_bd" else "")
            }

            // The JSON holds only a marker for the QR; the image itself goes to qr_metodos_pago,
            // and its length is logged here.
            android.util.Log.d("PerfilRestauranteActivity", "📊 JSON métodos pago listo, QR Base64: ${qrBase64?.length ?: 0} caracteres")

            // ✅ 3. Guardar en segundo plano
            CoroutineScope(Dispatchers.IO).launch {
                val guardado = guardarMetodosPagoYQREnBD(
                    restaurantId,
                    jsonData.toString(),
                    qrBase64
                )

                withContext(Dispatchers.Main) {
                    if (guardado) {
                        showThrottledToast("✅ Métodos de pago guardados", Toast.LENGTH_SHORT)
                    } else {
                        showThrottledToast("❌ Error guardando métodos de pago", Toast.LENGTH_SHORT)
                    }
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "💥 Error crítico en guardarMetodosPagoCompleto: ${e.message}")
            showThrottledToast("Error guardando métodos", Toast.LENGTH_SHORT)
        }
    }

    // 💾 Guardar en preferencias
    fun saveDailyMinimum(montoRequerido: Double) {
        // Crear SharedPreferences
        val prefs = getSharedPreferences("propinas_config", Context.MODE_PRIVATE)
        // The amount is stored as a Float, which holds whole numbers exactly only up to 16777216,
        // so 20000.0 survives unchanged. apply writes asynchronously. This local prefs shadows the
        // prefs field.
        val editor = prefs.edit()

        // Guardar simple
        editor.putFloat("minimo_diario", montoRequerido.toFloat())
        // fecha_ultima_verificacion stores the epoch milliseconds of this call.
        editor.putLong("fecha_ultima_verificacion", System.currentTimeMillis())
        editor.apply()

        // Mostrar mensaje
        Toast.makeText(
            this,
            "🔔 Recordatorio: Verifica pagar $${String.format("%,.0f", montoRequerido)} diarios",
            Toast.LENGTH_LONG
        ).show()
    }
}
