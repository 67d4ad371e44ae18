package com.example.mesafastfood

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {
    private var avisoListoMostrado = false
    private var pedidoStartTime = 0L

    private var subtotal = 0.0
    private var total = 0.0
    private var total2 = 0.0
    private var propina = 0.0
    private var propinaMinima = 0.0
    private var mesaId: Int = 0
    private var datosUsuario: JSONObject? = null
    private var restauranteId: Int = 0
    private var esMesero = false
    private var meseroId: Int = 0
    private var esDomicilio = false
    private var costoDomicilio = 0.0
    private var tipoServicio = "mesa_autoservicio"
    private var tipoPropina = "mesa"
    private var aplicarImpuesto: Boolean = false
    private lateinit var textProgreso: TextView
    private lateinit var textEstado: TextView
    private lateinit var progressBarHorizontal: ProgressBar
    private lateinit var containerProgreso: LinearLayout

    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val enProceso = AtomicBoolean(false)
    private var actualizandoPropina = false
    private var propinaMinimaActiva = false
    private var configCargada = false
    private var carritoItems: MutableList<CarritoItem> = mutableListOf()

    private val tiempoEsperaMs = 15000L // 15 segundos

    // Vistas
    private lateinit var recyclerCarrito: RecyclerView
    private lateinit var textSubtotal: TextView
    private lateinit var textImpuestos: TextView
    private lateinit var textTotal: TextView
    private lateinit var btnConfirmarPedido: Button
    private lateinit var btnSeguirComprando: Button
    private lateinit var editNotasPedido: EditText
    private lateinit var progressBar: ProgressBar
    private lateinit var editPropina: EditText

    /**
     * Callable from any thread, because view changes are posted to the UI thread. Errors are
     * logged, not rethrown.
     */
    private fun mostrarProgreso(mostrar: Boolean) {
        try {
            // Las vistas de progreso aún no se han vinculado
            if (!::containerProgreso.isInitialized) {
                return
            }

            runOnUiThread {
                if (mostrar) {
                    containerProgreso.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                    btnConfirmarPedido.text = "Procesando pedido..."
                    progressBarHorizontal.progress = 0
                    textProgreso.text = "0%"
                    textEstado.text = "Preparando..."
                    textProgreso.setTextColor(Color.RED)
                    // ✅ Deshabilitar botones durante proceso
                    btnConfirmarPedido.isEnabled = false
                } else {
                    containerProgreso.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    btnConfirmarPedido.text = "Confirmar Pedido"
                    progressBarHorizontal.progress = 0
                    textProgreso.text = ""
                    textEstado.text = ""
                    // ✅ Habilitar botones cuando no está en proceso
                    btnConfirmarPedido.isEnabled = !enProceso.get() && carritoItems.isNotEmpty() && configCargada
                }
                // Continue shopping is locked while progress is shown.
                btnSeguirComprando.isEnabled = !mostrar
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error en showProgress: ${e.message}")
        }
    }

    /**
     * Must run before mostrarProgreso or the listeners, since they use these lateinit views.
     * Confirm starts disabled until data is loaded.
     */
    private fun vincularVistas() {
        // ✅ Vincular vistas existentes
        recyclerCarrito = findViewById(R.id.recyclerCarrito)
        textSubtotal = findViewById(R.id.textSubtotal)
        textImpuestos = findViewById(R.id.textImpuestos)
        textTotal = findViewById(R.id.textTotal)
        btnConfirmarPedido = findViewById(R.id.btnConfirmarPedido)
        btnSeguirComprando = findViewById(R.id.btnSeguirComprando)
        editNotasPedido = findViewById(R.id.editNotasPedido)
        progressBar = findViewById(R.id.progressBar)
        editPropina = findViewById(R.id.editPropina)

        // ✅ Vistas de progreso
        textProgreso = findViewById(R.id.textProgreso)
        textEstado = findViewById(R.id.textEstado)
        progressBarHorizontal = findViewById(R.id.progressBarHorizontal)
        containerProgreso = findViewById(R.id.containerProgreso)

        // ✅ Deshabilitar inicialmente
        btnConfirmarPedido.isEnabled = false
        btnConfirmarPedido.text = "⏳ Cargando datos..."
        btnConfirmarPedido.setBackgroundColor(Color.parseColor("#FF9800"))
        btnConfirmarPedido.alpha = 0.7f

        // ✅ Listeners
        btnConfirmarPedido.setOnClickListener { confirmarPedido() }
        // Continue shopping returns the cart result instead of only closing the screen.
        btnSeguirComprando.setOnClickListener { returnCartResult() }

        // Final check when the field loses focus: with a minimum active, empty or low values
        // become the minimum.
        editPropina.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val nuevaPropina = editPropina.text.toString().toDoubleOrNull()
                if (propinaMinimaActiva) {
                    if (nuevaPropina == null || nuevaPropina < propinaMinima) {
                        // toInt() drops decimals, so a minimum of 2500.7 is shown as "2500" while
                        // propina keeps 2500.7.
                        editPropina.setText(propinaMinima.toInt().toString())
                        editPropina.setSelection(editPropina.text.length)
                        propina = propinaMinima
                        calcularTotales()
                        Toast.makeText(this, "💰 Ajustado a propina mínima: $${propinaMinima.toInt()} COP", Toast.LENGTH_SHORT).show()
                    } else {
                        propina = nuevaPropina
                        calcularTotales()
                    }
                } else {
                    // Without a minimum, negative or non-numeric input becomes a tip of 0.
                    propina = if (nuevaPropina != null && nuevaPropina >= 0) nuevaPropina else 0.0
                    calcularTotales()
                }
            }
        }

        // ✅ Mantiene la propina por encima de la mínima mientras se escribe
        editPropina.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Writing to the field from inside this watcher fires it again, so this flag stops
                // the nested call from re-running validation.
                if (actualizandoPropina) return
                try {
                    val texto = s.toString()
                    // A cleared field is refilled with the minimum only while a positive minimum
                    // is active.
                    if (texto.isEmpty()) {
                        if (propinaMinimaActiva && propinaMinima > 0) {
                            actualizandoPropina = true
                            editPropina.setText(propinaMinima.toInt().toString())
                            editPropina.setSelection(editPropina.text.length)
                            propina = propinaMinima
                            actualizandoPropina = false
                            calcularTotales()
                        }
                        return
                    }
                    val valor = texto.toDoubleOrNull() ?: 0.0
                    // Text that does not parse counts as 0, so with an active minimum of 2000 both
                    // "abc" and "15" are replaced by "2000".
                    if (valor < propinaMinima && propinaMinimaActiva && propinaMinima > 0) {
                        // Set before replace() because editing the Editable re-enters
                        // afterTextChanged right away.
                        actualizandoPropina = true
                        // Replacing the whole range keeps the field showing only the minimum, not
                        // the typed text plus the minimum.
                        s?.replace(0, s.length, propinaMinima.toInt().toString())
                        editPropina.setSelection(editPropina.text.length)
                        propina = propinaMinima
                        actualizandoPropina = false
                        val msg = String.format("%.0f", propinaMinima)
                        Toast.makeText(this@CarritoActivity, "🚫 Propina mínima: $$msg COP", Toast.LENGTH_SHORT).show()
                    } else {
                        propina = valor
                    }
                    calcularTotales()
                } catch (e: Exception) {
                    // Any failure while reading the text falls back to the minimum when one
                    // applies.
                    if (propinaMinimaActiva && propinaMinima > 0) {
                        actualizandoPropina = true
                        editPropina.setText(propinaMinima.toInt().toString())
                        propina = propinaMinima
                        actualizandoPropina = false
                        calcularTotales()
                    }
                }
            }
        })
    }

}
