package com.example.mesafastfood

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Activity for the restaurant's accounting screen.
class ContabilidadActivity : AppCompatActivity() {

    private val TAG = "ContabilidadActivity"

    // Variables principales
    var restauranteId: Int = 0
    var userData: JSONObject? = null
    lateinit var handler: Handler

    // Variables de fecha
    var fechaInicio: String = ""

    // Views
    lateinit var textFechaCorte: TextView
    lateinit var textTotalIngresos: TextView
    lateinit var textTotalPropinas: TextView
    lateinit var textTotalGastos: TextView
    lateinit var textUtilidad: TextView
    lateinit var textEstadoPropinas: TextView
    lateinit var progressBar: ProgressBar
    lateinit var btnEnviarPropinas: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contabilidad)

        handler = Handler(Looper.getMainLooper())
        restauranteId = intent.getIntExtra("restaurante_id", 0)

        // Recibir datos del usuario
        val userDataString = intent.getStringExtra("user_data")
        // A missing or empty extra leaves userData null; a non-empty value must be valid JSON,
        // since the JSONObject constructor throws otherwise.
        userData = if (userDataString?.isNotEmpty() == true) JSONObject(userDataString) else null

        // 0 is the getIntExtra default, so a missing restaurante_id ends the screen here. The
        // return keeps the views from being set up or loaded after finish().
        if (restauranteId == 0) {
            Toast.makeText(this, "Error: No se pudo identificar el restaurante", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initViews()
        setupDateListeners()
        cargarDatos()

        // Mostrar estado inicial automáticamente
        mostrarEstadoInicial()
    }

    fun mostrarEstadisticasDistribucion(stats: JSONObject) {
        try {
            val totalDistribuciones = stats.optInt("total_distribuciones", 0)
            val totalGeneralPropinas = stats.optDouble("total_general_propinas", 0.0)

            if (totalDistribuciones > 0) {
                addRow("", "", false) // Separador
                addRow("📊 ESTADÍSTICAS DE DISTRIBUCIÓN", "", true)
                addRow("Total distribuciones:", "$totalDistribuciones", false)
                // "%,.0f" rounds to whole units and groups digits using the default locale. For
                // example, 12345.6 becomes "12,346" in an English locale.
                addRow("Total propinas distribuidas:", "$${String.format("%,.0f", totalGeneralPropinas)}", false)

                // Mostrar por tipo de servicio
                val porTipoServicio = stats.optJSONObject("por_tipo_servicio")
                porTipoServicio?.keys()?.forEach { tipo ->
                    val datos = porTipoServicio.getJSONObject(tipo)
                    // getDouble and getInt throw when a key is missing. The outer catch then stops
                    // the loop: rows already added stay, and the remaining service types are not
                    // shown.
                    val propinas = datos.getDouble("total_propinas")
                    val cantidad = datos.getInt("cantidad")

                    // Unknown service types are shown under their raw key.
                    val nombreTipo = when (tipo) {
                        "mesa_mesero" -> "👔 Mesas con mesero"
                        "mesa_autoservicio" -> "📱 Mesas autoservicio"
                        "domicilio" -> "🏍️ Domicilios"
                        else -> tipo
                    }

                    addRow("$nombreTipo:", "$${String.format("%,.0f", propinas)} (${cantidad})", false)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error mostrando estadísticas distribuciones: ${e.message}")
        }
    }

    fun mostrarEstadoInicial() {
        // 🔥 EJECUTAR TODO EN CORROUTINAS AL ENTRAR A LA ACTIVIDAD
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 1. Obtener el total pendiente REAL usando la función existente
                val pendingTipTotal = fetchPendingTipTotal()

                // 2. Verificar si hay propinas no registradas
                val hayPropinasNoRegistradas = verificarPropinasNoRegistradas()

                // 3. Mostrar el resultado en el hilo principal
                withContext(Dispatchers.Main) {
                    mostrarDialogActualizar(pendingTipTotal, hayPropinasNoRegistradas, this@ContabilidadActivity)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error mostrando estado inicial: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorEstadoInicial(this@ContabilidadActivity)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 💳 MANEJAR RESULTADO DE PAGO
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val pagoExitoso = data?.getBooleanExtra("pago_exitoso", false) ?: false
            if (pagoExitoso) {
                val referencia = data?.getStringExtra("referencia_pago") ?: ""
                val monto = data?.getDoubleExtra("monto_pagado", 0.0) ?: 0.0
                val datosPago = data?.getStringExtra("datos_pago") ?: "{}"
                // A missing datos_pago falls back to an empty object, but a present, malformed
                // string makes JSONObject throw here.
                val datosPagoJson = JSONObject(datosPago)

                // Registrar el pago exitoso en el sistema
                CoroutineScope(Dispatchers.IO).launch {
                    // Registration runs on IO, and only the result is handed back to the main
                    // thread.
                    val exito = ContabilidadManager.registrarPagoExitoso(
                        this@ContabilidadActivity,
                        restauranteId,
                        referencia,
                        monto,
                        datosPagoJson
                    )

                    withContext(Dispatchers.Main) {
                        mostrarResultadoPago(exito, this@ContabilidadActivity)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // ✅ FUNCIÓN PARA MOSTRAR RESUMEN
    fun mostrarResumenContable(
        datos: ContabilidadActivity.DatosContables,
        enviosInfo: JSONObject,
        per: String,
        perFin: String
    ) {
        // Calcular utilidad
        val utilidad = datos.ingresosHoy - datos.gastosHoy

        // Mostrar datos básicos
        textTotalIngresos.text = "💰 Ingresos: $${String.format("%,.0f", datos.ingresosHoy)}"
        textTotalPropinas.text = "💝 Propinas: $${String.format("%,.0f", datos.propinasHoy)}"
        textTotalGastos.text = "💸 Gastos: $${String.format("%,.0f", datos.gastosHoy)}"
        textUtilidad.text = "📈 Utilidad: $${String.format("%,.0f", utilidad)}"

        // ✅ EXTRAER DATOS DEL RESUMEN
        val totalGenerado = enviosInfo.optDouble("total_generado", 0.0)
        val totalPagado = enviosInfo.optDouble("total_pagado", 0.0)
        val pendienteReal = enviosInfo.optDouble("pendiente_real", 0.0)
        val propinasVencidas = enviosInfo.optDouble("propinas_vencidas", 0.0)

        // Formatear período
        val formatoUsuario = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val formatoBD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // The dates are expected as yyyy-MM-dd and shown as dd/MM/yyyy. Any value that fails to
        // parse is shown unchanged.
        val perInicioMostrar = try {
            formatoUsuario.format(formatoBD.parse(per))
        } catch (e: Exception) { per }
        val perFinMostrar = try {
            formatoUsuario.format(formatoBD.parse(perFin))
        } catch (e: Exception) { perFin }

        textFechaCorte.text = "📊 RESUMEN: $perInicioMostrar a $perFinMostrar"

        // ✅ MOSTRAR ESTADO APROPIADO DE PROPINAS
        val estadoPropinas = buildString {
            append("💎 Estado propinas: ")

            // Order sets precedence. Zero generated tips wins over any overdue or pending amount,
            // and overdue is shown even when a pending amount also exists.
            when {
                totalGenerado == 0.0 -> {
                    append("⏳ No hay propinas registradas")
                }
                propinasVencidas > 0 -> {
                    append("🚨 VENCIDAS: $${String.format("%,.0f", propinasVencidas)}")
                }
                pendienteReal > 0 -> {
                    append("⚠️ PENDIENTES: $${String.format("%,.0f", pendienteReal)}")
                }
                else -> {
                    append("✅ AL DÍA")
                }
            }

            // MOSTRAR DETALLES SI HAY PROPINAS
            if (totalGenerado != 0.0) {
                append("\n📊 Generadas: $${String.format("%,.0f", totalGenerado)}")
                if (totalPagado > 0) {
                    append(" | Pagadas: $${String.format("%,.0f", totalPagado)}")
                }
                if (pendienteReal > 0) {
                    append(" | Por pagar: $${String.format("%,.0f", pendienteReal)}")
                }
            }
        }

        textEstadoPropinas.text = estadoPropinas

        // Color según estado
        when {
            propinasVencidas > 0 -> textEstadoPropinas.setTextColor(Color.RED)
            pendienteReal > 0 -> textEstadoPropinas.setTextColor(Color.parseColor("#FF9800"))
            else -> textEstadoPropinas.setTextColor(Color.parseColor("#4CAF50"))
        }

// Botón de pago de propinas
        val hayPagoPendiente = pendienteReal > 0

        // The button is hidden and disabled whenever nothing is pending. Its text and background
        // are only updated while something is pending.
        btnEnviarPropinas.visibility = if (hayPagoPendiente) View.VISIBLE else View.GONE
        btnEnviarPropinas.isEnabled = hayPagoPendiente

        if (hayPagoPendiente) {
            btnEnviarPropinas.text = "💳 PAGAR PROPINAS ($${String.format("%,.0f", pendienteReal)})"
            btnEnviarPropinas.setBackgroundColor(Color.parseColor("#FF5722"))
        }
    }

}
