package com.example.mesafastfood

import android.app.DatePickerDialog
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    var restauranteId: Int = 0

    // Fechas del filtro
    var fechaInicio: String = ""
    var fechaFin: String = ""

    // UI Components
    lateinit var tableLayout: TableLayout
    lateinit var progressBar: ProgressBar
    lateinit var btnVolver: Button
    lateinit var btnHoy: Button
    lateinit var actionButton: Button
    lateinit var editFechaInicio: EditText
    lateinit var editFechaFin: EditText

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
            onDateSet(editText, picker, selectedYear, selectedMonth, selectedDay)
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

}
