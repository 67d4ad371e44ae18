package com.example.mesafastfood

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {


    /**
     * Stays 0 until assigned, so every query that uses it targets id 0 until then.
     */
    private var restaurantId: Int = 0
    private var lastAlertMillis = 0L
    private var hasCheckedOnce = false
    /**
     * 30000 ms is 30 seconds between non-critical toasts.
     */
    private var shortPollIntervalMillis = 30000L
    //  GESTIÓN DE PAGOS Y ESTADÍSTICAS

    /**
     * 📊 MOSTRAR ESTADÍSTICAS DE DISTRIBUCIONES
     */
    private fun showDistributionStatistics() {
        // 🎯 USAR FUNCIÓN CENTRALIZADA DE PropinaManager
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val estadisticas = PropinaManager
                    .obtenerEstadisticasDistribuciones(this@PerfilRestauranteActivity, restaurantId)

                // The UI switches to the main thread. An exception from either the query or the
                // rendering goes to the catch below.
                withContext(Dispatchers.Main) {
                    mostrarEstadisticasDistribucionesUi(estadisticas)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorEstadisticasDistribuciones(e)
                }
            }
        }
    }
    
    /**
     * CONFIGURAR LISTENERS PARA BOTONES DE MENÚS Y LOGO
     */
    private fun setupMenuAndLogoListeners(view: View) {
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Configurando listeners para botones de menús y logo...")
            
            // Lookups are on the passed view, and safe calls below skip any button missing from
            // that layout without error.
            val btnSeleccionarMenuDia = view.findViewById<android.widget.Button>(R.id.btnSeleccionarMenuDia)
            val btnSeleccionarMenuEstandar = view.findViewById<android.widget.Button>(R.id.btnSeleccionarMenuEstandar)
            val btnSeleccionarLogo = view.findViewById<android.widget.Button>(R.id.btnSeleccionarLogo)
            
            // ☀️ Configurar listener para botón Menú del Día
            btnSeleccionarMenuDia?.setOnClickListener { pickMenuDiaImage(it) }
            
            // 📋 Configurar listener para botón Menú Estándar
            btnSeleccionarMenuEstandar?.setOnClickListener { pickMenuEstandarImage(it) }
            
            // 🏪 Configurar listener para botón Logo del Restaurante
            btnSeleccionarLogo?.setOnClickListener { pickLogoImage(it) }
            
            android.util.Log.d("PerfilRestauranteActivity", "✅ Listeners configurados para botones de menús y logo")
            
        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "❌ Error configurando listeners menús y logo: ${e.message}")
        }
    }
    
    /**
     * 💳 MOSTRAR ESTADO COMPLETO DE PAGOS DEL RESTAURANTE
     */
    private fun showFullPaymentStatus() {
        // All three queries run one after another off the main thread. Any failure sends the user
        // to the error UI, so no partial status is shown.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener información completa de pagos
                val estadoPagos = VerificadorPagosManager.verificarEstadoRestaurante(this@PerfilRestauranteActivity, restaurantId)
                val porcentajesCompartidos = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity, restaurantId)
                val planesPagados = verificarEstadoPlanesPagados()
                
                // The result is rendered on the main thread because views may only be touched
                // there.
                withContext(Dispatchers.Main) {
                    mostrarEstadoPagosCompletoUi(estadoPagos, porcentajesCompartidos, planesPagados)
                }
                
            } catch (e: Exception) {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Error mostrando estado pagos completo: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarEstadoPagosError()
                }
            }
        }
    }
    
    private fun loadImageFromUri(imageView: android.widget.ImageView, uri: android.net.Uri) {
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Cargando imagen desde URI: $uri")
            
            // openInputStream may return null. Decoding then yields no bitmap, and the gallery
            // placeholder is used.
            val inputStream = contentResolver.openInputStream(uri)
            val bitmap = android.graphics.BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            
            // A stream that is not a decodable image also produces a null bitmap and gets the same
            // placeholder.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
                android.util.Log.d("PerfilRestauranteActivity", "✅ Imagen cargada en ImageView")
            } else {
                android.util.Log.e("PerfilRestauranteActivity", "❌ Bitmap es nulo")
                imageView.setImageResource(android.R.drawable.ic_menu_gallery)
            }
            
        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "Error cargando imagen desde URI: ${e.message}")
            // The same placeholder as above, so any failure leaves a visible image rather than a
            // stale one.
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }
    
    /**
     * 🔧 SELECTOR COMPLETO DE GESTIÓN DE PAGOS
     */
    private fun showPaymentManagementDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("💰 Gestión de Pagos")
        
        val options = arrayOf(
            "⭐ Pagar Mensualidad Premium",
            "💰 Pagar Propinas Pendientes",
            "📊 Ver Estado de Pagos",
            "⚙️ Configurar Métodos de Pago"
        )
        
        // which is the index into options, so reordering that array means changing this mapping
        // too.
        builder.setItems(options) { dialog, which ->
            when (which) {
                0 -> openUpgradePlans()
                1 -> openPaymentScreen() 
                2 -> showFullPaymentStatus()
                3 -> configurarMetodosPago()
            }
        }
        
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }
    
    /**
     * 🎨 APLICAR COLORES BLANCOS A CAMPOS DE PAGO
     */
    private fun applyPaymentFieldColors(view: View) {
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
            
            // There are six labels but only five edit fields, because textQR has no matching
            // input.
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
        // lifecycleScope runs on the main thread and is cancelled with the activity, so the dialog
        // can be built and shown directly here.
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
                
                // Shown only when the current turn was obtained; otherwise the catch shows a toast
                // instead.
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
    private fun applyRadioAndSwitchColors(view: View) {
        // 🔘 RadioButtons en blanco
        val radioButtons = listOf(
            view.findViewById<TextView>(R.id.radioGratuito),
            view.findViewById<TextView>(R.id.radioProcesado),
            view.findViewById<TextView>(R.id.radioPremium),
            view.findViewById<TextView>(R.id.radioOro)
        )
        
        // A missing view returns null and is skipped by the safe call.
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
    private fun showThrottledToast(mensaje: String, duracion: Int) {
        val now = System.currentTimeMillis()
        val diff = now - lastAlertMillis
        // Messages with an error or expiry marker always bypass the throttle; the "EXPIRADO",
        // "FORZADO" and "VENCIDO" checks ignore case.
        val isCritical = mensaje.contains("❌") || mensaje.contains("🚨") || mensaje.contains("💥") || mensaje.contains("EXPIRADO", true) || mensaje.contains("FORZADO", true) || mensaje.contains("VENCIDO", true)
        // A success message about loaded data skips the throttle only while hasCheckedOnce is
        // still false.
        val isFirstOk = mensaje.contains("✅") && (mensaje.contains("cargado", true) || mensaje.contains("cargados", true)) && !hasCheckedOnce
        // Anything else shows only after more than shortPollIntervalMillis since lastAlertMillis.
        // For example, with the last alert at 100000 and now at 120000, diff is 20000, which is
        // not over 30000, so the toast is skipped. Since lastAlertMillis starts at 0, the first
        // call always passes.
        if (isCritical || isFirstOk || diff > shortPollIntervalMillis) {
            // This method never updates lastAlertMillis or hasCheckedOnce itself; it passes now
            // and isFirstOk on. runOnUiThread lets callers on background threads use it.
            runOnUiThread { showToast(mensaje, duracion, now, isFirstOk) }
            android.util.Log.d("PerfilRestauranteActivity", "🔔 Toast mostrado: ${mensaje.take(50)}...")
        } else {
            android.util.Log.d("PerfilRestauranteActivity", "⏸️ Toast omitido: ${mensaje.take(50)}...")
        }
    }

}
