/*
 * Shows and edits one restaurant's notification settings and its confirmation wait time. onCreate
 * reads the restaurant id and optional user JSON from the intent, binds the views, then
 * cargarConfiguracion loads the restaurant and its settings on an IO coroutine and switches to the
 * main thread to fill the screen. Saving checks the minutes field first, then writes the three
 * switch states and the minutes through ConfiguracionManager off the main thread and reports the
 * outcome with a toast. setLoading shows the progress bar and disables saving while either request
 * runs.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConfiguracionRestauranteActivity : AppCompatActivity() {

    // Componentes de UI
    private lateinit var switchNotificarPedidos: Switch
    private lateinit var switchNotificarEstado: Switch
    private lateinit var switchNotificarListos: Switch
    private lateinit var editTiempoConfirmacion: EditText
    private lateinit var btnGuardar: Button
    private lateinit var btnVolver: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var textRestaurante: TextView

    // Datos
    private var restauranteId: Int = 0
    private var userData: JSONObject? = null
    /**
     * onDestroy cancels this job, which stops a load still in progress. As a supervisor job, a
     * failing child does not cancel other children.
     */
    private val scopeJob = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + scopeJob)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuracion_restaurante)

        // Obtener datos del intent
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        val userDataString = intent.getStringExtra("user_data")
        // A missing or empty string leaves userData null. A malformed string makes the JSONObject
        // constructor throw from onCreate.
        userData = if (!userDataString.isNullOrEmpty()) {
            JSONObject(userDataString)
        } else null

        // initViews must come first, because cargarConfiguracion calls setLoading, which reads the
        // lateinit progressBar and btnGuardar.
        initViews()
        cargarConfiguracion()
    }

    override fun onDestroy() {
        // The job is cancelled before super.onDestroy so that the load coroutine stops along with
        // the activity.
        scopeJob.cancel()
        super.onDestroy()
    }

    private fun initViews() {
        switchNotificarPedidos = findViewById(R.id.switchNotificarPedidos)
        switchNotificarEstado = findViewById(R.id.switchNotificarEstado)
        switchNotificarListos = findViewById(R.id.switchNotificarListos)
        editTiempoConfirmacion = findViewById(R.id.editTiempoConfirmacion)
        btnGuardar = findViewById(R.id.btnGuardar)
        btnVolver = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        textRestaurante = findViewById(R.id.textRestaurante)

        // Event listeners
        btnGuardar.setOnClickListener { onGuardarClick(it) }
        btnVolver.setOnClickListener { onVolverClick(it) }
    }

    private fun onGuardarClick(view: View) {
        guardarConfiguracion()
    }

    private fun onVolverClick(view: View) {
        finish()
    }

    /**
     * Only the save button is disabled while loading. The back button stays usable.
     */
    private fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        btnGuardar.isEnabled = !isLoading
    }

    /**
     * A null configuration falls back to all three notifications on and 5 minutes. This is the
     * same 5 that guardarConfiguracion uses when the field cannot be parsed.
     */
    private fun mostrarConfiguracion(configuracion: ConfiguracionRestaurante?) {
        configuracion?.let {
            switchNotificarPedidos.isChecked = it.notificarNuevosPedidos
            switchNotificarEstado.isChecked = it.notificarCambiosEstado
            switchNotificarListos.isChecked = it.notificarPedidosListos
            editTiempoConfirmacion.setText(it.tiempoEsperaConfirmacion.toString())
        } ?: run {
            // Valores por defecto si no hay configuración
            switchNotificarPedidos.isChecked = true
            switchNotificarEstado.isChecked = true
            switchNotificarListos.isChecked = true
            editTiempoConfirmacion.setText("5")
        }
    }

    private fun cargarConfiguracion() {
        setLoading(true)

        // The restaurant lookup and the settings lookup run one after the other on the IO
        // dispatcher. Only the first component of the restaurant result is used.
        ioScope.launch {
            try {
                // Obtener información del restaurante
                val restaurante = RestauranteManager.obtenerRestaurantePorId(
                    this@ConfiguracionRestauranteActivity,
                    restauranteId
                ).first

                // Obtener configuración
                val configuracion = ConfiguracionManager.obtenerConfiguracionRestaurante(
                    this@ConfiguracionRestauranteActivity,
                    restauranteId
                )

                // Views are touched only after switching to the main thread.
                withContext(Dispatchers.Main) {
                    setLoading(false)

                    // A missing restaurant still gets a generic title, and its settings are still
                    // shown.
                    if (restaurante != null) {
                        textRestaurante.text = "Configuración - ${restaurante.nombre}"
                    } else {
                        textRestaurante.text = "Configuración - Restaurante"
                    }

                    mostrarConfiguracion(configuracion)
                }

            } catch (e: Exception) {
                // Any exception from either lookup ends the loading state and shows its message.
                // mostrarConfiguracion is not called, so the form keeps its layout values.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@ConfiguracionRestauranteActivity,
                        "Error cargando configuración: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun guardarConfiguracion() {
        // Blank or non-numeric text becomes 5. For example, "abc" saves 5, "30" passes, and "0" or
        // "45" is rejected.
        val tiempoConfirmacion = editTiempoConfirmacion.text.toString().toIntOrNull() ?: 5

        // An invalid value returns before setLoading, so nothing is sent and the button stays
        // enabled.
        if (tiempoConfirmacion !in 1..30) {
            Toast.makeText(this, "El tiempo de confirmación debe estar entre 1 y 30 minutos", Toast.LENGTH_SHORT).show()
            return
        }

        setLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val guardado = ConfiguracionManager.guardarConfiguracionRestaurante(
                    this@ConfiguracionRestauranteActivity,
                    restauranteId,
                    switchNotificarPedidos.isChecked,
                    switchNotificarEstado.isChecked,
                    switchNotificarListos.isChecked,
                    tiempoConfirmacion
                )

                withContext(Dispatchers.Main) {
                    setLoading(false)
                    // A false result and a thrown exception both end loading. They differ only in
                    // their toast text, and only the exception includes a message.
                    if (guardado) {
                        Toast.makeText(
                            this@ConfiguracionRestauranteActivity,
                            "✅ Configuración guardada exitosamente",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@ConfiguracionRestauranteActivity,
                            "❌ Error guardando configuración",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@ConfiguracionRestauranteActivity,
                        "❌ Error: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
