package com.example.mesafastfood

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var etComentario: EditText
    private lateinit var checkUtubo: CheckBox
    private lateinit var etNumeroTurno: TextView
    lateinit var btnConfirmarPedido: Button
    private lateinit var layoutItemExtras: LinearLayout
    lateinit var progressBarHorizontal: ProgressBar
    lateinit var textProgreso: TextView
    lateinit var textEstado: TextView
    lateinit var containerProgreso: LinearLayout // Agregar progreso de cálculo
    
    // Variables para cálculo en tiempo real
    private var subtotalItems = 0.0
    private var impuestoCalculado = 0.0
    private var totalAntesPedido = 0.0
    private var calculandoEnTiempoReal = false
    private var configCargada = false
    var carritoItems = mutableListOf<CarritoItem>()
    // NUEVOS CAMPOS AGREGADOS PARA MESEROS
    var esMesero = false
    var meseroId = 0

    // ⭐ AGREGAR LO CAMPOS FALTANTES:
    var mesaId: Int = 0
    var restauranteId: Int = 0
    var esDomicilio: Boolean = false;
    var aplicarImpuesto = false  // Valor por defecto (sin impuesto)
    var total2: Double = 0.0
    var datosUsuario: JSONObject? = null  // ⭐ AGREGAR ESTE CAMPO
    // ⭐⭐⭐ AGREGAR ESTAS LÍNEAS AL INICIO ⭐⭐⭐
    enum class TipoServicio {
        MESA_AUTOSERVICIO, // Sin costo para la app
        MESA_MESERO,       // 70% app, 30% mesero
        DOMICILIO          // 20% app, resto domicilio
    }

    /**
     * Holds "mesa_autoservicio", "mesa_mesero" or "domicilio". The when blocks compare against
     * these exact strings.
     */
    var tipoServicio = "mesa_autoservicio"
    val scope = CoroutineScope(Dispatchers.Main + Job())
    val enProceso = AtomicBoolean(false)
    /**
     * Evaluated once, when the activity object is built, while tipoServicio still holds its
     * initial "mesa_autoservicio", so this is 3 * 60 * 1000 = 180000 ms. Later assignments to
     * tipoServicio do not recompute it.
     */
    val tiempoEsperaMs = when (tipoServicio) {
        "mesa_autoservicio" -> 3 * 60 * 1000L  // 3 min
        "mesa_mesero" -> 5 * 60 * 1000L        // 5 min
        "domicilio" -> 10 * 60 * 1000L         // 10 min
        else -> 3 * 60 * 1000L
    }

    // ==================== CONFIRMACIÓN DE PEDIDO ====================
    
    fun mostrarConfirmacionPedido(
        pedidoInternoId: Int,
        codigoPedido: String,
        codigoMesa: String,
        turno_global_id: Int,
        horaActual: String,
        turno: String
    ) {
        val dialogView = AlertDialog.Builder(this)
        dialogView.setTitle("✅ Pedido Confirmado")

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50, 30, 50, 30)
            setBackgroundColor(0xFF333333.toInt())
        }

        val texto = TextView(this).apply {
            // "%.0f" rounds the total to whole pesos and follows the default locale's number
            // format.
            text = """
            Tu pedido ha sido registrado exitosamente.

            📋 Código: $codigoPedido
            🔢 Pedido interno: #${pedidoInternoId}
            🪑 Mesa: #$codigoMesa
            🎫 $turno
            🕒 Hora: $horaActual
            💰 Total: $${String.format("%.0f", total2)}

            ⚡ Puedes ver el progreso de tu turno en cualquier momento
            """.trimIndent()
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 16f
            setPadding(0, 0, 0, 30)
            gravity = Gravity.CENTER
        }

        val progressBar = ProgressBar(this).apply {
            visibility = View.VISIBLE
        }
        
        // ✅ BOTONES PARA NAVEGAR
        val layoutBotones = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            // Stays hidden until the progress animation finishes.
            visibility = View.GONE
        }
        
        val btnVerEstado = Button(this).apply {
            text = "📱 Ver Progreso del Turno"
            setBackgroundColor(0xFF6200EE.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(40, 20, 40, 20)
            // Zero width with weight 1 splits the row evenly between the two buttons.
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginEnd = 10
            }
        }
        
        val btnVolverMenu = Button(this).apply {
            text = "🍽️ Volver al Menú"
            setBackgroundColor(0xFF03DAC5.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(40, 20, 40, 20)
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginStart = 10
            }
        }
        
        layoutBotones.addView(btnVerEstado)
        layoutBotones.addView(btnVolverMenu)
        layout.addView(texto)
        layout.addView(progressBar)
        layout.addView(layoutBotones)

        dialogView.setView(layout)
        // With cancel disabled, the only ways out of this dialog are the two buttons, which stay
        // hidden until the animation ends.
        dialogView.setCancelable(false)

        val dialog = dialogView.create()
        dialog.show()

        // Anima la barra y luego muestra los botones de navegación
        CoroutineScope(Dispatchers.Main).launch {
            val totalTime = 3000L
            val frequency = 50L
            // 3000 / 50 = 60 steps. The loop runs i = 0..60 inclusive, which is 61 frames of about
            // 1.67% each, so the buttons appear after roughly 3.05 s.
            val maxSteps = totalTime / frequency

            for (i in 0..maxSteps) {
                // For example, i = 30 gives 30 / 60 * 100 = 50.
                val progress = (i.toFloat() / maxSteps.toFloat()) * 100
                progressBar.progress = progress.toInt()
                delay(frequency)
            }

            progressBar.visibility = View.GONE
            layoutBotones.visibility = View.VISIBLE
        }

        btnVerEstado.setOnClickListener {
            irAEstadoTurno(dialog, pedidoInternoId, turno_global_id)
        }

        btnVolverMenu.setOnClickListener {
            irAPedido(dialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carrito)

        val tiempoInicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "⏱️ INICIANDO CarritoActivity")
        Toast.makeText(this, "🔄 Cargando datos para su pedido...", Toast.LENGTH_LONG).show()

        esMesero = intent.getBooleanExtra("es_mesero", false)
        meseroId = intent.getIntExtra("mesero_id", 0)
        esDomicilio = intent.getBooleanExtra("es_domicilio", false)

        // Waiter mode needs both the flag and a positive id. A true flag with id 0 keeps the
        // customer flow.
        if (esMesero && meseroId > 0) {
            Log.d("CarritoActivity", "👔 Carrito siendo gestionado por mesero ID: $meseroId")
            configurarModoMesero()
        }

        vincularVistas()

        // These views are lateinit fields and must be assigned by vincularVistas before they are
        // touched.
        containerProgreso.visibility = View.VISIBLE
        progressBarHorizontal.progress = 10
        textProgreso.text = "10%"
        textEstado.text = "Inicializando carrito..."
        textProgreso.setTextColor(Color.RED)

        verificarCoordenadasDomicilio()

        // Cada item llega como "id|nombre|cantidad|precio|subtotal|extra"
        carritoItems = intent.getStringArrayListExtra("carrito")?.map { item ->
            val partes = item.split("|")
            // Needs at least five "|" parts, for example "7|Hamburguesa|2|15000|30000". Fewer
            // parts or a non-numeric id, quantity or price throws here and stops onCreate. A sixth
            // part that is empty or absent becomes a null extra. With no "carrito" extra the cart
            // starts empty.
            CarritoItem(
                partes[0].toInt(),
                partes[1],
                partes[2].toInt(),
                partes[3].toDouble(),
                partes[4].toDouble(),
                if (partes.size > 5 && partes[5].isNotEmpty()) partes[5] else null
            )
        }?.toMutableList() ?: mutableListOf()

        mesaId = intent.getIntExtra("mesa_id", 0)
        restauranteId = intent.getIntExtra("restaurante_id", 0)
        // The default passed in is the field's current value, false, so a missing extra means no
        // tax.
        aplicarImpuesto = intent.getBooleanExtra("aplicar_impuesto", aplicarImpuesto)

        val userData = intent.getStringExtra("user_data")
        // A missing or empty "user_data" gives null, but a non-empty string that is not valid JSON
        // makes JSONObject throw.
        datosUsuario = if (!userData.isNullOrEmpty()) JSONObject(userData) else null

        progressBarHorizontal.progress = 30
        textProgreso.text = "30%"
        textEstado.text = "Configurando carrito..."

        configurarRecyclerView()
        actualizarTipoServicio()

        progressBarHorizontal.progress = 50
        textProgreso.text = "50%"
        textEstado.text = "Preparando cálculo de totales..."

        calcularTotalesRapido()

        progressBarHorizontal.progress = 70
        textProgreso.text = "70%"
        textEstado.text = "Cargando configuración del restaurante..."

        // lifecycleScope cancels this load when the activity is destroyed.
        lifecycleScope.launch {
            cargarConfiguracionCompleta()
        }

        Log.d("CarritoActivity", "⏱️ CarritoActivity creado en ${System.currentTimeMillis() - tiempoInicio}ms")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy so a stale in-progress flag does not outlive the activity.
        enProceso.set(false)
        // After cancel this scope's Job is finished, and anything launched on it later will not
        // run.
        scope.cancel("Activity destroyed")
    }
    
    // ==================== PROPINA - MEJORAS SOLO VISUALES ====================
    
    /**
     * Muestra información sobre la propina sugerida (solo informativa, NO suma al total)
     */
    fun mostrarInfoPropina(
        montoSugerido: Double,
        esDomicilio: Boolean,
        esClienteFrecuente: Boolean
    ) {
        // Branch order matters. Waiter mode wins over everything, and a delivery order from a
        // non-frequent client falls through to the generic message. The esDomicilio parameter
        // shadows the field of the same name.
        val mensaje = when {
            esMesero -> {
                "👔 Modo mesero - Propina sugerida: $${String.format("%.0f", montoSugerido)} COP"
            }
            esDomicilio && esClienteFrecuente -> {
                "🏍️ Propina mínima requerida para domicilio: $${String.format("%.0f", montoSugerido)} COP"
            }
            esClienteFrecuente -> {
                "🪑 Propina sugerida para cliente frecuente: $${String.format("%.0f", montoSugerido)} COP"
            }
            else -> {
                "🪑 Propina sugerida: $${String.format("%.0f", montoSugerido)} COP"
            }
        }
        
        // Solo mostrar información, NO sumar al total
        Log.d("CarritoActivity", "💰 Info propina: $mensaje")
        
        // Solo mostrar toast en modo cliente normal
        if (!esMesero) {
            // Waiters see this only in the log.
            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Configura UI visual para el carrito de mesero
     */
    fun configurarModoMesero() {
        // A missing view or an unassigned field is logged instead of crashing the activity.
        try {
            // Cambiar título visual
            findViewById<TextView>(R.id.textTitle)?.apply {
                text = "👔 Carrito - Modo Mesero"
                setTextColor(android.graphics.Color.parseColor("#1976D2"))
            }
            
            // Cambiar texto del botón
            btnConfirmarPedido.text = "👔 Confirmar Pedido Mesero"
            
            // Mostrar información de modo mesero
            Toast.makeText(this, "👔 Modo mesero activado", Toast.LENGTH_SHORT).show()
            
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error configurando modo mesero: ${e.message}")
        }
    }

    fun notificarClientePedido(pedidoId: Int, codigo: String, total: Double) {
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Canal de notificación
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "canal_cliente",
                    "Mis Pedidos",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }

            // Intent para ver estado
            val intent = Intent(this, EstadoTurnoActivity::class.java).apply {
                putExtra("pedido_id", pedidoId)
            }

            // Using pedidoId as the request code keeps one PendingIntent per order instead of
            // reusing the previous order's extras. FLAG_IMMUTABLE is required when targeting
            // Android 12 and later.
            val pendingIntent = PendingIntent.getActivity(
                this, pedidoId, intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(this, "canal_cliente")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("✅ Pedido Confirmado #$codigo")
                .setContentText("Tu pedido ha sido recibido - Total: $${String.format("%.0f", total)}")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()

            // The same pedidoId is the notification id, so a second notify for the same order
            // replaces the first instead of stacking.
            notificationManager.notify(pedidoId, notification)

        } catch (e: Exception) {
            Log.e("CarritoActivity", "Error notificación cliente: ${e.message}")
        }
    }
    
    fun mostrarDistribucionPropina(distribucion: DistribucionPropina) {
        // These keys must match the strings used for tipoServicio. Any other value, including
        // "mesa_autoservicio", shows the app-only breakdown.
        val mensaje = when (distribucion.tipoServicio) {
            "domicilio" -> {
                """
                🏍️ DISTRIBUCIÓN PARA DOMICILIO
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                💰 El costo del domicilio va directamente al restaurante
                
                *Coordinación, domiciliarios y plataforma
            """.trimIndent()
            }

            "mesa_mesero" -> {
                """
                👔 DISTRIBUCIÓN CON MESERO
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                👨‍💼 Para el mesero: $${String.format("%.2f", distribucion.montoMesero)} (${distribucion.porcentajeMesero}%)
                
                *El restaurante gana con el sistema administrativo
            """.trimIndent()
            }

            else -> {
                """
                📱 DISTRIBUCIÓN AUTOMÁTICA
                
                Total propina: $${String.format("%.2f", distribucion.montoTotal)}
                
                📱 Para MesaFast: $${String.format("%.2f", distribucion.montoApp)} (${distribucion.porcentajeApp}%)
                
                *Plataforma, automatización y eficiencia
            """.trimIndent()
            }
        }
        
        // Posting to the UI thread lets this be called from a background coroutine.
        runOnUiThread {
            mostrarDialogoPropina(mensaje)
        }
    }
    
    fun notificarRestaurante(pedidoId: Int, codigo: String, total: Double, mesa: String) {
        Log.d("CarritoActivity", "🔥 NOTIFICANDO AL RESTAURANTE")

        // ✅ VERIFICAR QUE NO SEA EL RESTAURANTE QUIEN ENVÍA
        val prefs = getSharedPreferences("user_session", MODE_PRIVATE)
        val userType = prefs.getString("user_type", "cliente")


        // Restaurant sessions skip both the saved "pedidos_nuevos" entry and the broadcast. A
        // missing user_type counts as "cliente".
        if (userType == "restaurante") {
            Log.w("CarritoActivity", "⚠️ ES RESTAURANTE - No se envía notificación local")
            return
        }

        // ✅ GUARDAR EN SHARED PREFERENCES
        val prefsPedidos = getSharedPreferences("pedidos_nuevos", MODE_PRIVATE)
        // Every call overwrites the same keys, so only the latest order is kept. apply() writes
        // asynchronously, and the total is narrowed to Float.
        prefsPedidos.edit().apply {
            putInt("ultimo_pedido_id", pedidoId)
            putString("ultimo_pedido_codigo", codigo)
            putFloat("ultimo_pedido_total", total.toFloat())
            putString("ultimo_pedido_mesa", mesa)
            putLong("ultimo_pedido_timestamp", System.currentTimeMillis())
            putBoolean("hay_pedido_nuevo", true)
            apply()
        }

        // ✅ ENVIAR BROADCAST AL RESTAURANTE
        val intent = Intent("NUEVO_PEDIDO_ACTION").apply {
            putExtra("pedido_id", pedidoId)
            putExtra("codigo_pedido", codigo)
            putExtra("total", total)
            putExtra("mesa", mesa)
            putExtra("restaurante_id", restauranteId)
            putExtra("es_para_restaurante", true)
        }
        sendBroadcast(intent)

        Log.d("CarritoActivity", "✅ NOTIFICACIÓN AL RESTAURANTE COMPLETADA")
    }

}
