/*
 * Lets a customer or a waiter build an order for one table: onCreate reads the intent extras
 * (table id, user JSON, waiter flag, delivery data), binds the views, prepares the category and
 * product lists and loads the table row. Choosing a product opens a dialog that appends a
 * DetallePedido line to the in-memory carrito. goToCarrito serializes that list into
 * pipe-separated strings for CarritoActivity, and carritoLauncher parses the same format back when
 * that screen returns RESULT_OK. Menu images stored as Base64 in the restaurant row open in a
 * full-screen dialog with button and pinch zoom, and a stored URL opens the PDF menu in a browser.
 * Database reads run in coroutines of one scope, which onDestroy cancels, and switch to
 * Dispatchers.Main before touching views.
 */
package com.example.mesafastfood

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The activity owns all the mutable state shown here: the cart list, the zoom matrices and gesture
 * mode shared by every zoom dialog, and the coroutine scope. All of it lives only in instance
 * fields and goes away when the activity finishes.
 */
class OrderActivity : AppCompatActivity() {

    companion object {}

    // ===========================================
    // COMPONENTES UI
    // ===========================================
    lateinit var restaurantNameText: TextView
    /**
     * These lateinit views are assigned in bindViews, which onCreate reaches only on a fresh
     * start; reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var textMesaInfo: TextView
    lateinit var welcomeUserText: TextView
    lateinit var categoriasRecycler: RecyclerView
    lateinit var productosRecycler: RecyclerView
    lateinit var verCarritoButton: Button
    lateinit var volverButton: Button
    lateinit var progressBar: ProgressBar
    lateinit var productosProgressBar: ProgressBar
    lateinit var menuDiaButton: Button
    lateinit var menuEstandarButton: Button
    lateinit var textLinkMenuPDF: TextView
    lateinit var imageLogoRestaurante: ImageView



    // ===========================================
    // VARIABLES GLOBALES
    // ===========================================
    var userData: JSONObject? = null
    /**
     * Filled from the "mesa_id" extra in onCreate, 0 when the extra is absent; loadMesaInfo looks
     * it up and goToCarrito forwards it.
     */
    var mesaId: Int = 0
    /**
     * Read by the menu, logo, PDF and category loaders and forwarded to the cart screen; each call
     * uses whatever value the field holds at the moment it runs.
     */
    var restauranteId: Int = 0
    /**
     * Stays null until loadUrlPdfMenu hands a URL to urlPdfMenuUpdate; openMenuPdf treats null and
     * empty alike and only shows a "no PDF" toast.
     */
    var urlPdfMenu: String? = null

    // Variables para modo mesero
    var esMesero: Boolean = false
    /**
     * Waiter mode in onCreate needs both esMesero true and this id above 0, while the welcome text
     * in bindViews checks esMesero alone, so a waiter with id 0 still sees "Mesero ID: 0".
     */
    var meseroId: Int = 0

    // Adapters
    lateinit var categoriasAdapter: CategoriasAdapter
    /**
     * Both adapters start with empty lists in setupRecyclers; their click callbacks route to
     * onCategoriaSelected and onProductoSelected.
     */
    lateinit var productosAdapter: ProductosAdapter

    // Carrito
    var carrito = mutableListOf<DetallePedido>()

