/*
 * Lets a restaurant manage its waiters in two tabs: one lists waiters whose link to the restaurant
 * is 'activo', and the other lists waiters who can be hired and filters them through a search box.
 * onCreate resolves the restaurant id, binds the views and then loads both lists in sequence on
 * the main-scope coroutine. Each loader runs a JDBC query on the IO dispatcher, turns the rows
 * into JSONObjects and then into Usuario objects, and redraws its tab on the main thread. Sending
 * a hiring request inserts a 'pendiente' row and unlinking deletes rows; both then reload the two
 * lists. The lists contratados, disponibles and resultados are shared state, and filtrarMeseros
 * rebuilds resultados from disponibles.
 */
package com.example.mesafastfood

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.Statement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The suppression covers the deprecated resources.getColor(int) calls used by the two tab methods.
 */
@Suppress("DEPRECATION")
class GestionMeserosActivity : AppCompatActivity() {

    private lateinit var btnContratados: Button
    private lateinit var btnBuscar: Button
    private lateinit var layoutContratados: LinearLayout
    private lateinit var layoutBuscar: LinearLayout
    private lateinit var recyclerContratados: RecyclerView
    private lateinit var recyclerBuscar: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var textEmptyContratados: TextView
    internal lateinit var textEmptyBuscar: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Parsed from the "user_data" extra. It is null when the extra is missing, empty or not valid
     * JSON, and it is only used as a fallback source for the restaurant id.
     */
    private var userData: JSONObject? = null
    /**
     * Scopes every query, insert and delete. A value of 0 means the id could not be resolved, and
     * onCreate then ends the activity.
     */
    private var restauranteId: Int = 0

