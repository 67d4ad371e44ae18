package com.example.mesafastfood

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Actividad del perfil del restaurante
 */
class PerfilRestauranteActivity : AppCompatActivity() {

    // Datos del usuario y restaurante
    var userData: org.json.JSONObject? = null
    var restaurantId = 0

    // Botón que indica si los botones adicionales ya se añadieron
    var manageMenuButton: android.widget.Button? = null

    // SharedPreferences para control de notificaciones
    lateinit var notificationPrefs: android.content.SharedPreferences
    var hasCheckedOnce = false

    // Handler para operaciones en main thread
    val mainHandler = android.os.Handler()

    // Se vacía al destruir la actividad
    var trackedItems = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil_restaurante)
        Log.d("PerfilRestauranteActivity", "=== INICIANDO PERFIL RESTAURANTE ===")

        try {
            // Obtener datos del intent
            val userDataString = intent.getStringExtra("user_data")
            // A missing or empty extra yields an empty object, while malformed JSON throws and
            // ends up in the catch below, which shows an alert and finishes.
            userData = if (userDataString != null && userDataString.isNotEmpty()) {
                org.json.JSONObject(userDataString)
            } else {
                org.json.JSONObject()
            }

            // Obtener ID del restaurante
            restaurantId = (userData ?: org.json.JSONObject()).optInt("restaurante_id", 0)
            if (restaurantId == 0) {
                restaurantId = intent.getIntExtra("restaurante_id", 0)
            }

            Log.d("PerfilRestauranteActivity", "🔍 ID Restaurante obtenido: $restaurantId")
            // The log is limited to the first 100 characters of the user JSON.
            Log.d("PerfilRestauranteActivity", "🔍 Usuario JSON: ${userData?.toString()?.take(100)}...")

            // VALIDACIÓN CRÍTICA: No puede continuar sin ID
            if (restaurantId == 0) {
                mostrarAlerta(
                    "⚠️ Error", "No se pudo identificar el restaurante. Vuelve al inicio.",
                    "error_critico", "no_restaurante"
                )
                // Finishing is delayed 3 seconds so the alert can be seen first; the return skips
                // preference setup, view binding and the scheduled checks.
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
            setupListeners()
            loadRestaurantData()

            // ========== VERIFICAR PEDIDOS PENDIENTES ==========
            mainHandler.postDelayed({
                checkPendingOrdersAsync()
            }, 2000) // 2 segundos de retardo

            // Configurar botón "Todas las órdenes"
            mainHandler.postDelayed({
                setupAllOrdersButton()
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

    override fun onDestroy() {
        super.onDestroy()
        Log.d("PerfilRestauranteActivity", "=== PERFIL RESTAURANTE DESTRUIDO ===")
        trackedItems.clear()
        // Limpiar callbacks pendientes
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Verificaciones mínimas
        Log.d("PerfilRestauranteActivity", "🔄 Actividad reanudada - Verificaciones mínimas")
        if (!hasCheckedOnce) {
            mostrarMensaje("🔄 Actualizando información...")
        }
        // This also runs on the first resume right after onCreate.
        cargarPropinasAutomaticamente()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Añadir botones adicionales
        if (hasFocus && manageMenuButton == null) {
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
        try {
            imageView.isDrawingCacheEnabled = true
            imageView.buildDrawingCache()
            // Returns null when the view has no drawing cache, for example before it has been
            // measured.
            val bitmap = imageView.drawingCache ?: return null

            val byteArrayOutputStream = java.io.ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT inserts line breaks into the output.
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
    fun ejecutarCambioModoPago(paymentMode: String) {
        // This scope is not tied to the activity lifecycle, so the work and its Main-thread
        // callback are not cancelled by onDestroy.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = actualizarModoPagoEnBD(paymentMode)
                
                withContext(Dispatchers.Main) {
                    ejecutarCambioModoPagoUi(success, paymentMode)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ejecutarCambioModoPagoError(e)
                }
            }
        }
    }

    
    /**
     * Guarda la configuración del restaurante
     */
    fun ejecutarGuardadoConfiguracion(
        useDomicilios: Boolean,
        domicilioTimeMinutes: Double,
        domiciliarioTransferLink: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = actualizarConfiguracionDomicilioEnBD(
                    useDomicilios, domicilioTimeMinutes, domiciliarioTransferLink
                )
                
                withContext(Dispatchers.Main) {
                    ejecutarGuardadoConfiguracionUi(success)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ejecutarGuardadoConfiguracionError(e)
                }
            }
        }
    }
    
    
    /**
     * Activa el modo gratuito
     */
    fun activarModoGratuito(tiempoMaximoGratis: Double) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = actualizarModoPagoEnBD("gratuito")
                
                withContext(Dispatchers.Main) {
                    activarModoGratuitoUi(success, tiempoMaximoGratis)
                }
            } catch (e: Exception) {
                // Errors here are only logged, and no UI callback runs for the failure.
                Log.e("PerfilRestauranteActivity", "❌ Error activando modo gratuito: ${e.message}")
            }
        }
    }
    
    /**
     * Resetea los turnos a #0
     */
    fun ejecutarResetTurnos() {
        setLoading(true)
        
        // lifecycleScope is cancelled when the activity is destroyed; setLoading(false) runs on
        // both the success and exception paths.
        lifecycleScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    reiniciarTurnosEnBD()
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
}
