package com.example.mesafastfood

import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ContabilidadActivity : AppCompatActivity() {

    companion object

    private lateinit var textRestaurante: TextView
    private lateinit var textFecha: TextView
    private lateinit var textFechaCorte: TextView
    private lateinit var textTotalIngresos: TextView
    private lateinit var textTotalPropinas: TextView
    private lateinit var textTotalGastos: TextView
    private lateinit var textUtilidad: TextView
    private lateinit var textEstadoPropinas: TextView
    private lateinit var textEstadoModoPago: TextView
    private lateinit var tableLayout: TableLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var btnVolver: Button
    private lateinit var btnActualizar: Button
    private lateinit var btnHoy: Button
    private lateinit var actionButton: Button
    private lateinit var botonExportar: Button
    private lateinit var editFechaInicio: EditText
    private lateinit var editFechaFin: EditText
    private lateinit var botonActualizar: Button

    // BOTONES ADICIONALES
    private lateinit var btnEnviarPropinas: Button
    private lateinit var btnVerDistribuciones: Button
    private lateinit var btnArreglarDatos: Button

    private var restauranteId = 0
    private var userData: JSONObject? = null
    private var isProcessing = false

    private var fechaInicio: String = ""
    private var fechaFin: String = ""

    private var modoPago: String = "gratuito"
    private var canRefresh = true
    private var handler: Handler? = null

    // Muestra la barra de progreso y bloquea los botones mientras se carga
    private fun showLoading(show: Boolean) {
        // The progress bar and the table are shown in turn, never together.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        tableLayout.visibility = if (!show) View.VISIBLE else View.GONE
        btnEnviarPropinas.isEnabled = !show
        btnVerDistribuciones.isEnabled = !show
        btnArreglarDatos.isEnabled = !show
        btnActualizar.isEnabled = !show
    }

    private fun initViews() {
        textRestaurante = findViewById(R.id.textRestaurante)
        textFecha = findViewById(R.id.textFecha)
        textFechaCorte = findViewById(R.id.textFechaCorte)
        textTotalIngresos = findViewById(R.id.textTotalIngresos)
        textTotalPropinas = findViewById(R.id.textTotalPropinas)
        textTotalGastos = findViewById(R.id.textTotalGastos)
        textUtilidad = findViewById(R.id.textUtilidad)
        textEstadoPropinas = findViewById(R.id.textEstadoPropinas)
        textEstadoModoPago = findViewById(R.id.textEstadoModoPago)
        tableLayout = findViewById(R.id.tableLayout)
        progressBar = findViewById(R.id.progressBar)

        // Botones principales
        btnVolver = findViewById(R.id.btnVolver)
        btnActualizar = findViewById(R.id.btnActualizar)
        btnHoy = findViewById(R.id.btnHoy)
        actionButton = findViewById(R.id.btnSemana)
        botonExportar = findViewById(R.id.btnMes)

        // Filtros de fecha
        editFechaInicio = findViewById(R.id.editFechaInicio)
        editFechaFin = findViewById(R.id.editFechaFin)
        botonActualizar = findViewById(R.id.btnBuscar)

        // === CONECTAR BOTONES EXISTENTES DEL XML ===
        btnEnviarPropinas = findViewById(R.id.btnEnviarPropinas)
        btnVerDistribuciones = findViewById(R.id.btnVerDistribuciones)

        // === CREAR BOTÓN ARREGLAR DATOS DINÁMICAMENTE ===
        val containerBotones = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
        containerBotones?.let { container ->
            val btnArreglar = Button(this).apply {
                text = "🔄 ACTUALIZAR PAGOS"
                setBackgroundColor(Color.parseColor("#FF5722"))
                setTextColor(Color.WHITE)
                setOnClickListener { mostrarDialogoReparar() }

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Margins and padding here are raw pixels, not dp.
                params.setMargins(8, 4, 8, 4)
                layoutParams = params
                textSize = 14f
                setPadding(32, 16, 32, 16)
            }
            // This is the only assignment of btnArreglarDatos, and showLoading reads it, so
            // linearLayoutBotonesDinamicos must be in the layout before loading is shown.
            btnArreglarDatos = btnArreglar
            container.addView(btnArreglar)
        }

        // === CONFIGURAR BOTÓN VER DISTRIBUCIONES ===
        btnVerDistribuciones.setOnClickListener {
            mostrarDistribuciones()
        }

        // Configurar fecha actual
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        textFecha.text = "Fecha: $today"
    }

    private suspend fun recalcularTotalesRestaurante(): Boolean {
        // Both queries and the close run on the IO dispatcher, off the main thread.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                // These stay 0.0 if the connection is null or the sum query returns no row.
                var totalGenerado = 0.0
                var totalPagado = 0.0

                // Totals cover every tip row of the restaurant, with no date filter. Generated
                // sums monto over all rows, and paid sums monto_pagado only where pagado = 1. For
                // example, rows (monto 10, pagado 1, monto_pagado 10) and (monto 5, pagado 0) give
                // 15 and 10. COALESCE turns an empty set into 0.
                connection?.prepareStatement("""
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(CASE WHEN pagado = 1 THEN monto_pagado ELSE 0 END), 0) as total_pagado
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent())?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        totalGenerado = rs.getDouble("total_generado")
                        totalPagado = rs.getDouble("total_pagado")
                    }
                }

                // Actualizar en restaurantes
                connection?.prepareStatement("""
                UPDATE restaurantes 
                SET total_propinas_generadas = ?,
                    total_propinas_pagadas = ?,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent())?.use { updateStmt ->
                    updateStmt.setDouble(1, totalGenerado)
                    updateStmt.setDouble(2, totalPagado)
                    updateStmt.setInt(3, restauranteId)
                    // The sums are written even when both are 0, overwriting any earlier totals.
                    val updated = updateStmt.executeUpdate()

                    if (updated > 0) {
                        // The first $ is printed literally before the value, as in
                        // "Generado=$15.0".
                        Log.d("ContabilidadActivity", "✅ Totales recalculados: Generado=$$totalGenerado, Pagado=$$totalPagado")
                    }

                    // True only when a restaurantes row matched. No match, a null connection or
                    // any exception gives false.
                    updated > 0
                } ?: false

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error recalculando totales: ${e.message}")
                false
            } finally {
                try {
                    // Close errors are ignored so they do not replace the result already computed.
                    connection?.close()
                } catch (e: Exception) {
                }
            }
        }
    }
}
