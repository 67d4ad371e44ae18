/*
 * Shows the delivery courier's home panel. It reads the logged-in user as JSON from the launching
 * intent, greets them, and counts their open delivery orders and pending hiring requests off the
 * main thread. The same user JSON goes into every navigation intent as the "user_data" extra, and
 * its id_usuario drives all database work. loadPendingOrders runs countPendingDeliveries on the IO
 * dispatcher and posts the result back to the UI on Main; a zero count triggers
 * diagnoseDeliveryOrders, which only writes log lines.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.sql.Connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PanelDomiciliarioActivity : AppCompatActivity() {

    private lateinit var welcomeText: TextView
    private lateinit var pendingOrdersText: TextView
    private lateinit var pendingOrdersButton: Button
    private lateinit var historyButton: Button
    private lateinit var profileButton: Button
    private lateinit var logoutButton: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Parsed user record. It is null when the extra is missing or empty, and logout clears it.
     * Every screen opened from here receives its text form.
     */
    private var userData: JSONObject? = null

    private val logTag = "PanelDomiciliarioActivity"
    /**
     * Kept so onDestroy can cancel the pending-requests coroutine.
     */
    private var requestsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panel_domiciliario)

        val dataString = intent.getStringExtra("user_data")
        // JSONObject throws JSONException on malformed text, so a non-empty but invalid extra
        // makes onCreate fail. An absent or empty extra gives null, which showWelcome turns into a
        // redirect to login.
        userData = if (!dataString.isNullOrEmpty()) JSONObject(dataString) else null

        Log.d(logTag, "🔥🔥🔥 INICIANDO PANEL DOMICILIARIO 🔥🔥🔥")
        Log.d(logTag, "👤 Usuario: ${userData?.optString("nombres_apellidos")}")
        Log.d(logTag, "🆔 User ID: ${userData?.optInt("id_usuario")}")

        bindViews()
        showWelcome()
        // Both loads still start after showWelcome has sent a user with no data to login. In that
        // case the order count resolves to 0 and the request query is skipped, because the id
        // falls back to 0.
        loadPendingOrders()
        loadPendingRequests()
        // ✅ Servicio del domiciliario: envía cada 30 s la ubicación de sus pedidos activos
        startService(Intent(this, DomiciliarioService::class.java))
    }

    override fun onDestroy() {
        // Cancellation is cooperative: the job stops at its next suspension point, such as the
        // switch back to Main, so no requests dialog is shown after destruction.
        requestsJob?.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        welcomeText = findViewById(R.id.textWelcome)
        pendingOrdersText = findViewById(R.id.textPedidosPendientes)
        pendingOrdersButton = findViewById(R.id.btnPedidosPendientes)
        historyButton = findViewById(R.id.btnHistorialPedidos)
        profileButton = findViewById(R.id.btnPerfil)
        logoutButton = findViewById(R.id.btnLogout)
        progressBar = findViewById(R.id.progressBar)

        // The safe call leaves this button without a listener if the layout has no such view.
        findViewById<Button>(R.id.btnSolicitudes)?.setOnClickListener {
            val intent = Intent(this, SolicitudesContratacionActivity::class.java)
            intent.putExtra("user_data", userData.toString())
            startActivity(intent)
        }

        // ✅ Navegación a PedidosDomiciliarioActivity
        pendingOrdersButton.setOnClickListener {
            Log.d(logTag, "🛵 Navegando a PedidosDomiciliarioActivity")
            val intent = Intent(this, PedidosDomiciliarioActivity::class.java)
            intent.putExtra("user_data", userData.toString())
            startActivity(intent)
        }

        historyButton.setOnClickListener {
            Toast.makeText(this, "📜 Historial de Pedidos - En desarrollo", Toast.LENGTH_SHORT).show()
        }

        profileButton.setOnClickListener { openProfile() }
        logoutButton.setOnClickListener { logout() }
    }

    private fun showWelcome() {
        // The name falls back to "Domiciliario" when the key is absent. The lambda yields Unit, so
        // the elvis branch runs only when userData itself is null.
        userData?.let { user ->
            val nombre = user.optString("nombres_apellidos", "Domiciliario")
            welcomeText.text = "Bienvenido, $nombre\nPanel Domiciliario"
        } ?: goToLogin()
    }

    private fun openProfile() {
        val intent = Intent(this, ProfileActivity::class.java)
        intent.putExtra("user_data", userData.toString())
        startActivity(intent)
    }

    private fun logout() {
        // The user data is dropped before navigating, and goToLogin then finishes this activity so
        // Back does not return to the panel.
        userData = null
        goToLogin()
    }

    private fun goToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun setLoading(loading: Boolean) {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun loadPendingOrders() {
        // The bar is shown on the main thread before the launch, and both the success and error
        // paths hide it again on Main.
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(logTag, "🔄 Iniciando carga de pedidos pendientes...")
                val count = countPendingDeliveries()
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    pendingOrdersText.text = "Pedidos pendientes: $count"
                    // For example, a count of 3 gives "Ver Pedidos Pendientes (3)", while 0 leaves
                    // the plain label.
                    pendingOrdersButton.text = if (count > 0) "Ver Pedidos Pendientes ($count)" else "Ver Pedidos Pendientes"
                    Log.d(logTag, "✅ Carga completada - Pedidos pendientes: $count")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    // Exceptions rethrown by countPendingDeliveries end up here, so database
                    // errors reach the user as a long toast.
                    Toast.makeText(this@PanelDomiciliarioActivity, "Error cargando pedidos: ${e.message}", Toast.LENGTH_LONG).show()
                    Log.e(logTag, "❌ Error en cargarPedidosPendientes: ${e.message}", e)
                }
            }
        }
    }

    private fun loadPendingRequests() {
        // optInt returns 0 for a missing or non-numeric id, and that skips the query. A null
        // userData skips the whole block.
        userData?.optInt("id_usuario", 0)?.let { userId ->
            if (userId != 0) {
                requestsJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val solicitudes = DomiciliarioManager.obtenerSolicitudesPendientes(this@PanelDomiciliarioActivity, userId)
                        withContext(Dispatchers.Main) {
                            // A dialog appears only for a non-empty list. Failures in the catch
                            // below are only logged, so the user sees nothing for them.
                            if (solicitudes.isNotEmpty()) {
                                showNewRequestsDialog(solicitudes.size)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(logTag, "Error cargando solicitudes: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * The count is used only in the message. Confirming opens the requests screen with the same
     * user extra, and the negative button just dismisses.
     */
    private fun showNewRequestsDialog(count: Int) {
        AlertDialog.Builder(this)
            .setTitle("📩 Nuevas Solicitudes de Trabajo")
            .setMessage("Tienes $count nueva(s) solicitud(es) de contratación de restaurantes.\n\n¿Deseas verlas ahora?")
            .setPositiveButton("✅ Sí, Ver Solicitudes") { dialog, _ ->
                val intent = Intent(this@PanelDomiciliarioActivity, SolicitudesContratacionActivity::class.java)
                intent.putExtra("user_data", userData.toString())
                startActivity(intent)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Más Tarde", null)
            .show()
    }

    // --- Lógica de Conteo (Consulta Principal) ---

    private suspend fun countPendingDeliveries(): Int = withContext(Dispatchers.IO) {
        // Returns 0 without querying when the user id is 0 or no connection is available. Any
        // other failure is logged and rethrown so loadPendingOrders can report it.
        var count = 0
        try {
            val userId = userData?.optInt("id_usuario", 0) ?: 0
            if (userId == 0) {
                Log.e(logTag, "❌ User ID es 0, no se puede consultar")
                return@withContext 0
            }
            Log.d(logTag, "🔍 Ejecutando consulta para User ID: $userId")

            // When getConnection yields null, the run block returns 0 from withContext directly.
            val connection = DatabaseConnection.getConnection(this@PanelDomiciliarioActivity) ?: run {
                Log.e(logTag, "❌ No se pudo obtener conexión a la BD")
                return@withContext 0
            }

            // This list serves only logging and diagnoseDeliveryOrders; the count query applies
            // the same contract filter through its own join.
            val assignedRestaurants = fetchAssignedRestaurants(connection, userId)
            Log.d(logTag, "🏪 Restaurantes asignados: $assignedRestaurants")

            // Counts delivery orders at table number 0 that are neither delivered nor cancelled,
            // belong to a restaurant where this courier has an active contract row, and are
            // unassigned or assigned to this courier. DISTINCT counts an order once even if
            // several active contract rows match its restaurant; two such rows for restaurant 3
            // would otherwise count its order 10 twice.
            val query = """
SELECT COUNT(DISTINCT p.id_pedido) AS total_pedidos 
FROM pedidos p
INNER JOIN restaurante_domiciliarios rd ON p.restaurante_id = rd.restaurante_id  -- ✅ TABLA CORREGIDA
INNER JOIN mesas m ON p.mesa_id = m.id_mesa
WHERE m.numero_mesa = 0 
AND p.tipo_pedido = 'domicilio'
AND p.estado NOT IN ('entregado', 'cancelado')
AND rd.domiciliario_id = ?  -- ✅ COLUMNA CORREGIDA
AND rd.estado = 'activo'
AND (p.id_domiciliario_asignado IS NULL OR p.id_domiciliario_asignado = ?)
        """.trimIndent()

            Log.d(logTag, "📊 Ejecutando consulta: $query")

            // use closes the statement on success or exception, and JDBC closes its ResultSet
            // along with it.
            val statement = connection.prepareStatement(query)
            statement.use { stmt ->
                stmt.setInt(1, userId)
                // Both placeholders take the same id: the first picks the courier's contracts, the
                // second the orders assigned to them.
                stmt.setInt(2, userId)
                val rs = stmt.executeQuery()
                if (rs.next()) {
                    count = rs.getInt("total_pedidos")
                    Log.d(logTag, "📦 Resultado consulta - Total pedidos: $count")

                    if (count == 0) {
                        // The diagnosis only writes logs, so a zero count is still returned as 0.
                        diagnoseDeliveryOrders(connection, userId, assignedRestaurants)
                    }
                } else {
                    Log.d(logTag, "📦 Resultado consulta - Sin resultados")
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "❌ Error obteniendo pedidos domicilio: ${e.message}", e)
            throw e
        }
        return@withContext count
    }

    // --- Funciones de Diagnóstico ---

    private fun fetchAssignedRestaurants(connection: Connection, userId: Int): List<Int> {
        // Errors are logged and swallowed, so the caller gets whatever ids were read before a
        // failure, possibly an empty list.
        val list = mutableListOf<Int>()
        try {
            val sql = "SELECT restaurante_id FROM restaurante_domiciliarios WHERE domiciliario_id = ? AND estado = 'activo'"
            Log.d(logTag, "🔍 Consultando restaurantes asignados: $sql")

            val stmt = connection.prepareStatement(sql)
            stmt.use {
                it.setInt(1, userId)
                val rs = it.executeQuery()
                while (rs.next()) {
                    val restauranteId = rs.getInt("restaurante_id")
                    list.add(restauranteId)
                    Log.d(logTag, "🏪 Restaurante encontrado: $restauranteId")
                }
            }
            Log.d(logTag, "✅ Total restaurantes asignados: ${list.size}")
        } catch (e: Exception) {
            Log.e(logTag, "❌ Error obteniendo restaurantes asignados: ${e.message}")
        }
        return list
    }

    private fun diagnoseDeliveryOrders(connection: Connection, userId: Int, restaurantIds: List<Int>) {
        Log.d(logTag, "🔍 INICIANDO DIAGNÓSTICO DETALLADO")

        var totalDomicilioOrders = 0
        if (restaurantIds.isNotEmpty()) {
            // The ids come from getInt, so the IN list holds only integers; for example, [3, 7]
            // becomes "3, 7".
            val ids = restaurantIds.joinToString(", ")
            Log.d(logTag, "🔍 Buscando pedidos domicilio en restaurantes: $ids")

            // Consulta de diagnóstico
            val diagnosticQuery = """
                SELECT p.id_pedido, p.tipo_pedido, p.estado, p.restaurante_id, 
                       m.numero_mesa, p.direccion_domicilio
                FROM pedidos p
                INNER JOIN mesas m ON p.mesa_id = m.id_mesa
                WHERE p.restaurante_id IN ($ids)
                AND m.numero_mesa = 0
                AND p.tipo_pedido = 'domicilio'
                AND p.estado IN ('pendiente', 'confirmado', 'preparando')
            """.trimIndent()

            // This query has no contract join or courier filter and lists three states instead of
            // excluding two. Orders in any other open state pass the main count's state test but
            // are not listed here.
            try {
                connection.createStatement().use { statement ->
                    val rs = statement.executeQuery(diagnosticQuery)
                    var count = 0
                    while (rs.next()) {
                        count++
                        Log.d(logTag, "📋 Pedido encontrado - ID: ${rs.getInt("id_pedido")}, " +
                                "Estado: ${rs.getString("estado")}, " +
                                "Restaurante: ${rs.getInt("restaurante_id")}, " +
                                "Dirección: ${rs.getString("direccion_domicilio")}")
                    }
                    totalDomicilioOrders = count
                    Log.d(logTag, "🔍 Total pedidos domicilio encontrados en diagnóstico: $totalDomicilioOrders")

                    if (totalDomicilioOrders > 0) {
                        // A non-zero total after the main count returned 0 means these restaurants
                        // have matching orders that the contract join or the assignment filter
                        // left out.
                        Log.w(logTag, "\u26a0\ufe0f HAY PEDIDOS PERO NO LOS ENCUENTRA - REVISAR JOIN CON restaurante_domiciliarios")
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌ Error en consulta de diagnóstico: ${e.message}")
            }
        } else {
            // An empty list means the count query had no contract rows to join, which already
            // explains a zero count.
            Log.w(logTag, "\u26a0\ufe0f Domiciliario no tiene restaurantes asignados activos")
        }

        // Consulta de diagnóstico para verificar contrataciones
        try {
            // Lists the active contracts with restaurant names. The LEFT JOIN keeps a contract
            // whose restaurant row is missing, and its name is logged as null.
            val contratacionesQuery = """
                SELECT rd.restaurante_id, r.nombre 
                FROM restaurante_domiciliarios rd
                LEFT JOIN restaurantes r ON rd.restaurante_id = r.id_restaurante
                WHERE rd.domiciliario_id = ? AND rd.estado = 'activo'
            """.trimIndent()

            val stmt = connection.prepareStatement(contratacionesQuery)
            stmt.use {
                it.setInt(1, userId)
                val rs = it.executeQuery()
                var contratCount = 0
                while (rs.next()) {
                    contratCount++
                    Log.d(logTag, "📄 Contratación activa - Restaurante ID: ${rs.getInt("restaurante_id")}, " +
                            "Nombre: ${rs.getString("nombre")}")

                }
                // This total should match the size of the list from fetchAssignedRestaurants,
                // since both read the same active contract rows.
                Log.d(logTag, "🔍 Total contrataciones activas: $contratCount")
            }
        } catch (e: Exception) {
            Log.e(logTag, "❌ Error consultando contrataciones: ${e.message}")
        }
    }
}
