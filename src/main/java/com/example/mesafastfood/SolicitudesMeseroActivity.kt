/*
 * Shows the logged-in user's pending job requests from restaurants and lets them accept, reject or
 * phone about each one. onCreate reads the user JSON from the launching intent, binds the views
 * and builds the adapter, and only then loads the list, since every later step touches those
 * lateinit fields. Each network action calls MeseroManager on an IO coroutine, then switches to
 * Main to hide the progress bar and show a toast. Accepting or rejecting successfully calls
 * loadSolicitudes again, so the list and the solicitudes field are refilled from MeseroManager
 * after every change.
 */
package com.example.mesafastfood

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SolicitudesMeseroActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var textEmpty: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnBack: Button

    /**
     * Stays null when the "user_data" extra is missing or empty; loadSolicitudes then falls back
     * to id 0.
     */
    private var userData: JSONObject? = null
    private lateinit var adapter: SolicitudesMeseroAdapter
    /**
     * Holds the last fetched list; it is assigned on the IO thread before the switch to Main that
     * displays it.
     */
    private var solicitudes: List<SolicitudMesero> = emptyList()

    private val TAG = "SolicitudesMeseroActivity"

    // Función para formatear fecha
    private fun formatDate(dateString: String): String {
        return try {
            // Extraer solo YYYY-MM-DD HH:MM
            val date = dateString.substring(0, 16).replace("T", " ")
            date
        } catch (e: Exception) {
            dateString
        }
    }

    /**
     * Must run before setupRecyclerView and loadSolicitudes, because both use these lateinit
     * views.
     */
    private fun bindViews() {
        recyclerView = findViewById(R.id.recyclerViewSolicitudes)
        textEmpty = findViewById(R.id.textEmpty)
        progressBar = findViewById(R.id.progressBar)
        btnBack = findViewById(R.id.btnBack)

        btnBack.setOnClickListener {
            finish()
        }
    }

    private fun setupRecyclerView() {
        // The adapter starts with no items; loadSolicitudes fills it later through
        // actualizarLista, and a tapped row opens the detail dialog.
        adapter = SolicitudesMeseroAdapter(
            solicitudes = emptyList(),
            onItemClick = { solicitud ->
                Log.d(TAG, "🎯 Click en: ${solicitud.restauranteNombre}")
                showDetail(solicitud)
            }
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Changes only the progress bar's visibility; nothing else on screen is disabled while a
     * request runs.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Called from the detail dialog's accept button; idRelacion identifies the request passed to
     * MeseroManager.
     */
    fun acceptSolicitud(idRelacion: Int) {
        setLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = MeseroManager.aceptarSolicitud(this@SolicitudesMeseroActivity, idRelacion)

                // Views and toasts may only be touched on the main thread, so the result is
                // handled after this switch.
                withContext(Dispatchers.Main) {
                    setLoading(false)

                    if (success) {
                        Toast.makeText(
                            this@SolicitudesMeseroActivity,
                            "✅ ¡Solicitud aceptada! Ahora trabajas con este restaurante",
                            Toast.LENGTH_LONG
                        ).show()

                        // Recargar la lista
                        loadSolicitudes()
                    } else {
                        Toast.makeText(
                            this@SolicitudesMeseroActivity,
                            "❌ No se pudo aceptar la solicitud",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@SolicitudesMeseroActivity,
                        "Error aceptando solicitud: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Runs from onCreate and again after each successful accept or reject; it hides the empty
     * message first so the old text does not show while loading.
     */
    fun loadSolicitudes() {
        setLoading(true)
        textEmpty.visibility = View.GONE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Uses 0 when userData is null or has no "id_usuario" key, and still passes that
                // id to MeseroManager.
                val idMesero = userData?.optInt("id_usuario", 0) ?: 0
                val solicitudesList = MeseroManager.obtenerSolicitudesPendientes(
                    this@SolicitudesMeseroActivity,
                    idMesero
                )
                solicitudes = solicitudesList

                withContext(Dispatchers.Main) {
                    setLoading(false)

                    // With no requests the list is hidden and a message shown; the adapter is not
                    // updated in this branch, so the hidden RecyclerView keeps its earlier items.
                    if (solicitudes.isEmpty()) {
                        textEmpty.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        textEmpty.text = "📭 No tienes solicitudes de trabajo pendientes"
                    } else {
                        textEmpty.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        adapter.actualizarLista(solicitudes)
                        Log.d(TAG, "✅ ${solicitudes.size} solicitudes cargadas")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@SolicitudesMeseroActivity,
                        "Error cargando solicitudes: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e(TAG, "❌ Error cargando solicitudes", e)
                }
            }
        }
    }

    /**
     * A null or empty number stops here with a toast and no intent.
     */
    fun callPhone(phoneNumber: String?) {
        if (phoneNumber.isNullOrEmpty()) {
            Toast.makeText(this, "📞 No hay número de teléfono disponible", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNumber")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "❌ No se pudo realizar la llamada", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Gathers the request's fields into one message; a null phone reads "No disponible", and the
     * date goes through formatDate.
     */
    fun showDetail(solicitud: SolicitudMesero) {
        try {
            val nombre = solicitud.restauranteNombre
            val direccion = solicitud.direccion
            val barrio = solicitud.barrio
            val ciudad = solicitud.ciudad
            val propietario = solicitud.propietarioNombre
            val telefono = solicitud.telefono ?: "No disponible"
            val fecha = formatDate(solicitud.fechaSolicitud)
            val estado = solicitud.estado.uppercase()

            // trimIndent strips the shared leading spaces; the asterisks stay in the text as plain
            // characters because the message is an ordinary String.
            val mensaje = """
                📋 **$nombre**
                
                📍 **Dirección:** $direccion, $barrio, $ciudad
                
                👨‍🍳 **Propietario:** $propietario
                
                📞 **Teléfono:** $telefono
                
                📅 **Fecha solicitud:** $fecha
                
                📊 **Estado:** $estado
            """.trimIndent()

            // Accept acts at once, Reject first opens a confirmation dialog, and Call opens the
            // dialer; each button then dismisses this dialog.
            AlertDialog.Builder(this)
                .setTitle("📋 Detalle de Solicitud")
                .setMessage(mensaje)
                .setPositiveButton("✅ Aceptar Trabajo") { dialog, _ ->
                    acceptSolicitud(solicitud.idRelacion)
                    dialog.dismiss()
                }
                .setNegativeButton("❌ Rechazar") { dialog, _ ->
                    showRejectDialog(solicitud.idRelacion)
                    dialog.dismiss()
                }
                .setNeutralButton("📞 Llamar") { dialog, _ ->
                    callPhone(solicitud.telefono)
                    dialog.dismiss()
                }
                .show()

        } catch (e: Exception) {
            // If building the full dialog throws, a simpler one is shown with accept and reject
            // but no call button, and with the raw phone value.
            Log.e(TAG, "💥 Error mostrando diálogo", e)

            AlertDialog.Builder(this)
                .setTitle("Solicitud de ${solicitud.restauranteNombre}")
                .setMessage("Propietario: ${solicitud.propietarioNombre}\nTeléfono: ${solicitud.telefono}")
                .setPositiveButton("Aceptar") { dialog, _ ->
                    acceptSolicitud(solicitud.idRelacion)
                    dialog.dismiss()
                }
                .setNegativeButton("Rechazar") { dialog, _ ->
                    showRejectDialog(solicitud.idRelacion)
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    /**
     * Works like acceptSolicitud, but calls rechazarSolicitud and reloads the list only on
     * success.
     */
    fun rejectSolicitud(idRelacion: Int) {
        setLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val success = MeseroManager.rechazarSolicitud(this@SolicitudesMeseroActivity, idRelacion)

                withContext(Dispatchers.Main) {
                    setLoading(false)

                    if (success) {
                        Toast.makeText(
                            this@SolicitudesMeseroActivity,
                            "Solicitud rechazada",
                            Toast.LENGTH_SHORT
                        ).show()
                        loadSolicitudes()
                    } else {
                        Toast.makeText(
                            this@SolicitudesMeseroActivity,
                            "Error rechazando solicitud",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@SolicitudesMeseroActivity,
                        "Error: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Only "Sí, Rechazar" starts the rejection; "Cancelar" has a null listener, so the dialog just
     * closes.
     */
    fun showRejectDialog(idRelacion: Int) {
        AlertDialog.Builder(this)
            .setTitle("❌ Rechazar Solicitud")
            .setMessage("¿Estás seguro de que quieres rechazar esta solicitud de trabajo?")
            .setPositiveButton("Sí, Rechazar") { dialog, _ ->
                rejectSolicitud(idRelacion)
                dialog.dismiss()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solicitudes_mesero)

        Log.d(TAG, "🔧 onCreate() iniciado")

        // Obtener datos del usuario
        val userDataString = intent.getStringExtra("user_data")
        // The extra is expected to hold a JSON object as a string; an empty string counts as no
        // user.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null

        bindViews()
        setupRecyclerView()
        // Loading last ensures the views and adapter already exist when results arrive.
        loadSolicitudes()
    }
}