    /**
     * Waiters with an 'activo' link to this restaurant, rebuilt on each load and handed to the
     * contracted-tab adapter.
     */
    internal val contratados = mutableListOf<Usuario>()
    /**
     * The full set of hireable waiters from the last load. The search never shrinks this list; it
     * only shrinks resultados.
     */
    internal val disponibles = mutableListOf<Usuario>()
    /**
     * The filtered subset of disponibles currently shown in the search tab.
     */
    internal val resultados = mutableListOf<Usuario>()
    /**
     * A main-thread scope tied to this activity. onDestroy cancels it, which stops any load still
     * running in it.
     */
    private val uiScope = MainScope()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_meseros)

        Log.d("GestionMeseros", "=== INICIANDO GESTIÓN MESEROS ===")

        // Obtener datos del usuario
        val userDataString = intent.getStringExtra("user_data")
        // An unparsable extra is logged and treated like a missing one instead of aborting the
        // screen.
        userData = if (!userDataString.isNullOrEmpty()) {
            try { JSONObject(userDataString) } catch (e: Exception) {
                Log.e("GestionMeseros", "Error parseando user_data", e)
                null
            }
        } else null

        // Obtener restaurante_id: primero del intent, luego del userData
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        // optInt yields 0 when the key is missing. With no intent extra, user_data
        // {"restaurante_id":12} gives 12, while user_data without that key keeps 0.
        if (restauranteId == 0 && userData != null) {
            restauranteId = userData?.optInt("restaurante_id") ?: 0
        }

        // Returning right after finish() means the views are never bound and no load starts, so
        // nothing below touches the lateinit fields.
        if (restauranteId == 0) {
            Toast.makeText(this, "❌ No se pudo identificar el restaurante", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Views must be bound before the tab listeners are set, because setupTabListeners
        // immediately styles the buttons.
        bindViews()
        setupTabListeners()

        // Cargar datos
        uiScope.launch {
            // The contracted list loads first and the available list after it, in a single
            // coroutine, so this call never runs the two loads at the same time.
            cargarMeserosContratados()
            cargarMeserosDisponibles()
        }
    }

    override fun onDestroy() {
        // Cancelling uiScope keeps pending loads from redrawing views of a destroyed activity.
        // Coroutines started in the standalone IO scopes are not part of uiScope.
        uiScope.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        btnContratados = findViewById(R.id.btnContratados)
        btnBuscar = findViewById(R.id.btnBuscar)
        layoutContratados = findViewById(R.id.layoutContratados)
        layoutBuscar = findViewById(R.id.layoutBuscar)
        progressBar = findViewById(R.id.progressBar)
        recyclerContratados = findViewById(R.id.recyclerContratados)
        recyclerBuscar = findViewById(R.id.recyclerBuscar)
        searchView = findViewById(R.id.searchView)
        textEmptyContratados = findViewById(R.id.textEmptyContratados)
        textEmptyBuscar = findViewById(R.id.textEmptyBuscar)

        recyclerContratados.layoutManager = LinearLayoutManager(this)
        recyclerBuscar.layoutManager = LinearLayoutManager(this)

        // Filtering runs on every text change. Submit returns false, so the SearchView keeps its
        // default submit handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                filtrarMeseros(newText ?: "")
                return true
            }
        })
    }

    private fun setupTabListeners() {
        btnContratados.setOnClickListener { showContratadosTab() }
        btnBuscar.setOnClickListener { showBuscarTab() }
        // The contracted tab is the initial selection.
        showContratadosTab()
    }

    /**
     * The two tab methods mirror each other: one layout is visible and the other GONE, and the
     * selected button is blue with white text.
     */
    private fun showContratadosTab() {
        layoutContratados.visibility = View.VISIBLE
        layoutBuscar.visibility = View.GONE
        btnContratados.setBackgroundColor(resources.getColor(android.R.color.holo_blue_dark))
        btnContratados.setTextColor(resources.getColor(android.R.color.white))
        btnBuscar.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        btnBuscar.setTextColor(resources.getColor(android.R.color.black))
    }

    private fun showBuscarTab() {
        layoutContratados.visibility = View.GONE
        layoutBuscar.visibility = View.VISIBLE
        btnBuscar.setBackgroundColor(resources.getColor(android.R.color.holo_blue_dark))
        btnBuscar.setTextColor(resources.getColor(android.R.color.white))
        btnContratados.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        btnContratados.setTextColor(resources.getColor(android.R.color.black))
    }

    /**
     * A single progress bar is shared by both tabs and by the hire and unlink actions.
     */
    internal fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    internal fun mostrarError(mensaje: String) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()
        Log.e("GestionMeseros", "❌ $mensaje")
    }

    // Cargar meseros contratados con estado de contrato
    internal suspend fun cargarMeserosContratados() {
        // The bar is turned off either in the Main block below or, on failure, by manejarError.
        setLoading(true)
        try {
            // The list is emptied before the query, so a failed load leaves the contracted list
            // empty in memory, although the catch branch does not redraw the screen.
            contratados.clear()
            
            val meserosJson = withContext(Dispatchers.IO) {
                buscarMeserosContratados(restauranteId)
            }
            
            contratados.clear()
            
            // getInt and getString throw when a key is absent. JSONObject.put drops null values,
            // so a NULL name or email in the database ends the whole load in the catch branch.
            for (json in meserosJson) {
                // optString turns an absent optional column into "". The query always puts latitud
                // and longitud via getDouble, so a NULL coordinate arrives here as 0.0 rather than
                // NaN.
                val usuario = Usuario(
                    idUsuario = json.getInt("id_usuario"),
                    nombresApellidos = json.getString("nombres_apellidos"),
                    email = json.getString("email"),
                    telefono = json.optString("telefono"),
                    direccion = json.optString("direccion"),
                    ciudad = json.optString("ciudad"),
                    departamento = json.optString("departamento"),
                    barrio = json.optString("barrio"),
                    latitud = json.optDouble("latitud"),
                    longitud = json.optDouble("longitud"),
                    tipoUsuario = "mesero",
                    estado = json.optString("estado_contrato", "activo")
                )
                contratados.add(usuario)
            }
            
            // The list and the progress bar are updated together, and only after every row has
            // been converted.
            withContext(Dispatchers.Main) {
                setLoading(false)
                actualizarListaContratados()
            }
        } catch (e: Exception) {
            manejarError("Error cargando meseros contratados", e)
        }
    }

    /**
     * Shows either the empty-state text or the list. A new adapter is set on every call, and its
     * click callback opens the unlink dialog for the tapped waiter.
     */
    internal fun actualizarListaContratados() {
        if (contratados.isEmpty()) {
            textEmptyContratados.visibility = View.VISIBLE
            recyclerContratados.visibility = View.GONE
            textEmptyContratados.text = "No tienes meseros contratados actualmente"
        } else {
            textEmptyContratados.visibility = View.GONE
            recyclerContratados.visibility = View.VISIBLE
            recyclerContratados.adapter = MeserosContratadosAdapter(contratados) { usuario ->
                mostrarDialogoDesvincular(usuario)
            }
        }
    }

    /**
     * Unlike the contracted load, this one never shows the progress bar and reports its own errors
     * instead of going through manejarError.
     */
    internal suspend fun cargarMeserosDisponibles() {
        try {
            Log.d("GestionMeseros", "🔄 Cargando meseros disponibles...")
            val meserosJson = withContext(Dispatchers.IO) {
                buscarMeserosDisponibles()
            }
            Log.d("GestionMeseros", "📊 Meseros encontrados: ${meserosJson.size}")
            // The list is cleared only after the query has returned, so a failed query keeps the
            // previous list. A failure while converting rows leaves the list partly filled.
            disponibles.clear()
            for (json in meserosJson) {
                val usuario = Usuario(
                    idUsuario = json.getInt("id_usuario"),
                    nombresApellidos = json.getString("nombres_apellidos"),
                    email = json.getString("email"),
                    telefono = json.optString("telefono"),
                    direccion = json.optString("direccion"),
                    ciudad = json.optString("ciudad"),
                    departamento = json.optString("departamento"),
                    barrio = json.optString("barrio"),
                    latitud = json.optDouble("latitud"),
                    longitud = json.optDouble("longitud"),
                    tipoUsuario = "mesero",
                    estado = json.optString("estado", "activo")
                )
                disponibles.add(usuario)
            }
            withContext(Dispatchers.Main) {
                // Re-applies the current search text so a reload keeps the user's filter. For
                // example, after typing "ana" and then hiring someone, only matching waiters are
                // still shown.
                filtrarMeseros(searchView.query.toString())
            }
        } catch (e: Exception) {
            Log.e("GestionMeseros", "❌ Error cargando meseros: ${e.message}", e)
            withContext(Dispatchers.Main) {
                mostrarError("Error cargando meseros: ${e.message}")
            }
        }
    }

    /**
     * The same empty/list switch for the search tab. The message appears both when nobody can be
     * hired and when the filter matches nobody.
     */
    internal fun actualizarListaBuscar() {
        if (resultados.isEmpty()) {
            textEmptyBuscar.visibility = View.VISIBLE
            recyclerBuscar.visibility = View.GONE
            textEmptyBuscar.text = "No se encontraron meseros disponibles"
        } else {
            textEmptyBuscar.visibility = View.GONE
            recyclerBuscar.visibility = View.VISIBLE
            recyclerBuscar.adapter = MeserosBuscarAdapter(resultados) { usuario ->
                mostrarDialogoEnviarSolicitud(usuario)
            }
        }
    }

    private fun mostrarDialogoEnviarSolicitud(usuario: Usuario) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("📝 Enviar Solicitud de Contratación")
            .setMessage("¿Deseas enviar solicitud de contratación a ${usuario.nombresApellidos}?\n\nEl mesero deberá aceptar la solicitud para que quede activo.")
            .setPositiveButton("✅ Sí, Enviar Solicitud") { _, _ ->
                enviarSolicitudContratacion(usuario)
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
        // The title, message and button views can only be reached once the dialog is shown, so the
        // restyling comes after show(). Each ?. call skips a view that isn't found.
        dialog.show()
        dialog.window?.setBackgroundDrawableResource(R.color.dark_gray)

        // Forzar color blanco en todos los textos del diálogo
        val colorBlanco = ContextCompat.getColor(this, R.color.white)

        // Título
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.setTextColor(colorBlanco)

        // Mensaje
        dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(colorBlanco)

        // Botones
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(colorBlanco)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(colorBlanco)
    }

    /**
     * Database work runs in a standalone IO scope rather than uiScope, and UI updates switch back
     * to Main.
     */
    internal fun enviarSolicitudContratacion(usuario: Usuario) {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // contratarMeseroBD catches its own exceptions and returns false, so connection or
                // SQL failures show the "No se pudo" toast instead of reaching the catch below.
                val exito = contratarMeseroBD(usuario.idUsuario)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    if (exito) {
                        // Both lists are reloaded in a new uiScope coroutine. The waiter leaves
                        // the available list because the new row is 'pendiente', but does not
                        // enter the contracted list until that row becomes 'activo'.
                        uiScope.launch {
                            cargarMeserosContratados()
                            cargarMeserosDisponibles()
                        }
                        Toast.makeText(this@GestionMeserosActivity,
                            "✅ Solicitud de contratación enviada a ${usuario.nombresApellidos}\n\n" +
                                    "El mesero podrá ver y aceptar la solicitud desde su panel.",
                            Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this@GestionMeserosActivity,
                            "❌ No se pudo enviar la solicitud",
                            Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // manejarError posts its toast through uiScope, so calling it from this IO
                // coroutine still shows the toast on the main thread.
                manejarError("Error enviando solicitud", e)
            }
        }
    }

    // ✅ FUNCIÓN: Buscar meseros activos (aceptaron la solicitud)
    private suspend fun buscarMeserosContratados(restauranteId: Int): List<JSONObject> {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: Statement? = null
            var resultSet: ResultSet? = null
            val meseros = mutableListOf<JSONObject>()
            
            try {
                connection = DatabaseConnection.getConnection(this@GestionMeserosActivity)
                // A missing connection yields an empty list, which the caller shows as "no
                // contracted waiters" rather than as an error.
                if (connection == null) {
                    Log.e("GestionMeseros", "❌ No hay conexión a la BD")
                    return@withContext emptyList()
                }
                
                // Query: SOLO meseros con estado = 'activo' (aprobados/aceptados)
                val query = """
                    SELECT u.*, rm.estado as estado_contrato, rm.fecha_solicitud, rm.fecha_aceptacion
                    FROM usuarios u
                    INNER JOIN restaurante_meseros rm ON u.id_usuario = rm.mesero_id
                    WHERE rm.restaurante_id = ? AND rm.estado = 'activo'
                """.trimIndent()
                
                // restaurante_id is bound as parameter 1, so only this restaurant's 'activo' rows
                // are joined in.
                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                resultSet = statement.executeQuery()
                
                while (resultSet.next()) {
                    val mesero = JSONObject().apply {
                        put("id_usuario", resultSet.getInt("id_usuario"))
                        put("nombres_apellidos", resultSet.getString("nombres_apellidos"))
                        put("email", resultSet.getString("email"))
                        put("telefono", resultSet.getString("telefono"))
                        put("direccion", resultSet.getString("direccion"))
                        put("ciudad", resultSet.getString("ciudad"))
                        put("departamento", resultSet.getString("departamento"))
                        put("barrio", resultSet.getString("barrio"))
                        put("latitud", resultSet.getDouble("latitud"))
                        put("longitud", resultSet.getDouble("longitud"))
                        // The contract estado is read through its alias so it does not clash with
                        // the usuarios estado column that u.* also brings in.
                        put("estado_contrato", resultSet.getString("estado_contrato"))
                        put("fecha_solicitud", resultSet.getString("fecha_solicitud"))
                        put("fecha_aceptacion", resultSet.getString("fecha_aceptacion"))
                    }
                    meseros.add(mesero)
                }
                
                Log.d("GestionMeseros", "✅ ${meseros.size} mesero(s) activo(s) encontrado(s)")
                
            } catch (e: Exception) {
                Log.e("GestionMeseros", "❌ Error buscando meseros contratados: ${e.message}", e)
                // The exception is rethrown after logging so the catch in cargarMeserosContratados
                // reports it. The finally block still closes the resources.
                throw e
            } finally {
                // Resources are closed in reverse order of opening, each in its own try, so one
                // failing close does not skip the others.
                try { resultSet?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando ResultSet: ${e.message}") }
                try { statement?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Statement: ${e.message}") }
                try { connection?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Connection: ${e.message}") }
            }
            
            return@withContext meseros
        }
    }

    private suspend fun buscarMeserosDisponibles(): List<JSONObject> {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null
            val meseros = mutableListOf<JSONObject>()
            try {
                connection = DatabaseConnection.getConnection(this@GestionMeserosActivity)
                if (connection == null) {
                    Log.e("GestionMeseros", "❌ No hay conexión a la BD")
                    return@withContext emptyList()
                }
                // Query: meseros que NO están en restaurante_meseros como activo o pendiente
                val query = """
                    SELECT u.* 
                    FROM usuarios u
                    WHERE u.tipo_usuario = 'mesero' 
                    AND u.estado = 'activo'
                    AND u.id_usuario NOT IN (
                        SELECT rm.mesero_id 
                        FROM restaurante_meseros rm 
                        WHERE rm.estado IN ('activo', 'pendiente')
                    )
                """.trimIndent()
                // No parameter is bound, and the exclusion is global. A waiter with an 'activo' or
                // 'pendiente' row at any restaurant is hidden, so one pending at restaurant 5 does
                // not appear for restaurant 7. Rows in other states do not exclude anyone.
                statement = connection.prepareStatement(query)
                resultSet = statement.executeQuery()
                while (resultSet.next()) {
                    val mesero = JSONObject().apply {
                        put("id_usuario", resultSet.getInt("id_usuario"))
                        put("nombres_apellidos", resultSet.getString("nombres_apellidos"))
                        put("email", resultSet.getString("email"))
                        put("telefono", resultSet.getString("telefono"))
                        put("direccion", resultSet.getString("direccion"))
                        put("ciudad", resultSet.getString("ciudad"))
                        put("departamento", resultSet.getString("departamento"))
                        put("barrio", resultSet.getString("barrio"))
                        put("latitud", resultSet.getDouble("latitud"))
                        put("longitud", resultSet.getDouble("longitud"))
                        // Here estado is the user's own status, which is 'activo' for every row
                        // because of the WHERE clause.
                        put("estado", resultSet.getString("estado"))
                    }
                    meseros.add(mesero)
                }
                Log.d("GestionMeseros", "✅ ${meseros.size} mesero(s) disponible(s) encontrado(s)")
            } catch (e: Exception) {
                Log.e("GestionMeseros", "❌ Error buscando meseros disponibles: ${e.message}", e)
                // The exception is rethrown to cargarMeserosDisponibles, which logs it again and
                // shows it as a toast.
                throw e
            } finally {
                try { resultSet?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando ResultSet: ${e.message}") }
                try { statement?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Statement: ${e.message}") }
                try { connection?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Connection: ${e.message}") }
            }
            return@withContext meseros
        }
    }

    // ✅ FUNCIÓN: Contratar mesero - envía solicitud (estado = 'pendiente')
    private suspend fun contratarMeseroBD(meseroId: Int): Boolean {
        // Returns true only when the insert affected a row. A missing connection or any SQL error
        // gives false.
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            try {
                connection = DatabaseConnection.getConnection(this@GestionMeserosActivity)
                if (connection == null) {
                    Log.e("GestionMeseros", "❌ No hay conexión a la BD")
                    return@withContext false
                }
                
                // The request starts as 'pendiente', with the database's NOW() as fecha_solicitud
                // and both ids bound as parameters.
                val query = "INSERT INTO restaurante_meseros (restaurante_id, mesero_id, estado, fecha_solicitud) VALUES (?, ?, 'pendiente', NOW())"
                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                statement.setInt(2, meseroId)
                
                val rows = statement.executeUpdate()
                Log.d("GestionMeseros", "✅ Solicitud de contratación enviada para mesero $meseroId, estado: pendiente")
                return@withContext rows > 0
                
            } catch (e: Exception) {
                Log.e("GestionMeseros", "❌ Error enviando solicitud de contratación: ${e.message}", e)
                return@withContext false
            } finally {
                try { statement?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Statement: ${e.message}") }
                try { connection?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Connection: ${e.message}") }
            }
        }
    }

    /**
     * Unlike the hire dialog, this one keeps the default dialog styling.
     */
    private fun mostrarDialogoDesvincular(usuario: Usuario) {
        AlertDialog.Builder(this)
            .setTitle("⚠️ Desvincular Mesero")
            .setMessage("¿Seguro que deseas desvincular a ${usuario.nombresApellidos}?")
            .setPositiveButton("✅ Sí, Desvincular") { _, _ -> ejecutarDesvinculacion(usuario) }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    /**
     * Follows the same pattern as enviarSolicitudContratacion: database work on IO, then the
     * progress bar, toast and reload of both lists on Main.
     */
    internal fun ejecutarDesvinculacion(usuario: Usuario) {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val exito = desvincularMeseroBD(usuario.idUsuario)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    if (exito) {
                        uiScope.launch {
                            cargarMeserosContratados()
                            cargarMeserosDisponibles()
                        }
                        Toast.makeText(this@GestionMeserosActivity, "✅ Mesero desvinculado correctamente", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@GestionMeserosActivity, "❌ No se pudo desvincular al mesero", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                manejarError("Error desvinculando", e)
            }
        }
    }

    private suspend fun desvincularMeseroBD(meseroId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            try {
                connection = DatabaseConnection.getConnection(this@GestionMeserosActivity)
                if (connection == null) { Log.e("GestionMeseros", "❌ No hay conexión a la BD"); return@withContext false }
                // Deletes every row for the pair whatever its estado, so a 'pendiente' request is
                // removed as well. Success means rows > 0, so 0 rows (nothing linked) is reported
                // as a failure.
                val query = "DELETE FROM restaurante_meseros WHERE restaurante_id = ? AND mesero_id = ?"
                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                statement.setInt(2, meseroId)
                val rows = statement.executeUpdate()
                Log.d("GestionMeseros", "✅ Mesero $meseroId desvinculado, filas afectadas: $rows")
                return@withContext rows > 0
            } catch (e: Exception) {
                Log.e("GestionMeseros", "❌ Error desvinculando mesero: ${e.message}", e)
                return@withContext false
            } finally {
                try { statement?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Statement: ${e.message}") }
                try { connection?.close() } catch (e: Exception) { Log.e("GestionMeseros", "Error cerrando Connection: ${e.message}") }
            }
        }
    }

    /**
     * Rebuilds resultados from disponibles and redraws the search tab. An empty query shows every
     * available waiter.
     */
    private fun filtrarMeseros(query: String) {
        resultados.clear()
        if (query.isEmpty()) {
            resultados.addAll(disponibles)
        } else {
            resultados.addAll(disponibles.filter {
                // Matching is a case-insensitive substring test on name, email or phone, so "ANA"
                // matches "Ana Pérez". A null telefono simply does not match.
                it.nombresApellidos.contains(query, ignoreCase = true) ||
                        it.email.contains(query, ignoreCase = true) ||
                        (it.telefono?.contains(query, ignoreCase = true) == true)
            })
        }
        actualizarListaBuscar()
    }

    /**
     * Logging happens on the caller's thread. The toast and hiding the progress bar run on Main
     * through uiScope, so they are skipped once the activity has been destroyed.
     */
    private fun manejarError(mensaje: String, e: Exception) {
        Log.e("GestionMeseros", "❌ $mensaje: ${e.message}", e)
        uiScope.launch {
            setLoading(false)
            Toast.makeText(this@GestionMeserosActivity, mensaje, Toast.LENGTH_SHORT).show()
        }
    }
}
