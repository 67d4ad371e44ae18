/*
 * Lets a restaurant view and change its payment mode. On creation it reads the restaurant id and
 * user data from the launching intent, binds the views, loads the current state through
 * TransicionModosManager and builds one button per selectable mode. Each data task runs in a
 * coroutine on the IO dispatcher and switches to the main dispatcher before it touches views,
 * dialogs or toasts. A mode change goes through a confirmation dialog, authorization checks and,
 * for paid plans, a plan-payment check, then updates the restaurantes row over JDBC and reloads
 * the state. Other buttons show the transition history or distribution statistics, or rerun the
 * automatic verification.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.sql.Connection
import java.sql.PreparedStatement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Keeps no copy of the restaurant state between refreshes: each refresh asks the managers again
 * and redraws from the returned object.
 */
class GestionModosPagoActivity : AppCompatActivity() {

    // Views principales
    private lateinit var estadoActual: TextView
    /**
     * Money fields are written by mostrarEstado with thousands separators and no decimals.
     */
    private lateinit var propinasAcumuladas: TextView
    private lateinit var topeMensual: TextView
    private lateinit var deudaPendiente: TextView
    private lateinit var diasVencidos: TextView
    /**
     * Shows accumulated tips as a percentage of minimoPropinaDiaria, clamped to 0..100 and tinted
     * by mostrarEstado.
     */
    private lateinit var progressTope: ProgressBar

    // Contenedor de las opciones de modo
    private lateinit var layoutModos: LinearLayout

    // Botones de acción
    private lateinit var btnVerTransiciones: Button
    private lateinit var btnVerEstadisticas: Button
    private lateinit var btnForzarVerificacion: Button

    // Variables de estado
    private var restauranteId: Int = 0
    /**
     * Nullable in type, but onCreate always sets it to a parsed object or an empty one; it is
     * forwarded as a string to the payment screen.
     */
    private var userData: JSONObject? = null

    /**
     * Must run after setContentView and before any loader, because every lateinit view used by
     * mostrarEstado and cargarOpcionesModo is assigned here.
     */
    private fun bindViews() {
        estadoActual = findViewById(R.id.textEstadoActual)
        propinasAcumuladas = findViewById(R.id.textPropinasAcumuladas)
        topeMensual = findViewById(R.id.textTopeMensual)
        deudaPendiente = findViewById(R.id.textDeudaPendiente)
        diasVencidos = findViewById(R.id.textDiasVencidos)
        progressTope = findViewById(R.id.progressTope)

        layoutModos = findViewById(R.id.layoutModos)

        btnVerTransiciones = findViewById(R.id.btnVerTransiciones)
        btnVerEstadisticas = findViewById(R.id.btnVerEstadisticas)
        btnForzarVerificacion = findViewById(R.id.btnForzarVerificacion)

        // Listeners
        btnVerTransiciones.setOnClickListener { mostrarHistorialTransiciones() }
        btnVerEstadisticas.setOnClickListener { mostrarEstadisticasDistribucion() }
        btnForzarVerificacion.setOnClickListener { forzarVerificacionAutomatica() }
    }

    /**
     * Runs the same verification call as forzarVerificacionAutomatica but without the completion
     * toast; a failure is logged and reported in a short toast instead of updating the views. It
     * is also called again after a successful mode change.
     */
    private fun cargarEstadoActual() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val restaurante = TransicionModosManager.verificarYActualizarModoPago(
                    this@GestionModosPagoActivity,
                    restauranteId
                )

