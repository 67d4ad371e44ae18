/*
 * Lets a restaurant manage its delivery people through two tabs: the ones it has hired, and the
 * ones available to hire, which can be searched. onCreate works out the restaurant id, binds the
 * views, then loads the hired list followed by the available list. Each load fetches rows on the
 * IO dispatcher through DomiciliarioManager and turns them into Usuario objects. It then rebuilds
 * the matching RecyclerView adapter. The Usuario objects go into three shared lists: contratados,
 * disponibles, and the filtered subset visibleBuscar. Hiring goes through DomiciliarioManager,
 * while unlinking runs a direct SQL DELETE, and a successful hire or unlink reloads both lists.
 */
package com.example.mesafastfood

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The lateinit views are bound only in initViews, so every refresh, tab or loading method must run
 * after it; onCreate can return before that point when no restaurant id is found.
 */
class GestionDomiciliariosActivity : AppCompatActivity() {

    // ========== VISTAS ==========
    private lateinit var contratadosButton: Button
    private lateinit var buscarButton: Button
    private lateinit var contratadosLayout: LinearLayout
    private lateinit var buscarLayout: LinearLayout
    private lateinit var progressBar: ProgressBar

    private lateinit var contratadosRecycler: RecyclerView
    private lateinit var buscarRecycler: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var emptyContratadosText: TextView
    private lateinit var emptyBuscarText: TextView

    // ========== DATOS ==========
    private var userData: JSONObject? = null
    /**
     * A value of 0 means the restaurant is unresolved, and onCreate finishes the activity in that
     * case; otherwise this id scopes the hired-list query, the hire request and the DELETE.
     */
    private var restauranteId: Int = 0
    /**
     * The adapters receive these list objects themselves, so clearing or refilling a list changes
     * what the bound adapter holds.
     */
    private var contratados: MutableList<Usuario> = mutableListOf()
    private var disponibles: MutableList<Usuario> = mutableListOf()
    /**
     * This is the subset of disponibles shown in the search tab; filtrarDomiciliarios and
     * cargarDomiciliariosDisponibles rebuild it from disponibles.
     */
    private var visibleBuscar: MutableList<Usuario> = mutableListOf()
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and the Main dispatcher
     * lets children touch views directly; onDestroy cancels the scope.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ========== COMPANION OBJECT ==========
    companion object {
        private const val TAG = "GestionDomiciliarios"
    }

    // ========== MÉTODOS DE INICIALIZACIÓN ==========

