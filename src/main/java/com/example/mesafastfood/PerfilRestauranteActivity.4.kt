package com.example.mesafastfood

import android.app.AlertDialog
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps per-screen alert state (shown keys and last-shown times) that mostrarAlerta reads and
 * updates. It is held in memory only, so it starts empty each time this activity instance is
 * created.
 */
class PerfilRestauranteActivity : AppCompatActivity() {

    private lateinit var toggleSwitch: Switch
    private var restaurantId: Int = 0
    /**
     * Keys of alerts already shown. mostrarAlerta only ever adds to this set, so a non-critical
     * alert with the same key appears at most once per activity instance.
     */
    private val pendingJobs = mutableSetOf<String>()

    /**
     * A start value of 0 means the first alert in each bucket always passes the interval check,
     * since now - 0 far exceeds the interval.
     */
    private var lastPlanAlertTime: Long = 0
    private var lastForcedModeAlertTime: Long = 0
    private var lastOtherAlertTime: Long = 0
    /**
     * 5 * 60 * 1000 = 300000 ms. This is the minimum gap between two non-critical alerts of the
     * same bucket.
     */
    private var alertIntervalMs: Long = 5 * 60 * 1000

    // Launcher for picking the QR image; assigned during construction
    private val imagePicker: ActivityResultLauncher<String>

