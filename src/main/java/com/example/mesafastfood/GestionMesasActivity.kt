/*
 * Lists, creates and edits the tables of one restaurant, and shows, shares or exports their QR
 * codes. onCreate reads the restaurant id and the user JSON from the launching Intent, wires the
 * buttons, builds a two-column grid and calls loadMesas. loadMesas fetches the restaurant and its
 * tables on the IO dispatcher and redraws on the main thread. Each write path (addMesa,
 * updateMesa, cambiarEstadoMesa, createDeliveryMesa) runs its call off the main thread, then hands
 * the result to a main-thread step that hides progress, shows a toast and, on success, calls
 * loadMesas again. The mesas field is the shared state: each load replaces it and the dialogs read
 * it for duplicate checks, while table number 0 is the delivery table, created automatically when
 * missing and refused by the edit and state-change paths.
 */
package com.example.mesafastfood

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * All database work goes through RestauranteManager and MySQLManagerMesas from coroutines this
 * class launches itself on Dispatchers.IO, and every result returns to the UI through
 * withContext(Dispatchers.Main).
 */
class GestionMesasActivity : AppCompatActivity() {

    private lateinit var recyclerMesas: RecyclerView
    private lateinit var btnAgregarMesa: Button
    private lateinit var btnGenerarQRMesa: Button
    private lateinit var btnGenerarQRApp: Button
    private lateinit var btnVolver: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Set to the restaurant name when a load finishes; compartirMesaQr reads its current text back
     * into the share message, so a share shows whatever text it holds at that moment.
     */
    internal lateinit var textRestaurante: TextView
    /**
     * Filled in bindViews with the five table types; the add and edit dialogs each declare a local
     * spinner with the same name that shadows this field inside them.
     */
    private lateinit var spinnerTipoMesa: Spinner
    /**
     * Read once from the restaurante_id extra and 0 when that extra is absent; it keys every load,
     * every table created here and the restaurant QR text.
     */
    private var restauranteId: Int = 0
    /**
     * Parsed from the user_data extra, null when that extra is missing or empty; only id_usuario
     * is read, and optInt gives 0 when the key is absent, so userId is 0 in both cases.
     */
    private var userData: JSONObject? = null
    /**
     * Starts empty and is replaced by each loadMesas pass; refreshList and the dialogs'
     * duplicate-number checks read it, so a check made before the first load finishes sees no
     * tables.
     */
    private var mesas: List<Mesa> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_mesas)

        restauranteId = intent.getIntExtra("restaurante_id", 0)
        val userDataStr = intent.getStringExtra("user_data")
        // A malformed user_data string makes the JSONObject constructor throw JSONException here,
        // before any view is bound.
        userData = if (!userDataStr.isNullOrEmpty()) JSONObject(userDataStr) else null

        // bindViews must run before setupRecycler and loadMesas because both use views it assigns;
        // reading a lateinit field before assignment throws.
        bindViews()
        setupRecycler()
        loadMesas()
    }

    private fun bindViews() {
        recyclerMesas = findViewById(R.id.recyclerMesas)
        btnAgregarMesa = findViewById(R.id.btnAgregarMesa)
        btnGenerarQRMesa = findViewById(R.id.btnGenerarQRMesa)
        btnGenerarQRApp = findViewById(R.id.btnGenerarQRApp)
        btnVolver = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        textRestaurante = findViewById(R.id.textRestaurante)
        spinnerTipoMesa = findViewById(R.id.spinnerTipoMesa)

        // Color.parseColor accepts these #RRGGBB strings; an unparseable string would throw
        // IllegalArgumentException.
        styleButton(btnAgregarMesa, "#4CAF50")
        styleButton(btnGenerarQRMesa, "#2196F3")
        styleButton(btnGenerarQRApp, "#FF9800")
        styleButton(btnVolver, "#F44336")

        // Cambiar texto del botón QR para que esté claro
        btnGenerarQRMesa.text = "QR Restaurante"

        // Same five values as the arrays in both dialogs; a stored type that is not among them
        // leaves the edit dialog's spinner at position 0.
        val tiposMesa = arrayOf("privada", "publica", "barra", "terraza", "vip")
        spinnerTipoMesa.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, tiposMesa).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        btnAgregarMesa.setOnClickListener { showAddMesaDialog() }
        btnGenerarQRMesa.setOnClickListener { showRestaurantQrDialog() }
        btnGenerarQRApp.setOnClickListener { showAppQrDialog() }
        btnVolver.setOnClickListener { finish() }
    }

    // FUNCIÓN PARA QR DESCARGA APP
    private fun showAppQrDialog() {
        // The same fixed text is encoded as the QR and sent as plain text by Compartir, so this
        // share carries the text and not the image.
        val qrText = "http://descargas.example/mff.apk"

        // Null when encoding fails; setImageBitmap(null) then leaves the image empty while the
        // dialog still opens.
        val qrBitmap = generateQrBitmap(qrText, 400, 400)
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        // Inflated with a null parent, so the layout's root layout_ attributes are not applied;
        // the dialog sizes it as its custom view.
        val dialogView = inflater.inflate(R.layout.dialog_qr, null)

        val imageQR = dialogView.findViewById<ImageView>(R.id.imageQR)
        val textMesaInfo = dialogView.findViewById<TextView>(R.id.textMesaInfo)

        textMesaInfo.setTextColor(Color.WHITE)
        textMesaInfo.text = "Descarga nuestra App"
        imageQR.setImageBitmap(qrBitmap)

        builder.setView(dialogView)
        builder.setTitle("📲 QR Descarga App")
        builder.setPositiveButton("Compartir") { _, _ ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "Descarga nuestra app MesaFastFood:\n$qrText")
            }
            startActivity(Intent.createChooser(shareIntent, "Compartir App"))
        }
        builder.setNegativeButton("Cerrar", null)

        // getButton returns the buttons only after show() has created them, which is why styling
        // is applied to the shown dialog and not to the builder.
        builder.show().apply {
            getButton(AlertDialog.BUTTON_POSITIVE)?.let { styleButton(it, "#4CAF50") }
            getButton(AlertDialog.BUTTON_NEGATIVE)?.let { styleButton(it, "#F44336") }
        }
    }

    /**
     * Encodes text with ZXing into a width×height BitMatrix and copies it pixel by pixel into an
     * RGB_565 bitmap, black for set modules and white elsewhere. For 400×400 that is 160,000
     * setPixel calls on the caller's thread, which in every caller here is a UI callback. Any
     * exception yields null, and each caller passes that null on.
     */
    private fun generateQrBitmap(text: String, width: Int, height: Int): Bitmap? {
        return try {
            val bitMatrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // BitMatrix is indexed as [x, y], column then row, matching the argument order of
            // setPixel.
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bitmap
        } catch (e: Exception) { null }
    }

    /**
     * setBackgroundColor replaces the button's background drawable with a flat color, and the text
     * is forced to white so it reads on each of the colors used.
     */
    private fun styleButton(button: Button, color: String) {
        button.setBackgroundColor(Color.parseColor(color))
        button.setTextColor(Color.WHITE)
    }

    /**
     * The adapter is built from mesas as it is now, which is empty on the first call; later loads
     * push new lists through refreshList's actualizarLista instead of creating a new adapter.
     */
    private fun setupRecycler() {
        val adapter = MesasAdapter(
            mesas,
            onEstadoClick = { mesa -> cambiarEstadoMesa(mesa) },
            onQRClick = { mesa -> mostrarQrMesa(mesa) },
            onEditClick = { mesa -> showEditMesaDialog(mesa) },
            onMesaClick = { mesa -> mostrarQrCompleto(mesa) }
        )
        // Two table cards per row.
        recyclerMesas.layoutManager = GridLayoutManager(this, 2)
        recyclerMesas.adapter = adapter
    }

    /**
     * Touches a view, so it must run on the main thread; each caller here reaches it from a UI
     * callback or inside withContext(Dispatchers.Main).
     */
    internal fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows progress, then on the IO dispatcher fetches the restaurant (the first element of the
     * returned pair) and the table list into mesas. If a table numbered 0 is present, it hides
     * progress, writes the name and redraws on the main thread; otherwise it hands off to
     * createDeliveryMesa and leaves the bar visible until that finishes. An exception from either
     * fetch goes to onLoadMesasError.
     */
    internal fun loadMesas() {
        setProgressVisible(true)
        // Each call launches an independent coroutine, so when two loads overlap, the one that
        // finishes last decides the list shown.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Used only in the else branch below; createDeliveryMesa fetches the restaurant
                // again for itself.
                val restaurante = RestauranteManager.obtenerRestaurantePorId(this@GestionMesasActivity, restauranteId).first
                // Replaces the whole list; an empty result leaves mesas empty and also leads to
                // delivery-table creation below, since no number 0 is found.
                mesas = MySQLManagerMesas.obtenerMesasPorRestaurante(this@GestionMesasActivity, restauranteId)
                
                // DEBUG: Verificar mesas cargadas
                println("📊 Mesas cargadas desde BD: ${mesas.size}")
                // println writes to standard output, which Android routes to logcat.
                mesas.forEach { mesa ->
                    println("   - Mesa #${mesa.numeroMesa}, tipo: ${mesa.tipoMesa}, estado: ${mesa.estado}")
                }
                
                // VERIFICAR SI YA EXISTE MESA DOMICILIOS (numeroMesa = 0)
                val existeDomicilios = mesas.any { it.numeroMesa == 0 }
                println("🔍 ¿Existe mesa domicilios? $existeDomicilios")

                // Si no existe mesa domicilios (numeroMesa = 0), crearla automáticamente
                if (!existeDomicilios) {
                    println("🆕 Creando mesa domicilios automáticamente...")
                    // In this branch createDeliveryMesa draws the restaurant name and the list.
                    // createDeliveryMesa calls loadMesas again on success, and that second pass
                    // finds number 0 and takes the else branch. If creation returns 0 or less,
                    // nothing reloads, so there is no repeat loop.
                    createDeliveryMesa()
                } else {
                    // The three calls touch views, so they run on the main thread.
                    withContext(Dispatchers.Main) {
                        setProgressVisible(false)
                        showRestauranteInfo(restaurante)
                        refreshList()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onLoadMesasError(e)
                }
            }
        }
    }

    /**
     * Falls back to the id when no restaurant was found; for id 7 the header reads Restaurante #7.
     */
    private fun showRestauranteInfo(restaurante: Restaurante?) {
        textRestaurante.text = restaurante?.nombre ?: "Restaurante #$restauranteId"
    }

    /**
     * A null exception message is printed as the word null inside the toast.
     */
    private fun onLoadMesasError(error: Throwable) {
        setProgressVisible(false)
        Toast.makeText(this, "Error cargando mesas: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * The safe cast yields null if the adapter is not a MesasAdapter, and then nothing is redrawn;
     * otherwise the adapter receives whatever mesas holds at this moment.
     */
    internal fun refreshList() {
        println("🔄 Actualizando lista en RecyclerView con ${mesas.size} mesas")
        (recyclerMesas.adapter as? MesasAdapter)?.actualizarLista(mesas)
    }

    // ===============================
    // DIALOG: QR RESTAURANTE (GENERAL)
    // ===============================
    private fun showRestaurantQrDialog() {
        // For id 7 the encoded and shared text is MESAFOOD_RESTAURANT_7; it depends only on
        // restauranteId and not on the loaded tables.
        val qrText = "MESAFOOD_RESTAURANT_$restauranteId"  // QR general del restaurante

        val qrBitmap = generateQrBitmap(qrText, 400, 400)
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_qr, null)

        val imageQR = dialogView.findViewById<ImageView>(R.id.imageQR)
        val textMesaInfo = dialogView.findViewById<TextView>(R.id.textMesaInfo)

        textMesaInfo.setTextColor(Color.WHITE)
        textMesaInfo.text = "QR General del Restaurante"
        imageQR.setImageBitmap(qrBitmap)

        builder.setView(dialogView)
        builder.setTitle("🏢 QR Restaurante")
        // Shares only the text, not the QR image.
        builder.setPositiveButton("Compartir") { _, _ ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "Escanea este QR para acceder:\n$qrText")
            }
            startActivity(Intent.createChooser(shareIntent, "Compartir QR Restaurante"))
        }
        builder.setNegativeButton("Cerrar", null)

        builder.show().apply {
            getButton(AlertDialog.BUTTON_POSITIVE)?.let { styleButton(it, "#4CAF50") }
            getButton(AlertDialog.BUTTON_NEGATIVE)?.let { styleButton(it, "#F44336") }
        }
    }

    // ===============================
    // DIALOG: AGREGAR MESA
    // ===============================
    private fun showAddMesaDialog() {
        // Builds the add-table form; validation runs inside the Crear callback, and each rejection
        // shows a toast and returns without calling addMesa.
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_mesa, null)

        val editNumeroMesa = dialogView.findViewById<EditText>(R.id.editNumeroMesa)
        val editCapacidad = dialogView.findViewById<EditText>(R.id.editCapacidad)
        val spinnerTipoMesa = dialogView.findViewById<Spinner>(R.id.spinnerTipoMesa)
        val editUbicacion = dialogView.findViewById<EditText>(R.id.editUbicacion)

        // Configurar spinner con mejor visibilidad y SOLID COLORS
        val tiposMesa = arrayOf("privada", "publica", "barra", "terraza", "vip")
        // Forces black 16sp text in both the closed spinner and the dropdown rows, plus a white
        // background on dropdown rows; both overrides rely on the platform's simple spinner
        // layouts holding a TextView with id text1.
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tiposMesa) {
            @SuppressLint("ResourceType")
            override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val view = super.getDropDownView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                textView.setBackgroundColor(Color.WHITE)  // Fondo BLANCO sólido
                textView.textSize = 16f  // Tamaño más grande para mejor legibilidad
                return view
            }
            
            @SuppressLint("ResourceType")
            override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                textView.textSize = 16f  // Tamaño más grande
                return view
            }
        }
        // Dropdown rows use the platform dropdown layout, which getDropDownView then restyles.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTipoMesa.adapter = adapter

        // Listener para la ficha seleccionada con colores agresivos
        spinnerTipoMesa.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            // Runs for each reported selection, including the one the spinner reports after its
            // first layout; a null or non-TextView view is skipped by the is-check.
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                if (view is TextView) {
                    view.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                    view.setBackgroundColor(Color.WHITE)  // Fondo BLANCO sólido
                    view.setTypeface(null, android.graphics.Typeface.BOLD)  // Negrita
                }
            }
            // selectedView can be null here, and the is-check skips it.
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)
                    selectedView.setBackgroundColor(Color.WHITE)
                    selectedView.setTypeface(null, android.graphics.Typeface.BOLD)
                }
            }
        }

        builder.setView(dialogView)
        builder.setTitle("➕ Agregar Mesa")

        // The dialog closes after this callback returns, whatever the outcome, as AlertDialog's
        // built-in buttons do, so a rejected entry means reopening the form. Checks run in order:
        // blank fields, then non-numbers or values of 0 or less (for example abc or 0), then a
        // clash with a table number already loaded.
        builder.setPositiveButton("Crear") { dialog, _ ->
            val numeroMesaStr = editNumeroMesa.text.toString().trim()
            val capacidadStr = editCapacidad.text.toString().trim()
            // The adapter is non-empty, so the spinner always has a selected item, position 0
            // (privada) unless changed.
            val tipoMesa = spinnerTipoMesa.selectedItem.toString()
            val ubicacion = editUbicacion.text.toString().trim()

            if (numeroMesaStr.isEmpty() || capacidadStr.isEmpty()) {
                Toast.makeText(this, "❌ Número y capacidad son obligatorios", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            // toIntOrNull returns null for text like 12a or a value beyond the Int range, so the
            // next check rejects such input instead of it throwing.
            val numeroMesa = numeroMesaStr.toIntOrNull()
            val capacidad = capacidadStr.toIntOrNull()

            if (numeroMesa == null || capacidad == null || numeroMesa <= 0 || capacidad <= 0) {
                Toast.makeText(this, "❌ Número y capacidad deben ser números válidos mayores a 0", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            if (numeroMesa == 0) {
                Toast.makeText(this, "ℹ️ La mesa domicilios ya existe automáticamente", Toast.LENGTH_LONG).show()
                return@setPositiveButton
            }

            // Verificar si ya existe una mesa con ese número (excepto domicilios que es 0)
            if (mesas.any { it.numeroMesa == numeroMesa && numeroMesa != 0 }) {
                Toast.makeText(this, "❌ Ya existe una mesa con el número $numeroMesa", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            // addMesa runs asynchronously and the form does not wait for it.
            addMesa(numeroMesa, capacidad, tipoMesa, ubicacion)
        }
        // Dismisses explicitly; the rest of the form state is discarded with the dialog.
        builder.setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { styleButton(it, "#4CAF50") }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.let { styleButton(it, "#F44336") }

        // Forzar colores sólidos al mostrar el diálogo con múltiples intentos
        spinnerTipoMesa.postDelayed({
            // Both delayed runnables run on the main thread after the dialog is shown, at 200 ms
            // and at 500 ms; each only re-blackens the selected item's text, and any exception is
            // logged and swallowed.
            try {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                }
            } catch (e: Exception) {
                // Log el error pero no crashear
                android.util.Log.e("GestionMesasActivity", "Error configurando color spinner: ${e.message}")
            }
        }, 200)  // Delay para asegurar que la vista esté lista
        
        // Segundo intento por si el primero falla
        spinnerTipoMesa.postDelayed({
            try {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)
                }
            } catch (e: Exception) {
                android.util.Log.e("GestionMesasActivity", "Error configurando color spinner (segundo intento): ${e.message}")
            }
        }, 500)
    }

    // ===============================
    // DIALOG: EDITAR MESA
    // ===============================
    private fun showEditMesaDialog(mesa: Mesa) {
        // No permitir editar la mesa domicilios
        if (mesa.numeroMesa == 0) {
            // Number 0 is the delivery table, so it never reaches updateMesa from this dialog.
            Toast.makeText(this, "La mesa domicilios no se puede editar", Toast.LENGTH_LONG).show()
            return
        }

        // Uses the same dialog_mesa layout and spinner styling as the add form; the differences
        // are the pre-filled fields and a duplicate check that ignores the table being edited.
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_mesa, null)

        val editNumeroMesa = dialogView.findViewById<EditText>(R.id.editNumeroMesa)
        val editCapacidad = dialogView.findViewById<EditText>(R.id.editCapacidad)
        val spinnerTipoMesa = dialogView.findViewById<Spinner>(R.id.spinnerTipoMesa)
        val editUbicacion = dialogView.findViewById<EditText>(R.id.editUbicacion)

        // Configurar spinner con mejor visibilidad y SOLID COLORS
        val tiposMesa = arrayOf("privada", "publica", "barra", "terraza", "vip")
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tiposMesa) {
            @SuppressLint("ResourceType")
            override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val view = super.getDropDownView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                textView.setBackgroundColor(Color.WHITE)  // Fondo BLANCO sólido
                textView.textSize = 16f  // Tamaño más grande para mejor legibilidad
                return view
            }
            
            @SuppressLint("ResourceType")
            override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                textView.textSize = 16f  // Tamaño más grande
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTipoMesa.adapter = adapter

        // Listener para la ficha seleccionada con colores agresivos
        spinnerTipoMesa.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                if (view is TextView) {
                    view.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                    view.setBackgroundColor(Color.WHITE)  // Fondo BLANCO sólido
                    view.setTypeface(null, android.graphics.Typeface.BOLD)  // Negrita
                }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)
                    selectedView.setBackgroundColor(Color.WHITE)
                    selectedView.setTypeface(null, android.graphics.Typeface.BOLD)
                }
            }
        }

        // Cargar datos actuales
        editNumeroMesa.setText(mesa.numeroMesa.toString())
        // A null capacity or location leaves the field empty, so saving without typing a capacity
        // is rejected as blank.
        editCapacidad.setText(mesa.capacidad?.toString() ?: "")
        editUbicacion.setText(mesa.ubicacion ?: "")

        // Seleccionar tipo actual
        val tipoIndex = tiposMesa.indexOf(mesa.tipoMesa)
        // For a stored type that is not among the five, indexOf gives -1, the spinner stays on
        // privada, and Guardar saves that value.
        if (tipoIndex >= 0) {
            spinnerTipoMesa.setSelection(tipoIndex)
        }

        builder.setView(dialogView)
        builder.setTitle("✏️ Editar Mesa #${mesa.numeroMesa}")

        // Same validation order as the add form, ending in the id-aware duplicate check.
        builder.setPositiveButton("Guardar") { dialog, _ ->
            val numeroMesaStr = editNumeroMesa.text.toString().trim()
            val capacidadStr = editCapacidad.text.toString().trim()
            val tipoMesa = spinnerTipoMesa.selectedItem.toString()
            val ubicacion = editUbicacion.text.toString().trim()

            if (numeroMesaStr.isEmpty() || capacidadStr.isEmpty()) {
                Toast.makeText(this, "Número y capacidad son obligatorios", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            val numeroMesa = numeroMesaStr.toIntOrNull()
            val capacidad = capacidadStr.toIntOrNull()

            if (numeroMesa == null || capacidad == null || numeroMesa <= 0 || capacidad <= 0) {
                Toast.makeText(this, "Número y capacidad deben ser válidos", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            // Excludes the edited table by idMesa, so it can keep its current number: for table id
            // 5 numbered 3, entering 3 passes, while entering the number of another loaded table
            // is refused.
            if (mesas.any { it.numeroMesa == numeroMesa && it.idMesa != mesa.idMesa }) {
                Toast.makeText(this, "❌ Ya existe una mesa con el número $numeroMesa", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            // The row is identified by mesa.idMesa, not by the typed number, so the number itself
            // can change.
            updateMesa(mesa.idMesa, numeroMesa, capacidad, tipoMesa, ubicacion)
        }
        builder.setNegativeButton("Cancelar", null)

        // show() returns the created dialog, whose buttons are styled right after.
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { styleButton(it, "#4CAF50") }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.let { styleButton(it, "#F44336") }

        // Forzar colores sólidos al mostrar el diálogo con múltiples intentos
        spinnerTipoMesa.postDelayed({
            try {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)  // Texto NEGRO sólido
                }
            } catch (e: Exception) {
                // Log el error pero no crashear
                android.util.Log.e("GestionMesasActivity", "Error configurando color spinner: ${e.message}")
            }
        }, 200)  // Delay para asegurar que la vista esté lista
        
        // Segundo intento por si el primero falla
        spinnerTipoMesa.postDelayed({
            try {
                val selectedView = spinnerTipoMesa.selectedView
                if (selectedView is TextView) {
                    selectedView.setTextColor(Color.BLACK)
                }
            } catch (e: Exception) {
                android.util.Log.e("GestionMesasActivity", "Error configurando color spinner (segundo intento): ${e.message}")
            }
        }, 500)
    }

    /**
     * Sends the edited fields on the IO dispatcher and reports back on the main thread; the three
     * null arguments are passed to actualizarMesa as given. A false result and an exception go to
     * different handlers, and both hide the progress bar.
     */
    private fun updateMesa(mesaId: Int, numeroMesa: Int, capacidad: Int, tipoMesa: String, ubicacion: String) {
        setProgressVisible(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val ok = MySQLManagerMesas.actualizarMesa(
                    this@GestionMesasActivity,
                    mesaId,
                    numeroMesa,
                    capacidad,
                    tipoMesa,
                    null,
                    ubicacion,
                    null,
                    null
                )

                withContext(Dispatchers.Main) {
                    onMesaUpdateResult(ok)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onMesaUpdateError(e)
                }
            }
        }
    }

    /**
     * Fetches the restaurant for its location fields, builds a new QR code and calls crearMesa off
     * the main thread; onMesaAddResult treats the Int result as the new id, with 0 or less meaning
     * failure.
     */
    private fun addMesa(numero: Int, capacidad: Int, tipo: String, ubicacion: String) {
        setProgressVisible(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val restaurante = RestauranteManager.obtenerRestaurantePorId(this@GestionMesasActivity, restauranteId).first
                val userId = userData?.optInt("id_usuario") ?: 0

                // Generar QR con formato: MESAFASTFOOD_R[IdRestaurante]_M[NumeroMesa]_U[IdUsuario]_[aleatorio]
                val randomNumber = UUID.randomUUID().toString().substring(0, 8)
                val codigoQR = "MESAFASTFOOD_R${restauranteId}_M${numero}_U${userId}_${randomNumber}"
                
                // Si la ubicación está vacía, usar la dirección del restaurante
                val ubicacionFinal = if (ubicacion.isEmpty()) {
                    restaurante?.direccion
                } else {
                    ubicacion
                }

                // The restaurant-derived arguments are null when no restaurant was found.
                val result = MySQLManagerMesas.crearMesa(
                    this@GestionMesasActivity,
                    codigoQR,
                    tipo,
                    restauranteId,
                    restaurante?.pais,
                    restaurante?.ciudad,
                    restaurante?.barrio,
                    numero,
                    capacidad,
                    restaurante?.direccion,
                    ubicacionFinal,
                    null,
                    null,
                    userId
                )

                // The typed number travels with the result only for the success toast.
                withContext(Dispatchers.Main) {
                    onMesaAddResult(result, numero)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onMesaAddError(e)
                }
            }
        }
    }

    /**
     * Hides progress, then on success reloads, which shows progress again until the reload
     * finishes.
     */
    private fun onMesaUpdateResult(success: Boolean) {
        setProgressVisible(false)
        if (success) {
            Toast.makeText(this, "✅ Mesa actualizada correctamente", Toast.LENGTH_SHORT).show()
            loadMesas()
        } else {
            Toast.makeText(this, "❌ Error al actualizar mesa", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onMesaUpdateError(error: Throwable) {
        setProgressVisible(false)
        Toast.makeText(this, "Error actualizando mesa: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * loadMesas only launches the reload, so the refreshList right after it redraws the list as it
     * was before that reload; the reload's own main-thread step redraws again with the new table.
     */
    private fun onMesaAddResult(mesaId: Int, numero: Int) {
        setProgressVisible(false)
        if (mesaId > 0) {
            Toast.makeText(this, "✅ Mesa #$numero agregada correctamente", Toast.LENGTH_SHORT).show()
            loadMesas() // Recargar lista desde la base de datos
            refreshList() // Refrescar UI
        } else {
            Toast.makeText(this, "❌ Error al agregar mesa", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onMesaAddError(error: Throwable) {
        setProgressVisible(false)
        Toast.makeText(this, "Error agregando mesa: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Toggles between disponible and ocupada; reservada, mantenimiento and any other value go to
     * disponible. The new state is written off the main thread, and the result step reloads on
     * success.
     */
    private fun cambiarEstadoMesa(mesa: Mesa) {
        // No permitir cambiar el estado de la mesa "Domicilios" (numeroMesa == 0)
        if (mesa.numeroMesa == 0) {
            Toast.makeText(this, "La mesa domicilios siempre está disponible", Toast.LENGTH_SHORT).show()
            return
        }

        // Ciclo alternativo de estados para mesas físicas
        val nuevoEstado = when (mesa.estado) {
            "disponible" -> "ocupada"
            "ocupada" -> "disponible"
            "reservada" -> "disponible"
            "mantenimiento" -> "disponible"
            else -> "disponible"
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The card's mesa object is not changed locally, which is why success triggers a
                // reload to show the new state.
                val success = MySQLManagerMesas.actualizarEstadoMesa(this@GestionMesasActivity, mesa.idMesa, nuevoEstado)
                withContext(Dispatchers.Main) {
                    onEstadoChangeResult(success)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onEstadoChangeError(e)
                }
            }
        }
    }

    private fun onEstadoChangeResult(success: Boolean) {
        setProgressVisible(false)
        if (success) {
            Toast.makeText(this, "✅ Estado actualizado correctamente", Toast.LENGTH_SHORT).show()
            loadMesas()
        } else {
            Toast.makeText(this, "❌ Error al actualizar mesa", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onEstadoChangeError(error: Throwable) {
        setProgressVisible(false)
        Toast.makeText(this, "Error cambiando estado: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    // Función para QR completo con compartir
    private fun mostrarQrCompleto(mesa: Mesa) {
        // Opened by tapping a card; shows a 500×500 QR with text chosen by whether the table is
        // number 0, and uses the layout's own Compartir and Cerrar buttons instead of AlertDialog
        // buttons.
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_qr_completo, null)

        val imageQR = dialogView.findViewById<ImageView>(R.id.imageQR)
        val textTitulo = dialogView.findViewById<TextView>(R.id.textTitulo)
        val textMensaje = dialogView.findViewById<TextView>(R.id.textMensaje)
        val btnCompartir = dialogView.findViewById<Button>(R.id.btnCompartir)
        val btnCerrar = dialogView.findViewById<Button>(R.id.btnCerrar)

        // Aplicar colores a los botones y al título
        btnCompartir.setBackgroundColor(Color.parseColor("#4CAF50"))
        btnCompartir.setTextColor(Color.WHITE)
        btnCerrar.setBackgroundColor(Color.parseColor("#F44336"))
        btnCerrar.setTextColor(Color.WHITE)
        textTitulo.setTextColor(Color.WHITE)

        // Configurar textos según tipo de mesa
        if (mesa.numeroMesa == 0) {
            // Mesa domicilios
            textTitulo.text = "📱 Código QR - Mesa Domicilios"
            textMensaje.text = "Este es el QR de tu servicio de domicilios. Debes exportarlo a donde quieras y compartirlo con tus clientes para que escaneen y hagan pedidos de domicilio automáticamente con el menú que has cargado. La mesa de su casa también es una MesaFastFood."
        } else {
            // Mesa física
            textTitulo.text = "📱 Código QR - Mesa #${mesa.numeroMesa}"
            textMensaje.text = "Este es el QR de tu mesa ${mesa.tipoMesa} número ${mesa.numeroMesa}. Debes exportarlo a donde quieras y luego imprimirlo y pegarlo sobre la mesa para que tus clientes cuando lo escaneen hagan el pedido automáticamente con el menú que has cargado, sin que tengas que atenderlos con uno de tus meseros o camareros."
        }

        // Generar QR grande y nítido
        val qrBitmap = generateQrBitmap(mesa.codigoQR, 500, 500)
        imageQR.setImageBitmap(qrBitmap)

        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.setCancelable(false) // No cerrar tocando afuera

        // Shares first, then dismisses; with cancelable off, these two buttons are the only ways
        // this dialog closes from the UI.
        btnCompartir.setOnClickListener {
            compartirMesaQr(mesa, qrBitmap)
            dialog.dismiss()
        }

        btnCerrar.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun mostrarQrMesa(mesa: Mesa) {
        // A 400×400 variant opened from the card's QR control; Compartir hands the same bitmap to
        // compartirMesaQr, so a null bitmap ends in the error toast there.
        val qrBitmap = generateQrBitmap(mesa.codigoQR, 400, 400)
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_qr, null)

        val imageQR = dialogView.findViewById<ImageView>(R.id.imageQR)
        val textMesaInfo = dialogView.findViewById<TextView>(R.id.textMesaInfo)

        textMesaInfo.setTextColor(Color.WHITE)
        
        // Configurar texto diferente para mesa domicilios (numeroMesa = 0)
        if (mesa.numeroMesa == 0) {
            textMesaInfo.text = "🏍️ Mesa Domicilios"
        } else {
            textMesaInfo.text = "Mesa #${mesa.numeroMesa} - ${mesa.tipoMesa}"
        }
        
        imageQR.setImageBitmap(qrBitmap)

        builder.setView(dialogView)
        builder.setTitle("📱 Código QR de la Mesa")
        builder.setPositiveButton("Compartir") { _, _ ->
            compartirMesaQr(mesa, qrBitmap)
        }
        builder.setNegativeButton("Cerrar", null)
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { styleButton(it, "#4CAF50") }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.let { styleButton(it, "#F44336") }
    }

    /**
     * Writes the bitmap as a PNG into the external cache directory, turns it into a content URI
     * through FileProvider, and opens a chooser with the image plus a subject and a text. The file
     * name depends only on the table number, so sharing table 3 twice overwrites the same
     * qr_mesa_3.png.
     */
    private fun compartirMesaQr(mesa: Mesa, qrBitmap: Bitmap?) {
        if (qrBitmap == null) {
            Toast.makeText(this, "Error generando QR", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // Crear archivo temporal con nombre apropiado
            val nombreArchivo = if (mesa.numeroMesa == 0) "qr_mesa_domicilios.png" else "qr_mesa_${mesa.numeroMesa}.png"
            // externalCacheDir is app-specific storage that needs no storage permission.
            val file = File(externalCacheDir, nombreArchivo)
            val outputStream = FileOutputStream(file)
            // PNG is lossless, so compress ignores the quality value 100.
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()

            // Obtener URI usando FileProvider
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

            // Crear Intent para compartir
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                
                // Mensaje específico para mesa domicilios
                if (mesa.numeroMesa == 0) {
                    putExtra(Intent.EXTRA_SUBJECT, "🏍️ Código QR Mesa Domicilios")
                    // Capacity is shown as unlimited here instead of the 999 that
                    // createDeliveryMesa stores.
                    putExtra(Intent.EXTRA_TEXT, "🔷 **CÓDIGO QR MESA DOMICILIOS** 🔷\n\n" +
                            "📱 Código QR: ${mesa.codigoQR}\n" +
                            "🏢 Restaurante: ${textRestaurante.text}\n" +
                            "💺 Capacidad: Ilimitada\n" +
                            "📍 Servicio: Delivery a domicilio\n\n" +
                            "📋 **INSTRUCCIONES:**\n" +
                            "1. Comparte este código QR con tus clientes\n" +
                            "2. Los clientes escanearán con su teléfono\n" +
                            "3. Harán pedidos de domicilio automáticamente\n" +
                            "4. La comida llegará directamente a su casa\n" +
                            "5. Sin necesidad de salir de casa\n\n" +
                            "🏠 **MesaFastFood - La mesa de tu casa también es una MesaFastFood**\n\n" +
                            "📲 **Descarga la app MesaFastFood:**\n" +
                            "http://descargas.example/mff.apk")
                } else {
                    // Mensaje para mesa física normal
                    putExtra(Intent.EXTRA_SUBJECT, "Código QR Mesa ${mesa.numeroMesa} - ${mesa.tipoMesa}")
                    // A null capacity leaves the line empty after its label, and a null location
                    // reads No especificada.
                    putExtra(Intent.EXTRA_TEXT, "🔷 **CÓDIGO QR MESA #${mesa.numeroMesa} - ${mesa.tipoMesa.uppercase()}** 🔷\n\n" +
                            "📱 Código QR: ${mesa.codigoQR}\n" +
                            "🏢 Restaurante: ${textRestaurante.text}\n" +
                            "💺 Capacidad: ${mesa.capacidad?.let { "$it personas" } ?: ""}\n" +
                            "📍 Ubicación: ${mesa.ubicacion ?: "No especificada"}\n\n" +
                            "📋 **INSTRUCCIONES:**\n" +
                            "1. Imprime este código QR\n" +
                            "2. Pégalo en la mesa #${mesa.numeroMesa}\n" +
                            "3. Los clientes escanearán con su teléfono\n" +
                            "4. Harán pedidos automáticamente\n" +
                            "5. Sin necesidad de meseros/camareros\n\n" +
                            "📲 **Descarga la app MesaFastFood:**\n" +
                            "http://descargas.example/mff.apk")
                }
                
                // Grants the receiving app read access to the content URI; without it, the target
                // could not open the file.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Abrir selector de aplicaciones
            startActivity(Intent.createChooser(shareIntent, "📤 Exportar Código QR de la Mesa"))

        } catch (e: IOException) {
            Toast.makeText(this, "Error compartiendo QR: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {}

    // FUNCIÓN PARA CREAR MESA DOMICILIOS (numeroMesa = 0)
    private fun createDeliveryMesa() {
        // Creates the number-0 delivery table with a fixed per-restaurant code
        // (MESAFASTFOOD_R7_DOMICILIOS for id 7), type domicilio, capacity 999 and location
        // Delivery. Success triggers a fresh loadMesas; a failed result or an exception still
        // hides progress, writes the name and redraws with the list that loadMesas left in mesas.
        CoroutineScope(Dispatchers.IO).launch {
            // Declared outside try so the catch block can still show the name when the fetch
            // succeeded and crearMesa threw; it stays null if the fetch itself threw.
            var restaurante: Restaurante? = null
            try {
                restaurante = RestauranteManager.obtenerRestaurantePorId(this@GestionMesasActivity, restauranteId).first
                val userId = userData?.optInt("id_usuario") ?: 0

                // QR para mesa domicilios: MESAFASTFOOD_R[IdRestaurante]_DOMICILIOS
                val codigoQR = "MESAFASTFOOD_R${restauranteId}_DOMICILIOS"

                val result = MySQLManagerMesas.crearMesa(
                    this@GestionMesasActivity,
                    codigoQR,
                    "domicilio",  // tipo especial para domicilios
                    restauranteId,
                    restaurante?.pais,
                    restaurante?.ciudad,
                    restaurante?.barrio,
                    0,  // numeroMesa = 0 para identificar domicilios
                    999, // capacidad ilimitada
                    restaurante?.direccion,
                    "Delivery",
                    null,
                    null,
                    userId
                )

                withContext(Dispatchers.Main) {
                    // A result of 0 or less counts as failure; the screen is then drawn from the
                    // loaded list, which has no delivery table.
                    if (result > 0) {
                        println("✅ Mesa domicilios creada con ID: $result")
                        Toast.makeText(this@GestionMesasActivity, "✅ Mesa domicilios creada", Toast.LENGTH_SHORT).show()
                        loadMesas() // Recargar lista
                    } else {
                        println("❌ Error creando mesa domicilios")
                        Toast.makeText(this@GestionMesasActivity, "⚠️ No se pudo crear mesa domicilios", Toast.LENGTH_SHORT).show()
                        setProgressVisible(false)
                        showRestauranteInfo(restaurante)
                        refreshList()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    println("⚠️ Error creando mesa domicilios: ${e.message}")
                    // onLoadMesasError hides the bar and shows the toast; the two calls after it
                    // still fill in the header and the grid so the screen is not left blank.
                    onLoadMesasError(e)
                    showRestauranteInfo(restaurante)
                    refreshList()
                }
            }
        }
    }
}
