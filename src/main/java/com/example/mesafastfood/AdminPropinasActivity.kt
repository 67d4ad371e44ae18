/*
 * Shows administrators the tip balances of every active restaurant and records tip payments in the
 * database. onCreate lets the screen open only when the user JSON passed in the intent has the
 * admin email and type. It then binds the views, wires the buttons and starts a load.
 * loadRestaurants reads the active restaurants and the tip totals of each one on an IO coroutine,
 * adds those totals into each restaurant's JSON object, and then replaces the shared restaurantes
 * list and rebuilds the rows on the main thread. Tapping a row opens a payment dialog, and a valid
 * amount goes to registerPayment, which spreads it over the oldest owed tip rows in one
 * transaction, writes a log row and then starts a fresh load.
 */
package com.example.mesafastfood

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AdminPropinasActivity : AppCompatActivity() {
    private lateinit var listRestaurantes: ListView
    private lateinit var progressBar: ProgressBar
    private lateinit var textTotalPendiente: TextView
    private lateinit var textTotalPagado: TextView
    private lateinit var btnActualizar: Button
    private lateinit var btnCerrarSesion: Button
    
    /**
     * Parsed from the "user_data" extra and null when that extra is missing or empty. It is read
     * for the access check and for the admin id written to the payment log.
     */
    private var userData: JSONObject? = null
    /**
     * Replaced as a whole after each load. updateList builds its rows from this list in the same
     * order, so a row's position is also its index here. Each object carries the propinas_* keys
     * added during the load, which later code reads with getDouble.
     */
    private var restaurantes = mutableListOf<JSONObject>()
    
    companion object {
        // The email and ADMIN_TIPO must both equal the received values exactly for the screen to
        // open.
        internal const val ADMIN_EMAIL = "admin@tips-admin.example"
        private const val ADMIN_TIPO = "administrador"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_propinas)
        
        Log.d("AdminPropinasActivity", "=== INICIANDO ACTIVIDAD ADMIN ===")
        
        // Recibir datos del usuario
        val userDataString = intent.getStringExtra("user_data")
        // Malformed text makes the JSONObject constructor throw a JSONException here, and no catch
        // surrounds this line.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null
        
        // When userData is null, both values are null, so neither can match the constants and
        // access is refused.
        val userEmail = userData?.optString("email", "")
        val userTipo = userData?.optString("tipo_usuario", "")
        
        Log.d("AdminPropinasActivity", "📧 Email recibido: $userEmail")
        Log.d("AdminPropinasActivity", "👤 Tipo usuario: $userTipo")
        
        // Verificar permisos
        if (userEmail == ADMIN_EMAIL && userTipo == ADMIN_TIPO) {
            Log.d("AdminPropinasActivity", "✅ ACCESO AUTORIZADO - Iniciando actividad admin")
            // The order matters: setupButtons and loadRestaurants use the lateinit views, and
            // loadRestaurants calls setLoading, which touches progressBar and btnActualizar.
            initViews()
            setupButtons()
            loadRestaurants()
        } else {
            Log.e("AdminPropinasActivity", "❌ ACCESO NO AUTORIZADO - Email: $userEmail, Tipo: $userTipo")
            Toast.makeText(this, "❌ Acceso no autorizado", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun initViews() {
        listRestaurantes = findViewById(R.id.listRestaurantes)
        progressBar = findViewById(R.id.progressBar)
        textTotalPendiente = findViewById(R.id.textTotalPendiente)
        textTotalPagado = findViewById(R.id.textTotalPagado)
        btnActualizar = findViewById(R.id.btnActualizar)
        btnCerrarSesion = findViewById(R.id.btnCerrarSesion)
        
        // position indexes restaurantes directly, which holds because the adapter was built from
        // that same list in the same order.
        listRestaurantes.setOnItemClickListener { _, _, position, _ ->
            showPaymentDialog(restaurantes[position])
        }
    }

    private fun setupButtons() {
        btnActualizar.setOnClickListener {
            loadRestaurants()
        }
        
        btnCerrarSesion.setOnClickListener {
            finish()
        }
    }

    /**
     * Uses one restaurant query and then one tip query per restaurant, and each query opens its
     * own connection. If any query throws, the whole load stops and the list already on screen
     * stays as it was.
     */
    private fun loadRestaurants() {
        setLoading(true)
        Log.d("AdminPropinasActivity", "🔄 Iniciando carga de datos de restaurantes...")
        
        // The database work runs on the IO dispatcher, and only the withContext(Dispatchers.Main)
        // blocks touch views.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val restaurantesDesdeBD = fetchActiveRestaurants()
                Log.d("AdminPropinasActivity", "📊 Restaurantes obtenidos: ${restaurantesDesdeBD.size}")
                
                var restaurantesConPropinas = mutableListOf<JSONObject>()
                var totalPendienteGlobal = 0.0
                var totalPagadoGlobal = 0.0
                
                for (restaurante in restaurantesDesdeBD) {
                    val idRestaurante = restaurante.getInt("id_restaurante")
                    val nombreRestaurante = restaurante.getString("nombre")
                    
                    Log.d("AdminPropinasActivity", "💰 Obteniendo propinas para: $nombreRestaurante (ID: $idRestaurante)")
                    
                    val tips = fetchTipsForRestaurant(idRestaurante)
                    
                    // If the tip query got no connection, its result object is empty, so optDouble
                    // yields 0.0 for all four keys.
                    restaurante.put("propinas_pendientes", tips.optDouble("pendiente_real", 0.0))
                    restaurante.put("propinas_pagadas", tips.optDouble("total_pagado", 0.0))
                    restaurante.put("propinas_generadas", tips.optDouble("total_generado", 0.0))
                    restaurante.put("propinas_vencidas", tips.optDouble("propinas_vencidas", 0.0))
                    
                    restaurantesConPropinas.add(restaurante)
                    
                    // Only the pending and paid amounts are summed. For example, two restaurants
                    // with 1500 and 2500 pending give a global pending total of 4000.
                    totalPendienteGlobal += tips.optDouble("pendiente_real", 0.0)
                    totalPagadoGlobal += tips.optDouble("total_pagado", 0.0)
                    
                    Log.d("AdminPropinasActivity", "💵 $nombreRestaurante - Pendiente: $${tips.optDouble("pendiente_real", 0.0)}")
                }
                
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    // The new list is assigned before updateList so that the adapter rows and the
                    // click handler use the same list.
                    restaurantes = restaurantesConPropinas
                    updateList()
                    
                    // Actualizar totales globales
                    textTotalPendiente.text = "💰 Pendiente Global: $${String.format("%,.0f", totalPendienteGlobal)}"
                    textTotalPagado.text = "✅ Pagado Global: $${String.format("%,.0f", totalPagadoGlobal)}"
                    
                    Log.d("AdminPropinasActivity", "✅ Carga completada - Pendiente total: $totalPendienteGlobal")
                }
                
            } catch (e: Exception) {
                Log.e("AdminPropinasActivity", "💥 Error cargando datos: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@AdminPropinasActivity,
                        "Error cargando datos: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Builds one three-line string per restaurant. An overdue amount wins over a pending one:
     * pending 500 with overdue 200 gives "🚨 BLOQUEAR", pending 500 with overdue 0 gives "⚠️
     * PENDIENTE", and pending 0 or less gives "✅ AL DÍA".
     */
    private fun updateList() {
        val items = restaurantes.map { restaurante ->
            val nombre = restaurante.getString("nombre")
            val pendientes = restaurante.getDouble("propinas_pendientes")
            val pagadas = restaurante.getDouble("propinas_pagadas")
            val vencidas = restaurante.getDouble("propinas_vencidas")
            
            val estado = when {
                vencidas > 0 -> "🚨 BLOQUEAR"
                pendientes > 0 -> "⚠️ PENDIENTE"
                else -> "✅ AL DÍA"
            }
            
            "$nombre\n💰 Pendiente: $${String.format("%,.0f", pendientes)} | ✅ Pagado: $${String.format("%,.0f", pagadas)}\n$estado"
        }
        
        // Each call sets a new adapter in place of the old one. simple_list_item_1 shows one
        // TextView per row, so the embedded newlines appear inside that row.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        listRestaurantes.adapter = adapter
    }

    /**
     * The pending and paid values come from the row's JSON as of the last load. They are not
     * re-read from the database, and the amount is checked against that stored pending value.
     */
    private fun showPaymentDialog(restaurante: JSONObject) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_pago_propina, null)
        val textInfoRestaurante = dialogView.findViewById<TextView>(R.id.textInfoRestaurante)
        val editMontoPago = dialogView.findViewById<EditText>(R.id.editMontoPago)
        val switchPagoCompleto = dialogView.findViewById<Switch>(R.id.switchPagoCompleto)
        
        val idRestaurante = restaurante.getInt("id_restaurante")
        val nombre = restaurante.getString("nombre")
        val pendiente = restaurante.getDouble("propinas_pendientes")
        val pagado = restaurante.getDouble("propinas_pagadas")
        
        val info = """
            🏪 $nombre
            💰 Pendiente: $${String.format("%,.0f", pendiente)}
            ✅ Pagado: $${String.format("%,.0f", pagado)}
            
            Ingresa el monto recibido:
        """.trimIndent()
        
        textInfoRestaurante.text = info
        editMontoPago.hint = "Monto (máximo: $${String.format("%,.0f", pendiente)})"
        
        // Switch para pago completo
        switchPagoCompleto.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // BigDecimal.valueOf goes through Double.toString, and stripping zeros with
                // toPlainString gives "1500" for 1500.0 instead of "1500.0" or "1.5E+3". The field
                // is disabled so that exactly the pending total is submitted.
                editMontoPago.setText(BigDecimal.valueOf(pendiente).stripTrailingZeros().toPlainString())
                editMontoPago.isEnabled = false
            } else {
                // Turning the switch off clears the field, so the amount must be typed again.
                editMontoPago.setText("")
                editMontoPago.isEnabled = true
            }
        }
        
        try {
            val dialog = AlertDialog.Builder(this)
                .setTitle("💳 Registrar Pago de Propinas")
                .setView(dialogView)
                .setPositiveButton("💰 Registrar Pago") { _, _ ->
                    val montoStr = editMontoPago.text.toString().trim()
                    // The dialog closes on any click of the positive button, so an empty field
                    // closes it without a message.
                    if (montoStr.isNotEmpty()) {
                        // Text that does not parse, such as "12,5", becomes 0.0 and is then
                        // rejected by the check below.
                        val monto = montoStr.toDoubleOrNull() ?: 0.0
                        
                        // 🔥 VALIDACIÓN: No puede pagar más de lo pendiente
                        if (monto > 0 && monto <= pendiente) {
                            registerPayment(idRestaurante, monto, nombre)
                        } else {
                            Toast.makeText(this, "❌ Monto inválido", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                .setNegativeButton("🚫 Cancelar", null)
                .create()
                
            // AlertDialog creates its buttons only when the dialog is shown, so getButton is
            // called after show().
            dialog.show()
            
            // Aplicar colores
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            positiveButton?.setTextColor(Color.WHITE)
            negativeButton?.setTextColor(Color.WHITE)
            
        } catch (e: Exception) {
            Log.e("AdminPropinasActivity", "Error mostrando diálogo: ${e.message}")
            Toast.makeText(this, "Error al mostrar diálogo", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Spreads monto over the restaurant's owed tip rows, oldest first, giving each row
     * min(remaining, owed). For example, paying 1000 against rows owing 300 and 900 gives 300 to
     * the first row and 700 to the second, with two rows updated.
     */
    private fun registerPayment(idRestaurante: Int, monto: Double, nombreRestaurante: String) {
        setLoading(true)
        
        CoroutineScope(Dispatchers.IO).launch {
            var conn: java.sql.Connection? = null
            try {
                conn = DatabaseConnection.getConnection(this@AdminPropinasActivity)
                // With autocommit off, the row updates and the log insert are committed together
                // by commit(), and the catch block rolls back whatever was written before a
                // failure.
                conn?.autoCommit = false
                // The device date is formatted as yyyy-MM-dd and used both as fecha_pago on each
                // updated row and in the log row.
                val fechaActual = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                
                // 🔥 Solo pagar propinas REALMENTE pendientes
                var montoRestante = monto
                var propinasActualizadas = 0
                
                // 1. Obtener SOLO propinas que deben (las que tienen monto_pagado < monto)
                val sqlPropinas = """
                    SELECT id, monto, monto_pagado 
                    FROM pedidos_propina 
                    WHERE id_restaurante = ? 
                    AND (monto_pagado IS NULL OR monto_pagado < monto)
                    AND fecha <= CURRENT_DATE()
                    ORDER BY fecha ASC
                """.trimIndent()
                
                if (conn != null) {
                    conn.prepareStatement(sqlPropinas)?.use { stmtPropinas ->
                        stmtPropinas.setInt(1, idRestaurante)
                        val rsPropinas = stmtPropinas.executeQuery()
                        
                        // 2. Distribuir solo entre propinas que realmente deben
                        while (rsPropinas.next() && montoRestante > 0) {
                            val idPropina = rsPropinas.getInt("id")
                            val montoTotal = rsPropinas.getDouble("monto")
                            // JDBC's getDouble returns 0 for SQL NULL, so a NULL monto_pagado
                            // counts as 0 here, just as COALESCE does in the update.
                            val montoPagadoActual = rsPropinas.getDouble("monto_pagado")
                            val pendienteReal = montoTotal - montoPagadoActual
                            
                            if (pendienteReal > 0) {
                                // For example, with 1000 remaining and a row owing 300, this pays
                                // 300 and leaves 700 for the next row.
                                val montoAPagar = minOf(montoRestante, pendienteReal)
                                
                                if (montoAPagar > 0) {
                                    // Un monto_pagado NULL cuenta como 0
                                    val sqlUpdate = """
                                        UPDATE pedidos_propina 
                                        SET monto_pagado = COALESCE(monto_pagado, 0) + ?,
                                            fecha_pago = ?,
                                            pagado = CASE WHEN (COALESCE(monto_pagado, 0) + ?) >= monto THEN 1 ELSE 0 END
                                        WHERE id = ?
                                    """.trimIndent()
                                    
                                    // Parameters 1 and 3 both bind montoAPagar: one is added to
                                    // monto_pagado and the other is used in the pagado expression.
                                    conn.prepareStatement(sqlUpdate).use { stmtUpdate ->
                                        stmtUpdate.setDouble(1, montoAPagar)
                                        stmtUpdate.setString(2, fechaActual)
                                        stmtUpdate.setDouble(3, montoAPagar)
                                        stmtUpdate.setInt(4, idPropina)
                                        stmtUpdate.executeUpdate()
                                        
                                        // This counter decides below whether the payment is logged
                                        // and committed.
                                        propinasActualizadas++
                                    }
                                    montoRestante -= montoAPagar
                                }
                            }
                        }
                    }
                }
                
                // 3. Si no se actualizó nada, mostrar error
                if (propinasActualizadas <= 0) {
                    conn?.autoCommit = true
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        Toast.makeText(this@AdminPropinasActivity, 
                            "❌ No se pudieron actualizar las propinas", Toast.LENGTH_LONG).show()
                    }
                    conn?.close()
                    return@launch
                }
                
                // 4. Registrar en log de pagos
                val logPagoSQL = """
                    INSERT INTO log_pagos_propinas (
                        id_restaurante, monto, fecha_pago, propinas_actualizadas, admin_id
                    ) VALUES (?, ?, ?, ?, ?)
                """.trimIndent()
                // Runs in the same transaction as the row updates and stores the full requested
                // amount together with the number of rows updated.
                conn?.prepareStatement(logPagoSQL)?.use { stmtLog ->
                    stmtLog.setInt(1, idRestaurante)
                    stmtLog.setDouble(2, monto)
                    stmtLog.setString(3, fechaActual)
                    stmtLog.setInt(4, propinasActualizadas)
                    // optInt gives 0 when "id_usuario" is absent. userData is non-null here
                    // because the access check needed it.
                    stmtLog.setInt(5, userData?.optInt("id_usuario") ?: 0)
                    stmtLog.executeUpdate()
                }
                conn?.commit()
                // Back to the default before the connection, which this IO thread shares, is
                // left for the screen update.
                conn?.autoCommit = true
                
                // loadRestaurants starts its own IO coroutine, so this block shows the toast and
                // returns while the reload runs.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    
                    val mensaje = "✅ Pago registrado: $${String.format("%,.0f", monto)} para $nombreRestaurante\n" +
                                "Propinas actualizadas: $propinasActualizadas"
                    
                    Toast.makeText(this@AdminPropinasActivity, mensaje, Toast.LENGTH_LONG).show()
                    
                    // Recargar datos para ver el nuevo estado
                    loadRestaurants()
                }
                
                // Handed back, not closed: the reload just started may be using this IO thread's
                // connection, and a close here would end its query.
                DatabaseConnection.releaseConnection(conn)
                
            } catch (e: Exception) {
                // Both calls are wrapped so that a failing rollback or close cannot replace the
                // original exception, whose message is shown to the user.
                runCatching { conn?.rollback() }
                runCatching { conn?.close() }
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@AdminPropinasActivity,
                        "Error registrando pago: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("AdminPropinasActivity", "Error: ${e.message}")
                }
            }
        }
    }

    // 🔥 Obtener restaurantes activos directamente desde la BD
    private suspend fun fetchActiveRestaurants(): List<JSONObject> = withContext(Dispatchers.IO) {
        // The connection belongs to this call only and is closed on both the success path and the
        // failure path.
        var conn: java.sql.Connection? = null
        try {
            conn = DatabaseConnection.getConnection(this@AdminPropinasActivity)
            val restaurantes = mutableListOf<JSONObject>()

            // The LEFT JOIN keeps restaurants that have no user of type 'restaurante', and their
            // propietario comes back as NULL.
            val sql = """
                SELECT 
                    r.id_restaurante,
                    r.nombre,
                    r.email,
                    r.telefono,
                    r.direccion,
                    r.estado,
                    u.nombres_apellidos as propietario
                FROM restaurantes r
                LEFT JOIN usuarios u ON r.id_restaurante = u.restaurante_id AND u.tipo_usuario = 'restaurante'
                WHERE r.estado = 'activo'
                ORDER BY r.nombre
            """.trimIndent()

            // If getConnection returns null, this block is skipped and an empty list is returned,
            // so the screen shows no rows and zero totals instead of an error.
            conn?.prepareStatement(sql)?.use { stmt ->
                val rs = stmt.executeQuery()
                while (rs.next()) {
                    val restaurante = JSONObject().apply {
                        put("id_restaurante", rs.getInt("id_restaurante"))
                        put("nombre", rs.getString("nombre"))
                        put("email", rs.getString("email"))
                        put("telefono", rs.getString("telefono"))
                        put("direccion", rs.getString("direccion"))
                        put("estado", rs.getString("estado"))
                        // getString returns null for SQL NULL, and that null is replaced with "No
                        // asignado".
                        put("propietario", rs.getString("propietario") ?: "No asignado")
                    }
                    restaurantes.add(restaurante)
                    Log.d("AdminPropinasActivity", "🏪 Restaurante cargado: ${restaurante.getString("nombre")}")
                }
            }
            conn?.close()
            
            Log.d("AdminPropinasActivity", "✅ Total restaurantes cargados: ${restaurantes.size}")
            return@withContext restaurantes

        } catch (e: Exception) {
            Log.e("AdminPropinasActivity", "Error obteniendo restaurantes: ${e.message}")
            runCatching { conn?.close() }
            // Rethrowing lets the catch in loadRestaurants show the error toast.
            throw e
        }
    }

    // 🔥 Obtener propinas por restaurante directamente de la BD
    private suspend fun fetchTipsForRestaurant(idRestaurante: Int): JSONObject = withContext(Dispatchers.IO) {
        var conn: java.sql.Connection? = null
        try {
            conn = DatabaseConnection.getConnection(this@AdminPropinasActivity)

            // The sums cover all of the restaurant's tip rows, and COALESCE turns a restaurant
            // with no rows into zeros. The overdue sum counts only rows dated before today with
            // nothing paid. For example, rows of 500 (yesterday, unpaid), 300 (yesterday, 100
            // paid) and 200 (today, unpaid) give 1000 generated, 100 paid, 900 pending and 500
            // overdue.
            val sql = """
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(monto_pagado), 0) as total_pagado,
                    COALESCE(SUM(monto), 0) - COALESCE(SUM(monto_pagado), 0) as pendiente_real,
                    COALESCE(SUM(CASE WHEN fecha < CURRENT_DATE() AND (monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as propinas_vencidas
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

            val resultado = JSONObject()

            conn?.prepareStatement(sql)?.use { stmt ->
                stmt.setInt(1, idRestaurante)
                val rs = stmt.executeQuery()
                
                // An aggregate with no GROUP BY returns one row, so the else branch only fills in
                // zeros as a fallback.
                if (rs.next()) {
                    resultado.put("total_generado", rs.getDouble("total_generado"))
                    resultado.put("total_pagado", rs.getDouble("total_pagado"))
                    resultado.put("pendiente_real", rs.getDouble("pendiente_real"))
                    resultado.put("propinas_vencidas", rs.getDouble("propinas_vencidas"))
                } else {
                    resultado.put("total_generado", 0.0)
                    resultado.put("total_pagado", 0.0)
                    resultado.put("pendiente_real", 0.0)
                    resultado.put("propinas_vencidas", 0.0)
                }
            }
            conn?.close()
            return@withContext resultado

        } catch (e: Exception) {
            Log.e("AdminPropinasActivity", "Error obteniendo propinas: ${e.message}")
            runCatching { conn?.close() }
            throw e
        }
    }

    /**
     * Needs initViews to have run first, since both views are lateinit. Only the refresh button is
     * disabled, and the list rows stay clickable while loading.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnActualizar.isEnabled = !loading
    }
}