    /**
     * Launches that name no dispatcher run on the main thread. The scope uses a plain Job, not a
     * SupervisorJob, so an exception escaping any launched coroutine cancels the whole scope and
     * later launches never run.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())

    // Permission launcher
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            when (isGranted) {
                // Registered as a field initializer, which meets the Activity Result rule that
                // launchers be registered before the activity reaches STARTED; a grant is only
                // logged, and a denial also shows a toast.
                true -> Log.d("OrderActivity", "✅ Permiso de almacenamiento concedido")
                false -> {
                    Log.w("OrderActivity", "⚠️ Permiso de almacenamiento denegado")
                    Toast.makeText(
                        this, "Se necesita permiso para guardar menús", Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

    // Launcher para el carrito
    val carritoLauncher =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Runs only for RESULT_OK; if the returned intent lacks "carrito_actualizado" the
                // current cart is kept, while any list, even an empty one, replaces it completely.
                val data = result.data
                // Each entry uses the goToCarrito format
                // productoId|nombre|cantidad|precioUnitario|subtotal|notas; for example
                // "7|Pizza|2|18000.0|36000.0|" splits into six parts, and the empty last part
                // becomes a null note.
                val carritoActualizado = data?.getStringArrayListExtra("carrito_actualizado")

                carritoActualizado?.let { carritoStrings ->
                    carrito.clear()
                    for (carritoString in carritoStrings) {
                        val partes = carritoString!!.split("|")
                        if (partes.size >= 5) {
                            // Arguments follow the same positions as in onAgregarCarritoClick: two
                            // zeros, then the parsed id, quantity, unit price and subtotal, the
                            // optional note, a null, and the product name taken from the second
                            // part.
                            val detalle = DetallePedido(
                                0,
                                0,
                                partes[0].toInt(),
                                partes[2].toInt(),
                                partes[3].toDouble(),
                                partes[4].toDouble(),
                                if (partes.size > 5 && partes[5].isNotEmpty()) partes[5] else null,
                                null,
                                partes[1]
                            )
                            carrito.add(detalle)
                        }
                    }
                    // Refreshed once after the whole list is rebuilt, so the button total counts
                    // the units of the returned cart.
                    updateCarritoButton()
                    Toast.makeText(this, "Carrito actualizado", Toast.LENGTH_SHORT).show()
                }
            }
        }

    // ===========================================
    // DIÁLOGO CON ZOOM
    // ===========================================

    fun showZoomMenuDialog(tipoMenu: String, imagenBase64: String) {
        // Builds a full-screen, non-cancelable dialog for one Base64 menu image; an exception
        // while inflating or wiring it is logged and replaced by a short toast, and no dialog
        // appears.
        try {
            Log.d("OrderActivity", "🔄 Mostrando diálogo con ZOOM para menú: $tipoMenu")

            val dialogView = layoutInflater.inflate(R.layout.dialog_ver_menu_zoom, null)

            val textTitulo = dialogView.findViewById<TextView>(R.id.textTituloMenu)
            val imageMenu = dialogView.findViewById<ImageView>(R.id.imageMenuZoom)
            val btnDescargar = dialogView.findViewById<Button>(R.id.btnDescargarMenu)
            val btnCerrar = dialogView.findViewById<Button>(R.id.btnCerrarMenu)
            val btnZoomIn = dialogView.findViewById<Button>(R.id.btnZoomIn)
            val btnZoomOut = dialogView.findViewById<Button>(R.id.btnZoomOut)
            val btnResetZoom = dialogView.findViewById<Button>(R.id.btnResetZoom)
            val textInfo = dialogView.findViewById<TextView>(R.id.textInfoDescarga)

            // Only "dia" and "estandar" get their own titles; any other type string falls back to
            // the generic one.
            textTitulo.text = when (tipoMenu) {
                "dia" -> "🍽️ Menú del Día"
                "estandar" -> "📋 Menú Estándar"
                else -> "📋 Menú"
            }

            // A bad Base64 string does not abort the dialog, because loadBase64Image falls back to
            // the placeholder drawable; the touch listener is attached in either case.
            loadBase64Image(imageMenu, imagenBase64)
            setupZoomTouch(imageMenu)

            // With setCancelable(false) neither Back nor a tap outside closes the dialog, so
            // btnCerrar is the only way out.
            val dialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create()

            // The window exists once create() has run; sizing it to the display's full pixel width
            // and height with a transparent background lets the layout fill the screen.
            dialog.window?.let { window ->
                val displayMetrics = resources.displayMetrics
                val width = displayMetrics.widthPixels
                val height = displayMetrics.heightPixels

                window.setLayout(width, height)
                window.setBackgroundDrawableResource(android.R.color.transparent)

                // The image gets three quarters of the screen height, e.g. a 2400 px screen gives
                // 1800 px; it is set before show(), so the first layout pass already uses it.
                val imageHeight = (height * 0.75).toInt()
                imageMenu.layoutParams.height = imageHeight

                Log.d("OrderActivity", "📐 Área de imagen: ${imageHeight}px")
            }

            // All three zoom buttons change the activity-wide zoomFactor and imageMatrix, so a
            // zoom level reached in one dialog is still in effect when the next dialog's buttons
            // are pressed.
            btnZoomIn.setOnClickListener { onZoomInClick(imageMenu, it) }
            btnZoomOut.setOnClickListener { onZoomOutClick(imageMenu, it) }
            btnResetZoom.setOnClickListener { onResetZoomClick(imageMenu, it) }
            // dialogView is passed along so the download can write its progress into the
            // textInfoDescarga view of this same dialog.
            btnDescargar.setOnClickListener { onDownloadMenuClick(tipoMenu, imagenBase64, dialogView, it) }
            btnCerrar.setOnClickListener { dismissZoomDialog(dialog, it) }

            dialog.show()
            Log.d("OrderActivity", "✅ Diálogo mostrado con ÁREA MÁXIMA para imagen")

        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error mostrando diálogo menú: ${e.message}")
            Toast.makeText(this, "Error mostrando el menú", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. If the bytes are not an
     * image, decodeByteArray returns null, setImageBitmap(null) clears the view and bitmap.width
     * in the log throws. Both cases end in the catch, which shows the ic_restaurant placeholder.
     */
    fun loadBase64Image(imageView: ImageView, base64String: String) {
        try {
            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
            Log.d("OrderActivity", "✅ Logo cargado desde Base64: ${bitmap.width}x${bitmap.height}")
        } catch (e: Exception) {
            Log.e("OrderActivity", "Error cargando imagen desde Base64: ${e.message}")
            imageView.setImageResource(R.drawable.ic_restaurant)
        }
    }

    // Sistema de zoom
    var zoomFactor = 1f
    /**
     * The 1 to 5 bounds are applied only by the zoom buttons; a pinch in onZoomTouch can scale
     * beyond them.
     */
    val minZoom = 1f
    val maxZoom = 5f
    /**
     * imageMatrix is the matrix on screen and savedMatrix is a snapshot taken when a gesture
     * starts; every move rebuilds imageMatrix from that snapshot, so successive move events do not
     * pile up.
     */
    var imageMatrix = Matrix()
    var savedMatrix = Matrix()
    val startPoint = PointF()
    val midPoint = PointF()
    /**
     * oldDist holds the finger spacing when the second finger landed; touchMode is 0 for no
     * gesture, 1 for a one-finger drag and 2 for a pinch.
     */
    var oldDist = 1f
    var touchMode = 0

    /**
     * setScale replaces the whole matrix, so any pan or pinch done by touch is lost. The pivot is
     * the view centre, e.g. (500, 400) for a 1000×800 view.
     */
    fun applyZoom(imageView: ImageView) {
        imageMatrix.setScale(zoomFactor, zoomFactor, imageView.width / 2f, imageView.height / 2f)
        imageView.imageMatrix = imageMatrix
    }

    fun setupZoomTouch(imageView: ImageView) {
        imageView.setOnTouchListener { v, event -> onZoomTouch(imageView, v, event) }
    }

    private fun onZoomInClick(
        imageMenu: ImageView,
        view: View
    ) {
        // Each press multiplies by 1.3 and caps at maxZoom: 1 → 1.3 → 1.69 → 2.197 → 2.856 → 3.713
        // → 4.827, and the next press would give 6.275, which becomes 5.
        zoomFactor = (zoomFactor * 1.3f).coerceAtMost(maxZoom)
        applyZoom(imageMenu)
    }

    private fun onZoomOutClick(
        imageMenu: ImageView,
        view: View
    ) {
        // Each press divides by 1.3 and stops at minZoom: from 5 the steps are 3.846, 2.959,
        // 2.276, 1.751, 1.347 and 1.036, then 0.797 is raised to 1.
        zoomFactor = (zoomFactor / 1.3f).coerceAtLeast(minZoom)
        applyZoom(imageMenu)
    }

    private fun onResetZoomClick(
        imageMenu: ImageView,
        view: View
    ) {
        // Unlike zooming out to 1, the reset also clears any translation from dragging, because
        // the identity matrix replaces everything.
        zoomFactor = 1f
        imageMatrix.reset()
        imageMenu.imageMatrix = imageMatrix
    }

