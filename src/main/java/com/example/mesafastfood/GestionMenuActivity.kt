/*
 * Runs a restaurant menu-management screen: it reads a restaurant id from the launching Intent,
 * loads the restaurant row, its active categories and its active products through
 * DatabaseConnection on an IO coroutine scope, and pushes the two lists into horizontal and
 * vertical RecyclerView adapters. Dialogs collect category and product input, each save runs one
 * SQL statement on the IO scope, and a successful write triggers a full reload. A separate path
 * picks a PDF with the system picker, uploads it through PDFUploadManager, stores the returned URL
 * in the database and repaints the PDF button from menuPDFUrl. The lists, menuPDFUrl and the
 * isLoading guard are shared state that is only written on the main thread, and views must be
 * bound by initViews before any callback touches them. A background loop on the same IO scope
 * watches the connection pool every 30 seconds until onDestroy cancels both scopes.
 */
@file:JvmName("GestionMenuActivityLectores")

package com.example.mesafastfood

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.ResultSet
import java.sql.SQLException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Activity holding all menu state; background work goes through ioScope and results come back
 * through withContext(Dispatchers.Main), so every field below is read and written on the main
 * thread.
 */
class GestionMenuActivity : AppCompatActivity() {

    /**
     * The lateinit view fields are bound in initViews; touching any of them before that call
     * throws UninitializedPropertyAccessException, which is why onCreate calls initViews before
     * any loader.
     */
    lateinit var recyclerCategorias: RecyclerView
    lateinit var recyclerProductos: RecyclerView
    lateinit var btnAgregarCategoria: Button
    lateinit var btnAgregarProducto: Button
    lateinit var btnVolver: Button
    lateinit var btnActualizar: Button
    lateinit var progressBar: ProgressBar
    lateinit var spinnerLoading: ProgressBar
    lateinit var textRestaurante: TextView
    lateinit var btnSubirMenuPDF: Button

    /**
     * Zero doubles as the "no id found" marker, so onCreate finishes the screen when both extras
     * are missing or hold 0.
     */
    var restauranteId = 0
    /**
     * Parsed from the "user_data" extra in onCreate; stays null when that extra is absent or an
     * empty string.
     */
    var userData: JSONObject? = null
    /**
     * Written by mostrarURLDelPDF after the startup lookup and by handleUploadResult after a saved
     * upload; actualizarBotonPDF reads it to choose between the upload and view labels.
     */
    var menuPDFUrl: String? = null
    /**
     * Guard shared by both loaders so that only one load runs at a time; set on entry and cleared
     * only by the four result and error callbacks on the main thread.
     */
    var isLoading = false

    // Listas para almacenar datos
    var categorias: List<Categoria> = emptyList()
    /**
     * Both lists are replaced wholesale on each load, never edited in place; the spinner positions
     * in the product dialogs are indices into categorias.
     */
    var productos: List<Producto> = emptyList()

    /**
     * Used as the Log tag for every message in this class.
     */
    val logTag = "GestionMenuActivity"

    /**
     * Neither scope is tied to the lifecycle by itself; onDestroy cancels both explicitly, which
     * also stops the endless pool supervisor loop.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)
    val mainScope = CoroutineScope(Dispatchers.Main)

    // Para manejar los resultados de la selección de archivos PDF
    val pdfRequestCode = 1001
    /**
     * Built on first access with the default synchronized lazy mode, so the first touch from the
     * IO coroutine in checkExistingMenuPdf and the main-thread call in onCreate still share one
     * instance.
     */
    val pdfUploadManager by lazy {
        PDFUploadManager(this)
    }

    /**
     * Output of loadDataInParallel; restaurante is null when the query failed or found no row,
     * while the lists are empty rather than null in those cases.
     */
    data class ResultadoCarga(
        val restaurante: Restaurante?,
        val categorias: List<Categoria>,
        val productos: List<Producto>
    )

