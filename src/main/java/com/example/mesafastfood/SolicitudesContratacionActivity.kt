/*
 * Lists the pending hiring requests for the user passed in the launching intent and lets that user
 * accept or reject each one. On creation it parses the user JSON, binds the views and loads
 * requests through DomiciliarioManager on the IO dispatcher. It then switches to the main thread
 * to refill the shared solicitudes list and rebuild the adapter. Adapter callbacks pass an action
 * string that opens a confirmation dialog, and confirming sends the accept or reject call, after
 * which a successful result reloads the list.
 */
package com.example.mesafastfood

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

class SolicitudesContratacionActivity : AppCompatActivity() {

    private lateinit var recyclerSolicitudes: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var textEmpty: TextView
    private lateinit var btnVolver: Button

    /**
     * Stays null when the "user_data" extra is absent or empty, which makes loading show the empty
     * state instead of querying.
     */
    private var userData: JSONObject? = null
    /**
     * One list reused across reloads and handed to each new adapter, so its contents are what the
     * RecyclerView shows.
     */
    private val solicitudes = mutableListOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solicitudes_contratacion)

        val userDataStr = intent.getStringExtra("user_data")
        // A present but malformed string makes the JSONObject constructor throw here, before any
        // view is bound.
        userData = if (!userDataStr.isNullOrEmpty()) JSONObject(userDataStr) else null

        initViews()
        cargarSolicitudesPendientes()
    }

    private fun initViews() {
        recyclerSolicitudes = findViewById(R.id.recyclerSolicitudes)
        progressBar = findViewById(R.id.progressBar)
        textEmpty = findViewById(R.id.textEmpty)
        btnVolver = findViewById(R.id.btnVolver)

        recyclerSolicitudes.layoutManager = LinearLayoutManager(this)

        btnVolver.setOnClickListener { finish() }
    }

    private fun cargarSolicitudesPendientes() {
        mostrarCargando(true)

        userData?.let {
            // getInt throws if "id_usuario" is missing; that happens outside the try block below,
            // so it is not caught there.
            val idDomiciliario = it.getInt("id_usuario")

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val solicitudesList = DomiciliarioManager.obtenerSolicitudesPendientes(
                        this@SolicitudesContratacionActivity,
                        idDomiciliario
                    )

                    // The views and the list are only touched on the main thread; the network
                    // result is handed over here.
                    withContext(Dispatchers.Main) {
                        mostrarCargando(false)
                        // Clearing first makes a reload after accept or reject replace the
                        // previous entries rather than append duplicates.
                        solicitudes.clear()
                        solicitudes.addAll(solicitudesList)
                        actualizarListaSolicitudes()
                    }

                } catch (e: Exception) {
                    // On failure the list keeps its previous contents and visibility; only the
                    // spinner is hidden.
                    Log.e("SolicitudesContratacion", "Error cargando solicitudes: ${e.message}")
                    withContext(Dispatchers.Main) {
                        mostrarCargando(false)
                        Toast.makeText(this@SolicitudesContratacionActivity, "Error cargando solicitudes", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } ?: run {
            // No user data: the list is still empty, so actualizarListaSolicitudes shows the
            // empty-state text.
            mostrarCargando(false)
            actualizarListaSolicitudes()
        }
    }

    private fun mostrarCargando(mostrar: Boolean) {
        progressBar.visibility = if (mostrar) View.VISIBLE else View.GONE
    }

    private fun actualizarListaSolicitudes() {
        // Toggles between the empty-state text and the list; an empty result never creates an
        // adapter.
        if (solicitudes.isEmpty()) {
            textEmpty.visibility = View.VISIBLE
            recyclerSolicitudes.visibility = View.GONE
        } else {
            textEmpty.visibility = View.GONE
            recyclerSolicitudes.visibility = View.VISIBLE

            // A fresh adapter per load; its callback sends each row's JSON and action string to
            // manejarSolicitud.
            val adapter = SolicitudesAdapter(solicitudes) { solicitud, accion ->
                manejarSolicitud(solicitud, accion)
            }
            recyclerSolicitudes.adapter = adapter
        }
    }

    private fun manejarSolicitud(solicitud: JSONObject, accion: String) {
        // Read before matching the action, so a request without "restaurante_nombre" throws even
        // for an action string that matches neither branch, and such strings otherwise do nothing.
        val restaurante = solicitud.getString("restaurante_nombre")

        when (accion) {
            "aceptar" -> {
                AlertDialog.Builder(this)
                    .setTitle("✅ Aceptar Solicitud")
                    .setMessage("¿Aceptas trabajar para $restaurante?")
                    .setPositiveButton("✅ Sí, Aceptar") { dialog, _ ->
                        procesarSolicitud(solicitud, true)
                        dialog.dismiss()
                    }
                    .setNegativeButton("❌ Cancelar", null)
                    .create()
                    .show()
            }

            "rechazar" -> {
                AlertDialog.Builder(this)
                    .setTitle("❌ Rechazar Solicitud")
                    .setMessage("¿Rechazas la solicitud de $restaurante?")
                    .setPositiveButton("✅ Sí, Rechazar") { dialog, _ ->
                        procesarSolicitud(solicitud, false)
                        dialog.dismiss()
                    }
                    .setNegativeButton("❌ Cancelar", null)
                    .create()
                    .show()
            }
        }
    }

    private fun procesarSolicitud(solicitud: JSONObject, aceptar: Boolean) {
        mostrarCargando(true)

        // The request id is read on the main thread; a missing "id_solicitud" throws here, before
        // the coroutine and its try block.
        val idSolicitud = solicitud.getInt("id_solicitud")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Both manager calls return a pair whose first value is the success flag and whose
                // second is the message shown to the user.
                val resultado = if (aceptar) {
                    DomiciliarioManager.aceptarSolicitudContratacion(this@SolicitudesContratacionActivity, idSolicitud)
                } else {
                    DomiciliarioManager.rechazarSolicitudContratacion(this@SolicitudesContratacionActivity, idSolicitud)
                }

                withContext(Dispatchers.Main) {
                    mostrarCargando(false)

                    // Only success reloads from the server; a reported failure shows its message
                    // and leaves the list as it was.
                    if (resultado.first) {
                        Toast.makeText(this@SolicitudesContratacionActivity,
                            resultado.second, Toast.LENGTH_SHORT).show()

                        // Recargar la lista
                        cargarSolicitudesPendientes()

                    } else {
                        Toast.makeText(this@SolicitudesContratacionActivity,
                            resultado.second, Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                // Exceptions thrown by the manager calls end up here with a generic message, and
                // the list is left as it was.
                withContext(Dispatchers.Main) {
                    mostrarCargando(false)
                    Toast.makeText(this@SolicitudesContratacionActivity,
                        "Error procesando solicitud", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