    private fun onDownloadMenuClick(
        tipoMenu: String,
        imagenBase64: String,
        dialogView: View,
        view: View
    ) {
        Log.d("OrderActivity", "📥 Intentando descargar menú: $tipoMenu")
        downloadMenuImage(imagenBase64, tipoMenu, dialogView)
    }

    private fun dismissZoomDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Masking with ACTION_MASK strips the pointer-index bits, so a second finger going down or up
     * matches ACTION_POINTER_DOWN or ACTION_POINTER_UP whatever its index. Returning true for
     * every event keeps the rest of the gesture's MOVE and UP events coming to this listener.
     */
    private fun onZoomTouch(
        imageMenu: ImageView,
        v: View,
        event: MotionEvent
    ): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            // A first finger snapshots the current matrix and its start position and enters drag
            // mode.
            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(imageMatrix)
                startPoint.set(event.x, event.y)
                touchMode = 1
            }

            // Lifting any finger ends the gesture; after a pinch the remaining finger does not pan
            // until a new ACTION_DOWN starts a drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                touchMode = 0
            }

            // The second finger starts a pinch only when the fingers are more than 10 px apart,
            // which keeps oldDist, later used as a divisor, away from zero.
            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDist = getTouchSpacing(event)
                if (oldDist > 10f) {
                    savedMatrix.set(imageMatrix)
                    computeMidPoint(midPoint, event)
                    touchMode = 2
                }
            }

            // In drag mode the translation is measured from the start point, e.g. a start of (100,
            // 200) and a current point of (130, 180) move the snapshot by (30, −20).
            MotionEvent.ACTION_MOVE -> {
                when (touchMode) {
                    1 -> {
                        imageMatrix.set(savedMatrix)
                        imageMatrix.postTranslate(event.x - startPoint.x, event.y - startPoint.y)
                    }

                    // The scale is the ratio of current to starting spacing about the fixed
                    // midpoint, e.g. 200 px growing to 300 px gives 1.5. zoomFactor is not
                    // updated, so a later button press rescales from its own value.
                    2 -> {
                        val newDist = getTouchSpacing(event)
                        if (newDist > 10f) {
                            imageMatrix.set(savedMatrix)
                            val scale = newDist / oldDist
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y)
                        }
                    }
                }
                // Assigned after every move, including in mode 0, where imageMatrix is unchanged.
                imageMenu.imageMatrix = imageMatrix
            }
        }
        return true
    }

    /**
     * Averages the first two pointers, e.g. (100, 100) and (300, 500) give (200, 300); it is
     * called only for ACTION_POINTER_DOWN, when at least two pointers exist.
     */
    fun computeMidPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2f, y / 2f)
    }

    /**
     * Euclidean distance between the first two pointers, e.g. (0, 0) and (300, 400) give 500. In
     * ACTION_MOVE it runs only in mode 2, which is entered only with two fingers down and left
     * whenever a finger lifts.
     */
    fun getTouchSpacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    // ===========================================
    // PERMISO DE ALMACENAMIENTO
    // ===========================================

    // Solo se pide en versiones anteriores a Android 11
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * From Android 11 (API R) it reports true without checking anything; on older versions it
     * checks WRITE_EXTERNAL_STORAGE.
     */
    fun hasStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true
        }
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    // ===========================================
    // FUNCIÓN downloadMenuImage
    // ===========================================
    fun downloadMenuImage(imagenBase64: String, tipoMenu: String, dialogView: View) {
        // The status text is set on the calling thread before the save starts on Dispatchers.IO.
        // descargarImagenMenuJob receives the same TextView, which may only be changed from the
        // main thread. The try covers only this synchronous setup, not failures inside the
        // launched coroutine.
        try {
            val textInfo = dialogView.findViewById<TextView>(R.id.textInfoDescarga)
            textInfo.text = "⏳ Guardando menú..."
            textInfo.setTextColor(Color.YELLOW)

            scope.launch(Dispatchers.IO) {
                descargarImagenMenuJob(imagenBase64, tipoMenu, textInfo, this@OrderActivity)
            }
        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error en descargarImagenMenu: ${e.message}")
        }
    }

    // getTipoMenuLabel
    fun getTipoMenuLabel(tipoMenu: String?): String = when (tipoMenu) {
        "dia" -> "del Día"
        "estandar" -> "Estándar"
        else -> ""
    }

    /**
     * Runs guardarImagenEnGaleriaBlock on Dispatchers.IO and returns its result; calling it from a
     * coroutine already on IO keeps the same pool.
     */
    suspend fun saveImageToGallery(
        bitmap: Bitmap,
        filename: String
    ) = withContext(Dispatchers.IO) {
        guardarImagenEnGaleriaBlock(filename, bitmap)
    }

    // ===========================================
    // 🔧 CARGAR LOGO DESDE BD
    // ===========================================

    fun loadLogoRestaurante(restauranteId: Int) {
        // The parameter shadows the restauranteId field inside this method. The query outcome is
        // unwrapped with getOrNull, so an outcome holding no value reaches logoLoadedUpdate as
        // null; only exceptions thrown outside it reach the catch and the placeholder path.
        scope.launch(Dispatchers.IO) {
            try {
                val result = DatabaseConnection.executeQuery(
                    this@OrderActivity,
                    "SELECT logo_base64 FROM restaurantes WHERE id_restaurante = ?",
                    listOf(restauranteId)
                ) { rs -> queryLogoBase64(rs) }
                val logoBase64 = result.getOrNull()

                withContext(Dispatchers.Main) {
                    logoLoadedUpdate(logoBase64, this@OrderActivity)
                }
            } catch (e: Exception) {
                Log.e("OrderActivity", "❌ Error cargando logo: ${e.message}")
                withContext(Dispatchers.Main) {
                    logoPlaceholderUpdate(this@OrderActivity)
                }
            }
        }
    }

    // ===========================================
    // 🔧 CARGAR URL PDF
    // ===========================================

    suspend fun loadUrlPdfMenu() {
        // fetchMenusFromDb switches to IO itself and rethrows query errors, which this catch only
        // logs, leaving urlPdfMenu as it was. A missing connection or row instead yields null,
        // which is passed on to urlPdfMenuUpdate.
        try {
            Log.d("OrderActivity", "🔄 Cargando URL del PDF para restaurante ID: $restauranteId")

            val menus = fetchMenusFromDb(restauranteId)
            val urlPdf = menus.third // tercer elemento del Triple: URL del PDF

            withContext(Dispatchers.Main) {
                urlPdfMenuUpdate(this@OrderActivity, urlPdf)
            }

        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error cargando URL del PDF: ${e.message}")
        }
    }

    // Logo + menú (Menú del Día / Menú Estándar)
    fun showMenu(tipo: String) {
        // The spinner is shown before the fetch. Both images are read on Dispatchers.IO and handed
        // to MenuUpdate together with tipo, while any exception is routed to MenuError instead.
        Log.d("OrderActivity", "🔄 Mostrando menú: $tipo para restaurante ID: $restauranteId")

        showProgress(true)

        scope.launch(Dispatchers.IO) {
            try {
                // Obtener los menús desde la BD
                val menus = fetchMenusFromDb(restauranteId)
                val menuDiaBase64 = menus.first
                val menuEstandarBase64 = menus.second

                withContext(Dispatchers.Main) {
                    MenuUpdate(this@OrderActivity, tipo, menuDiaBase64, menuEstandarBase64).run()
                }

            } catch (e: Exception) {
                Log.e("OrderActivity", "❌ Error cargando menú $tipo: ${e.message}")
                e.printStackTrace()

                withContext(Dispatchers.Main) {
                    MenuError(this@OrderActivity, e).run()
                }
            }
        }
    }

    // Categorías y productos del restaurante
    fun loadCategoriasRestaurante() {
        Log.d("OrderActivity", "🔄 Cargando menú del restaurante ID: $restauranteId")

        showProgress(true)

        // Launched without a dispatcher, so this coroutine starts on the main thread; the two
        // RestauranteManager calls run in sequence, and a failure in either skips
        // mostrarCategorias and goes to mostrarErrorMenu.
        scope.launch {
            try {
                // Usar RestauranteManager para obtener categorías y productos
                val categorias =
                    RestauranteManager.obtenerCategoriasActivas(this@OrderActivity, restauranteId)
                val productos =
                    RestauranteManager.obtenerProductosActivos(this@OrderActivity, restauranteId)

                withContext(Dispatchers.Main) {
                    mostrarCategorias(categorias)
                }
            } catch (e: Exception) {
                Log.e("OrderActivity", "❌ Error cargando menú: ${e.message}")

                withContext(Dispatchers.Main) {
                    mostrarErrorMenu(e)
                }
            }
        }
    }

    // Productos por categoría
    fun loadProductosPorCategoria(categoriaId: Int) {
        // The products spinner turns on at once; each category tap launches a separate coroutine
        // on the main-thread scope, and earlier ones keep running.
        showProductosProgress(true)

        scope.launch {
            loadProductosPorCategoriaBlock(categoriaId)
        }
    }

    // ===========================================
    // 🔧 CARGAR INFORMACIÓN DEL RESTAURANTE
    // ===========================================
    fun loadRestauranteInfo() {
        // The restaurant name is applied first, and loadUrlPdfMenu then runs in the same
        // coroutine, so the PDF URL is requested only when the restaurant lookup did not throw.
        scope.launch {
            try {
                Log.d("OrderActivity", "🔄 Cargando información del restaurante ID: $restauranteId")

                // The destructuring declaration takes component1() of whatever
                // obtenerRestaurantePorId returns.
                val (restaurante) =
                    RestauranteManager.obtenerRestaurantePorId(this@OrderActivity, restauranteId)

                withContext(Dispatchers.Main) {
                    RestauranteNameUpdate(this@OrderActivity, restaurante).run()
                }

                // loadUrlPdfMenu handles its own errors, so the toast below reports only lookup or
                // name-display failures.
                loadUrlPdfMenu()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@OrderActivity, "Error cargando información del restaurante", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    // ===========================================
    // 📱 LISTENERS DE RECYCLERVIEW
    // ===========================================

    private fun setupRecyclers() {
        // Adapter para categorías (chips horizontales)
        categoriasAdapter = CategoriasAdapter(emptyList()) { categoria ->
            onCategoriaSelected(categoria)
        }
        // The false argument keeps normal left-to-right order; the products list below uses the
        // default vertical LinearLayoutManager.
        categoriasRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoriasRecycler.adapter = categoriasAdapter

        // Adapter para productos
        productosAdapter = ProductosAdapter(emptyList()) { producto ->
            onProductoSelected(producto)
        }
        productosRecycler.layoutManager = LinearLayoutManager(this)
        productosRecycler.adapter = productosAdapter
    }

    private fun onCategoriaSelected(categoria: CategoriaMenu) {
        // Cargar productos de esta categoría
        loadProductosPorCategoria(categoria.idCategoria)
    }

    private fun onProductoSelected(producto: Producto) {
        // Mostrar diálogo para agregar al carrito
        showProductoDialog(producto)
    }

    // ===========================================
    // FUNCIONES DE UI
    // ===========================================

    fun showProgress(show: Boolean) {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so this can be called from any dispatcher; when the block is posted, an
        // exception inside it is thrown later, outside this try.
        try {
            runOnUiThread {
                progressBar.visibility = if (show) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error en showProgress: ${e.message}")
        }
    }

    fun showProductosProgress(show: Boolean) {
        try {
            runOnUiThread {
                productosProgressBar.visibility = if (show) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error en showProductosProgress: ${e.message}")
        }
    }

    /**
     * Counts units, not lines, e.g. lines of 2 and 3 units give "(5)". It writes to views, so it
     * must run on the main thread; orange with white text means a non-empty cart and grey means an
     * empty one.
     */
    fun updateCarritoButton() {
        val totalItems = carrito.sumOf { it.cantidad }
        verCarritoButton.text = "🛒 Ver Carrito ($totalItems)"

        if (totalItems > 0) {
            verCarritoButton.setBackgroundColor(0xFFFF9800.toInt())
            verCarritoButton.setTextColor(0xFFFFFFFF.toInt())
        } else {
            verCarritoButton.setBackgroundColor(0xFFCCCCCC.toInt())
            verCarritoButton.setTextColor(0xFF666666.toInt())
        }
    }

    // ===========================================
    // LIFECYCLE METHODS
    // ===========================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: setContentView precedes setupModoMesero, which looks up textTitle, and
        // the waiter fields are read before bindViews because the welcome text depends on them.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        // ✅ OBTENER DATOS DE MESERO
        esMesero = intent.getBooleanExtra("es_mesero", false)
        meseroId = intent.getIntExtra("mesero_id", 0)

        // A waiter flag with a missing or zero id skips the title change and the toast.
        if (esMesero && meseroId > 0) {
            Log.d("OrderActivity", "👔 Pedido siendo tomado por mesero ID: $meseroId")
            setupModoMesero(meseroId)
        }

        val esDomicilio = intent.getBooleanExtra("es_domicilio", false)
        val direccionDomicilio = intent.getStringExtra("direccion_domicilio")

        Log.d("OrderActivity", "🔥🔥🔥 ORDERACTIVITY - EXTRAS RECIBIDOS 🔥🔥🔥")
        Log.d("OrderActivity", "🏍️ Es domicilio: $esDomicilio")
        Log.d("OrderActivity", "📍 Dirección domicilio: $direccionDomicilio")
        Log.d("OrderActivity", "🪑 Mesa ID: ${intent.getIntExtra("mesa_id", 0)}")
        Log.d("OrderActivity", "👔 Es mesero: $esMesero, Mesero ID: $meseroId")

        // Only logs the delivery extras; goToCarrito reads them again from the intent.
        checkDomicilioExtras()

        // Si la actividad se recrea, volver al inicio
        if (savedInstanceState != null) {
            // The cart lives only in this instance's fields and is not written to the saved state,
            // so after recreation it cannot be restored; the waiter title and toast have already
            // been applied to this finishing instance.
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            return
        }

        // ✅ OBTENER EXTRAS BÁSICOS
        mesaId = intent.getIntExtra("mesa_id", 0)
        // A non-empty but malformed string makes the JSONObject constructor throw JSONException,
        // which onCreate does not catch; missing or empty data leaves userData null.
        val userDataString = intent.getStringExtra("user_data")
        userData = if (!userDataString.isNullOrEmpty()) {
            JSONObject(userDataString)
        } else null

        // bindViews must come before setupRecyclers and loadMesaInfo, which use the bound views;
        // updateCarritoButton then shows "(0)" for the empty cart.
        bindViews()
        setupRecyclers()
        loadMesaInfo()
        updateCarritoButton()
    }

    /**
     * Cancels every coroutine of scope. A JDBC call already blocking on IO is not interrupted, but
     * the withContext(Dispatchers.Main) that follows it throws CancellationException instead of
     * touching the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    // ===========================================
    // DIÁLOGO PARA AGREGAR AL CARRITO
    // ===========================================

    fun showProductoDialog(producto: Producto) {
        // Builds the dialog from dialog_producto, whose own buttons do the work; nothing reaches
        // the cart until the add button is pressed.
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_producto, null)

        val productName = view.findViewById<TextView>(R.id.textProductName)
        val productDescription = view.findViewById<TextView>(R.id.textProductDescription)
        val productPrice = view.findViewById<TextView>(R.id.textProductPrice)
        val productIngredients = view.findViewById<TextView>(R.id.textIngredients)
        val quantityPicker = view.findViewById<NumberPicker>(R.id.numberPicker)
        val notasInput = view.findViewById<EditText>(R.id.editNotes)

        val btnCancelar = view.findViewById<Button>(R.id.btnCancelar)
        val btnAgregarCarrito = view.findViewById<Button>(R.id.btnAgregarCarrito)

        // Llenar datos
        productName.text = producto.nombre
        productDescription.text = producto.descripcion ?: "Sin descripción"
        // "%.0f" rounds to a whole number with no grouping, e.g. 15000.0 prints as "$15000" and
        // 12500.6 as "$12501".
        productPrice.text = "$${"%.0f".format(producto.precio)}"
        productIngredients.text = producto.ingredientes ?: "Ingredientes no especificados"

        // Configurar cantidad
        quantityPicker.minValue = 1
        // The quantity is limited to 1–10 and starts at 1, so every cart line has at least one
        // unit.
        quantityPicker.maxValue = 10
        quantityPicker.value = 1

        builder.setView(view)
        builder.setTitle("Agregar al pedido")

        // Created before the listeners are set so both lambdas can capture the dialog and dismiss
        // it.
        val dialog = builder.create()

        // Listeners
        btnCancelar.setOnClickListener { v ->
            dismissProductoDialog(dialog, v)
        }

        btnAgregarCarrito.setOnClickListener { v ->
            onAgregarCarritoClick(quantityPicker, notasInput, producto, dialog, v)
        }

        dialog.show()
    }

    private fun onAgregarCarritoClick(
        quantityPicker: NumberPicker,
        notasInput: EditText,
        producto: Producto,
        dialog: AlertDialog,
        view: View
    ) {
        // The subtotal is fixed at add time, e.g. 3 × 12000.0 = 36000.0, and a note that is blank
        // after trimming is stored as null. Each press appends a new line, so adding the same
        // product twice gives two lines rather than a larger quantity.
        val quantity = quantityPicker.value
        val notas = notasInput.text.toString().trim()

        // Crear objeto DetallePedido
        val detalle = DetallePedido(
            0,
            0,
            producto.idProducto,
            quantity,
            producto.precio,
            quantity * producto.precio,
            notas.ifEmpty { null },
            null,
            producto.nombre
        )

        // Agregar al carrito
        carrito.add(detalle)
        updateCarritoButton()

        Toast.makeText(
            this, "${producto.nombre} agregado al carrito", Toast.LENGTH_SHORT
        ).show()

        dialog.dismiss()
    }

    private fun dismissProductoDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    // ===========================================
    // 🔧 CARGAR INFORMACIÓN DE MESA
    // ===========================================
    fun loadMesaInfo() {
        // fetchMesaById catches its own errors and returns null, so the catch here sees only
        // failures from mostrarMesa or cancellation, and mostrarMesa has to handle a null table.
        showProgress(true)

        scope.launch {
            try {
                Log.d("OrderActivity", "🔄 Cargando información de mesa ID: $mesaId")

                // Null covers no network, no connection, no matching non-inactive row, and any
                // exception during the query.
                val mesa = fetchMesaById(mesaId)

                withContext(Dispatchers.Main) {
                    mostrarMesa(mesa)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorMesa(e)
                }
            }
        }
    }

    // ===========================================
    // CONSULTAS A LA BASE DE DATOS
    // ===========================================

    /**
     * Obtiene (menú del día, menú estándar, URL del PDF) del restaurante
     */
    suspend fun fetchMenusFromDb(restauranteId: Int): Triple<String?, String?, String?> {
        // Opens its own connection and closes it in finally. A null or closed connection and a
        // missing row both return three nulls without throwing. Each column is read in its own
        // try, so one unreadable column nulls only its element; any other exception is logged and
        // rethrown to the caller.
        Log.d("OrderActivity", "🔍 Iniciando obtenerMenusDesdeBD para restaurante ID: $restauranteId")

        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@OrderActivity)

                if (connection == null || connection.isClosed) {
                    Log.e("OrderActivity", "❌ Conexión nula o cerrada")
                    return@withContext Triple<String?, String?, String?>(null, null, null)
                }

                // The id is bound with setInt rather than concatenated into the SQL, and only the
                // first row of the result is read.
                val query = "SELECT menu_dia_base64, menu_estandar_base64, menu_pdf_url \nFROM restaurantes \nWHERE id_restaurante = ?"
                Log.d("OrderActivity", "📝 Ejecutando query: $query")

                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                resultSet = statement.executeQuery()

                if (resultSet.next()) {
                    // Only the length of each Base64 value is logged, not its content.
                    val menuDia: String? = try {
                        val value = resultSet.getString("menu_dia_base64")
                        Log.d(
                            "OrderActivity",
                            "✅ menu_dia_base64 obtenido: ${if (value != null) "SÍ (${value.length} chars)" else "NULL"}"
                        )
                        value
                    } catch (e: Exception) {
                        Log.e("OrderActivity", "❌ Error obteniendo menu_dia_base64: ${e.message}")
                        null
                    }

                    val menuEstandar: String? = try {
                        val value = resultSet.getString("menu_estandar_base64")
                        Log.d(
                            "OrderActivity",
                            "✅ menu_estandar_base64 obtenido: ${if (value != null) "SÍ (${value.length} chars)" else "NULL"}"
                        )
                        value
                    } catch (e: Exception) {
                        Log.e("OrderActivity", "❌ Error obteniendo menu_estandar_base64: ${e.message}")
                        null
                    }

                    val menuPdfUrl: String? = try {
                        val value = resultSet.getString("menu_pdf_url")
                        Log.d("OrderActivity", "✅ menu_pdf_url obtenido: $value")
                        // wasNull refers to the last column read, here menu_pdf_url, so the check
                        // is valid at this point. NULL and "" both become null, while a blank
                        // value such as "  " passes through and is trimmed later in openMenuPdf.
                        if (resultSet.wasNull()) {
                            Log.w("OrderActivity", "⚠️ menu_pdf_url es NULL en la base de datos")
                            null
                        } else if (value.isNullOrEmpty()) {
                            Log.w("OrderActivity", "⚠️ menu_pdf_url está vacío en la base de datos")
                            null
                        } else {
                            value
                        }
                    } catch (e: Exception) {
                        Log.e("OrderActivity", "❌ Error obteniendo menu_pdf_url: ${e.message}")
                        null
                    }

                    Log.d(
                        "OrderActivity",
                        "📊 RESUMEN - Día: ${menuDia != null}, Estándar: ${menuEstandar != null}, PDF URL: ${menuPdfUrl ?: "NULL"}"
                    )

                    // Element order is day image, standard image, PDF URL; showMenu reads the
                    // first two and loadUrlPdfMenu reads the third.
                    Triple(menuDia, menuEstandar, menuPdfUrl)
                } else {
                    Log.w("OrderActivity", "⚠️ No se encontró restaurante con ID: $restauranteId")
                    Triple<String?, String?, String?>(null, null, null)
                }
            } catch (e: Exception) {
                Log.e("OrderActivity", "❌ Error obteniendo menús: ${e.message}")
                e.printStackTrace()
                // Rethrown after logging; showMenu and loadUrlPdfMenu both catch it.
                throw e
            } finally {
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("OrderActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    /**
     * Obtiene la mesa activa con el ID indicado, o null si no existe o hay error
     */
    suspend fun fetchMesaById(mesaId: Int): Mesa? = withContext(Dispatchers.IO) {
        // The statement and result set are closed by use. The connection, null or not, goes to
        // DatabaseConnection.releaseConnection in finally on every path, including the early
        // returns.
        var connection: Connection? = null
        try {
            if (!DatabaseConnection.isNetworkAvailable(this@OrderActivity)) {
                Log.e("OrderActivity", "Sin conexión a internet")
                return@withContext null
            }

            connection = DatabaseConnection.getConnection(this@OrderActivity)
            if (connection == null) {
                Log.e("OrderActivity", "No se pudo obtener conexión a la base de datos")
                return@withContext null
            }

            // Rows whose estado is 'inactivo' are excluded; under SQL three-valued logic a row
            // with a NULL estado also fails the != test and is excluded.
            val query = "SELECT id_mesa, codigo_qr, tipo_mesa, restaurante_id, pais, ciudad, barrio,\n       numero_mesa, capacidad, estado, direccion, ubicacion, latitud, longitud, \n       creado_en, usuario_propietario_id\nFROM mesas \nWHERE id_mesa = ? AND estado != 'inactivo'"

            connection.prepareStatement(query).use { statement ->
                statement.setInt(1, mesaId)
                statement.executeQuery().use { rs ->
                    if (rs.next()) {
                        // Arguments follow the order of the select list. getInt and getDouble
                        // return 0 for SQL NULL, so wasNull turns capacidad, the coordinates and
                        // the owner id into null, while numero_mesa and restaurante_id have no
                        // such check and read as 0. The try around the coordinates and owner id
                        // also turns a read error into null.
                        Mesa(
                            rs.getInt("id_mesa"),
                            rs.getString("codigo_qr"),
                            rs.getString("tipo_mesa"),
                            rs.getInt("restaurante_id"),
                            rs.getString("pais"),
                            rs.getString("ciudad"),
                            rs.getString("barrio"),
                            rs.getInt("numero_mesa"),
                            rs.getInt("capacidad").takeUnless { rs.wasNull() },
                            rs.getString("estado"),
                            rs.getString("direccion"),
                            rs.getString("ubicacion"),
                            try { rs.getDouble("latitud").takeUnless { rs.wasNull() } } catch (e: Exception) { null },
                            try { rs.getDouble("longitud").takeUnless { rs.wasNull() } } catch (e: Exception) { null },
                            rs.getString("creado_en"),
                            try { rs.getInt("usuario_propietario_id").takeUnless { rs.wasNull() } } catch (e: Exception) { null }
                        )
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("OrderActivity", "Error obtenerMesaPorId: ${e.message}")
            null
        } finally {
            DatabaseConnection.releaseConnection(connection)
        }
    }

// ===========================================
// FUNCIONES DE NAVEGACIÓN
// ===========================================

    private fun bindViews() {
        // Must run after setContentView. The welcome text reads userData and esMesero, both set
        // earlier in onCreate, and keeps its layout value when userData is null, even in waiter
        // mode.
        restaurantNameText = findViewById(R.id.textRestaurantName)
        textMesaInfo = findViewById(R.id.textMesaInfo)
        welcomeUserText = findViewById(R.id.textWelcomeUser)

        categoriasRecycler = findViewById(R.id.recyclerCategorias)
        productosRecycler = findViewById(R.id.recyclerProductos)
        verCarritoButton = findViewById(R.id.btnVerCarrito)
        volverButton = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        productosProgressBar = findViewById(R.id.progressBarProductos)

        // Botones de menú
        menuDiaButton = findViewById(R.id.btnVerMenuDia)
        menuEstandarButton = findViewById(R.id.btnVerMenuEstandar)
        textLinkMenuPDF = findViewById(R.id.textLinkMenuPDF)

        // Logo
        imageLogoRestaurante = findViewById(R.id.imageLogoRestaurante)

        // Mostrar bienvenida (y si es mesero, dejarlo bien claro)
        userData?.let {
            // optString returns "Cliente" when the key is absent.
            val userName = it.optString("nombres_apellidos", "Cliente")

            if (esMesero) {
                welcomeUserText.text = "👔 Mesero ID: $meseroId - Tomando pedido"
                welcomeUserText.setTextColor(Color.parseColor("#1976D2"))
            } else {
                welcomeUserText.text = "Hola, $userName"
            }
        }


        // Configurar listeners básicos
        verCarritoButton.setOnClickListener { onVerCarritoClick(it) }
        volverButton.setOnClickListener { onVolverClick(it) }
        textLinkMenuPDF.setOnClickListener { onPdfLinkClick(it) }

        // ✅ CONFIGURAR LISTENERS DE MENÚ
        setupMenuButtons()


    }

    private fun onVerCarritoClick(it: View) {
        goToCarrito()
    }

    private fun onPdfLinkClick(it: View) {
        openMenuPdf()
    }

    /**
     * findViewById returns null if the layout has no textTitle, hence the safe calls; the toast is
     * shown either way.
     */
    fun setupModoMesero(meseroId: Int) {
        try {
            val tituloPedido = findViewById<TextView>(R.id.textTitle)
            tituloPedido?.text = "👔 Tomando Pedido - Modo Mesero"

            Toast.makeText(this, "👔 Modo mesero activado", Toast.LENGTH_SHORT).show()
            tituloPedido?.setTextColor(Color.parseColor("#1976D2"))
            Log.d("OrderActivity", "✅ Modo mesero configurado para mesero ID: $meseroId")
        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error configurando modo mesero: ${e.message}")
        }
    }

    private fun onVolverClick(it: View) {
        goToMainActivity()
    }

    // ===========================================
// NAVEGACIÓN AL CARRITO CON PARÁMETROS DE DOMICILIO
// ===========================================
    fun goToCarrito() {

        // An empty cart only shows a toast and does not open the cart screen.
        if (carrito.isEmpty()) {
            Toast.makeText(this, "El carrito está vacío", Toast.LENGTH_SHORT).show()
            return
        }

        // 🔧 TRANSFORMACIÓN - Convertir carrito a lista de Strings
        val carritoStrings = mutableListOf<String>()
        for (item in carrito) {
            // One string per line, e.g. id 7, "Pizza", 2 units at 18000.0 and no note give
            // "7|Pizza|2|18000.0|36000.0|"; carritoLauncher parses this format back.
            val itemString =
                "${item.productoId}|${item.productoNombre}|${item.cantidad}|${item.precioUnitario}|${item.subtotal}|${item.notas ?: ""}"
            carritoStrings.add(itemString)
        }

        // These reads use the activity's own intent and must stay above the local intent declared
        // below, which shadows it from that point on; missing coordinates are forwarded as 0.0.
        val esDomicilio = intent.getBooleanExtra("es_domicilio", false)
        val direccionDomicilio = intent.getStringExtra("direccion_domicilio")
        val instruccionesDomicilio = intent.getStringExtra("instrucciones_domicilio")
        val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
        val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)


        val intent = Intent(this, CarritoActivity::class.java)
        intent.putStringArrayListExtra("carrito", ArrayList(carritoStrings)) // ✅ Usar Strings
        intent.putExtra("mesa_id", mesaId)
        intent.putExtra("restaurante_id", restauranteId)
        // userData is null when no user JSON arrived, so the extra is then sent as null.
        intent.putExtra("user_data", userData?.toString())
        // The tax flag is always sent as true from this screen.
        intent.putExtra("aplicar_impuesto", true)

        // ✅ PARÁMETROS DE DOMICILIO
        intent.putExtra("es_domicilio", esDomicilio)
        intent.putExtra("direccion_domicilio", direccionDomicilio)
        intent.putExtra("instrucciones_domicilio", instruccionesDomicilio)
        intent.putExtra("latitud_domicilio", latitud)
        intent.putExtra("longitud_domicilio", longitud)

        // ✅ PARÁMETROS DE MESERO
        intent.putExtra("es_mesero", esMesero)
        intent.putExtra("mesero_id", meseroId)

        Log.d("OrderActivity", "🛒 Navegando a CarritoActivity")
        Log.d("OrderActivity", "🏍️ Es domicilio: $esDomicilio")
        Log.d("OrderActivity", "📍 Dirección: $direccionDomicilio")
        Log.d("OrderActivity", "🎯 Latitud: $latitud")
        Log.d("OrderActivity", "🎯 Longitud: $longitud")
        Log.d("OrderActivity", "👔 Es mesero: $esMesero, Mesero ID: $meseroId")

        // Started through carritoLauncher so that a RESULT_OK reply replaces carrito.
        carritoLauncher.launch(intent)
    }

    fun goToMainActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task: the activities
        // above it are removed and this intent goes to its onNewIntent. finish() then drops this
        // screen along with its cart.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("user_data", userData?.toString())
        }
        startActivity(intent)
        finish()
    }

    // ===========================================
// FUNCIONES ACTUALIZADAS PARA MENÚ
// ===========================================


    /**
     * Listeners para botones de menú
     */
    fun setupMenuButtons() {
        try {
            // Each menu button runs showMenu and loadLogoRestaurante as two independent
            // coroutines, each doing its own database read.
            menuDiaButton.setOnClickListener { onVerMenuDiaClick(it) }

            menuEstandarButton.setOnClickListener { onVerMenuEstandarClick(it) }

        } catch (e: Exception) {
            Log.e("OrderActivity", "❌ Error configurando listeners menús: ${e.message}")
        }
    }

    private fun onVerMenuEstandarClick(it: View) {
        Log.d("OrderActivity", "📷 Click en Ver Menú Estándar")
        showMenu("estandar")
        // The logo is queried again on every press; it is not kept between presses.
        loadLogoRestaurante(restauranteId)
    }

    private fun onVerMenuDiaClick(it: View) {
        Log.d("OrderActivity", "📷 Click en Ver Menú del Día")
        showMenu("dia")
        loadLogoRestaurante(restauranteId)
    }

    /**
     * Verificar extras de domicilio recibidos
     */
    fun checkDomicilioExtras() {
        // Only logs; nothing is changed or stored here.
        val esDomicilio = intent.getBooleanExtra("es_domicilio", false)

        if (esDomicilio) {
            val direccion = intent.getStringExtra("direccion_domicilio")
            val instrucciones = intent.getStringExtra("instrucciones_domicilio")
            val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
            val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)

            Log.d("OrderActivity", "📍 DATOS DOMICILIO RECIBIDOS:")
            Log.d("OrderActivity", "🏍️ Es domicilio: $esDomicilio")
            Log.d("OrderActivity", "📍 Dirección: $direccion")
            Log.d("OrderActivity", "📝 Instrucciones: $instrucciones")
            Log.d("OrderActivity", "🎯 Latitud: $latitud")
            Log.d("OrderActivity", "🎯 Longitud: $longitud")

            // A single 0.0 coordinate is enough to count as incomplete, e.g. latitude 4.6 with
            // longitude 0.0 logs the warning.
            if (latitud == 0.0 || longitud == 0.0) {
                Log.w("OrderActivity", "⚠️ COORDENADAS INCOMPLETAS - Se guardarán como NULL")
            } else {
                Log.d("OrderActivity", "✅ COORDENADAS VÁLIDAS - Se guardarán en BD")
            }
        }
    }

    /**
     * Función para abrir PDF (URL)
     */
    fun openMenuPdf() {
        Log.d("OrderActivity", "🔗 Intentando abrir PDF con URL: $urlPdfMenu")

        urlPdfMenu?.let { url ->
            if (url.isNotEmpty()) {
                try {
                    // ✅ LIMPIAR URL
                    val cleanUrl = url.trim()

                    // Verificar URL válida
                    if (cleanUrl.startsWith("http")) {
                        // resolveActivity returns null when no installed app handles ACTION_VIEW
                        // for this URL; from Android 11 the result also depends on the
                        // package-visibility queries declared in the manifest.
                        Log.d("OrderActivity", "✅ URL válida detectada: $cleanUrl")

                        // Crear intent para el navegador
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl))

                        // ✅ VERIFICAR SI HAY NAVEGADOR DISPONIBLE
                        if (intent.resolveActivity(packageManager) != null) {
                            Log.d("OrderActivity", "✅ Navegador disponible, abriendo URL...")
                            startActivity(intent)
                        } else {
                            // Without a handler, the appcompat dialog shows the trimmed link, and
                            // its positive button copies it through copiarEnlace.
                            Log.w("OrderActivity", "⚠️ No hay navegador disponible")
                            // Mostrar alternativa (copiar URL)
                            androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Menú PDF")
                                .setMessage("Para ver el menú completo, copia este enlace y ábrelo en tu navegador:\n\n$cleanUrl")
                                .setPositiveButton("Copiar enlace") { _, _ -> copiarEnlace(cleanUrl) }
                                .setNegativeButton("Cancelar", null).show()
                        }
                    } else {
                        Log.e("OrderActivity", "❌ URL no válida (no comienza con http): $cleanUrl")
                        Toast.makeText(
                            this, "La URL del menú no es válida", Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.e("OrderActivity", "❌ Error abriendo PDF: ${e.message}")
                    Toast.makeText(
                        this, "Error al abrir el menú PDF: ${e.message}", Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this, "El restaurante no tiene menú PDF disponible", Toast.LENGTH_LONG
                ).show()
            }
        } ?: run {
            Toast.makeText(
                this, "El restaurante no tiene menú PDF disponible", Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * ✅ Función para copiar enlace al portapapeles
     */
    private fun copiarEnlace(url: String) {
        // Stores the URL as plain text with the label "URL del menú", replacing whatever the
        // clipboard held.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("URL del menú", url)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Enlace copiado al portapapeles", Toast.LENGTH_SHORT).show()
    }


}