    // ===========================================================================
    // ✅ LIFECYCLE
    // ===========================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * The layout must be set before initViews looks up the view ids.
         */
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestion_menu)

        // ✅ DIAGNÓSTICO: Ver TODOS los extras recibidos
        Log.d(logTag, "🔍 DIAGNÓSTICO - Extras recibidos en GestionMenuActivity:")
        /**
         * forEach yields Unit, so the error branch after ?: only runs when extras or its key set
         * is null, not when the bundle is merely empty.
         */
        intent.extras?.keySet()?.forEach { key ->
            val valor = intent.extras?.get(key)
            Log.d(logTag, "   📌 $key = $valor (tipo: ${valor?.javaClass?.simpleName})")
        } ?: Log.e(logTag, "⚠️ No se recibieron extras en el Intent")

        // ✅ Obtener el ID del restaurante
        // Primero intentar con 'id_restaurante'
        restauranteId = intent.getIntExtra("id_restaurante", 0)

        // Si no se encuentra, buscar con la clave alternativa
        if (restauranteId == 0) {
            // Second key tried only when the first gave 0, so callers may pass either
            // "id_restaurante" or "restaurante_id"; if both are set, the first one wins.
            restauranteId = intent.getIntExtra("restaurante_id", 0)
            Log.d(logTag, "🔄 Usando 'restaurante_id' en lugar de 'id_restaurante': $restauranteId")
        }

        // Si aún no tenemos ID válido, mostrar error
        if (restauranteId == 0) {
            Log.e(logTag, "❌❌❌ ERROR CRÍTICO: No se pudo obtener el ID del restaurante")
            Toast.makeText(this, "Error: No se pudo cargar el menú del restaurante", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        Log.d(logTag, "🎯 ID Restaurante final obtenido: $restauranteId")

        val userDataString = intent.getStringExtra("user_data")
        /**
         * Both a missing extra and an empty string give null; a non-empty but malformed string
         * makes the JSONObject constructor throw a JSONException.
         */
        userData = if (!userDataString.isNullOrEmpty()) {
            JSONObject(userDataString)
        } else {
            null
        }

        /**
         * The order matters: views are bound first, adapters are attached to the bound
         * RecyclerViews next, and only then does the load start, whose result calls
         * refreshAdapters.
         */
        initViews()
        setupRecyclerViews()
        /**
         * Starts without the top progress bar; only spinnerLoading is shown, and load errors are
         * logged rather than toasted.
         */
        loadDataSilently()  // Carga silenciosa

        // Verificar si hay PDF de menú existente
        checkExistingMenuPdf()

        // Probar conexión con el servidor
        checkServerConnection()

        /**
         * Fires the manager's own connectivity check; what it reports lives inside
         * PDFUploadManager.
         */
        pdfUploadManager.testServerConnection()

        // Agregar un supervisor del pool
        startPoolSupervisor()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scopes stops pending coroutines at their next suspension point, so
        // withContext(Dispatchers.Main) blocks queued after this never touch the destroyed views.
        ioScope.cancel()
        mainScope.cancel()
    }

    // ===========================================================================
    // ✅ USER INTERFACE
    // ===========================================================================

    fun checkExistingMenuPdf() {
        Log.d(logTag, "═══════════════════════════════════════════════════")
        Log.d(logTag, "🔍 INICIANDO verificarMenuPDFExistente")
        Log.d(logTag, "📌 Restaurante ID: $restauranteId")

        // The database lookup runs on IO and the result is handed to mostrarURLDelPDF on the main
        // thread, which stores it in menuPDFUrl and repaints the button.
        ioScope.launch {
            try {
                Log.d(logTag, "📡 Consultando URL del menú PDF en BD...")

                // Obtener la URL del menú PDF desde la base de datos
                val url = pdfUploadManager.obtenerMenuPDFActual(restauranteId)

                withContext(Dispatchers.Main) {
                    mostrarURLDelPDF(url)
                }

            } catch (e: Exception) {
                // On failure menuPDFUrl keeps its previous value (null at startup), so the button
                // is repainted in whichever state that value selects.
                Log.e(logTag, "❌❌❌ ERROR en verificarMenuPDFExistente")
                Log.e(logTag, "📛 Tipo: ${e.javaClass.simpleName}")
                Log.e(logTag, "📛 Mensaje: ${e.message}")

                withContext(Dispatchers.Main) {
                    // En caso de error, actualizar el botón con estado por defecto
                    actualizarBotonPDF()
                }
            } finally {
                Log.d(logTag, "═══════════════════════════════════════════════════")
            }
        }
    }

    fun checkServerConnection() {
        ioScope.launch {
            try {
                Log.d(logTag, "🔍 PROBANDO CONEXIÓN AL SERVIDOR....")

                val url = "https://menu-server.example/api/upload_menu_pdf.php"
                // A fresh client is built on every call with a 10-second connect timeout; the read
                // timeout stays at the OkHttp default.
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build()

                // Hacer una petición HEAD para verificar
                val request = Request.Builder()
                    .url(url)
                    .head()
                    .build()

                // execute() blocks the calling thread, which is why this runs inside ioScope;
                // network failures surface as exceptions handled in the catch below.
                val response = client.newCall(request).execute()

                Log.d(logTag, "📡 Servidor responde: ${response.code}")
                Log.d(logTag, "📡 Mensaje: ${response.message}")
                // Closing releases the connection; the status code was already read into the
                // Response object, so checking it afterwards still works.
                response.close()

                withContext(Dispatchers.Main) {
                    // A 405 reply counts as reachable; any other status only logs a warning, and
                    // the user sees a toast only when the request throws.
                    if (response.code == 405) { // Método no permitido (esperado para HEAD)
                        Log.d(logTag, "✅✅✅ SERVIDOR ACCESIBLE")
                    } else {
                        Log.w(logTag, "⚠️ Servidor responde pero con código: ${response.code}")
                    }
                }

            } catch (e: Exception) {
                Log.e(logTag, "❌❌❌ ERROR CONECTANDO AL SERVIDOR")
                Log.e(logTag, "📛 Error: ${e.message}")

                withContext(Dispatchers.Main) {
                    Toast.makeText(this@GestionMenuActivity,
                        "❌ No se puede conectar al servidor",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Binds every view field and wires the buttons; each id must exist in activity_gestion_menu or
     * the lookup yields no view.
     */
    private fun initViews() {
        recyclerCategorias = findViewById(R.id.recyclerCategorias)
        recyclerProductos = findViewById(R.id.recyclerProductos)
        btnAgregarCategoria = findViewById(R.id.btnAgregarCategoria)
        btnAgregarProducto = findViewById(R.id.btnAgregarProducto)
        btnVolver = findViewById(R.id.btnVolver)
        btnActualizar = findViewById(R.id.btnActualizar)
        progressBar = findViewById(R.id.progressBar)
        spinnerLoading = findViewById(R.id.spinnerLoading)
        textRestaurante = findViewById(R.id.textRestaurante)
        btnSubirMenuPDF = findViewById(R.id.btnSubirMenuPDF)

        // Configurar listeners
        btnAgregarCategoria.setOnClickListener { handleAddCategoriaClick(it) }
        // Each listener forwards to a named handler so that the click logic can be found and
        // changed in one place.
        btnAgregarProducto.setOnClickListener { handleAddProductoClick(it) }
        btnVolver.setOnClickListener { handleBackClick(it) }
        btnActualizar.setOnClickListener { handleRefreshClick(it) }
        btnSubirMenuPDF.setOnClickListener { handleUploadPdfClick(it) }

        // ✅ ESTILOS CON BUEN CONTRASTE
        textRestaurante.setTextColor(Color.parseColor("#2196F3"))
        btnActualizar.setTextColor(Color.WHITE)
        btnActualizar.setBackgroundColor(Color.parseColor("#4CAF50"))
        btnAgregarCategoria.setTextColor(Color.WHITE)
        btnAgregarCategoria.setBackgroundColor(Color.parseColor("#2196F3"))
        btnAgregarProducto.setTextColor(Color.WHITE)
        btnAgregarProducto.setBackgroundColor(Color.parseColor("#FF9800"))
        btnVolver.setTextColor(Color.WHITE)
        btnVolver.setBackgroundColor(Color.parseColor("#F44336"))
        // Estilo para el botón del menú PDF
        btnSubirMenuPDF.setTextColor(Color.WHITE)
        btnSubirMenuPDF.setBackgroundColor(Color.parseColor("#9C27B0"))
    }

    /**
     * Both adapters start with empty lists; refreshAdapters later swaps in the loaded data through
     * each adapter's actualizarLista.
     */
    fun setupRecyclerViews() {
        val categoriasAdapter = CategoriasGestionAdapter(
            emptyList(),
            editCallback = { categoria ->
                handleCategoriaEdit(categoria)
            },
            deleteCallback = { categoria ->
                handleCategoriaDelete(categoria)
            }
        )

        // Categories scroll sideways in a single row while products use a vertical list.
        recyclerCategorias.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerCategorias.adapter = categoriasAdapter
        recyclerCategorias.isNestedScrollingEnabled = true

        val productosAdapter = ProductosGestionAdapter(
            emptyList(),
            onEditClick = { producto ->
                handleProductoEdit(producto)
            },
            onDeleteClick = { producto ->
                handleProductoDelete(producto)
            },
            onToggleDisponibilidad = { producto ->
                handleProductoToggle(producto)
            }
        )

        // The default LinearLayoutManager orientation is vertical.
        recyclerProductos.layoutManager = LinearLayoutManager(this)
        recyclerProductos.adapter = productosAdapter
        recyclerProductos.isNestedScrollingEnabled = true

        // The 800-pixel height is only decided here, from the product count at the moment of this
        // call; refreshAdapters does not revisit the height on later loads.
        if (productos.size > 5) {
            recyclerProductos.layoutParams.height = 800
        }
    }

    /**
     * Repaints the PDF button from menuPDFUrl alone, so callers must update that field before
     * calling this.
     */
    fun actualizarBotonPDF() {
        Log.d(logTag, "═══════════════════════════════════════════════════")
        Log.d(logTag, "🎨 ACTUALIZANDO BOTÓN PDF")
        Log.d(logTag, "📌 menuPDFUrl: $menuPDFUrl")

        if (!menuPDFUrl.isNullOrEmpty()) {
            Log.d(logTag, "📄 Configurando botón como 'Ver/Actualizar Menú PDF'")

            // Extraer nombre del archivo de la URL si es posible
            val nombreArchivo = try {
                // menuPDFUrl was checked non-empty just above; for a path ending in
                // /menus/carta.pdf the label becomes "carta.pdf", and a URL with no path segment
                // or a parse failure falls back to "Menú PDF".
                Uri.parse(menuPDFUrl!!).lastPathSegment?.substringAfterLast("/") ?: "Menú PDF"
            } catch (e: Exception) {
                "Menú PDF"
            }

            btnSubirMenuPDF.text = "📄 $nombreArchivo\n(Toca para ver o actualizar)"
            btnSubirMenuPDF.setBackgroundColor(Color.parseColor("#4CAF50")) // Verde
        } else {
            Log.d(logTag, "📤 Configurando botón como 'Subir Menú PDF'")
            btnSubirMenuPDF.text = "📤 Subir Menú PDF\n(Sube tu menú aquí para que tus clientes puedan verlo)"
            btnSubirMenuPDF.setBackgroundColor(Color.parseColor("#9C27B0")) // Morado
        }

        Log.d(logTag, "✅ Botón actualizado")
        Log.d(logTag, "═══════════════════════════════════════════════════")
    }

    /**
     * The logging only reports counts and names; the adapter updates at the end are what change
     * the screen.
     */
    fun refreshAdapters() {
        Log.d(logTag, "📊 Actualizando listas - Categorías: ${categorias.size}, Productos: ${productos.size}")

        // Verificar si hay datos
        if (categorias.isEmpty()) {
            Log.w(logTag, "⚠️ No se cargaron categorías")
        } else {
            categorias.forEach { categoria ->
                Log.d(logTag, "📁 Categoría disponible: ${categoria.nombre} (ID: ${categoria.idCategoria})")
            }
        }

        if (productos.isEmpty()) {
            Log.w(logTag, "⚠️ No se cargaron productos")
        } else {
            productos.forEach { producto ->
                Log.d(logTag, "🍔 Producto disponible: ${producto.nombre} (Categoría ID: ${producto.categoriaId})")
            }
        }

        // Actualizar los adapters solo si son del tipo esperado

        // Para CategoriasGestionAdapter
        val categoriasAdapter = recyclerCategorias.adapter
        // The type checks skip the update if another adapter type was ever attached, instead of
        // failing on a cast.
        if (categoriasAdapter is CategoriasGestionAdapter) {
            categoriasAdapter.actualizarLista(categorias)
        }

        // Para ProductosGestionAdapter
        val productosAdapter = recyclerProductos.adapter
        if (productosAdapter is ProductosGestionAdapter) {
            productosAdapter.actualizarLista(productos)
        }
    }

    /**
     * GONE rather than INVISIBLE removes the bar from the layout, so the views around it can shift
     * when it toggles.
     */
    internal fun setProgressBarVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ===========================================================================
    // ✅ EVENT HANDLERS
    // ===========================================================================

    private fun handleAddCategoriaClick(view: View) {
        showAddCategoriaDialog()
    }

    private fun handleAddProductoClick(view: View) {
        // Products need a category to choose in the dialog's spinner, so without any category the
        // dialog is not opened.
        if (categorias.isEmpty()) {
            Toast.makeText(this, "Primero debes crear una categoría...", Toast.LENGTH_SHORT).show()
            return
        }
        showAddProductoDialog()
    }

    private fun handleBackClick(view: View) {
        // Closing the screen also triggers onDestroy, which cancels every running coroutine,
        // including an upload or save still in progress.
        finish()
    }

    private fun handleRefreshClick(view: View) {
        // Uses the visible variant, which shows both indicators and toasts errors; if a load is
        // already running the call does nothing.
        loadDataWithFeedback()
    }

    private fun handleUploadPdfClick(view: View) {
        launchPdfPicker()
    }

    // ===========================================================================
    // ✅ CATEGORÍAS
    // ===========================================================================

    fun showAddCategoriaDialog() {
        // The dialog layout is inflated without a parent because AlertDialog.setView attaches it
        // itself.
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_categoria, null)

        val editNombre = dialogView.findViewById<EditText>(R.id.editNombre)
        val editDescripcion = dialogView.findViewById<EditText>(R.id.editDescripcion)
        val numberOrden = dialogView.findViewById<NumberPicker>(R.id.numberOrden)

        // Configurar NumberPicker
        numberOrden.minValue = 1
        numberOrden.maxValue = 20
        numberOrden.value = categorias.size + 1

        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("➕ Agregar Categoría")
            .setPositiveButton("Guardar") { dialog, which ->
                saveNewCategoria(editNombre, editDescripcion, numberOrden, dialog, which)
            }
            .setNegativeButton("Cancelar", null)

        val dialog = dialogBuilder.create()
        dialog.show()

        // Estilizar botones
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.WHITE)
    }

    private fun saveNewCategoria(
        editNombre: EditText,
        editDescripcion: EditText,
        numberOrden: NumberPicker,
        dialog: DialogInterface,
        which: Int
    ) {
        // Values are trimmed, so a name of only spaces counts as empty and is rejected; an empty
        // description is sent as an empty string, not as NULL.
        val nombre = editNombre.text.toString().trim()
        val descripcion = editDescripcion.text.toString().trim()
        val orden = numberOrden.value

        if (nombre.isEmpty()) {
            Toast.makeText(this, "El nombre es obligatorio", Toast.LENGTH_SHORT).show()
            return
        }

        // The insert runs asynchronously; on success onCategoriaAdded reloads the lists.
        addCategoria(nombre, descripcion, orden)
    }

    private fun handleCategoriaEdit(categoria: Categoria) {
        showEditCategoriaDialog(categoria)
    }

    fun showEditCategoriaDialog(categoria: Categoria) {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_categoria, null)

        val editNombre = dialogView.findViewById<EditText>(R.id.editNombre)
        val editDescripcion = dialogView.findViewById<EditText>(R.id.editDescripcion)
        val numberOrden = dialogView.findViewById<NumberPicker>(R.id.numberOrden)

        // Pre-cargar datos
        editNombre.setText(categoria.nombre)
        editDescripcion.setText(categoria.descripcion ?: "")
        numberOrden.minValue = 1
        numberOrden.maxValue = 50
        // Categoria carries no order field here, so the picker starts at the category's position
        // in the loaded list plus one: the third category shows 3. The maximum here is 50, while
        // the add dialog stops at 20.
        numberOrden.value = categorias.indexOf(categoria) + 1

        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("✏️ Editar Categoría")
            .setPositiveButton("Guardar") { dialog, which ->
                saveEditedCategoria(editNombre, editDescripcion, numberOrden, categoria, dialog, which)
            }
            .setNegativeButton("Cancelar", null)

        val dialog = dialogBuilder.create()
        dialog.show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.WHITE)
    }

    private fun saveEditedCategoria(
        editNombre: EditText,
        editDescripcion: EditText,
        numberOrden: NumberPicker,
        categoria: Categoria,
        dialog: DialogInterface,
        which: Int
    ) {
        val nombre = editNombre.text.toString().trim()
        val descripcion = editDescripcion.text.toString().trim()
        val orden = numberOrden.value

        if (nombre.isEmpty()) {
            Toast.makeText(this, "El nombre es obligatorio", Toast.LENGTH_SHORT).show()
            return
        }

        // Sends the category id with the edited fields; editCategoria updates the row with that
        // id.
        editCategoria(categoria.idCategoria, nombre, descripcion, orden)
    }

    private fun handleCategoriaDelete(categoria: Categoria) {
        showDeleteCategoriaDialog(categoria)
    }

    /**
     * Confirmation step before a soft delete.
     */
    fun showDeleteCategoriaDialog(categoria: Categoria) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("⚠️ Eliminar categoría")
            .setMessage("¿Estás seguro que deseas eliminar la categoría \"${categoria.nombre}\"?")
            .setPositiveButton("Eliminar") { dialog, which ->
                confirmDeleteCategoria(categoria, dialog, which)
            }
            .setNegativeButton("Cancelar", null)

        val dialog = dialogBuilder.create()
        dialog.show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
        // getButton is called again for the background; each call returns the same button once the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.parseColor("#F44336"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.BLACK)
    }

    private fun confirmDeleteCategoria(
        categoria: Categoria,
        dialog: DialogInterface,
        which: Int
    ) {
        // Soft delete: deleteCategoria marks the row 'inactivo', which drops it from the next load
        // because the query keeps only active categories.
        deleteCategoria(categoria.idCategoria)
    }

    // ===========================================================================
    // ✅ PRODUCTOS
    // ===========================================================================

    fun showAddProductoDialog() {
        // Rechecked here because showAddProductoDialog is public and can be called without going
        // through the click handler.
        if (categorias.isEmpty()) {
            Toast.makeText(this, "No hay categorías disponibles", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_producto_gestion, null)

        val spinnerCategoria = dialogView.findViewById<Spinner>(R.id.spinnerCategoria)
        val editNombre = dialogView.findViewById<EditText>(R.id.editNombre)
        val editDescripcion = dialogView.findViewById<EditText>(R.id.editDescripcion)
        val editPrecio = dialogView.findViewById<EditText>(R.id.editPrecio)
        val editIngredientes = dialogView.findViewById<EditText>(R.id.editIngredientes)
        val switchVegetariano = dialogView.findViewById<Switch>(R.id.switchVegetariano)
        val switchVegano = dialogView.findViewById<Switch>(R.id.switchVegano)
        val switchPicante = dialogView.findViewById<Switch>(R.id.switchPicante)

        // Configurar spinner
        val categoriasArray = categorias.map { it.nombre }.toTypedArray()
        // This adapter subclass forces black text on a white background for each dropdown row; the
        // cast relies on the dropdown item layout's root view being a TextView.
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriasArray) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as TextView).setTextColor(Color.BLACK)
                view.setBackgroundColor(Color.WHITE)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategoria.adapter = adapter

        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("➕ Agregar Producto")
            .setPositiveButton("GUARDAR") { dialog, which ->
                saveNewProducto(
                    spinnerCategoria, editNombre, editDescripcion, editPrecio,
                    editIngredientes, switchVegetariano, switchVegano, switchPicante,
                    dialog, which
                )
            }
            .setNegativeButton("CANCELAR") { dialog, which ->
                cancelAddProductoDialog(dialog, which)
            }

        val dialog = dialogBuilder.create()
        dialog.show()

        // Estilizar botones
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

        positiveButton.setTextColor(Color.WHITE)
        positiveButton.setBackgroundColor(Color.parseColor("#4CAF50"))
        negativeButton.setTextColor(Color.WHITE)
        negativeButton.setBackgroundColor(Color.parseColor("#F44336"))

        // The padding values are pixels, not density-independent units.
        positiveButton.setPadding(32, 16, 32, 16)
        negativeButton.setPadding(32, 16, 32, 16)

        spinnerCategoria.setBackgroundColor(Color.WHITE)
    }

    /**
     * Handles both dialogs: a null producto inserts a new row and a non-null one updates that
     * product; dialog and which come from the click listener.
     */
    private fun saveNewProducto(
        spinnerCategoria: Spinner,
        editNombre: EditText,
        editDescripcion: EditText,
        editPrecio: EditText,
        editIngredientes: EditText,
        switchVegetariano: Switch,
        switchVegano: Switch,
        switchPicante: Switch,
        dialog: DialogInterface,
        which: Int,
        producto: Producto? = null
    ) {
        // With a non-empty adapter the spinner starts at position 0, so a position is selected
        // even when the user never touches it.
        val selectedCategoriaPos = spinnerCategoria.selectedItemPosition
        val nombre = editNombre.text.toString().trim()
        val descripcion = editDescripcion.text.toString().trim()
        val precioStr = editPrecio.text.toString().trim()
        val ingredientes = editIngredientes.text.toString().trim()

        // Checked before parsing so that a missing name or price gets its own message.
        if (nombre.isEmpty() || precioStr.isEmpty()) {
            Toast.makeText(this, "Nombre y precio son obligatorios", Toast.LENGTH_SHORT).show()
            return
        }

        val precio = precioStr.toDoubleOrNull()
        if (precio == null || precio <= 0) {
            Toast.makeText(this, "Precio debe ser un número válido", Toast.LENGTH_SHORT).show()
            return
        }

        // Relies on the spinner positions lining up with categorias as described where the spinner
        // is filled.
        val idCategoria = categorias[selectedCategoriaPos].idCategoria

        // The edit dialog passes the product it shows, which is updated instead of added
        if (producto != null) {
            editProducto(
                producto.idProducto, idCategoria, nombre, descripcion, precio, ingredientes,
                switchVegetariano.isChecked, switchVegano.isChecked, switchPicante.isChecked
            )
            // Explicit dismiss; the button click also closes the dialog, so the two paths end the
            // same way.
            dialog.dismiss()
            return
        }

        // The new product is inserted as available and active; availability can later be switched
        // with the toggle.
        addProducto(
            idCategoria,
            nombre,
            descripcion,
            precio,
            ingredientes,
            switchVegetariano.isChecked,
            switchVegano.isChecked,
            switchPicante.isChecked
        )

        dialog.dismiss()
    }

    private fun handleProductoEdit(producto: Producto) {
        showEditProductoDialog(producto)
    }

    fun showEditProductoDialog(producto: Producto) {
        // Silent return: without categories the spinner would be empty and the save could not pick
        // a category id.
        if (categorias.isEmpty()) return

        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_producto_gestion, null)

        val spinnerCategoria = dialogView.findViewById<Spinner>(R.id.spinnerCategoria)
        val editNombre = dialogView.findViewById<EditText>(R.id.editNombre)
        val editDescripcion = dialogView.findViewById<EditText>(R.id.editDescripcion)
        val editPrecio = dialogView.findViewById<EditText>(R.id.editPrecio)
        val editIngredientes = dialogView.findViewById<EditText>(R.id.editIngredientes)
        val switchVegetariano = dialogView.findViewById<Switch>(R.id.switchVegetariano)
        val switchVegano = dialogView.findViewById<Switch>(R.id.switchVegano)
        val switchPicante = dialogView.findViewById<Switch>(R.id.switchPicante)

        // Configurar spinner
        val categoriasArray = categorias.map { it.nombre }.toTypedArray()
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriasArray) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as TextView).setTextColor(Color.BLACK)
                view.setBackgroundColor(Color.WHITE)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategoria.adapter = adapter

        // Pre-cargar datos
        editNombre.setText(producto.nombre)
        editDescripcion.setText(producto.descripcion ?: "")
        // Double.toString shows whole prices with a decimal part, so a stored 10 appears as "10.0"
        // and parses back to the same value on save.
        editPrecio.setText(producto.precio.toString())
        editIngredientes.setText(producto.ingredientes ?: "")
        switchVegetariano.isChecked = producto.esVegetariano
        switchVegano.isChecked = producto.esVegano
        switchPicante.isChecked = producto.esPicante

        // Seleccionar categoría correcta
        val categoriaIndex = categorias.indexOfFirst { it.idCategoria == producto.categoriaId }
        spinnerCategoria.setSelection(if (categoriaIndex >= 0) categoriaIndex else 0)

        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("✏️ Editar Producto")
            .setPositiveButton("GUARDAR") { dialog, which ->
                saveNewProducto(
                    spinnerCategoria, editNombre, editDescripcion, editPrecio,
                    editIngredientes, switchVegetariano, switchVegano, switchPicante,
                    dialog, which, producto
                )
            }
            .setNegativeButton("CANCELAR") { dialog, which ->
                dialog.dismiss()
            }

        val dialog = dialogBuilder.create()
        dialog.show()

        // Estilizar botones
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

        positiveButton.setTextColor(Color.WHITE)
        positiveButton.setBackgroundColor(Color.parseColor("#4CAF50"))
        negativeButton.setTextColor(Color.WHITE)
        negativeButton.setBackgroundColor(Color.parseColor("#F44336"))

        positiveButton.setPadding(32, 16, 32, 16)
        negativeButton.setPadding(32, 16, 32, 16)

        spinnerCategoria.setBackgroundColor(Color.WHITE)
    }

    private fun handleProductoDelete(producto: Producto) {
        showDeleteProductoDialog(producto)
    }

    /**
     * Confirmation step before the product is soft-deleted.
     */
    fun showDeleteProductoDialog(producto: Producto) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("⚠️ Eliminar producto")
            .setMessage("¿Estás seguro que deseas eliminar el producto \"${producto.nombre}\"?")
            .setPositiveButton("Eliminar") { dialog, which ->
                confirmDeleteProducto(producto, dialog, which)
            }
            .setNegativeButton("Cancelar", null)

        val dialog = dialogBuilder.create()
        dialog.show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.parseColor("#F44336"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.BLACK)
    }

    private fun confirmDeleteProducto(
        producto: Producto,
        dialog: DialogInterface,
        which: Int
    ) {
        // deleteProducto sets estado to 'inactivo'; the load query keeps only active products, so
        // the product disappears after the reload.
        deleteProducto(producto.idProducto)
    }

    private fun handleProductoToggle(producto: Producto) {
        toggleProductoDisponibilidad(producto)
    }

    /**
     * Flips availability by writing the opposite value straight to the database; no progress
     * indicator is shown for this.
     */
    fun toggleProductoDisponibilidad(producto: Producto) {
        // Only the exact value "disponible" becomes "agotado"; any other value, including null,
        // becomes "disponible".
        val nuevaDisponibilidad = if (producto.disponibilidad == "disponible") "agotado" else "disponible"

        // On success onProductoToggled runs a silent reload, so the switch state the user sees
        // comes from the database afterwards.
        ioScope.launch {
            try {
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    UPDATE productos 
                    SET disponibilidad = ? 
                    WHERE id_producto = ?
                    """,
                    listOf(nuevaDisponibilidad, producto.idProducto)
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onProductoToggled(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onProductoToggleError(e)
                }
            }
        }
    }

    // ===========================================================================
    // ✅ UTILITY METHODS
    // ===========================================================================

    private fun cancelAddProductoDialog(dialog: DialogInterface, which: Int) {
        // Closes the dialog without writing anything.
        dialog.dismiss()
    }

    private fun retryPdfUpload(dialog: DialogInterface, which: Int) {
        // Opens the picker again; the previously chosen file is not reused.
        launchPdfPicker()
    }

    private fun showLogcatHint(dialog: DialogInterface, which: Int) {
        // Points the user to the log output that the upload path writes in detail.
        Toast.makeText(this, "Revisa Logcat para más detalles", Toast.LENGTH_SHORT).show()
    }

    private fun openPdfFromDialog(url: String, dialog: DialogInterface, which: Int) {
        // Forwarded so the success dialog's button lambda stays a one-line call.
        openPdfUrl(url)
    }

    private fun copyPdfUrlFromDialog(url: String, dialog: DialogInterface, which: Int) {
        // Puts the URL on the system clipboard under the label given to ClipData, replacing
        // whatever was there.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("URL Menú PDF", url)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "URL copiada al portapapeles", Toast.LENGTH_SHORT).show()
    }

    // ===========================================================================
    // ✅ PDF PICKER METHODS
    // ===========================================================================

    fun launchPdfPicker() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choice to PDFs whose content can be
        // opened as a stream, which the upload needs to read the file.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "application/pdf"
            addCategory(Intent.CATEGORY_OPENABLE)
        }

        try {
            // The chosen document comes back through onActivityResult with pdfRequestCode;
            // ActivityNotFoundException is thrown when no app can handle the request.
            startActivityForResult(Intent.createChooser(intent, "Seleccionar menú en PDF"), pdfRequestCode)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "Instala un administrador de archivos", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes, or a cancelled picker, are ignored without any
        // message.
        if (requestCode == pdfRequestCode && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            if (uri != null) {
                // The URI is handed to uploadPdf, which reads the name and file on the IO scope.
                uploadPdf(uri)
            } else {
                Toast.makeText(this, "No se seleccionó ningún archivo", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ===========================================================================
    // ✅ PDF MANAGEMENT
    // ===========================================================================

    fun uploadPdf(uri: Uri) {
        Log.d(logTag, "═══════════════════════════════════════════════════")
        Log.d(logTag, "🎬 INICIANDO PROCESO DE SUBIDA DE PDF")
        Log.d(logTag, "📌 Restaurante ID: $restauranteId")
        Log.d(logTag, "📌 URI recibida: $uri")

        // Shown here on the main thread before the background work starts; handleUploadResult or
        // handleUploadException hides it again.
        spinnerLoading.visibility = View.VISIBLE
        Log.d(logTag, "⏳ Spinner de carga visible")

        ioScope.launch {
            try {
                // Obtener el nombre del archivo
                Log.d(logTag, "📝 Obteniendo nombre del archivo...")
                // Resolving the display name uses the content resolver, so it runs inside the IO
                // coroutine together with the upload.
                val fileName = getFileNameFromUri(uri)
                Log.d(logTag, "✅ Nombre del archivo: $fileName")

                // Subir usando PDFUploadManager
                Log.d(logTag, "📤 Subiendo PDF usando PDFUploadManager...")
                // uploadPDF reports success or failure through its UploadResult; only thrown
                // exceptions reach the catch below.
                val result = pdfUploadManager.uploadPDF(
                    restauranteId = restauranteId,
                    pdfUri = uri,
                    fileName = fileName
                )

                withContext(Dispatchers.Main) {
                    // The URL is not stored yet at this point; handleUploadResult saves it to the
                    // database first and only then updates menuPDFUrl.
                    handleUploadResult(result, fileName)
                }

            } catch (e: Exception) {
                Log.e(logTag, "❌❌❌ EXCEPCIÓN EN subirPDF")
                Log.e(logTag, "📛 Tipo: ${e.javaClass.simpleName}")
                Log.e(logTag, "📛 Mensaje: ${e.message}")
                Log.e(logTag, "📛 Stack trace completo:")
                e.printStackTrace()

                withContext(Dispatchers.Main) {
                    // The exception text ends up in the error dialog through
                    // handleUploadException.
                    handleUploadException(e)
                }
            } finally {
                Log.d(logTag, "═══════════════════════════════════════════════════")
            }
        }
    }

    /**
     * Guarda la URL del menú PDF en la base de datos y verifica el guardado
     */
    suspend fun saveMenuPdfUrl(url: String, nombreArchivo: String) {
        Log.d(logTag, "═══════════════════════════════════════════════════")
        Log.d(logTag, "💾 EJECUTANDO guardarURLMenuPDF")
        Log.d(logTag, "📌 URL a guardar: $url")
        Log.d(logTag, "📌 Nombre archivo: $nombreArchivo")

        // Switches to IO for the database calls; when called from mainScope this suspends the
        // main-thread coroutine without blocking the UI.
        withContext(Dispatchers.IO) {
            try {
                // ✅ USAR EL PDFUPLOADMANAGER PARA GUARDAR
                Log.d(logTag, "📡 Llamando a actualizarMenuPDFEnRestaurante...")
                // A false result is turned into an exception below, so the caller only has to
                // handle the exception path.
                val guardado = pdfUploadManager.actualizarMenuPDFEnRestaurante(restauranteId, url)

                Log.d(logTag, "📊 Resultado de guardado en BD: $guardado")

                if (guardado) {
                    Log.d(logTag, "✅✅✅ URL GUARDADA EXITOSAMENTE EN BD")

                    // Verificar el guardado tras una pequeña pausa
                    delay(500)
                    val urlVerificada = pdfUploadManager.obtenerMenuPDFActual(restauranteId)

                    Log.d(logTag, "🔍 URL verificada después de guardar: $urlVerificada")

                    if (urlVerificada == url) {
                        Log.d(logTag, "✅✅✅ VERIFICACIÓN EXITOSA - URL COINCIDE")
                    } else {
                        Log.w(logTag, "⚠️ ADVERTENCIA: URL guardada no coincide con la verificada")
                        Log.w(logTag, "  • Guardada: $url")
                        Log.w(logTag, "  • Verificada: $urlVerificada")
                    }
                } else {
                    Log.e(logTag, "❌❌❌ FALLO AL GUARDAR URL EN BD")
                    // Thrown inside the try, so it is logged by the catch below and then rethrown
                    // to handleUploadResult, which shows the error dialog.
                    throw IllegalStateException("No se pudo guardar la URL del menú en la base de datos")
                }

            } catch (e: Exception) {
                Log.e(logTag, "❌❌❌ EXCEPCIÓN en guardarURLMenuPDF")
                Log.e(logTag, "📛 Tipo: ${e.javaClass.simpleName}")
                Log.e(logTag, "📛 Mensaje: ${e.message}")
                Log.e(logTag, "📛 Stack trace:")
                e.printStackTrace()
                // Rethrown after logging so the caller decides how to report the failure.
                throw e
            } finally {
                Log.d(logTag, "═══════════════════════════════════════════════════")
            }
        }
    }

    // ===========================================================================
    // ✅ DATA LOADING
    // ===========================================================================

    fun loadDataWithFeedback() {
        // Returns at once while another load runs; the flag is only checked and changed on the
        // main thread, so two taps cannot both start a load.
        if (isLoading) return

        isLoading = true
        // Unlike the silent variant this also shows the top progress bar, which applyLoadResult or
        // showLoadError hides again.
        setProgressBarVisible(true)
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // After 10,000 ms the load is cancelled and carga becomes null, which
                // applyLoadResult only logs, so a timeout shows no toast.
                val carga = withTimeoutOrNull(10000) {
                    loadDataInParallel()
                }

                withContext(Dispatchers.Main) {
                    applyLoadResult(carga)
                }
            } catch (e: Exception) {
                // Exceptions rethrown by loadDataInParallel end here and become a toast with a
                // message chosen by exception type.
                withContext(Dispatchers.Main) {
                    showLoadError(e)
                }
            }
        }
    }

    fun loadDataSilently() {
        // Same guard as loadDataWithFeedback; a silent load started while another load runs is
        // dropped, not queued.
        if (isLoading) return

        isLoading = true
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // Same 10-second limit; on timeout applySilentLoadResult gets null and only clears
                // the indicator and the flag.
                val carga = withTimeoutOrNull(10000) {
                    loadDataInParallel()
                }

                withContext(Dispatchers.Main) {
                    applySilentLoadResult(carga)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Errors from a silent load are only logged; the user sees no message.
                    showSilentLoadError(e)
                }
            }
        }
    }

    /**
     * Runs the three queries one after another on IO; a query that fails inside executeQuerySimple
     * leaves its part empty or null instead of aborting, and only exceptions thrown out of the
     * whole block reach the catch at the end.
     */
    suspend fun loadDataInParallel(): ResultadoCarga = withContext(Dispatchers.IO) {
        try {
            Log.d(logTag, "🔄 Iniciando carga de datos para restaurante ID: $restauranteId")

            var categoriasCargadas: List<Categoria> = emptyList()
            var productosCargados: List<Producto> = emptyList()

            // ✅ CONSULTA 1: Información del restaurante
            var restaurante: Restaurante? = null
            // Maps the single restaurant row; optional columns go through the read helpers, so for
            // example a NULL costo_envio becomes 0.0 and a NULL modo_pago becomes "gratuito".
            val restauranteResult = DatabaseConnection.executeQuerySimple(
                this@GestionMenuActivity,
                "SELECT * FROM restaurantes WHERE id_restaurante = ?",
                listOf(restauranteId)
            ) { statement ->
                val resultSet = statement.executeQuery()
                // No matching row yields null inside a successful Result, so restaurante can be
                // null even on the success branch below.
                if (resultSet.next()) {
                    Restaurante(
                        idRestaurante = resultSet.getInt("id_restaurante"),
                        nombre = resultSet.getString("nombre"),
                        descripcion = resultSet.readString("descripcion"),
                        direccion = resultSet.getString("direccion"),
                        ciudad = resultSet.readString("ciudad") ?: "",
                        barrio = resultSet.readString("barrio") ?: "",
                        pais = resultSet.readString("pais") ?: "",
                        telefono = resultSet.readString("telefono"),
                        email = resultSet.readString("email"),
                        latitud = resultSet.getDouble("latitud"),
                        longitud = resultSet.getDouble("longitud"),
                        idPropietario = resultSet.getInt("id_propietario"),
                        tipoEstablecimiento = resultSet.readString("tipo_establecimiento") ?: "",
                        estado = resultSet.getString("estado"),
                        horarioApertura = resultSet.readString("horario_apertura"),
                        horarioCierre = resultSet.readString("horario_cierre"),
                        diasAbierto = resultSet.readString("dias_abierto"),
                        logoUrl = resultSet.readString("logo_url"),
                        bannerUrl = resultSet.readString("banner_url"),
                        tiempoPreparacionPromedio = resultSet.readInt("tiempo_preparacion_promedio") ?: 0,
                        costoEnvio = resultSet.readDouble("costo_envio") ?: 0.0,
                        radioEntrega = resultSet.readInt("radio_entrega") ?: 0,
                        creadoEn = resultSet.readString("creado_en"),
                        habilitarDomicilio = resultSet.readBoolean("habilitar_domicilio") ?: false,
                        costoDomicilio = resultSet.readDouble("costo_domicilio") ?: 0.0,
                        modoPago = resultSet.readString("modo_pago") ?: "gratuito",
                        activacionIva = resultSet.readInt("activacion_iva") ?: 0
                    )
                } else null
            }

            // A successful query with no row still takes this branch and logs a null name; the
            // else branch is only reached when the query itself failed.
            if (restauranteResult.isSuccess) {
                restaurante = restauranteResult.getOrNull()
                Log.d(logTag, "✅ Restaurante cargado: ${restaurante?.nombre}")
            } else {
                Log.e(logTag, "❌ No se encontró restaurante con ID: $restauranteId")
            }

            // ✅ CONSULTA 2: Categorías del menú
            val categoriasResult = DatabaseConnection.executeQuerySimple(
                this@GestionMenuActivity,
                "SELECT * FROM categorias_menu WHERE id_restaurante = ? AND estado = 'activo' ORDER BY orden, creado_en",
                listOf(restauranteId)
            ) { statement ->
                val resultSet = statement.executeQuery()
                // The counter only numbers the log lines; it is not stored.
                val categoriasList = ArrayList<Categoria>()
                var count = 0

                while (resultSet.next()) {
                    count++
                    categoriasList.add(
                        Categoria(
                            idCategoria = resultSet.getInt("id_categoria"),
                            nombre = resultSet.getString("nombre"),
                            descripcion = resultSet.readString("descripcion"),
                            restauranteId = resultSet.getInt("id_restaurante"),
                            estado = resultSet.getString("estado"),
                            creadoEn = resultSet.readString("creado_en")
                        )
                    )
                    // Logging reads the same columns a second time from the current row.
                    Log.d(logTag, "📁 Categoría $count: ${resultSet.getString("nombre")} (ID: ${resultSet.getInt("id_categoria")})")
                }

                categoriasList
            }

            if (categoriasResult.isSuccess) {
                // A failed categories query leaves categoriasCargadas empty, which the screen
                // shows as an empty list rather than as an error.
                categoriasCargadas = categoriasResult.getOrNull() ?: emptyList()
                Log.d(logTag, "✅ Categorías cargadas: ${categoriasCargadas.size}")
            }

            // ✅ CONSULTA 3: Productos del menú
            val productosResult = DatabaseConnection.executeQuerySimple(
                this@GestionMenuActivity,
                """
                    SELECT p.*, c.nombre as categoria_nombre 
                    FROM productos p
                    LEFT JOIN categorias_menu c ON p.id_categoria = c.id_categoria
                    WHERE p.id_restaurante = ? AND p.estado = 'activo'
                    ORDER BY p.creado_en DESC
                    """,
                listOf(restauranteId)
            ) { statement ->
                val resultSet = statement.executeQuery()
                // Built the same way as the category list; the query returns active products
                // ordered with the newest first.
                val productosList = ArrayList<Producto>()
                var count = 0

                while (resultSet.next()) {
                    count++
                    productosList.add(
                        Producto(
                            idProducto = resultSet.getInt("id_producto"),
                            idRestaurante = resultSet.getInt("id_restaurante"),
                            categoriaId = resultSet.getInt("id_categoria"),
                            nombre = resultSet.getString("nombre"),
                            descripcion = resultSet.readString("descripcion"),
                            precio = resultSet.getDouble("precio"),
                            precioPromocion = resultSet.readDouble("precio_promocion"),
                            imagenUrl = resultSet.readString("imagen_url"),
                            ingredientes = resultSet.readString("ingredientes"),
                            alergenos = resultSet.readString("alergenos"),
                            tiempoPreparacion = resultSet.readInt("tiempo_preparacion") ?: 0,
                            esVegetariano = resultSet.getBoolean("es_vegetariano"),
                            esVegano = resultSet.getBoolean("es_vegano"),
                            esPicante = resultSet.getBoolean("es_picante"),
                            disponibilidad = resultSet.getString("disponibilidad"),
                            orden = resultSet.readInt("orden") ?: 0,
                            estado = resultSet.getString("estado"),
                            creadoEn = resultSet.readString("creado_en")
                        )
                    )
                    // Products keep their category id even when the LEFT JOIN found no category
                    // row, so they still appear in the list.
                    Log.d(logTag, "🍔 Producto $count: ${resultSet.getString("nombre")} (Categoría: ${resultSet.getInt("id_categoria")})")
                }

                productosList
            }

            if (productosResult.isSuccess) {
                // As with categories, a failed query becomes an empty list.
                productosCargados = productosResult.getOrNull() ?: emptyList()
                Log.d(logTag, "✅ Productos cargados: ${productosCargados.size}")
            }

            // ✅ Ejecutar actualización de UI en el hilo principal
            withContext(Dispatchers.Main) {
                // Written on the main thread so the fields are only touched there; applyLoadResult
                // or applySilentLoadResult assign the same lists again and refresh the adapters.
                categorias = categoriasCargadas
                productos = productosCargados
            }

            // Returns the same lists that were just assigned, together with the restaurant, which
            // is null when the query failed or found no row.
            return@withContext ResultadoCarga(restaurante, categoriasCargadas, productosCargados)

        } catch (e: Exception) {
            Log.e(logTag, "❌ Error en carga paralela con DatabaseConnection: ${e.message}")
            e.printStackTrace()

            // The pool status is read only to log it alongside the failure.
            val estado = DatabaseConnection.obtenerEstadoPoolBreve()
            Log.e(logTag, "📊 Estado pool error: $estado")

            // Rethrown so the calling loader can show or log the error; withTimeoutOrNull also
            // passes this exception through.
            throw e
        }
    }

    // ===========================================================================
    // ✅ HELPER METHODS - CATEGORÍAS
    // ===========================================================================

    fun addCategoria(nombre: String, descripcion: String, orden: Int) {
        // Shows the indicator before the insert; onCategoriaAdded or onCategoriaAddError hides it
        // again.
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // New categories are created as 'activo' with the database server's NOW() as
                // creation time; the result is true only when at least one row was inserted.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    INSERT INTO categorias_menu 
                    (id_restaurante, nombre, descripcion, orden, estado, creado_en) 
                    VALUES (?, ?, ?, ?, 'activo', NOW())
                    """,
                    listOf(restauranteId, nombre, descripcion, orden)
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    // A Result that failed inside executeQuerySimple is handled by
                    // onCategoriaAdded, which treats it like zero rows.
                    onCategoriaAdded(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onCategoriaAddError(e)
                }
            }
        }
    }

    fun editCategoria(idCategoria: Int, nombre: String, descripcion: String, orden: Int) {
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // Updates name, description and order by id; zero affected rows (for example an
                // unknown id) comes back as false and shows the error toast.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    UPDATE categorias_menu 
                    SET nombre = ?, descripcion = ?, orden = ? 
                    WHERE id_categoria = ?
                    """,
                    listOf(nombre, descripcion, orden, idCategoria)
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onCategoriaEdited(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onCategoriaEditError(e)
                }
            }
        }
    }

    fun deleteCategoria(idCategoria: Int) {
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // Soft delete: the row stays in the table with estado 'inactivo', and the load
                // query hides it because it filters on 'activo'.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    UPDATE categorias_menu 
                    SET estado = 'inactivo' 
                    WHERE id_categoria = ?
                    """,
                    listOf(idCategoria)
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onCategoriaDeleted(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onCategoriaDeleteError(e)
                }
            }
        }
    }

    // ===========================================================================
    // ✅ HELPER METHODS - PRODUCTOS
    // ===========================================================================

    fun addProducto(
        idCategoria: Int,
        nombre: String,
        descripcion: String,
        precio: Double,
        ingredientes: String,
        esVegetariano: Boolean,
        esVegano: Boolean,
        esPicante: Boolean
    ) {
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // New products always start as 'disponible' and 'activo'; the nine placeholders
                // are filled in the order of the list below.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    INSERT INTO productos 
                    (id_restaurante, id_categoria, nombre, descripcion, precio, ingredientes, 
                     disponibilidad, es_vegetariano, es_vegano, es_picante, estado, creado_en) 
                    VALUES (?, ?, ?, ?, ?, ?, 'disponible', ?, ?, ?, 'activo', NOW())
                    """,
                    listOf(
                        restauranteId, idCategoria, nombre, descripcion, precio,
                        ingredientes, esVegetariano, esVegano, esPicante
                    )
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onProductoAdded(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onProductoAddError(e)
                }
            }
        }
    }

    fun editProducto(
        idProducto: Int,
        idCategoria: Int,
        nombre: String,
        descripcion: String,
        precio: Double,
        ingredientes: String,
        esVegetariano: Boolean,
        esVegano: Boolean,
        esPicante: Boolean
    ) {
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // The id goes last to match the WHERE placeholder; availability and estado are
                // left unchanged by this statement.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    UPDATE productos 
                    SET id_categoria = ?, nombre = ?, descripcion = ?, precio = ?, ingredientes = ?, 
                        es_vegetariano = ?, es_vegano = ?, es_picante = ? 
                    WHERE id_producto = ?
                    """,
                    listOf(
                        idCategoria, nombre, descripcion, precio, ingredientes,
                        esVegetariano, esVegano, esPicante, idProducto
                    )
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onProductoEdited(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Edit failures share the add-error callback, which hides the indicators and
                    // toasts the exception message.
                    onProductoAddError(e)
                }
            }
        }
    }

    fun deleteProducto(idProducto: Int) {
        spinnerLoading.visibility = View.VISIBLE

        ioScope.launch {
            try {
                // Soft delete: products keep their row and only leave the list because the load
                // filters on estado 'activo'.
                val result = DatabaseConnection.executeQuerySimple(
                    this@GestionMenuActivity,
                    """
                    UPDATE productos 
                    SET estado = 'inactivo' 
                    WHERE id_producto = ?
                    """,
                    listOf(idProducto)
                ) { statement ->
                    statement.executeUpdate() > 0
                }

                withContext(Dispatchers.Main) {
                    onProductoDeleted(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onProductoDeleteError(e)
                }
            }
        }
    }

    // ===========================================================================
    // ✅ CALLBACKS DE MÉTODOS DE BD
    // ===========================================================================

    private fun applyLoadResult(result: ResultadoCarga?) {
        // Indicators and the flag are cleared before the null check, so a timed-out load still
        // lets the next refresh run.
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        isLoading = false

        // result is null only when withTimeoutOrNull expired, because loadDataInParallel itself
        // returns a non-null value or throws.
        if (result != null) {
            this.categorias = result.categorias
            this.productos = result.productos

            // IMPORTANTE: Actualizar los adapters
            refreshAdapters()

            // Mostrar información útil
            if (categorias.isEmpty()) {
                Log.w(logTag, "⚠️ No se cargaron categorías")
            } else {
                Log.d(logTag, "📁 ${categorias.size} categorías cargadas")
                categorias.forEachIndexed { index, cat ->
                    Log.d(logTag, "  ${index + 1}. ${cat.nombre}")
                }
            }

            if (productos.isEmpty()) {
                Log.w(logTag, "⚠️ No se cargaron productos")
            } else {
                Log.d(logTag, "🍔 ${productos.size} productos cargados")
            }
        } else {
            Log.e(logTag, "❌ Error en applyLoadResult: result es null")
        }
    }

    /**
     * Clears the same state as applyLoadResult so that a failed load does not leave isLoading
     * stuck at true.
     */
    private fun showLoadError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        isLoading = false

        Log.e("GestionMenuActivity", "❌ Error cargando datos: ${e.message}")

        // The SQL error codes are mapped to fixed messages and any other code is shown as a
        // number; SocketTimeoutException is tested before IOException because it is a subclass and
        // would otherwise get the generic connection message.
        val errorMessage = when (e) {
            is java.sql.SQLException -> {
                when (e.errorCode) {
                    1045 -> "Error de autenticación con la base de datos"
                    2003 -> "No se puede conectar al servidor"
                    1146 -> "Una tabla no existe en la base de datos"
                    else -> "Error de base de datos (${e.errorCode})"
                }
            }
            is java.net.SocketTimeoutException -> "Tiempo de conexión agotado"
            is java.io.IOException -> "Error de conexión a internet"
            else -> "Error: ${e.message?.take(80)}"
        }

        Toast.makeText(this, "❌ $errorMessage", Toast.LENGTH_LONG).show()
    }

    /**
     * A null result (timeout) clears the indicator and the flag but leaves the current lists and
     * adapters untouched.
     */
    private fun applySilentLoadResult(result: ResultadoCarga?) {
        spinnerLoading.visibility = View.GONE
        isLoading = false

        if (result != null) {
            this.categorias = result.categorias
            this.productos = result.productos

            refreshAdapters()

            Log.d(logTag, "✅ Carga silenciosa completada - " +
                    "Categorías: ${categorias.size}, Productos: ${productos.size}")
        }
    }

    /**
     * Resets the same state as the success path so that later loads are not blocked.
     */
    private fun showSilentLoadError(e: Exception) {
        spinnerLoading.visibility = View.GONE
        isLoading = false
        Log.e(logTag, "❌ Error en carga silenciosa: ${e.message}")
    }

    /**
     * Receives the startup lookup result; null and empty both count as "no PDF configured".
     */
    private fun mostrarURLDelPDF(url: String?) {
        Log.d(logTag, "═══════════════════════════════════════════════════")
        Log.d(logTag, "📄 RECIBIENDO URL DE BASE DE DATOS")

        // ✅ GUARDAR LA URL EN LA VARIABLE GLOBAL
        menuPDFUrl = url

        if (!url.isNullOrEmpty()) {
            // Extraer nombre del archivo de la URL
            val nombreArchivo = try {
                // Same label extraction as actualizarBotonPDF: a path ending in /carta.pdf gives
                // "carta.pdf", and a missing segment or a parse error gives "Menú PDF".
                Uri.parse(url).lastPathSegment?.substringAfterLast("/") ?: "Menú PDF"
            } catch (e: Exception) {
                "Menú PDF"
            }

            Log.d(logTag, "✅ URL VÁLIDA ENCONTRADA: $url")
            Log.d(logTag, "✅ Nombre archivo: $nombreArchivo")

            // Mostrar toast de confirmación
            Toast.makeText(this, "✅ Menú PDF cargado: $nombreArchivo", Toast.LENGTH_SHORT).show()

        } else {
            Log.w(logTag, "📭 No hay PDF en la BD - URL es null o vacía")
            Log.w(logTag, "   • Valor recibido: $url")

            // Mostrar toast informativo
            Toast.makeText(this, "ℹ️ No hay menú PDF configurado", Toast.LENGTH_SHORT).show()
        }

        // Actualizar el botón según el estado de la URL
        actualizarBotonPDF()

        Log.d(logTag, "═══════════════════════════════════════════════════")
    }

    /**
     * Runs on the main thread; the spinner is hidden first on every path, before the URL is saved.
     */
    private fun handleUploadResult(result: PDFUploadManager.UploadResult, nombreArchivo: String) {
        spinnerLoading.visibility = View.GONE
        Log.d(logTag, "🔍 handleUploadResult - ${result.success}")

        if (result.success) {
            val url = result.url
            if (!url.isNullOrEmpty()) {
                Log.d(logTag, "✅✅✅ PDF SUBIDO EXITOSAMENTE")
                Log.d(logTag, "📍 URL obtenida: $url")

                // ✅ Guardar la URL en la BD
                mainScope.launch {
                    Log.d(logTag, "💾 Guardando URL en BD...")
                    try {
                        saveMenuPdfUrl(url, nombreArchivo)
                    } catch (e: Exception) {
                        // Cancellation from onDestroy is rethrown so it ends the coroutine instead
                        // of opening an error dialog on a closing screen.
                        if (e is kotlinx.coroutines.CancellationException) throw e
                        handleUploadException(e)
                        return@launch
                    }

                    // Actualizar la variable local
                    menuPDFUrl = url
                    actualizarBotonPDF()

                    // Mostrar diálogo de éxito
                    mostrarDialogoExito(url)

                    // Recargar datos para confirmar
                    loadDataWithFeedback()
                }
            } else {
                // A successful upload without a URL is reported as an error, and nothing is
                // stored.
                Log.e(logTag, "❌ URL vacía después de subir")
                actualizarBotonPDF()
                mostrarDialogoError("Error: URL vacía")
            }
        } else {
            // A null error text from the manager is replaced by a generic message.
            val error = result.error ?: "Error desconocido"
            Log.e(logTag, "❌ Error en uploadPDF: $error")
            actualizarBotonPDF()

            // ✅ MOSTRAR DIÁLOGO DE ERROR CON ACCIÓN
            mostrarDialogoError(error)
        }
    }

    private fun handleUploadException(e: Exception) {
        spinnerLoading.visibility = View.GONE
        Log.e(logTag, "❌ Excepción en uploadPDF: ${e.message}")
        // toString includes the exception class name as well as its message, unlike the
        // message-only text in other toasts.
        mostrarDialogoError(e.toString())
    }

    /**
     * Both button handlers receive the uploaded URL through the closure; the negative button only
     * closes the dialog.
     */
    fun mostrarDialogoExito(url: String) {
        AlertDialog.Builder(this)
            .setTitle("✅ Menú PDF Subido")
            .setMessage("El menú PDF se subió exitosamente.\n\nURL: $url")
            .setPositiveButton("Abrir PDF") { dialog, which ->
                openPdfFromDialog(url, dialog, which)
            }
            .setNegativeButton("Cerrar", null)
            .setNeutralButton("Copiar URL") { dialog, which ->
                copyPdfUrlFromDialog(url, dialog, which)
            }
            .create()
            .show()
    }

    /**
     * The listed causes are fixed advice text shown for any error; the retry button opens the
     * picker again instead of re-sending the same file.
     */
    fun mostrarDialogoError(error: String) {
        AlertDialog.Builder(this)
            .setTitle("❌ Error al subir PDF")
            .setMessage("No se pudo subir el menú PDF.\n\nError: $error\n\nAsegúrate de:\n" +
                    "1. Tener conexión a internet\n" +
                    "2. El archivo no exceda 3MB\n" +
                    "3. El archivo sea un PDF válido")
            .setPositiveButton("Reintentar") { dialog, which ->
                retryPdfUpload(dialog, which)
            }
            .setNegativeButton("Cancelar", null)
            .setNeutralButton("Ver logs") { dialog, which ->
                showLogcatHint(dialog, which)
            }
            .create()
            .show()
    }

    /**
     * getOrDefault(false) treats both a failed Result and zero inserted rows as an error; only a
     * true result reloads the lists.
     */
    private fun onCategoriaAdded(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Categoría agregada exitosamente", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al agregar categoría", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs when the coroutine itself threw; hides the indicators and shows the exception message.
     */
    private fun onCategoriaAddError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Same pattern as onCategoriaAdded: a true result reloads with visible feedback and any other
     * outcome toasts an error.
     */
    private fun onProductoAdded(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Producto agregado exitosamente", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al agregar producto", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onProductoAddError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Also shown after an edit whose error path used onProductoAddError; only this success path
     * reloads the lists.
     */
    private fun onProductoEdited(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Producto actualizado", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al actualizar producto", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toggle showed no indicator, so there is nothing to hide; success reloads silently so the
     * switch reflects the stored value.
     */
    private fun onProductoToggled(result: Result<Boolean>) {
        if (result.getOrDefault(false)) {
            loadDataSilently()
        } else {
            Toast.makeText(this, "❌ Error al actualizar disponibilidad", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onProductoToggleError(e: Exception) {
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reload on success keeps the category row and the product dialogs' spinner order in step with
     * the database.
     */
    private fun onCategoriaEdited(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Categoría actualizada", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al actualizar categoría", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCategoriaEditError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * After a successful soft delete the reload drops the category, while its products stay listed
     * because they remain active.
     */
    private fun onCategoriaDeleted(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Categoría eliminada", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al eliminar categoría", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCategoriaDeleteError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Success reloads the list, which no longer contains the product because its estado is now
     * 'inactivo'.
     */
    private fun onProductoDeleted(result: Result<Boolean>) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE

        if (result.getOrDefault(false)) {
            Toast.makeText(this, "✅ Producto eliminado", Toast.LENGTH_SHORT).show()
            loadDataWithFeedback()
        } else {
            Toast.makeText(this, "❌ Error al eliminar producto", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onProductoDeleteError(e: Exception) {
        setProgressBarVisible(false)
        spinnerLoading.visibility = View.GONE
        Toast.makeText(this, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Tries the provider's display name first and then the last path segment; any exception falls
     * back to a generated name.
     */
    fun getFileNameFromUri(uri: Uri): String {
        var fileName: String? = null

        try {
            // Only content URIs are queried; other schemes go straight to the path-based fallback.
            if (uri.scheme == "content") {
                val cursor = contentResolver.query(uri, null, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        // getColumnIndex returns -1 when the provider has no display-name column,
                        // so fileName stays null and the fallback below runs.
                        if (displayNameIndex != -1) {
                            fileName = it.getString(displayNameIndex)
                        }
                    }
                }
            }

            if (fileName == null) {
                // For a path like /storage/Download/carta.pdf the cut is at the last slash and the
                // name becomes "carta.pdf"; a path without a slash is kept whole.
                fileName = uri.path
                val cut = fileName?.lastIndexOf('/') ?: -1
                if (cut != -1) {
                    fileName = fileName?.substring(cut + 1)
                }
            }
        } catch (e: Exception) {
            // Generated names combine the restaurant id and the current milliseconds, for example
            // menu_7_1700000000000.pdf for restaurant 7.
            fileName = "menu_${restauranteId}_${System.currentTimeMillis()}.pdf"
        }

        // Covers a URI with neither a display name nor a path, where fileName is still null.
        return fileName ?: "menu_${restauranteId}_${System.currentTimeMillis()}.pdf"
    }

    fun openPdfUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task instead of on top of
                // this screen's back stack.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // When no app resolves the intent, a plain ACTION_VIEW intent is started anyway; if
            // that also finds no handler, the thrown exception ends in the toast below.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } catch (e: Exception) {
            Toast.makeText(this, "No se pudo abrir el PDF", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resets the whole pool, waits 500 ms, releases orphaned connections, logs the state and after
     * another second reloads the lists silently; a failure at any step is only logged.
     */
    fun runEmergencyPoolUnlock() {
        Log.e(logTag, "🚨🚨🚨 EJECUTANDO DESBLOQUEO DE EMERGENCIA DEL POOL")

        ioScope.launch {
            try {
                DatabaseConnection.resetearPoolCompleto(this@GestionMenuActivity)
                kotlinx.coroutines.delay(500)
                DatabaseConnection.forzarLiberacionConexionesHuérfanas()
                val estado = DatabaseConnection.obtenerEstadoPoolBreve()
                Log.w(logTag, "✅✅✅ POOL DESBLOQUEADO - Estado: $estado")
                kotlinx.coroutines.delay(1000)
                withContext(Dispatchers.Main) {
                    onEmergencyUnlockDone()
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌❌❌ ERROR en desbloqueo de emergencia: ${e.message}")
            }
        }
    }

    private fun onEmergencyUnlockDone() {
        Log.w(logTag, "🔄 Emergencia completada, recargando datos...")
        // Uses the silent loader, so nothing is shown if the reload fails; it is also skipped
        // while another load holds isLoading.
        loadDataSilently()
    }

    fun startPoolSupervisor() {
        ioScope.launch {
            // isActive becomes false and delay throws when onDestroy cancels ioScope, so the loop
            // ends with the activity.
            while (isActive) {
                // Verificar cada 30 segundos
                kotlinx.coroutines.delay(30000)

                try {
                    // The state string is parsed with regexes below, so its text format is what
                    // this check depends on.
                    val estado = DatabaseConnection.obtenerEstadoPoolBreve()

                    Log.d(logTag, "🔍 Supervisor pool - Estado: $estado")

                    // Si hay muchas conexiones inactivas, limpiar
                    if ((Regex("""Pool: (\d+)/20""").find(estado)?.groupValues?.get(1)?.toIntOrNull() ?: 0) >= 18 || estado.contains("Disponibles: 0") || (Regex("""Inactivas: (\d+)""").find(estado)?.groupValues?.get(1)?.toIntOrNull() ?: 0) >= 5) {
                        Log.w(logTag, "⚠️ Pool necesita limpieza automática...")
                        DatabaseConnection.limpiarConexionesInactivas()
                    }

                } catch (e: Exception) {
                    // Errors are logged and the loop keeps running, so one failed check does not
                    // stop the supervision.
                    Log.e(logTag, "❌ Error en supervisor pool: ${e.message}")
                }
            }
        }
    }
}

// Lectores de columnas que devuelven null si la columna no existe o es NULL

private fun ResultSet.readString(column: String): String? {
    // getString already gives null for SQL NULL; the catch also turns a missing column, which
    // throws SQLException, into null so optional columns can be read from any table shape.
    return try {
        getString(column)
    } catch (e: SQLException) {
        null
    }
}

private fun ResultSet.readInt(column: String): Int? {
    // getInt returns 0 for SQL NULL, so wasNull is checked right after the read to tell a stored 0
    // from a missing value.
    return try {
        val value = getInt(column)
        if (wasNull()) null else value
    } catch (e: SQLException) {
        null
    }
}

private fun ResultSet.readDouble(column: String): Double? {
    // Same pattern as readInt: a NULL column or a missing column both give null, while a stored
    // 0.0 comes back as 0.0.
    return try {
        val value = getDouble(column)
        if (wasNull()) null else value
    } catch (e: SQLException) {
        null
    }
}

private fun ResultSet.readBoolean(column: String): Boolean? {
    // getBoolean returns false for NULL; wasNull lets callers pick their own default, as
    // habilitar_domicilio does with false.
    return try {
        val value = getBoolean(column)
        if (wasNull()) null else value
    } catch (e: SQLException) {
        null
    }
}