    private fun initViews() {
        contratadosButton = findViewById(R.id.btnContratados)
        buscarButton = findViewById(R.id.btnBuscar)
        contratadosLayout = findViewById(R.id.layoutContratados)
        buscarLayout = findViewById(R.id.layoutBuscar)
        progressBar = findViewById(R.id.progressBar)

        contratadosRecycler = findViewById(R.id.recyclerContratados)
        buscarRecycler = findViewById(R.id.recyclerBuscar)
        searchView = findViewById(R.id.searchView)
        emptyContratadosText = findViewById(R.id.textEmptyContratados)
        emptyBuscarText = findViewById(R.id.textEmptyBuscar)

        contratadosRecycler.layoutManager = LinearLayoutManager(this)
        buscarRecycler.layoutManager = LinearLayoutManager(this)

        // Filtering runs on every text change; returning false on submit leaves submit handling to
        // the SearchView itself.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text becomes the empty string, which restores the full available list.
                filtrarDomiciliarios(newText ?: "")
                return true
            }
        })
    }

    /**
     * Loading only toggles the spinner, so every path that shows it has to hide it again, either
     * directly or through manejarError.
     */
    private fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun showErrorToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        Log.e(TAG, "❌ $message")
    }

    /**
     * A new adapter is created on every refresh instead of notifying the old one; when the list is
     * empty, the recycler is hidden and the old adapter stays attached.
     */
    private fun refreshBuscarList() {
        if (visibleBuscar.isEmpty()) {
            emptyBuscarText.visibility = View.VISIBLE
            buscarRecycler.visibility = View.GONE
        } else {
            emptyBuscarText.visibility = View.GONE
            buscarRecycler.visibility = View.VISIBLE
            buscarRecycler.adapter = DomiciliariosBuscarAdapter(visibleBuscar) { usuario ->
                mostrarDialogoContratar(usuario)
            }
        }
    }

    /**
     * This mirrors refreshBuscarList, except that a tapped row opens the unlink dialog instead of
     * the hire dialog.
     */
    private fun refreshContratadosList() {
        if (contratados.isEmpty()) {
            emptyContratadosText.visibility = View.VISIBLE
            contratadosRecycler.visibility = View.GONE
        } else {
            emptyContratadosText.visibility = View.GONE
            contratadosRecycler.visibility = View.VISIBLE
            contratadosRecycler.adapter = DomiciliariosContratadosAdapter(contratados) { usuario ->
                mostrarDialogoDesvincular(usuario)
            }
        }
    }

    /**
     * Called from activityScope, so it runs on Main and only the fetch moves to IO. A row missing
     * id_usuario, nombres_apellidos or email makes getInt/getString throw. That throw stops the
     * loop, skips the refresh and goes to manejarError, which hides the spinner.
     */
    private suspend fun cargarDomiciliariosContratados() {
        setLoading(true)
        try {
            contratados.clear() // ← LIMPIAR ANTES DE CARGAR

            val json = withContext(Dispatchers.IO) {
                DomiciliarioManager.buscarDomiciliariosContratados(
                    this@GestionDomiciliariosActivity,
                    restauranteId
                )
            }

            // The list is cleared again after the fetch, so it holds exactly this result, even if
            // it changed while the request was suspended.
            contratados.clear()

            // Procesar datos
            for (item in json) {
                // For absent keys, optString gives an empty string and optDouble gives NaN for the
                // coordinates; estado comes from estado_contrato and defaults to "activo".
                val domiciliario = Usuario(
                    idUsuario = item.getInt("id_usuario"),
                    nombresApellidos = item.getString("nombres_apellidos"),
                    email = item.getString("email"),
                    telefono = item.optString("telefono"),
                    direccion = item.optString("direccion"),
                    ciudad = item.optString("ciudad"),
                    departamento = item.optString("departamento"),
                    barrio = item.optString("barrio"),
                    latitud = item.optDouble("latitud"),
                    longitud = item.optDouble("longitud"),
                    estado = item.optString("estado_contrato", "activo"),
                    tipoUsuario = "domiciliario"
                )
                contratados.add(domiciliario)
            }

            // This is the only success path that hides the spinner started at the top of this
            // method.
            withContext(Dispatchers.Main) {
                setLoading(false)
                refreshContratadosList()
                Log.d(TAG, "✅ Domiciliarios contratados cargados: ${contratados.size}")
            }
        } catch (e: Exception) {
            manejarError("Error cargando domiciliarios contratados", e)
        }
    }

    /**
     * Leaves the spinner alone, because cargarDomiciliariosContratados manages it when the two run
     * in sequence. Failures here only log and toast.
     */
    private suspend fun cargarDomiciliariosDisponibles() {
        try {
            Log.d(TAG, "🔄 Cargando domiciliarios disponibles...")

            val json = withContext(Dispatchers.IO) {
                DomiciliarioManager.buscarDomiciliariosDisponibles(this@GestionDomiciliariosActivity)
            }

            Log.d(TAG, "📊 Domiciliarios encontrados: ${json.size}")

            disponibles.clear()

            // Procesar datos
            for (item in json) {
                // Same mapping as the hired list, except that estado is read from the "estado" key
                // rather than "estado_contrato".
                val domiciliario = Usuario(
                    idUsuario = item.getInt("id_usuario"),
                    nombresApellidos = item.getString("nombres_apellidos"),
                    email = item.getString("email"),
                    telefono = item.optString("telefono"),
                    direccion = item.optString("direccion"),
                    ciudad = item.optString("ciudad"),
                    departamento = item.optString("departamento"),
                    barrio = item.optString("barrio"),
                    latitud = item.optDouble("latitud"),
                    longitud = item.optDouble("longitud"),
                    estado = item.optString("estado", "activo"),
                    tipoUsuario = "domiciliario"
                )
                disponibles.add(domiciliario)
            }

            withContext(Dispatchers.Main) {
                // Both branches reset visibleBuscar to the full disponibles list, so any search
                // filter applied before the reload stops being reflected, even though the query
                // text stays in the SearchView.
                if (disponibles.isNotEmpty()) {
                    visibleBuscar.clear()
                    visibleBuscar.addAll(disponibles)
                    refreshBuscarList()
                    Log.d(TAG, "✅ ${disponibles.size} domiciliario(s) disponible(s)")
                } else {
                    visibleBuscar.clear()
                    refreshBuscarList()
                    // The message is set after the refresh and is never reset, so it also appears
                    // later when a search matches nothing.
                    emptyBuscarText.text = "No hay domiciliarios disponibles en este momento"
                    Log.d(TAG, "📭 No se encontraron domiciliarios disponibles")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error cargando domiciliarios: ${e.message}", e)
            withContext(Dispatchers.Main) {
                showErrorToast("Error cargando domiciliarios: ${e.message}")
            }
        }
    }

    // ========== DIÁLOGOS ==========

    private fun mostrarDialogoContratar(usuario: Usuario) {
        // Only the positive button acts; the null listener on Cancel just closes the dialog.
        val dialog = AlertDialog.Builder(this)
            .setTitle("📝 Contratar Domiciliario")
            .setMessage("¿Deseas enviar solicitud a ${usuario.nombresApellidos}?")
            .setPositiveButton("✅ Sí, Contratar") { dialog, _ ->
                enviarSolicitudContratacion(usuario)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
        dialog.show()
    }

    private fun mostrarDialogoDesvincular(usuario: Usuario) {
        // Confirming starts ejecutarDesvinculacion for this usuario.
        val dialog = AlertDialog.Builder(this)
            .setTitle("⚠️ Desvincular Domiciliario")
            .setMessage("¿Seguro que deseas desvincular a ${usuario.nombresApellidos}?")
            .setPositiveButton("✅ Sí, Desvincular") { dialog, _ ->
                ejecutarDesvinculacion(usuario)
                dialog.dismiss()
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()
        dialog.show()
    }

    // ========== DESVINCULACIÓN ==========

    private suspend fun desvincularDomiciliarioBD(domiciliarioId: Int): Boolean = withContext(Dispatchers.IO) {
        // Runs on IO and returns true only when at least one row was deleted. A null connection,
        // zero matching rows or any exception all give false.
        var statement: java.sql.PreparedStatement? = null
        return@withContext try {
            val connection = DatabaseConnection.getConnection(this@GestionDomiciliariosActivity)
            if (connection == null) {
                Log.e(TAG, "❌ No hay conexión a la BD")
                return@withContext false
            }

            // Placeholder 1 is restaurante_id and placeholder 2 is domiciliario_id, matching the
            // setInt calls below.
            val query = "DELETE FROM restaurante_domiciliarios WHERE restaurante_id = ? AND domiciliario_id = ?"
            statement = connection.prepareStatement(query)
            statement.setInt(1, restauranteId)
            statement.setInt(2, domiciliarioId)

            // executeUpdate returns the number of deleted rows; for example, it gives 0 if this
            // pair was not linked, so the method reports failure.
            val filasAfectadas = statement.executeUpdate()
            Log.d(TAG, "✅ Domiciliario $domiciliarioId desvinculado, filas afectadas: $filasAfectadas")

            return@withContext filasAfectadas > 0

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error desvinculando domiciliario: ${e.message}", e)
            return@withContext false
        } finally {
            // A failure while closing the statement is only logged and does not change the result
            // already chosen.
            try {
                statement?.close()
            } catch (e: Exception) {
                Log.e(TAG, "Error cerrando Statement: ${e.message}")
            }
        }
    }

    /**
     * The spinner is shown on the caller's thread, the DELETE runs on IO, and the result is
     * handled on Main, which hides the spinner in both branches.
     */
    private fun ejecutarDesvinculacion(usuario: Usuario) {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val exito = desvincularDomiciliarioBD(usuario.idUsuario)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    if (exito) {
                        Toast.makeText(
                            this@GestionDomiciliariosActivity,
                            "✅ ${usuario.nombresApellidos} desvinculado",
                            Toast.LENGTH_SHORT
                        ).show()

                        // The reloads run in sequence in one coroutine: the hired list first, with
                        // its own spinner, then the available list.
                        activityScope.launch {
                            cargarDomiciliariosContratados()
                            cargarDomiciliariosDisponibles()
                        }
                    } else {
                        Toast.makeText(
                            this@GestionDomiciliariosActivity,
                            "❌ Error desvinculando domiciliario",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown inside the Main block; manejarError hops
                // back to Main before touching views.
                manejarError("Error desvinculando", e)
            }
        }
    }

    // ========== CONTRATACIÓN ==========

    private fun enviarSolicitudContratacion(usuario: Usuario) {
        // Same thread pattern as ejecutarDesvinculacion. resultado.first is the success flag, and
        // resultado.second is the message toasted in either case.
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resultado = DomiciliarioManager.contratarDomiciliario(
                    this@GestionDomiciliariosActivity,
                    restauranteId,
                    usuario.idUsuario
                )

                withContext(Dispatchers.Main) {
                    setLoading(false)

                    if (resultado.first) {
                        // Éxito
                        Toast.makeText(
                            this@GestionDomiciliariosActivity,
                            resultado.second,
                            Toast.LENGTH_SHORT
                        ).show()

                        // Only success reloads both lists, so a rejected request leaves them as
                        // they were.
                        activityScope.launch {
                            cargarDomiciliariosContratados()
                            cargarDomiciliariosDisponibles()
                        }
                    } else {
                        // Error
                        Toast.makeText(
                            this@GestionDomiciliariosActivity,
                            resultado.second,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: Exception) {
                manejarError("Error enviando solicitud", e)
            }
        }
    }

    private fun filtrarDomiciliarios(query: String) {
        visibleBuscar.clear()
        if (query.isEmpty()) {
            visibleBuscar.addAll(disponibles)
        } else {
            val filtrados = disponibles.filter { usuario ->
                usuario.nombresApellidos.contains(query, ignoreCase = true) ||
                        usuario.email.contains(query, ignoreCase = true) ||
                        (usuario.telefono?.contains(query, ignoreCase = true) == true)
            }
            visibleBuscar.addAll(filtrados)
        }
        refreshBuscarList()
    }

    // ========== MÉTODOS AUXILIARES ==========

    private fun manejarError(mensaje: String, e: Exception) {
        // Safe to call from IO coroutines because logging happens right away, while the spinner
        // and toast are posted to Main through activityScope.
        Log.e(TAG, "❌ $mensaje: ${e.message}", e)
        activityScope.launch {
            setLoading(false)
            Toast.makeText(this@GestionDomiciliariosActivity, mensaje, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The active tab's button is painted blue with white text and the other gray with black text;
     * mostrarTabContratados is the mirror image.
     */
    private fun mostrarTabBuscar() {
        contratadosLayout.visibility = View.GONE
        buscarLayout.visibility = View.VISIBLE
        buscarButton.setBackgroundColor(resources.getColor(android.R.color.holo_blue_dark))
        buscarButton.setTextColor(resources.getColor(android.R.color.white))
        contratadosButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        contratadosButton.setTextColor(resources.getColor(android.R.color.black))
    }

    private fun mostrarTabContratados() {
        contratadosLayout.visibility = View.VISIBLE
        buscarLayout.visibility = View.GONE
        contratadosButton.setBackgroundColor(resources.getColor(android.R.color.holo_blue_dark))
        contratadosButton.setTextColor(resources.getColor(android.R.color.white))
        buscarButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        buscarButton.setTextColor(resources.getColor(android.R.color.black))
    }

    /**
     * Ends by selecting the hired tab, so the screen always opens on it.
     */
    private fun configurarListeners() {
        contratadosButton.setOnClickListener {
            mostrarTabContratados()
        }
        buscarButton.setOnClickListener {
            mostrarTabBuscar()
        }
        mostrarTabContratados()
    }

    // ========== MÉTODOS DEL CICLO DE VIDA ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_domiciliarios)

        Log.d(TAG, "=== INICIANDO GESTIÓN DOMICILIARIOS ===")

        // user_data is optional JSON; malformed text is logged and leaves userData null.
        val userDataString = intent.getStringExtra("user_data")
        userData = if (!userDataString.isNullOrEmpty()) {
            try { JSONObject(userDataString) } catch (e: Exception) {
                Log.e(TAG, "Error parseando user_data", e)
                null
            }
        } else null

        // The intent extra takes priority, and optInt returns 0 for a missing key. For example,
        // with no extra and user_data {"restaurante_id":7}, the id becomes 7.
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        if (restauranteId == 0) restauranteId = userData?.optInt("restaurante_id") ?: 0

        // Finishing here, before initViews, means no lateinit view is touched on this path.
        if (restauranteId == 0) {
            Toast.makeText(this, "❌ No se pudo identificar el restaurante", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        initViews()
        configurarListeners()

        // Both loads share one coroutine, so the available list loads only after the hired one
        // finishes or fails.
        activityScope.launch {
            cargarDomiciliariosContratados()
            cargarDomiciliariosDisponibles()
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops any pending load or reload coroutine launched in
        // activityScope.
        activityScope.cancel()
        super.onDestroy()
    }
}