    fun redirigirAPagoMensualidadConPlan(
        tipoPlan: String,
        esRenovacion: Boolean,
        monto: Double,
        diasExpirado: Double = 0.0
    ) {
        // Any plan name other than "oro" or "premium", including an empty string, falls back to
        // the plain "mensualidad" sub-type.
        val tipoSubPago = when (tipoPlan) {
            "oro" -> "mensualidad_oro"
            "premium" -> "mensualidad_premium"
            else -> "mensualidad"
        }

        // Costs are read on the IO dispatcher, and the dialog is shown only after switching to
        // Main, because views may only be touched from the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val config = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    mostrarPagoMensualidadPlan(
                        tipoPlan = tipoPlan,
                        config = config,
                        diasExpirado = diasExpirado,           // ✅ Double
                        activity = this@PerfilRestauranteActivity,
                        tipoSubPago = tipoSubPago,
                        esRenovacion = esRenovacion,
                        montoRequerido = monto                 // ✅ Double
                    )
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo costos: ${e.message}")
                withContext(Dispatchers.Main) {
                    // On failure the same plan data is passed on, so the error screen can still
                    // show what was being paid.
                    mostrarErrorMensualidadPlan(
                        activity = this@PerfilRestauranteActivity,
                        tipoSubPago = tipoSubPago,
                        diasExpirado = diasExpirado,
                        tipoPlan = tipoPlan,
                        esRenovacion = esRenovacion,
                        montoRequerido = monto
                    )
                }
            }
        }
    }

    fun confirmarResetTurnos() {
        AlertDialog.Builder(this)
            .setTitle("⚠️ Confirmar Reset")
            .setMessage("¿Estás seguro de resetear TODOS los turnos a 0?\nEsta acción no se puede deshacer.")
            .setPositiveButton("✅ SÍ, Resetear") { _, _ ->
                onForcedModeDismiss()
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
            .show()
    }

    fun redirigirAPagoPropinas() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null connection ends the coroutine silently, with no result and no error
                // shown.
                val conn = DatabaseConnection.getConnection(this@PerfilRestauranteActivity) ?: return@launch

                // The WHERE clause already limits rows to unpaid tips. Rows dated after today fall
                // in neither sum. COALESCE turns an empty match into 0 instead of NULL.
                val sql = """
                SELECT 
                    COALESCE(SUM(CASE WHEN DATE(fecha) = CURDATE() THEN monto ELSE 0 END), 0) as hoy,
                    COALESCE(SUM(CASE WHEN DATE(fecha) < CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as vencidas
                FROM pedidos_propina 
                WHERE id_restaurante = ? AND pagado = 0
            """.trimIndent()

                conn.prepareStatement(sql)?.use { stmt ->
                    stmt.setInt(1, restaurantId)
                    // Closing the statement through use also closes this ResultSet.
                    val rs = stmt.executeQuery()

                    val totalHoy: Double
                    val propinasVencidas: Double

                    // An aggregate without GROUP BY returns exactly one row, even with no matching
                    // tips, so this branch runs whenever the query succeeds.
                    if (rs.next()) {
                        totalHoy = rs.getDouble("hoy")
                        propinasVencidas = rs.getDouble("vencidas")

                        withContext(Dispatchers.Main) {
                            mostrarTotalPropinas(
                                totalHoy + propinasVencidas,  // totalAcumulado
                                this@PerfilRestauranteActivity, // activity
                                totalHoy,                       // totalHoy
                                propinasVencidas                // propinasVencidas
                            )
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo propinas pendientes: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorPropinas(this@PerfilRestauranteActivity)
                }
            }
        }
    }

    fun agregarBotonGestionMenus() {
        try {
            Log.d("PerfilRestauranteActivity", "🔄 Intentando agregar botón de gestión de menús...")

            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            if (linearLayout != null) {
                Log.d("PerfilRestauranteActivity", "✅ LinearLayoutBotonesDinamicos encontrado, hijos actuales: ${linearLayout.childCount}")

                // Existing buttons are found by a substring of their text. Renaming the button
                // without keeping "Menús" in it would let repeated calls add duplicates.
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
                // If the container is missing, the user gets a hint instead of the button.
                showThrottledToast("📋 Menú disponible en configuración", Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonGestionMenus: ${e.message}")
            e.printStackTrace()
        }
    }

    fun agregarBotonEstadisticasDistribuciones() {
        try {
            // Buscar el LinearLayout donde están los botones dinámicos
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                // Verificar si el botón ya existe
                var existeBoton = false
                // The check relies on the new button's text containing "Estadísticas", which makes
                // repeated calls no-ops.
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
                        setOnClickListener { onSettingsClick(it) }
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

    fun agregarBotonGestionMeserosCompleto() {
        try {
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                // Unlike the other builders, this one replaces the button instead of skipping it.
                // Only the first match is removed, and the new button is added at the end of the
                // container.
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

    fun agregarBotonGestionDomiciliarios() {
        try {
            // Buscar el LinearLayout donde están los botones dinámicos
            val linearLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)

            if (linearLayout != null) {
                // Verificar si el botón ya existe
                var existeBoton = false
                // The check relies on "Gestionar Domiciliarios" containing "Domiciliarios", which
                // keeps the method idempotent.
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
     * Returns true when the dialog is queued and false when it is suppressed as a repeat or by the
     * interval. Critical alerts skip both checks.
     */
    fun mostrarAlerta(
        titulo: String,
        mensaje: String,
        jobKey: String = "",
        customKey: String = ""
    ): Boolean {
        val now = System.currentTimeMillis()

        // Determinar si es crítica (siempre mostrar)
        val esCritica = titulo.contains("EXPIRADO", true) ||
                titulo.contains("FORZADO", true) ||
                titulo.contains("VENCIDO", true) ||
                titulo.contains("BLOQUEADO", true) ||
                mensaje.contains("toma control", true) ||
                mensaje.contains("automáticamente", true)

        // With both keys empty the key becomes ":" + title, so alerts are deduplicated by title
        // alone.
        val alertKey = if (customKey.isNotEmpty()) customKey else "$jobKey:$titulo"

        // Si ya está en pendingJobs y NO es crítica, no mostrar
        if (pendingJobs.contains(alertKey) && !esCritica) {
            Log.d("PerfilRestauranteActivity", "⏭️ Alerta ya mostrada: $alertKey")
            return false
        }

        // Si NO es crítica, verificar límite de frecuencia
        if (!esCritica) {
            // Each of "plan_expirado" and "modo_forzado" has its own timer. All other job keys,
            // including "", share one timer, so one of them can hold back another for the full
            // interval.
            val lastTime = when (jobKey) {
                "plan_expirado" -> lastPlanAlertTime
                "modo_forzado" -> lastForcedModeAlertTime
                else -> lastOtherAlertTime
            }

            if (now - lastTime < alertIntervalMs) {
                Log.d("PerfilRestauranteActivity", "⏸️ Alerta omitida por frecuencia ($jobKey): $titulo")
                return false
            }

            // The timestamp is updated before the dialog is posted, so a dialog that never appears
            // still starts the interval.
            when (jobKey) {
                "plan_expirado" -> lastPlanAlertTime = now
                "modo_forzado" -> lastForcedModeAlertTime = now
                else -> lastOtherAlertTime = now
            }
        }

        pendingJobs.add(alertKey)

        // runOnUiThread lets this method be called from background coroutines.
        runOnUiThread {
            showInfoDialog(titulo, mensaje)
        }

        Log.d("PerfilRestauranteActivity", "🔔 Alerta mostrada ($jobKey): $titulo")
        return true
    }

    fun seleccionarImagenQr() {
        try {
            Log.d("PerfilRestauranteActivity", "🔄 Iniciando selección de imagen QR...")
            imagePicker.launch("image/*")
            Log.d("PerfilRestauranteActivity", "✅ Intent de selección de imagen lanzado")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error seleccionando imagen QR: ${e.message}")
            showThrottledToast("Error al seleccionar imagen", Toast.LENGTH_SHORT)
        }
    }
}
