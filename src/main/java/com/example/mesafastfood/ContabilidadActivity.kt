package com.example.mesafastfood

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Activity for the restaurant's accounting screen.
class ContabilidadActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ContabilidadActivity"
    }

    internal lateinit var textRestaurante: TextView
    private lateinit var textFecha: TextView
    private lateinit var textFechaCorte: TextView
    private lateinit var textTotalIngresos: TextView
    private lateinit var textTotalPropinas: TextView
    private lateinit var textTotalGastos: TextView
    private lateinit var textUtilidad: TextView
    internal lateinit var textEstadoPropinas: TextView
    private lateinit var textEstadoModoPago: TextView
    private lateinit var tableLayout: TableLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var btnVolver: Button
    private lateinit var btnActualizar: Button
    private lateinit var btnHoy: Button
    private lateinit var btnSemana: Button
    private lateinit var btnMes: Button
    private lateinit var editFechaInicio: EditText
    private lateinit var editFechaFin: EditText
    private lateinit var btnBuscar: Button

    // BOTONES ADICIONALES
    private lateinit var btnEnviarPropinas: Button
    private lateinit var btnVerDistribuciones: Button
    private lateinit var btnArreglarDatos: Button

    /**
     * Every query below filters by this value, so results depend on it being set before a load
     * runs; it starts at 0.
     */
    private var restauranteId = 0
    private var userData: JSONObject? = null
    private var isProcessing = false

    internal var fechaInicio: String = ""
    internal var fechaFin: String = ""

    private var modoPago: String = "gratuito"
    private var canRefresh = true
    lateinit var handler: Handler

    // Muestra la barra de progreso y bloquea los botones mientras se carga
    internal fun mostrarCargando(show: Boolean) {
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
        btnSemana = findViewById(R.id.btnSemana)
        btnMes = findViewById(R.id.btnMes)

        // Filtros de fecha
        editFechaInicio = findViewById(R.id.editFechaInicio)
        editFechaFin = findViewById(R.id.editFechaFin)
        btnBuscar = findViewById(R.id.btnBuscar)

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
            // This is the only assignment of btnArreglarDatos, and mostrarCargando reads it, so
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

    // ===== Reparar registros inconsistentes =====
    private suspend fun repararRegistrosInconsistentes(): Int {
        // JDBC calls block, so they run on the IO dispatcher and off the main thread.
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                var totalReparados = 0

                // 1. Reparar pedidos marcados como pagados pero con monto_pagado=0
                val sqlRepararPagado = """
                UPDATE pedidos_propina 
                SET monto_pagado = monto,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND pagado = 1
                AND (monto_pagado = 0 OR monto_pagado IS NULL)
            """.trimIndent()

                // With a null connection both steps are skipped and the result is 0.
                connection?.prepareStatement(sqlRepararPagado)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val reparados = stmt.executeUpdate()
                    if (reparados > 0) {
                        totalReparados += reparados
                        Log.d(TAG, "✅ Reparados $reparados registros (pagado=1, monto_pagado=0)")
                    }
                }

                // 2. Reparar pedidos con monto_pagado>0 pero pagado=0
                val sqlRepararNoPagado = """
                UPDATE pedidos_propina 
                SET pagado = 1,
                    fecha_pago = COALESCE(fecha_pago, CURDATE()),
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND monto_pagado > 0
                AND pagado = 0
            """.trimIndent()

                // Runs after the first repair, but the row sets are disjoint: step 1 touches only
                // pagado = 1 and step 2 only pagado = 0, so no row is counted twice. Rows with
                // pagado = 0 and monto_pagado 0 or NULL are left as they are.
                connection?.prepareStatement(sqlRepararNoPagado)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val reparados = stmt.executeUpdate()
                    if (reparados > 0) {
                        totalReparados += reparados
                        Log.d(TAG, "✅ Reparados $reparados registros (monto_pagado>0, pagado=0)")
                    }
                }

                totalReparados
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error reparando registros inconsistentes: ${e.message}")
                // Any failure returns 0, so counts from a step that already finished are not
                // reported.
                0
            } finally {
                // Close errors are ignored so they cannot replace the returned count.
                try { connection?.close() } catch (e: Exception) {}
            }
        }
    }

    // ===== Revisar y corregir modo_pago =====
    private suspend fun revisarYCorregirModoPagoConTablasReales(): Pair<Boolean, String> {
        return withContext(Dispatchers.IO) {
            try {
                // 1. Obtener valores actuales
                val modoPagoActual = obtenerModoPagoActual()
                // Both reads happen before any write, so the decision uses values from before this
                // check.
                val estadoPagos = obtenerEstadoActualPagos()

                // 2. Determinar modo_pago correcto
                val modoPagoCorrecto = when {
                    // A debt always forces procesado_forzado, and being up to date only undoes
                    // that forced mode, always to gratuito. Example: al_dia with a current mode
                    // other than procesado_forzado keeps that mode.
                    estadoPagos == "en_deuda" && modoPagoActual != "procesado_forzado" -> "procesado_forzado"
                    estadoPagos == "al_dia" && modoPagoActual == "procesado_forzado" -> "gratuito"
                    else -> modoPagoActual // Mantener el actual si ya es correcto
                }

                // 3. Si hay diferencia, actualizar
                if (modoPagoActual != modoPagoCorrecto) {
                    val actualizado = updatePaymentModeInDb(modoPagoCorrecto)

                    if (actualizado) {
                        val mensaje = "$modoPagoActual → $modoPagoCorrecto"
                        Log.d(TAG, "🔄 Modo_pago cambiado: $mensaje")
                        Pair(true, mensaje)
                    } else {
                        val mensaje = "Sin cambios ($modoPagoActual)"
                        Pair(false, mensaje)
                    }
                } else {
                    val mensaje = "Sin cambios ($modoPagoActual)"
                    Pair(false, mensaje)
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error revisando modo_pago: ${e.message}")
                Pair(false, "Error: ${e.message}")
            }
        }
    }

    // ===== Configurar listeners =====
    private fun setupClickListeners() {

        btnVolver.setOnClickListener {
            finish()
        }

        btnActualizar.setOnClickListener {
            mostrarDialogoActualizar()
        }

        btnHoy.setOnClickListener {
            setFechaActual()
        }

        btnSemana.setOnClickListener {
            establecerFechasPorDefecto()
        }

        btnMes.setOnClickListener {
            cargarRangoFechasPorDefecto()
        }

        btnBuscar.setOnClickListener {
            readDateRange()
        }

        btnEnviarPropinas.setOnClickListener {
            enviarPropinasPendientes()
        }
    }

    suspend fun updatePaymentStatusInDb(): Pair<Boolean, String> {
        // JDBC calls block, so they run on the IO dispatcher rather than the main thread.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                var totalGenerado = 0.0
                var totalPagado = 0.0
                var saldoPendiente = 0.0
                var pendientesVencidas = 0.0

                // A row counts as paid only when pagado = 1 and monto_pagado > 0. For example, a
                // 100 row paid with 100 plus a 50 row unpaid from yesterday give generado 150,
                // pagado 100, pendiente 50, vencidas 50.
                val calcularSQL = """
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(CASE WHEN pagado = 1 AND monto_pagado > 0 THEN monto_pagado ELSE 0 END), 0) as total_pagado,
                    COALESCE(SUM(CASE WHEN pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL THEN monto ELSE 0 END), 0) as saldo_pendiente,
                    COALESCE(SUM(CASE WHEN fecha < CURDATE() AND (pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as pendientes_vencidas,
                    COALESCE(SUM(CASE WHEN fecha = CURDATE() AND (pagado = 0 OR monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as pendientes_hoy
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

                // If the connection is null, both statements are skipped: totals stay 0, the state
                // comes out "al_dia", and the result is (false, "al_dia").
                connection?.prepareStatement(calcularSQL)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        totalGenerado = rs.getDouble("total_generado")
                        totalPagado = rs.getDouble("total_pagado")
                        saldoPendiente = rs.getDouble("saldo_pendiente")
                        pendientesVencidas = rs.getDouble("pendientes_vencidas")

                        Log.d("ContabilidadActivity", "💰 Montos calculados:")
                        Log.d("ContabilidadActivity", "   • Total generado: $$totalGenerado")
                        Log.d("ContabilidadActivity", "   • Total pagado: $$totalPagado")
                        Log.d("ContabilidadActivity", "   • Saldo pendiente: $$saldoPendiente")
                        Log.d("ContabilidadActivity", "   • Vencidas: $$pendientesVencidas")
                    }
                }

                // Determinar estado_pagos
                val estadoPagos = when {
                    // Overdue is checked before plain pending, so any past-dated unpaid amount
                    // yields "en_deuda" even when today's rows are also open.
                    pendientesVencidas > 0 -> "en_deuda"
                    saldoPendiente > 0 -> "pendiente"
                    else -> "al_dia"
                }

                Log.d("ContabilidadActivity", "📊 Estado calculado: $estadoPagos")

                // Actualizar restaurante
                var updateExitoso = false
                val updateSQL = """
                UPDATE restaurantes 
                SET saldo_deudor = ?,
                    estado_pagos = ?,
                    total_propinas_generadas = ?,
                    total_propinas_pagadas = ?,
                    fecha_ultimo_ajuste = CURDATE(),
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent()

                connection?.prepareStatement(updateSQL)?.use { stmt ->
                    stmt.setDouble(1, saldoPendiente)
                    stmt.setString(2, estadoPagos)
                    stmt.setDouble(3, totalGenerado)
                    stmt.setDouble(4, totalPagado)
                    stmt.setInt(5, restauranteId)

                    val rowsUpdated = stmt.executeUpdate()
                    // Zero rows means no restaurant matched restauranteId, which is reported as a
                    // failed update.
                    updateExitoso = rowsUpdated > 0

                    if (updateExitoso) {
                        Log.d("ContabilidadActivity", "✅ Restaurante actualizado:")
                        Log.d("ContabilidadActivity", "   • Estado: $estadoPagos")
                        Log.d("ContabilidadActivity", "   • Saldo: $$saldoPendiente")
                    }
                }

                Pair(updateExitoso, estadoPagos)

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error actualizando estado pagos: ${e.message}")
                // On failure the second element holds the error text, not an estado_pagos value,
                // so callers must check the Boolean first.
                Pair(false, "Error: ${e.message}")
            } finally {
                // Close errors are swallowed so they cannot replace the result already computed.
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }

    fun setupDateListeners() {
        editFechaInicio.setOnClickListener { showDatePicker(editFechaInicio) }
        editFechaFin.setOnClickListener { showDatePicker(editFechaFin) }
    }

    suspend fun updatePaymentModeInDb(nuevoModo: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                val sql = """
                UPDATE restaurantes 
                SET modo_pago = ?,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent()

                connection?.prepareStatement(sql)?.use { stmt ->
                    stmt.setString(1, nuevoModo)
                    stmt.setInt(2, restauranteId)

                    val rowsUpdated = stmt.executeUpdate()
                    rowsUpdated > 0
                } ?: false

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error actualizando modo_pago: ${e.message}")
                false
            } finally {
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }

    fun updatePaymentStatusText() {
        val modoTexto = when (modoPago) {
            "procesado" -> "🔵 Modo Procesado - App gestiona pagos (5% comisión)"
            "premium" -> "\u2b50 Modo Premium - Arriendo mensual $99,000 COP"
            "gratuito" -> "🟢 Modo Gratuito - Gestión manual de propinas"
            "procesado_forzado" -> "🟠 Modo Procesado (Forzado) - App tomó control"
            else -> "\u26aa Modo no configurado"
        }

        // The Wompi label is driven by isProcessing, and the tips label by canRefresh.
        val wompiTexto = if (isProcessing) "✅ Wompi configurado" else "\u26a0\ufe0f Wompi no configurado"
        val diaTexto = if (canRefresh) "✅ Al día con propinas" else "🚨 Pendiente por enviar propinas"

        textEstadoModoPago.text = "$modoTexto\n$wompiTexto | $diaTexto"

        // Red for pending tips takes precedence over the orange used for forced processing mode.
        when {
            !canRefresh -> textEstadoModoPago.setTextColor(Color.RED)
            modoPago == "procesado_forzado" -> textEstadoModoPago.setTextColor(Color.parseColor("#FF9800"))
            else -> textEstadoModoPago.setTextColor(Color.parseColor("#4CAF50"))
        }
    }

    fun addRow(label: String, value: String, highlight: Boolean = false) {
        val row = TableRow(this).apply {
            layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
        }

        val labelTextView = TextView(this).apply {
            text = label
            setTextColor(if (highlight) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (highlight) Color.parseColor("#2196F3") else Color.TRANSPARENT)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Padding values are raw pixels, not dp, so spacing changes with screen density.
            setPadding(16, 12, 16, 12)
            // Width 0 with weight 1 on both cells splits the row into two equal columns, whatever
            // the text length.
            layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f)
        }

        val valueTextView = TextView(this).apply {
            text = value
            setTextColor(if (highlight) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (highlight) Color.parseColor("#2196F3") else Color.TRANSPARENT)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(16, 12, 16, 12)
            layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f)
        }

        row.addView(labelTextView)
        row.addView(valueTextView)
        tableLayout.addView(row)

        // Agregar separador (excepto para filas destacadas)
        if (!highlight) {
            val separator = View(this).apply {
                setBackgroundColor(Color.parseColor("#EEEEEE"))
                layoutParams = TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    1
                ).apply {
                    setMargins(8, 2, 8, 2)
                }
            }
            tableLayout.addView(separator)
        }
    }

    fun showDatePicker(editText: EditText) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Opens on today. Calendar.MONTH is zero-based, so selectedMonth is too (January is 0).
        DatePickerDialog(this, { picker, selectedYear, selectedMonth, selectedDay ->
            editText.setText(String.format("%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay))
        }, year, month, day).show()
    }

    /**
     * Renders the same as addRow but into the given table, so the same styling can go into other
     * tables.
     */
    fun addRowTo(
        tableLayout: TableLayout,
        label: String,
        value: String,
        highlight: Boolean = false
    ) {
        val row = TableRow(this).apply {
            layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
        }

        val labelTextView = TextView(this).apply {
            text = label
            setTextColor(if (highlight) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (highlight) Color.parseColor("#2196F3") else Color.TRANSPARENT)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setPadding(16, 12, 16, 12)
            layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f)
        }

        val valueTextView = TextView(this).apply {
            text = value
            setTextColor(if (highlight) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (highlight) Color.parseColor("#2196F3") else Color.TRANSPARENT)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(16, 12, 16, 12)
            layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f)
        }

        row.addView(labelTextView)
        row.addView(valueTextView)
        tableLayout.addView(row)

        // Agregar separador (excepto para filas destacadas)
        if (!highlight) {
            val separator = View(this).apply {
                setBackgroundColor(Color.parseColor("#EEEEEE"))
                layoutParams = TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    1
                ).apply {
                    setMargins(8, 2, 8, 2)
                }
            }
            tableLayout.addView(separator)
        }
    }

    /**
     * Runs on Dispatchers.IO and returns (row updated, date used). The date comes from the first
     * source that yields one: the latest paid tip date in pedidos_propina, then the latest day
     * with a tipped order in pedidos, then today. Any exception returns false with the message
     * instead.
     */
    suspend fun arreglarFechaUltimaPropinaConTablasReales(): Pair<Boolean, String> {
        return withContext(Dispatchers.IO) {
            var conn: Connection? = null
            try {
                conn = DatabaseConnection.getConnection(this@ContabilidadActivity)

                // 1. Buscar la última fecha de pago en pedidos_propina
                var ultimaFecha: String? = null

                // With a null connection every query is skipped, so the result is today's date
                // with false.
                conn?.let {
                    val query = """
                SELECT MAX(fecha_pago) as ultima_fecha
                FROM pedidos_propina 
                WHERE id_restaurante = ? 
                AND pagado = 1 
                AND fecha_pago IS NOT NULL
                AND fecha_pago != '0000-00-00'
                AND fecha_pago != ''
            """.trimIndent()

                    it.prepareStatement(query)?.use { stmt ->
                        stmt.setInt(1, restauranteId)
                        // The ResultSet is not closed on its own. Under JDBC, closing the
                        // statement through use closes it too.
                        val rs = stmt.executeQuery()

                        // MAX with no matching rows still returns one row holding NULL, so next()
                        // succeeds and getString gives null. The null and "null" checks below
                        // treat both as "no date".
                        if (rs.next()) {
                            ultimaFecha = rs.getString("ultima_fecha")
                            Log.d("ContabilidadActivity", "📊 Última fecha de propina pagada: $ultimaFecha")
                        }
                    }
                }

                // 2. Si no hay fecha, buscar en pedidos con propina
                if (ultimaFecha == null || ultimaFecha == "null") {
                    conn?.let {
                        // DATE() drops the time so this fallback has the same yyyy-MM-dd form as
                        // fecha_pago.
                        val query = """
                    SELECT MAX(DATE(creado_en)) as ultima_fecha_pedido
                    FROM pedidos 
                    WHERE restaurante_id = ? 
                    AND propina > 0
                    AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                """.trimIndent()

                        it.prepareStatement(query)?.use { stmt ->
                            stmt.setInt(1, restauranteId)
                            val rs = stmt.executeQuery()

                            if (rs.next()) {
                                ultimaFecha = rs.getString("ultima_fecha_pedido")
                                Log.d("ContabilidadActivity", "📦 Usando fecha del último pedido con propina: $ultimaFecha")
                            }
                        }
                    }
                }

                // 3. Si aún no hay fecha, usar la actual
                if (ultimaFecha == null || ultimaFecha == "null") {
                    // Uses the device's current day and time zone, in the same yyyy-MM-dd form as
                    // the queries.
                    ultimaFecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    Log.d("ContabilidadActivity", "📆 Usando fecha actual: $ultimaFecha")
                }

                // 4. Actualizar en tabla restaurantes
                var actualizado = false

                conn?.let {
                    val updateQuery = """
                UPDATE restaurantes 
                SET fecha_ultima_propina = ?,
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
            """.trimIndent()

                    it.prepareStatement(updateQuery)?.use { updateStmt ->
                        updateStmt.setString(1, ultimaFecha)
                        updateStmt.setInt(2, restauranteId)

                        // This is false when no restaurantes row has this id, even though a date
                        // was found.
                        actualizado = updateStmt.executeUpdate() > 0

                        if (actualizado) {
                            Log.d("ContabilidadActivity", "✅ fecha_ultima_propina actualizada a: $ultimaFecha")
                        }
                    }
                }

                Pair(actualizado, ultimaFecha ?: "No disponible")

            } catch (e: Exception) {
                Log.e("ContabilidadActivity", "❌ Error arreglando fecha_ultima_propina: ${e.message}")
                Pair(false, "Error: ${e.message}")
            } finally {
                // Close errors are swallowed so they cannot replace the result already built in
                // try or catch.
                try {
                    conn?.close()
                } catch (e: Exception) {
                    // Se ignoran errores al cerrar la conexión
                }
            }
        }
    }

    /**
     * Only emptiness is checked. The text is passed on without any date-format validation. On
     * empty input the previous fechaInicio and fechaFin are kept and nothing reloads.
     */
    fun readDateRange() {
        val start = editFechaInicio.text.toString().trim()
        val end = editFechaFin.text.toString().trim()

        if (start.isEmpty() || end.isEmpty()) {
            Toast.makeText(this, "Ingrese ambas fechas", Toast.LENGTH_SHORT).show()
            return
        }

        fechaInicio = start
        fechaFin = end

        cargarDatosPorPeriodo(fechaInicio, fechaFin)
    }

    /**
     * Sincroniza propinas de pedidos existentes con la tabla pedidos_propina
     */
    suspend fun sincronizarPropinasPedidosAPendientes(): Int = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can close it on every path.
        var conn: Connection? = null
        try {
            conn = DatabaseConnection.getConnection(this@ContabilidadActivity)

            // Buscar pedidos con propina que no están en pedidos_propina
            val sqlBuscar = """
            SELECT p.id_pedido, p.propina, DATE(p.creado_en) as fecha_pedido
            FROM pedidos p
            WHERE p.restaurante_id = ?
            AND p.propina > 0
            AND p.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
            AND p.estado != 'cancelado'
            AND NOT EXISTS (
                SELECT 1 FROM pedidos_propina pp 
                WHERE pp.id_pedido = p.id_pedido 
                AND pp.id_restaurante = p.restaurante_id
            )
            ORDER BY p.creado_en DESC
        """.trimIndent()

            // Each entry is order id, tip amount and the order's creation date as yyyy-MM-dd text.
            val pedidosSinPropina = mutableListOf<Triple<Int, Double, String>>()

            conn?.prepareStatement(sqlBuscar)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                val rs = stmt.executeQuery()

                while (rs.next()) {
                    pedidosSinPropina.add(
                        Triple(
                            rs.getInt("id_pedido"),
                            rs.getDouble("propina"),
                            rs.getString("fecha_pedido")
                        )
                    )
                }
            }

            // A null connection also ends here, since no query ran and the list stays empty.
            if (pedidosSinPropina.isEmpty()) {
                Log.d("ContabilidadActivity", "✅ No hay propinas pendientes por sincronizar")
                return@withContext 0
            }

            Log.d("ContabilidadActivity", "🔄 Encontradas ${pedidosSinPropina.size} propinas para sincronizar")

            // Insertar las propinas pendientes
            val sqlInsertar = """
            INSERT INTO pedidos_propina 
            (id_pedido, id_restaurante, fecha, monto, pagado, monto_pagado, created_at, plan_aplicado)
            VALUES (?, ?, ?, ?, 0, 0, NOW(), 'gratuito')
        """.trimIndent()

            var insertadas = 0
            conn?.prepareStatement(sqlInsertar)?.use { stmt ->
                for ((idPedido, propina, fechaPedido) in pedidosSinPropina) {
                    // One prepared statement serves every row; all four parameters are reset on
                    // each pass before it runs.
                    stmt.setInt(1, idPedido)
                    stmt.setInt(2, restauranteId)
                    stmt.setString(3, fechaPedido)
                    stmt.setDouble(4, propina)

                    // A failed insert is logged and skipped, so one bad order never stops the
                    // rest, and it is left out of the returned count.
                    try {
                        val rows = stmt.executeUpdate()
                        if (rows > 0) {
                            insertadas++
                            Log.d("ContabilidadActivity", "✅ Insertada propina: Pedido $idPedido - $$propina")
                        }
                    } catch (e: Exception) {
                        Log.e("ContabilidadActivity", "❌ Error insertando propina para pedido $idPedido: ${e.message}")
                    }
                }
            }

            Log.d("ContabilidadActivity", "✅ Total insertadas: $insertadas propinas")
            return@withContext insertadas

        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error sincronizando propinas: ${e.message}")
            // Failure returns 0 too, so callers cannot tell an error from having nothing to sync.
            return@withContext 0
        } finally {
            // A close error is ignored so it cannot replace the count already returned.
            try {
                conn?.close()
            } catch (e: Exception) {
                // Ignorar error al cerrar
            }
        }
    }

    fun setFechaActual() {
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        fechaInicio = hoy
        fechaFin = hoy
        editFechaInicio.setText(hoy)
        editFechaFin.setText(hoy)
        // Start and end are both today, so the period covers a single day.
        cargarDatosPorPeriodo(hoy, hoy)
    }

    // Returns (no inconsistencies found, number of inconsistent tip records)
    private suspend fun validarIntegridadDatos(): Pair<Boolean, Int> = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            var totalInconsistencias = 0
            connection?.let { conn ->
                val query = """
                SELECT 
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND (pagado = 1 AND (monto_pagado = 0 OR monto_pagado IS NULL))) as tipo1,
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND (monto_pagado > 0 AND pagado = 0)) as tipo2,
                    (SELECT COUNT(*) FROM pedidos_propina WHERE id_restaurante = ? AND fecha IS NULL) as tipo3
            """.trimIndent()

                conn.prepareStatement(query)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    // Each subquery has its own placeholder, so the same id is bound three times.
                    stmt.setInt(2, restauranteId)
                    stmt.setInt(3, restauranteId)

                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        // Tipo1 and tipo2 cannot overlap because pagado differs, but a row with a
                        // null fecha can also match one of them and is then counted twice. For
                        // example, counts 2, 1 and 3 give 6.
                        totalInconsistencias = rs.getInt("tipo1") + rs.getInt("tipo2") + rs.getInt("tipo3")
                    }
                }
            }
            return@withContext Pair(totalInconsistencias == 0, totalInconsistencias)
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error validando integridad: ${e.message}")
            // This is the only path that returns false with a count of 0. A successful check with
            // no findings returns (true, 0).
            return@withContext Pair(false, 0)
        } finally {
            // Close failures are ignored so they cannot replace the result already chosen.
            try { connection?.close() } catch (e: Exception) { /* Ignorar */ }
        }
    }

    private fun cargarRangoFechasPorDefecto() {
        val calendar = Calendar.getInstance()
        val fechaFinParam = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        // Calendar clamps the day when subtracting a month, so March 31 becomes the last day of
        // February.
        calendar.add(Calendar.MONTH, -1)
        val fechaInicioParam = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

        fechaInicio = fechaInicioParam
        fechaFin = fechaFinParam
        editFechaInicio.setText(fechaInicio)
        editFechaFin.setText(fechaFin)

        cargarDatosPorPeriodo(fechaInicioParam, fechaFinParam)
    }

    private suspend fun verificarPagosRecientesNoRegistrados(): Int = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            // A missing connection reports 0, the same as no pending payments or an error.
            if (connection == null) return@withContext 0

            val query = """
            SELECT COUNT(*) as total_pagos_recientes
            FROM pedidos p
            WHERE p.restaurante_id = ?
            AND p.estado_pago = 'pagado'
            AND p.fecha_pago IS NOT NULL
            AND p.fecha_pago >= DATE_SUB(NOW(), INTERVAL 7 DAY)
            AND NOT EXISTS (
                SELECT 1 FROM pedidos_propina pp 
                WHERE pp.id_pedido = p.id_pedido 
                AND pp.pagado = 1
            )
        """.trimIndent()

            connection.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                val rs = stmt.executeQuery()

                if (rs.next()) {
                    return@withContext rs.getInt("total_pagos_recientes")
                }
            }
            0
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "Error verificando pagos recientes: ${e.message}")
            0
        } finally {
            try { connection?.close() } catch (e: Exception) { /* Ignorar */ }
        }
    }

    internal fun cargarDatosPorPeriodo(inicio: String, fin: String) {

        mostrarCargando(true)

        // Clear the old rows first so a failed or slow load never leaves the previous period's
        // figures on screen.
        tableLayout.removeAllViews()

        // All loads below run off the main thread; the views are touched only inside the Main
        // block.
        CoroutineScope(Dispatchers.IO).launch {

            try {

                // Only the first element of the returned pair is used.
                val restaurante =
                    RestauranteManager.obtenerRestaurantePorId(
                        this@ContabilidadActivity,
                        restauranteId
                    ).first

                val datos = obtenerDatosContablesPeriodo(inicio, fin)

                val tips = obtenerReportePropinas(inicio, fin)

                val estadisticas =
                    PropinaManager.obtenerEstadisticasDistribuciones(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                withContext(Dispatchers.Main) {

                    mostrarDatosPeriodo(
                        restaurante,
                        datos,
                        tips,
                        inicio,
                        fin,
                        estadisticas
                    )
                }

            } catch (e: Exception) {

                // A failure in any of the four fetches shows the error state instead of partial
                // data.
                Log.e(TAG, "❌ Error cargando datos: ${e.message}", e)

                withContext(Dispatchers.Main) {

                    mostrarErrorPeriodo(e)
                }
            }
        }
    }


    /**
     * Returns 0.0 when there is no connection, no statement, no row or any exception, so zero can
     * mean either "nothing pending" or "query failed".
     */
    private suspend fun verificarPropinasNoRegistradas(): Double {

        return withContext(Dispatchers.IO) {

            var conn: Connection? = null

            try {

                conn = DatabaseConnection.getConnection(this@ContabilidadActivity)

                if (conn == null) {
                    return@withContext 0.0
                }

                // Sum of tips on active orders that have no row in pedidos_propina yet
                val query =
                    """
                SELECT COALESCE(SUM(p.propina), 0) as total_no_registrado
                FROM pedidos p
                WHERE p.restaurante_id = ?
                AND p.propina > 0
                AND p.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND p.estado != 'cancelado'
                AND NOT EXISTS (
                    SELECT 1 FROM pedidos_propina pp 
                    WHERE pp.id_pedido = p.id_pedido 
                    AND pp.id_restaurante = p.restaurante_id
                )
                """.trimIndent()

                val ps =
                    conn.prepareStatement(query)
                        ?: return@withContext 0.0

                ps.use { pst ->

                    pst.setInt(1, restauranteId)

                    val rs = pst.executeQuery()

                    if (rs.next()) {
                        return@withContext rs.getDouble("total_no_registrado")
                    }
                }

                0.0

            } catch (e: Exception) {

                Log.e(
                    TAG,
                    "Error verificando propinas no registradas: ${e.message}"
                )

                0.0

            } finally {

                // A failure while closing is ignored so it cannot replace the value already being
                // returned.
                try {
                    conn?.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }


    private fun establecerFechasPorDefecto() {

        val calendar = Calendar.getInstance()

        val hoy =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(calendar.time)

        // Going back six days gives a seven-day window that includes today.
        calendar.add(Calendar.DAY_OF_YEAR, -6)

        // Both dates use yyyy-MM-dd, the same format the period queries receive.
        val inicio =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(calendar.time)

        fechaInicio = inicio
        fechaFin = hoy

        editFechaInicio.setText(inicio)
        editFechaFin.setText(hoy)

        cargarDatosPorPeriodo(inicio, hoy)
    }


    internal fun cargarInformacionRestaurante() {

        CoroutineScope(Dispatchers.IO).launch {

            try {

                // These fields are written on the IO thread and read by mostrarInfoRestaurante
                // only after switching to Main.
                modoPago =
                    PropinaManager.obtenerModoPagoRestaurante(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                isProcessing =
                    PropinaManager.restauranteTieneWompiConfigurado(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                val restaurante =
                    VerificadorPagosManager.verificarEstadoRestaurante(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                // canRefresh stays true until this check says otherwise, then follows alDia.
                canRefresh = restaurante.alDia

                withContext(Dispatchers.Main) {

                    refreshPaymentStatus()
                }

            } catch (e: Exception) {

                // Errors are only logged: fields assigned before the failure keep their new
                // values, later ones keep their previous values, and the screen is not updated.
                Log.e(
                    TAG,
                    "❌ Error cargando información restaurante: ${e.message}"
                )
            }
        }
    }

    // Copies payment reference, method and date from paid orders into tip rows that still lack a reference.
    suspend fun fixPaymentReferences(): Int = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        try {
            connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
            // Only tip rows with a NULL or empty reference are touched, so rows already filled
            // keep their values on repeated runs. A null connection yields 0 without running the
            // update.
            val stmt = connection?.prepareStatement("""
            UPDATE pedidos_propina pp
            INNER JOIN pedidos p ON pp.id_pedido = p.id_pedido AND pp.id_restaurante = p.restaurante_id
            SET pp.referencia_pago = p.referencia_pago,
                pp.metodo_pago = p.metodo_pago,
                pp.fecha_pago = DATE(p.fecha_pago),
                pp.actualizado_en = NOW()
            WHERE pp.id_restaurante = ?
            AND p.estado_pago = 'pagado'
            AND p.referencia_pago IS NOT NULL
            AND (pp.referencia_pago IS NULL OR pp.referencia_pago = '')
        """.trimIndent()) ?: return@withContext 0

            // `use` closes the statement, and the update count becomes the value returned from
            // `withContext`.
            stmt.use {
                it.setInt(1, restauranteId)
                val count = it.executeUpdate()
                if (count > 0) {
                    Log.d("ContabilidadActivity", "✅ Corregidas $count referencias de pago")
                }
                count
            }
        } catch (e: Exception) {
            Log.e("ContabilidadActivity", "❌ Error corrigiendo referencias: ${e.message}")
            0
        } finally {
            // Close errors are ignored so they cannot replace the count already returned.
            try { connection?.close() } catch (e: Exception) { }
        }
    }

    // Runs every accounting update step in order and shows the collected results on the main thread.
    fun runCompleteUpdate() {
        mostrarCargando(true)

        CoroutineScope(Dispatchers.IO).launch {
            val resultados = mutableListOf<String>()
            val detalles = mutableListOf<String>()

            // Steps run one after another in this order. An exception in any step skips the
            // remaining steps and the summary, and shows the error instead.
            try {
                val propinasActualizadas = sincronizarPropinasPedidosAPendientes()
                // Steps that change nothing add no line, so the summary may be empty.
                if (propinasActualizadas > 0) {
                    resultados.add("✅ $propinasActualizadas propinas sincronizadas")
                    detalles.add("🔄 Sincronizadas $propinasActualizadas propinas")
                }

                val (fechaActualizada, nuevaFecha) = arreglarFechaUltimaPropinaConTablasReales()
                if (fechaActualizada) {
                    resultados.add("✅ Fecha última propina actualizada")
                    detalles.add("📅 Fecha ajustada: $nuevaFecha")
                }

                val (estadoActualizado, nuevoEstado) = updatePaymentStatusInDb()
                if (estadoActualizado) {
                    resultados.add("✅ Estado de pagos actualizado")
                    detalles.add("💰 Nuevo estado: $nuevoEstado")
                }

                val (modoActualizado, nuevoModo) = revisarYCorregirModoPagoConTablasReales()
                if (modoActualizado) {
                    resultados.add("✅ Modo de pago revisado")
                    detalles.add("🔄 Modo actualizado: $nuevoModo")
                }

                val totalesActualizados = recalcularTotalesRestaurante()
                if (totalesActualizados) {
                    resultados.add("✅ Totales recalculados")
                    detalles.add("📈 Total generado/pagado actualizado")
                }

                val pagosRecientes = verificarPagosRecientesNoRegistrados()
                if (pagosRecientes > 0) {
                    resultados.add("✅ $pagosRecientes pagos recientes verificados")
                    detalles.add("💳 $pagosRecientes transacciones verificadas")
                }

                // The summary touches views, so it must run on the main thread.
                withContext(Dispatchers.Main) {
                    mostrarResultadoActualizacion(resultados, detalles)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorActualizacion(e)
                }
            }
        }
    }

    fun ejecutarReparacionDatos() {
        mostrarCargando(true)
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resultados = mutableListOf<String>()
                
                // 1. Reparar registros incompletos
                val registrosReparados = repararRegistrosInconsistentes()
                if (registrosReparados > 0) {
                    resultados.add("✅ $registrosReparados registros reparados")
                }
                
                // 2. Validar integridad
                val (esIntegro, inconsistencias) = validarIntegridadDatos()
                if (esIntegro) {
                    resultados.add("✅ Integridad de datos validada")
                } else {
                    resultados.add("⚠️ $inconsistencias inconsistencias encontradas")
                }
                
                // 3. Corregir referencias
                val referenciasCorregidas = fixPaymentReferences()
                if (referenciasCorregidas > 0) {
                    resultados.add("✅ $referenciasCorregidas referencias corregidas")
                }
                
                withContext(Dispatchers.Main) {
                    mostrarResultadoReparacion(resultados)
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorReparacion(e)
                }
            }
        }
    }

    fun enviarPropinasPendientes() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Verificar si hay propinas pendientes reales en BD
                val pendienteRealBD = fetchPendingTipTotal()
                Log.d("ContabilidadActivity", "💰 Pendiente real de BD: $$pendienteRealBD")
                
                // Si no hay pendiente real, notificar
                if (pendienteRealBD <= 0) {
                    withContext(Dispatchers.Main) {
                        mostrarSinPropinas()
                    }
                    return@launch
                }
                
                // Obtener resumen con descuento aplicado
                val resumen = ContabilidadManager.obtenerResumenPagoConDescuento(
                    this@ContabilidadActivity, restauranteId
                )
                
                val montoAPagar = resumen.optDouble("monto_a_pagar", 0.0)
                val descuentoAplicado = resumen.optDouble("descuento_aplicado", 0.0)
                val planId = resumen.optString("plan_actual", "gratuito")
                val porcentajeApp = resumen.optDouble("porcentaje_app", 100.0)
                val porcentajeRestaurante = resumen.optDouble("porcentaje_restaurante", 0.0)
                val pendienteReal = resumen.optDouble("pendiente_real", pendienteRealBD)
                
                // Mostrar confirmación con monto_a_pagar
                withContext(Dispatchers.Main) {
                    mostrarConfirmacionPago(montoAPagar, planId, porcentajeApp, porcentajeRestaurante, pendienteReal, descuentoAplicado, resumen)
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorEnvioPropinas(this@ContabilidadActivity, e)
                }
            }
        }
    }

    fun abrirPasarela(resumen: JSONObject) {
        val montoAPagar = resumen.optDouble("monto_a_pagar", 0.0)
        val planId = resumen.optString("plan_actual", "gratuito")
        val pendienteReal = resumen.optDouble("pendiente_real", 0.0)
        
        val intent = Intent(this@ContabilidadActivity, PasarelaPagosActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("monto_total", montoAPagar)
        intent.putExtra("plan_actual", planId)
        intent.putExtra("porcentaje_app", resumen.optDouble("porcentaje_app"))
        intent.putExtra("porcentaje_restaurante", resumen.optDouble("porcentaje_restaurante"))
        intent.putExtra("descuento_aplicado", resumen.optDouble("descuento_aplicado"))
        intent.putExtra("monto_app", resumen.optDouble("monto_app"))
        intent.putExtra("monto_restaurante", resumen.optDouble("monto_restaurante"))
        intent.putExtra("total_generado", resumen.optDouble("total_generado"))
        intent.putExtra("pendiente_real", pendienteReal)
        intent.putExtra("user_data", userData?.toString())
        startActivityForResult(intent, 1001)
    }

    fun mostrarContabilidad(datosContables: DatosContables, resumen: JSONObject) {
        tableLayout.removeAllViews()

        // 1. Mostrar pedidos del período primero
        addRow("📦 PEDIDOS DEL PERÍODO (${datosContables.pedidosPeriodo.size})", "", true)
        if (datosContables.pedidosPeriodo.isEmpty()) {
            addRow("No hay pedidos en este período", "", highlight = false)
        } else {
            addRow("Código", "Total - Propina - Estado", true)
            for (pedido in datosContables.pedidosPeriodo) {
                val estadoIcon = when (pedido.estado) {
                    "llegando" -> "🏠"
                    "entregado" -> "✅"
                    "listo" -> "🟡"
                    "confirmado" -> "🔵"
                    "pendiente" -> "⏳"
                    "en_camino" -> "🚗"
                    else -> "❓"
                }
                val propinaTexto = if (pedido.propina > 0) "💝 $${String.format("%,.0f", pedido.propina)}" else ""
                addRow(
                    pedido.codigoPedido,
                    "$${String.format("%,.0f", pedido.total)} $propinaTexto $estadoIcon",
                    highlight = false
                )
            }
        }
        addRow("", "", highlight = false) // Separador

        // 2. Mostrar resto de la contabilidad
        addRow("🏆 PRODUCTOS MÁS VENDIDOS", "", true)
        if (datosContables.productosMasVendidos.isEmpty()) {
            addRow("No hay datos de ventas", "", highlight = false)
        } else {
            addRow("Producto", "Cantidad - Ingresos", true)
            for (producto in datosContables.productosMasVendidos) {
                addRow(
                    producto.nombre,
                    "${producto.cantidadVendida} - $${String.format("%,.0f", producto.totalIngresos)}",
                    highlight = false
                )
            }
        }
    }

    fun mostrarDialogoActualizar() {
        AlertDialog.Builder(this)
            .setTitle("🔄 Actualizar Contabilidad")
            .setMessage("¿Desea actualizar TODOS los datos de contabilidad?\n\n• Verificar pagos pendientes\n• Sincronizar propinas\n• Actualizar estados\n• Recalcular saldos")
            .setPositiveButton("✅ Sí, Actualizar Todo") { _, _ ->
                runCompleteUpdate()
            }
            .setNegativeButton("📊 Solo Recargar Vista") { _, _ ->
                cargarInformacionRestaurante()
            }
            .setNeutralButton("❌ Cancelar", null)
            .show()
    }

    fun mostrarDialogoReparar() {
        AlertDialog.Builder(this)
            .setTitle("🔧 Reparar Datos")
            .setMessage("¿Desea reparar posibles inconsistencias en los datos?\n\n• Corregir fechas\n• Sincronizar registros\n• Validar estados")
            .setPositiveButton("✅ Sí, Reparar") { _, _ ->
                ejecutarReparacionDatos()
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    fun mostrarDistribuciones() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val historial = PropinaManager.obtenerHistorialDistribucionesRestaurante(this@ContabilidadActivity, restauranteId, 20)
                
                withContext(Dispatchers.Main) {
                    mostrarDialogDistribuciones(this@ContabilidadActivity, historial)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorDistribuciones(this@ContabilidadActivity, e)
                }
            }
        }
    }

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
        setupClickListeners()
        setupDateListeners()
        cargarInformacionRestaurante()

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
                    mostrarEstadoInicial(this@ContabilidadActivity, pendingTipTotal, hayPropinasNoRegistradas)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error mostrando estado inicial: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarEstadoSinDatos(this@ContabilidadActivity)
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
                        registrarResultadoPago(this@ContabilidadActivity, exito)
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
        datos: DatosContables,
        enviosInfo: JSONObject,
        per: String,
        perFin: String
    ) {
        // Calcular utilidad
        val utilidad = datos.ingresosPeriodo - datos.gastosPeriodo

        // Mostrar datos básicos
        textTotalIngresos.text = "💰 Ingresos: $${String.format("%,.0f", datos.ingresosPeriodo)}"
        textTotalPropinas.text = "💝 Propinas: $${String.format("%,.0f", datos.propinasPeriodo)}"
        textTotalGastos.text = "💸 Gastos: $${String.format("%,.0f", datos.gastosPeriodo)}"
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

    /**
     * Obtener datos contables para un período específico
     */
    suspend fun obtenerDatosContablesPeriodo(fechaInicio: String, fechaFin: String): DatosContables {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                // Each helper returns 0.0 when this connection is null, so a failed connect shows
                // up as zero totals rather than an exception.
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                
                // Obtener ingresos totales
                val totalIngresos = obtenerTotalIngresos(
                    connection, fechaInicio, fechaFin,
                )
                
                // Obtener gastos totales (si la tabla gastos existe)
                val totalGastos = try {
                    obtenerTotalGastos(connection, fechaInicio, fechaFin)
                } catch (e: Exception) {
                    // Si la tabla gastos no existe, usar 0 como valor por defecto
                    if (e.message?.contains("Table 'apprestaurante.gastos' doesn't exist") != true) throw e
                    // Only a missing gastos table falls back to 0.0. Any other message is
                    // rethrown, and the outer catch then returns an empty DatosContables() for the
                    // whole period.
                    android.util.Log.w(TAG, "Tabla gastos no existe, usando valor 0")
                    0.0
                }
                
                // Obtener órdenes
                val orders = loadOrders(connection, fechaInicio, fechaFin)
                
                // Obtener productos más vendidos
                val topProducts = loadTopSellingProducts(connection, fechaInicio, fechaFin)
                
                // Obtener propinas totales en el período
                val totalTips = sumTips(connection, fechaInicio, fechaFin)

                return@withContext DatosContables(
                    totalIngresos,
                    totalGastos,
                    orders,
                    topProducts,
                    totalTips,
                    "$fechaInicio a $fechaFin"
                )
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error obteniendo datos contables: ${e.message}")
                // Any failure here yields default DatosContables() instead of throwing, so callers
                // can't tell an error apart from a period with no data.
                return@withContext DatosContables()
            } finally {
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }
    
    /**
     * Obtener total de ingresos en el período
     */
    fun obtenerTotalIngresos(conn: Connection?, fechaInicio: String, fechaFin: String): Double {
        try {
            if (conn == null) return 0.0
            
            // BETWEEN includes both ends, and DATE() drops the time, so an order late on fechaFin
            // still counts. COALESCE turns the NULL sum of an empty period into 0.
            val query = """
                SELECT COALESCE(SUM(total), 0) as total_ingresos
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
            """.trimIndent()
            
            // use closes the statement and the nested result set even if reading throws.
            return conn.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, fechaInicio)
                stmt.setString(3, fechaFin)
                
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        rs.getDouble("total_ingresos")
                    } else {
                        // An aggregate without GROUP BY always returns one row, so this branch is
                        // only a guard.
                        0.0
                    }
                }
            } ?: 0.0
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error obteniendo ingresos: ${e.message}")
            // Errors are reported as 0.0, the same value as a period with no income.
            return 0.0
        }
    }
    
    /**
     * Obtener total de gastos en el período
     */
    fun obtenerTotalGastos(conn: Connection?, fechaInicio: String, fechaFin: String): Double {
        try {
            if (conn == null) return 0.0
            
            val query = """
                SELECT COALESCE(SUM(monto), 0) as total_gastos
                FROM gastos 
                WHERE restaurante_id = ? 
                AND DATE(fecha) BETWEEN ? AND ?
            """.trimIndent()
            
            return conn.prepareStatement(query)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, fechaInicio)
                stmt.setString(3, fechaFin)
                
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        rs.getDouble("total_gastos")
                    } else {
                        0.0
                    }
                }
            } ?: 0.0
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error obteniendo gastos: ${e.message}")
            return 0.0
        }
    }

    /**
     * Obtener modo de pago actual del restaurante
     */
    suspend fun obtenerModoPagoActual(): String {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                val query = """
                    SELECT modo_pago 
                    FROM restaurantes 
                    WHERE id_restaurante = ?
                """.trimIndent()
                
                val modoPago = connection?.prepareStatement(query)?.use { ps ->
                    ps.setInt(1, restauranteId)
                    val rs = ps.executeQuery()
                    if (rs.next()) rs.getString("modo_pago") else null
                }
                
                // Falls back to "gratuito" when no restaurant row matches or modo_pago is SQL
                // NULL, since getString returns null then.
                modoPago ?: "gratuito"
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo modo_pago: ${e.message}")
                "gratuito"
            } finally {
                // Close errors are ignored so they can't replace the value already computed.
                try { connection?.close() } catch (_: Exception) {}
            }
        }
    }

    /**
     * Obtener estado actual de pagos del restaurante
     */
    suspend fun obtenerEstadoActualPagos(): String {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                val query = """
                    SELECT estado_pagos 
                    FROM restaurantes 
                    WHERE id_restaurante = ?
                """.trimIndent()
                
                val estadoPagos = connection?.prepareStatement(query)?.use { ps ->
                    ps.setInt(1, restauranteId)
                    val rs = ps.executeQuery()
                    if (rs.next()) rs.getString("estado_pagos") else null
                }
                
                // Falls back to "al_dia" when no row matches or estado_pagos is NULL, the same as
                // on any error.
                estadoPagos ?: "al_dia"
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo estado_pagos: ${e.message}")
                "al_dia"
            } finally {
                try { connection?.close() } catch (_: Exception) {}
            }
        }
    }

    // Obtiene los pedidos recientes del rango
    fun loadOrders(connection: Connection?, startDate: String, endDate: String): List<PedidoContable> {
        val orders = mutableListOf<PedidoContable>()

        try {
            // A null connection yields an empty list, so callers cannot tell "no orders" from "no
            // database".
            connection ?: return orders

            // BETWEEN on DATE(creado_en) includes both end days, so startDate and endDate must be
            // in a form the database compares as a date. At most the 50 newest orders come back.
            val sql = """
                SELECT codigo_pedido, total, propina, estado, creado_en
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
                ORDER BY creado_en DESC
                LIMIT 50
            """.trimIndent()

            connection.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)

                stmt.executeQuery().use { rs ->
                    while (rs.next()) {
                        orders.add(PedidoContable(
                            rs.getString("codigo_pedido"),
                            rs.getDouble("total"),
                            rs.getDouble("propina"),
                            rs.getString("estado"),
                            rs.getString("creado_en")
                        ))
                    }
                }
            }

        } catch (e: Exception) {
            // Errors are only logged, so rows read before the failure stay in the returned list.
            Log.e(TAG, "Error obteniendo pedidos: ${e.message}")
        }

        return orders
    }

    // Obtiene lo realmente pendiente de pago para el restaurante.
    suspend fun fetchPendingTipTotal(): Double {
        // The lookup runs on the IO dispatcher, so it can be called from the main thread inside a
        // coroutine.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)

                // A row counts only if it is unpaid (0 or NULL) and nothing has been paid against
                // it. This is stricter than pendiente_real in obtenerReportePropinas, which treats
                // only pagado = 0 as pending and skips NULL. COALESCE turns an empty match into 0
                // instead of NULL.
                val sql = """
                    SELECT COALESCE(SUM(monto), 0) as total_pendiente
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                    AND (pagado = 0 OR pagado IS NULL)
                    AND (monto_pagado IS NULL OR monto_pagado = 0)
                """.trimIndent()

                connection?.prepareStatement(sql)?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    val rs = stmt.executeQuery()
                    if (rs.next()) {
                        val pendiente = rs.getDouble("total_pendiente")
                        Log.d(TAG, "💰 Pendiente real obtenido: $$pendiente")
                        pendiente
                    } else {
                        0.0
                    }
                } ?: 0.0
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error obteniendo pendiente real: ${e.message}")
                0.0
            } finally {
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }

    // Obtiene los productos mas vendidos del periodo.
    fun loadTopSellingProducts(connection: Connection?, startDate: String, endDate: String): List<ProductoVendido> {
        val productos = mutableListOf<ProductoVendido>()

        try {
            connection ?: return productos

            // Rows are grouped by product name, so different products with the same name merge
            // into one entry. The top 10 are ranked by units sold, not by income.
            val sql = """
                SELECT 
                    p.nombre,
                    SUM(dp.cantidad) as total_vendido,
                    SUM(dp.subtotal) as total_ingresos
                FROM detalles_pedido dp
                JOIN pedidos ped ON dp.pedido_id = ped.id_pedido
                JOIN productos p ON dp.producto_id = p.id_producto
                WHERE ped.restaurante_id = ?
                AND DATE(ped.creado_en) BETWEEN ? AND ?
                AND ped.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND ped.estado != 'cancelado'
                GROUP BY p.nombre
                ORDER BY total_vendido DESC
                LIMIT 10
            """.trimIndent()

            connection.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)

                stmt.executeQuery().use { rs ->
                    while (rs.next()) {
                        productos.add(ProductoVendido(
                            rs.getString("nombre"),
                            rs.getInt("total_vendido"),
                            rs.getDouble("total_ingresos")
                        ))
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error obteniendo productos vendidos: ${e.message}")
        }

        return productos
    }

    // Suma las propinas del rango de fechas.
    fun sumTips(connection: Connection?, startDate: String, endDate: String): Double {
        // A null connection or any error gives 0.0, the same value as a range with no tips.
        return try {
            val sql = """
                SELECT COALESCE(SUM(propina), 0) as total_propinas
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND DATE(creado_en) BETWEEN ? AND ?
                AND estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND estado != 'cancelado'
            """.trimIndent()

            connection?.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, restauranteId)
                stmt.setString(2, startDate)
                stmt.setString(3, endDate)
                stmt.executeQuery().use { rs ->
                    if (rs.next()) rs.getDouble("total_propinas") else 0.0
                }
            } ?: 0.0
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo propinas: ${e.message}", e)
            0.0
        }
    }

    // Arma el reporte de propinas del restaurante a partir de la base de datos.
    suspend fun obtenerReportePropinas(startDate: String, endDate: String): JSONObject {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(this@ContabilidadActivity)
                // The report always has the same six keys. A missing connection, an empty result
                // or an exception each return all zeros with estado AL_DIA.
                connection?.prepareStatement(
                    """
                    SELECT 
                        COALESCE(SUM(monto), 0) AS total_generado,
                        COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) AS total_pagado,
                        COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) AS pendiente_real
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                    """.trimIndent()
                )?.use { stmt ->
                    stmt.setInt(1, restauranteId)
                    stmt.executeQuery().use { rs ->
                        if (!rs.next()) return@withContext JSONObject().apply {
                            put("total_generado", 0.0)
                            put("total_pagado", 0.0)
                            put("pendiente_real", 0.0)
                            put("propinas_hoy", 0.0)
                            put("propinas_vencidas", 0.0)
                            put("estado", "AL_DIA")
                        }
                        val totalGenerado = rs.getDouble("total_generado")
                        val totalPagado = rs.getDouble("total_pagado")
                        val pendienteReal = rs.getDouble("pendiente_real")

                        var hoy = 0.0
                        var vencidas = 0.0
                        // CURDATE() is the database server's date, not the device's. Unpaid rows
                        // dated after today count in pendiente_real but in neither hoy nor
                        // vencidas. For example, 30 pending could split as 10 today, 5 overdue and
                        // 15 future-dated.
                        connection.prepareStatement(
                            """
                            SELECT 
                                COALESCE(SUM(CASE WHEN fecha = CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as hoy,
                                COALESCE(SUM(CASE WHEN fecha < CURDATE() AND pagado = 0 THEN monto ELSE 0 END), 0) as vencidas
                            FROM pedidos_propina 
                            WHERE id_restaurante = ?
                            """.trimIndent()
                        ).use { stmtSum ->
                            stmtSum.setInt(1, restauranteId)
                            val rsSum = stmtSum.executeQuery()
                            if (rsSum.next()) {
                                hoy = rsSum.getDouble("hoy")
                                vencidas = rsSum.getDouble("vencidas")
                            }
                        }

                        // Overdue tips take priority. With vencidas = 5 and pendienteReal = 30 the
                        // result is VENCIDAS; with vencidas = 0 and pendienteReal = 12.5 it is
                        // PENDIENTES.
                        val estado = when {
                            vencidas > 0 -> "VENCIDAS"
                            pendienteReal > 0 -> "PENDIENTES"
                            else -> "AL_DIA"
                        }

                        JSONObject().apply {
                            put("total_generado", totalGenerado)
                            put("total_pagado", totalPagado)
                            put("pendiente_real", pendienteReal)
                            put("propinas_hoy", hoy)
                            put("propinas_vencidas", vencidas)
                            put("estado", estado)
                        }
                    }
                } ?: JSONObject().apply {
                    put("total_generado", 0.0)
                    put("total_pagado", 0.0)
                    put("pendiente_real", 0.0)
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("estado", "AL_DIA")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en obtenerReportePropinas: ${e.message}", e)
                JSONObject().apply {
                    put("total_generado", 0.0)
                    put("total_pagado", 0.0)
                    put("pendiente_real", 0.0)
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("estado", "AL_DIA")
                }
            } finally {
                try { connection?.close() } catch (e: Exception) { }
            }
        }
    }
}