                // Views may only be changed on the main thread, so the result is handed back
                // there.
                withContext(Dispatchers.Main) {
                    mostrarEstado(restaurante)
                }

            } catch (e: Exception) {
                Log.e("GestionModosPago", "❌ Error cargando estado: ${e.message}")
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@GestionModosPagoActivity, "Error cargando estado", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Actualiza la interfaz con el estado del restaurante
    private fun mostrarEstado(restaurante: EstadoRestaurante) {
        // Any exception while filling the views is logged and swallowed, which can leave the views
        // partly updated.
        try {
            // Estado actual
            estadoActual.text = when (restaurante.modoPago) {
                "gratuito" -> "🆓 MODO GRATUITO"
                "procesado" -> "🔄 MODO PROCESADO"
                "premium" -> "⭐ MODO PREMIUM"
                "procesado_forzado" -> "⚡ MODO PROCESADO FORZADO"
                else -> "❓ ${restaurante.modoPago.uppercase()}"
            }

            // The color comes from getColorModo, so procesado_forzado gets its own color here even
            // though it has no button.
            estadoActual.setTextColor(getColorModo(restaurante.modoPago))

            // Propinas acumuladas
            propinasAcumuladas.text = "$${String.format("%,.0f", restaurante.propinasAcumuladas)}"
            topeMensual.text = "$${String.format("%,.0f", restaurante.minimoPropinaDiaria)}"

            // Progreso hacia el tope
            val progreso = ((restaurante.propinasAcumuladas / restaurante.minimoPropinaDiaria) * 100).toInt().coerceIn(0, 100)
            // progreso is tips over minimoPropinaDiaria as a truncated, clamped percentage: 80,000
            // against 99,000 gives 80, which the tint below shows in orange; anything at or above
            // the reference reads 100.
            progressTope.progress = progreso

            // Colorear progress bar según el progreso
            progressTope.progressTintList = when {
                // Thresholds are checked from the highest down: 90 and above is red, 70 to 89 is
                // orange, and below 70 is green.
                progreso >= 90 -> ContextCompat.getColorStateList(this, android.R.color.holo_red_light)
                progreso >= 70 -> ContextCompat.getColorStateList(this, android.R.color.holo_orange_light)
                else -> ContextCompat.getColorStateList(this, android.R.color.holo_green_light)
            }

            // Deuda pendiente
            if (restaurante.deudaPendiente > 0) {
                // Only a positive debt shows the amount and days in red; zero or negative debt
                // shows the up-to-date label and zero days in green.
                deudaPendiente.text = "$${String.format("%,.0f", restaurante.deudaPendiente)}"
                diasVencidos.text = "${restaurante.diasVencidos} días"

                deudaPendiente.setTextColor(Color.RED)
                diasVencidos.setTextColor(Color.RED)
            } else {
                deudaPendiente.text = "✅ AL DÍA"
                diasVencidos.text = "0 días"

                deudaPendiente.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark))
                diasVencidos.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark))
            }

            // Mostrar diálogos si es necesario
            if (restaurante.modoPagoForzado) {
                // The forced mode takes precedence: when modoPagoForzado is set, the debt dialog
                // is not shown, so at most one dialog opens per refresh.
                mostrarDialogoModoProcesado(restaurante)
            } else if (restaurante.deudaPendiente > 0) {
                mostrarDialogoDeudaPendiente(restaurante)
            }

        } catch (e: Exception) {
            Log.e("GestionModosPago", "❌ Error actualizando UI: ${e.message}")
        }
    }

    private fun cargarOpcionesModo() {
        // Clearing first stops repeated calls from stacking duplicate buttons.
        layoutModos.removeAllViews()

        // Crear botones para cada modo disponible
        agregarBotonModo(
            "🆓 MODO GRATUITO",
            "• Hasta $99,000 en propinas mensuales\n• Sin comisiones\n• Tú gestionas los pagos",
            "gratuito"
        )

        agregarBotonModo(
            "🔄 MODO PROCESADO",
            "• App procesa todos los pagos\n• Comisión del 5%\n• Ideal para alto volumen",
            "procesado"
        )

        agregarBotonModo(
            "⭐ MODO PREMIUM",
            "• Pago mensual de $99,000\n• Sin comisiones adicionales\n• Control completo",
            "premium"
        )
    }

    /**
     * Builds a full-width button colored by getColorModoBasico. Its mode key and description are
     * captured in the click listener and passed to the confirmation dialog.
     */
    private fun agregarBotonModo(titulo: String, descripcion: String, modo: String) {
        val boton = Button(this)
        boton.text = titulo
        boton.setBackgroundColor(getColorModoBasico(modo))
        boton.setTextColor(Color.WHITE)
        boton.textSize = 14f
        // Padding and the margins below are raw pixel values, not density-independent units.
        boton.setPadding(32, 16, 32, 16)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(8, 8, 8, 8)
        boton.layoutParams = layoutParams

        boton.setOnClickListener {
            confirmarCambioModo(modo, descripcion)
        }

        layoutModos.addView(boton)
    }

    /**
     * Nothing changes until the positive button is pressed; cancelling only closes the dialog.
     */
    private fun confirmarCambioModo(modoPago: String, descripcion: String) {
        AlertDialog.Builder(this)
            .setTitle("💳 Cambiar Modo de Pago")
            .setMessage("¿Estás seguro de cambiar al modo?\n\n$descripcion")
            .setPositiveButton("✅ SI, CAMBIAR") { _, _ ->
                cambiarModoPago(modoPago)
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    /**
     * The checks run in order and any of them can stop the change: the authorization callback,
     * then the forced-mode block, then an approved plan payment for premium or oro. The row is
     * updated only after all of them pass.
     */
    private fun cambiarModoPago(modoPago: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The profile's checks first: the payment rules, then a plan paid for premium/oro
                val estado = VerificadorPagosManager.verificarEstadoRestaurante(this@GestionModosPagoActivity, restauranteId)
                // Stays null unless the callback reports the change as not authorized; in that
                // case it holds the message to show.
                var motivo: String? = null
                validarCambioModoPagoAutorizado(estado, modoPago) { autorizado, mensaje -> if (!autorizado) motivo = mensaje }
                // The forced mode is left only by paying: no choice writes over it
                if (motivo == null && estado.modoPago == "procesado_forzado") motivo = "❌ La app tomó el control de los pagos (modo procesado forzado). Paga para recuperarlo."
                // Any reason found so far cancels the change and is shown in a long toast.
                if (motivo != null) {
                    withContext(Dispatchers.Main) { Toast.makeText(this@GestionModosPagoActivity, motivo, Toast.LENGTH_LONG).show() }
                    return@launch
                }
                // Without an approved plan payment, the user is sent to the payment screen and the
                // mode is not written.
                if ((modoPago == "premium" || modoPago == "oro") &&
                    !PerfilRestauranteActivity.verificarPagoPlanAprobado(this@GestionModosPagoActivity, restauranteId, modoPago)) {
                    withContext(Dispatchers.Main) { irAPagoMensualidad() }
                    return@launch
                }

                var connection: Connection? = null
                var statement: PreparedStatement? = null

                // return@launch inside this try still runs the finally block, so the statement and
                // connection are closed on every path, including the null-connection case where
                // both are still null.
                try {
                    connection = DatabaseConnection.getConnection(this@GestionModosPagoActivity)
                    if (connection == null) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@GestionModosPagoActivity, "Error de conexión", Toast.LENGTH_SHORT).show()
                        }
                        return@launch
                    }

                    // Values are bound as parameters rather than concatenated into the SQL, and
                    // actualizado_en is set by the database's own clock.
                    val sql = """
                    UPDATE restaurantes 
                    SET modo_pago = ?, 
                        actualizado_en = NOW()
                    WHERE id_restaurante = ?
                """.trimIndent()

                    statement = connection.prepareStatement(sql)
                    statement.setString(1, modoPago)
                    statement.setInt(2, restauranteId)

                    // Zero rows means no row had this restauranteId, and the code reports it as an
                    // error.
                    val filasActualizadas = statement.executeUpdate()

                    withContext(Dispatchers.Main) {
                        if (filasActualizadas > 0) {
                            Toast.makeText(this@GestionModosPagoActivity, "✅ Modo cambiado a: $modoPago", Toast.LENGTH_SHORT).show()
                            // The reload goes through cargarEstadoActual, which starts its own
                            // coroutine and may show the forced-mode or debt dialog again.
                            cargarEstadoActual()
                        } else {
                            Toast.makeText(this@GestionModosPagoActivity, "❌ Error cambiando modo", Toast.LENGTH_SHORT).show()
                        }
                    }
                } finally {
                    statement?.close()
                    connection?.close()
                }

            } catch (e: Exception) {
                // Catches failures from the checks, the connection and the update alike, and shows
                // the exception message.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@GestionModosPagoActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * mostrarEstado shows this only when the debt is positive and the mode is not forced. The
     * positive button opens the monthly payment flow; the negative button only closes the dialog.
     */
    private fun mostrarDialogoDeudaPendiente(restaurante: EstadoRestaurante) {
        AlertDialog.Builder(this)
            .setTitle("💰 Mensualidad Pendiente")
            .setMessage("""
            Tienes una mensualidad pendiente de $${String.format("%,.0f", restaurante.deudaPendiente)}.
            
            📊 Detalles:
            • Días vencidos: ${restaurante.diasVencidos}
            • Propinas acumuladas: $${String.format("%,.0f", restaurante.propinasAcumuladas)}
            
            ⚠️ Hasta que no pagues:
            • No podrás cambiar a modo Premium
            • Sistema forzará modo procesado
        """.trimIndent())
            .setPositiveButton("💳 Pagar") { _, _ ->
                irAPagoMensualidad()
            }
            .setNegativeButton("📊 Ver Detalles", null)
            .show()
    }

    /**
     * Its figures come from the same state object as the main screen, and both of its buttons
     * close the dialog.
     */
    private fun mostrarDialogoModoProcesado(restaurante: EstadoRestaurante) {
        AlertDialog.Builder(this)
            .setTitle("⚡ Modo Procesado Activado")
            .setMessage("""
            El sistema ha activado automáticamente el MODO PROCESADO.
            
            📊 Razón:
            • Propinas acumuladas: $${String.format("%,.0f", restaurante.propinasAcumuladas)}
            • Tope mensual: $${String.format("%,.0f", restaurante.minimoPropinaDiaria)}
            
            🔄 Cambios aplicados:
            • Todos los pagos se procesan por MesaFast
            • Comisión del 5% aplicada
            
            💡 Recomendación:
            Considera actualizar al modo Premium para mejores beneficios.
        """.trimIndent())
            .setPositiveButton("⭐ Ver Premium") { _, _ ->
            }
            .setNegativeButton("✅ Entendido", null)
            .show()
    }

    /**
     * Runs the same verification as cargarEstadoActual when the user asks for it. Success redraws
     * the state and confirms with a toast; failure shows only a toast and is not logged.
     */
    private fun forzarVerificacionAutomatica() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val restaurante = TransicionModosManager.verificarYActualizarModoPago(
                    this@GestionModosPagoActivity,
                    restauranteId
                )

                withContext(Dispatchers.Main) {
                    mostrarEstado(restaurante)
                    Toast.makeText(
                        this@GestionModosPagoActivity,
                        "✅ Verificación automática completada",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@GestionModosPagoActivity,
                        "Error en verificación",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun mostrarEstadisticasDistribucion() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The map carries either an error entry or the seven numeric entries read below.
                val stats = DistribucionPagosManager.obtenerEstadisticasDistribucion(this@GestionModosPagoActivity, restauranteId)

                withContext(Dispatchers.Main) {
                    val mensaje = buildString {
                        appendLine("📈 ESTADÍSTICAS DE DISTRIBUCIÓN")
                        appendLine()

                        // Each value is cast to Double. A missing or differently typed entry
                        // throws inside withContext, and the outer catch turns it into the
                        // statistics error toast.
                        if (stats.containsKey("error")) {
                            append("❌ Error: ${stats["error"]}")
                        } else {
                            appendLine("💰 Ventas Totales: $${String.format("%,.0f", stats["total_ventas"] as Double)}")
                            appendLine("🆓 Ventas Directas: $${String.format("%,.0f", stats["ventas_directas"] as Double)}")
                            appendLine("🔄 Ventas Procesadas: $${String.format("%,.0f", stats["ventas_netas"] as Double)}")
                            appendLine("💸 Comisiones: $${String.format("%,.0f", stats["total_comisiones"] as Double)}")
                            appendLine()
                            appendLine("📊 Distribución:")
                            appendLine("• Directos: ${String.format("%.1f", stats["porcentaje_directos"] as Double)}%")
                            appendLine("• Procesados: ${String.format("%.1f", stats["porcentaje_procesados"] as Double)}%")
                            appendLine("• Comisiones: ${String.format("%.1f", stats["porcentaje_comisiones"] as Double)}%")
                        }
                    }

                    AlertDialog.Builder(this@GestionModosPagoActivity)
                        .setTitle("📊 Estadísticas de Distribución")
                        .setMessage(mensaje)
                        .setPositiveButton("✅ Cerrar", null)
                        .show()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@GestionModosPagoActivity, "Error cargando estadísticas", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun mostrarHistorialTransiciones() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val historial = TransicionModosManager.obtenerHistorialTransiciones(this@GestionModosPagoActivity, restauranteId)

                withContext(Dispatchers.Main) {
                    val mensaje = buildString {
                        appendLine("📊 HISTORIAL DE TRANSICIONES")
                        appendLine()

                        if (historial.isEmpty()) {
                            append("No hay transiciones registradas")
                        } else {
                            // Entries are numbered from 1 in the order the manager returns them,
                            // each with its date, old and new mode, and reason.
                            historial.forEachIndexed { index, transicion ->
                                appendLine("${index + 1}. ${transicion.fechaTransicion}")
                                appendLine("   ${transicion.modoAnterior} → ${transicion.modoNuevo}")
                                appendLine("   Motivo: ${transicion.motivo}")
                                appendLine()
                            }
                        }
                    }

                    AlertDialog.Builder(this@GestionModosPagoActivity)
                        .setTitle("🔄 Historial de Transiciones")
                        .setMessage(mensaje)
                        .setPositiveButton("✅ Cerrar", null)
                        .show()
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@GestionModosPagoActivity, "Error cargando historial", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Color del texto según el modo de pago
    private fun getColorModo(modo: String): Int {
        // Unknown modes fall back to gray; unlike getColorModoBasico, this also colors
        // procesado_forzado.
        return when (modo) {
            "gratuito" -> ContextCompat.getColor(this, android.R.color.holo_green_dark)
            "procesado" -> ContextCompat.getColor(this, android.R.color.holo_blue_dark)
            "premium" -> ContextCompat.getColor(this, android.R.color.holo_purple)
            "procesado_forzado" -> ContextCompat.getColor(this, android.R.color.holo_orange_dark)
            else -> Color.GRAY
        }
    }

    // Color de botón según el modo de pago
    private fun getColorModoBasico(modo: String): Int {
        // Only the three selectable modes get a color; procesado_forzado and any other value are
        // gray.
        return when (modo) {
            "gratuito" -> ContextCompat.getColor(this, android.R.color.holo_green_dark)
            "procesado" -> ContextCompat.getColor(this, android.R.color.holo_blue_dark)
            "premium" -> ContextCompat.getColor(this, android.R.color.holo_purple)
            else -> Color.GRAY
        }
    }

    private fun irAPagoMensualidad() {
        // The payment screen receives the restaurant id, a fixed monthly amount of 99000.0, and
        // the user data serialized as a JSON string.
        val intent = Intent(this, PasarelaPagosActivity::class.java).apply {
            putExtra("tipo_pago", "mensualidad")
            putExtra("restaurante_id", restauranteId)
            putExtra("monto_total", 99000.0)
            putExtra("user_data", userData?.toString())
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_modos_pago)

        // Obtener datos del intent
        restauranteId = intent.getIntExtra("restaurante_id", 0)

        // Obtener directamente del intent o crear objeto vacío
        val userDataString = intent.getStringExtra("user_data")
        // A missing or unparsable extra yields an empty JSONObject, so userData is non-null after
        // this point.
        userData = if (userDataString != null) {
            try {
                JSONObject(userDataString)
            } catch (e: Exception) {
                JSONObject()
            }
        } else {
            JSONObject()
        }

        // Views must be bound before the loaders below write to them, and restauranteId is already
        // read, so both calls target the restaurant from the intent.
        bindViews()
        cargarEstadoActual()
        cargarOpcionesModo()
    }

    companion object
}
