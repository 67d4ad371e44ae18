/*
 * Shows a delivery order's tracking screen built entirely from Intent extras: the destination
 * address and coordinates, the courier's name and phone, and the order code and status. onCreate
 * runs a fixed sequence that binds views, copies extras into fields, fills in the text, then
 * attaches click handlers and sets button states, with each step reading what earlier steps set.
 * Coordinates of 0.0 and a blank phone mark missing data, and the route, call and WhatsApp actions
 * check them before handing off to another app through an ACTION_VIEW or ACTION_DIAL Intent.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MapaDomicilioActivity : AppCompatActivity() {

    private lateinit var titleText: TextView
    private lateinit var infoText: TextView
    private lateinit var distanceTimeText: TextView
    private lateinit var callButton: Button
    private lateinit var whatsappButton: Button
    private lateinit var statusText: TextView

    // COORDENADAS DEL DOMICILIO (donde va a llegar el pedido)
    private var latitude: Double = 0.0
    /**
     * A value of exactly 0.0 in either coordinate means no location to loadIntentData,
     * updateDistance, openMaps and the logs, so a real point on the equator or prime meridian
     * counts as missing.
     */
    private var longitude: Double = 0.0
    private var address: String = ""

    // TELÉFONO DEL DOMICILIARIO (para contactar)
    private var driverPhone: String = ""

    /**
     * Shown in the info text and placed in the WhatsApp message; it is an empty string when the
     * extra is absent.
     */
    private var orderCode: String = ""
    private var orderStatus: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mapa_domicilio_sin_mapa)

        Log.d("MapaDomicilioActivity", "🚀 INICIANDO MapaDomicilioActivity")

        // The order matters: showOrderInfo and setupListeners use the lateinit views from
        // bindViews and the fields from loadIntentData, and calling them earlier would throw
        // UninitializedPropertyAccessException or show default values.
        bindViews()
        loadIntentData()
        showOrderInfo()
        setupListeners()

        Log.d("MapaDomicilioActivity", "✅ ACTIVIDAD CONFIGURADA EXITOSAMENTE")
    }

    override fun onResume() {
        super.onResume()
        Log.d("MapaDomicilioActivity", "🔄 onResume - Actividad visible")
    }

    override fun onPause() {
        super.onPause()
        Log.d("MapaDomicilioActivity", "⏸️ onPause - Actividad en pausa")
    }

    private fun bindViews() {
        distanceTimeText = findViewById(R.id.textDistanciaTiempo)
        titleText = findViewById(R.id.textTituloPedido)
        infoText = findViewById(R.id.textInfoPedido)
        statusText = findViewById(R.id.textEstadoEntrega)
        callButton = findViewById(R.id.btnLlamar)
        whatsappButton = findViewById(R.id.btnWhatsapp)
    }

    /**
     * Only the address gets a readable placeholder; a missing phone, code or status becomes an
     * empty string.
     */
    private fun loadIntentData() {
        // DATOS DE UBICACIÓN DEL DOMICILIO (donde va el pedido)
        address = intent.getStringExtra("direccion_cliente") ?: "Dirección no disponible"
        latitude = intent.getDoubleExtra("latitud_domicilio", 0.0)
        longitude = intent.getDoubleExtra("longitud_domicilio", 0.0)

        // DATOS DEL DOMICILIARIO PARA CONTACTAR
        driverPhone = intent.getStringExtra("telefono_domiciliario") ?: ""
        val driverName = intent.getStringExtra("nombre_domiciliario") ?: "Domiciliario"

        // DATOS DEL PEDIDO
        orderCode = intent.getStringExtra("codigo_pedido") ?: ""
        // Read only for the log line below.
        val pedidoId = intent.getIntExtra("pedido_id", 0)
        orderStatus = intent.getStringExtra("estado_pedido") ?: ""

        // FALLBACK: Si no hay coordenadas del domicilio, usar las del domiciliario
        if (latitude == 0.0 || longitude == 0.0) {
            latitude = intent.getDoubleExtra("latitud_domiciliario", 0.0)
            longitude = intent.getDoubleExtra("longitud_domiciliario", 0.0)
            Log.w("MapaDomicilioActivity", "⚠️ Usando coordenadas del domiciliario como fallback")
        }

        // LOGS PARA DEBUG
        Log.d("MapaDomicilioActivity", "🔍 DATOS RECIBIDOS DEL INTENT - DOMICILIARIO:")
        Log.d("MapaDomicilioActivity", "📍 Dirección DOMICILIO: '$address'")
        Log.d("MapaDomicilioActivity", "👤 Domiciliario: '$driverName'")
        Log.d("MapaDomicilioActivity", "📞 Teléfono DOMICILIARIO: '$driverPhone'")
        Log.d("MapaDomicilioActivity", "🎯 Latitud DOMICILIO: $latitude")
        Log.d("MapaDomicilioActivity", "🎯 Longitud DOMICILIO: $longitude")
        Log.d("MapaDomicilioActivity", "📦 Código Pedido: $orderCode")
        Log.d("MapaDomicilioActivity", "📦 Estado Pedido: $orderStatus")
        Log.d("MapaDomicilioActivity", "📦 Pedido ID: $pedidoId")

        // VALIDAR COORDENADAS
        if (latitude == 0.0 || longitude == 0.0) {
            Log.e("MapaDomicilioActivity", "❌ COORDENADAS INVÁLIDAS - No se puede calcular ruta")
            Toast.makeText(this, "⚠️ No se pudieron obtener coordenadas para la dirección", Toast.LENGTH_LONG).show()
        } else {
            Log.d("MapaDomicilioActivity", "✅ COORDENADAS VÁLIDAS - Listo para calcular ruta")
        }
    }

    /**
     * Reads the courier name from the Intent again, with the same default as loadIntentData,
     * because that method keeps it only in a local.
     */
    private fun showOrderInfo() {
        val driverName = intent.getStringExtra("nombre_domiciliario") ?: "Domiciliario"

        titleText.text = "📍 Seguimiento de Pedido"
        infoText.text = "Pedido: $orderCode\nDomiciliario: $driverName"
        statusText.text = "Estado: ${translateStatus(orderStatus)}"

        // Actualizar distancia
        updateDistance()

        Log.d("MapaDomicilioActivity", "📱 INFORMACIÓN MOSTRADA EN UI:")
        Log.d("MapaDomicilioActivity", "📱 Código Pedido: $orderCode")
        Log.d("MapaDomicilioActivity", "📱 Domiciliario: $driverName")
        Log.d("MapaDomicilioActivity", "📱 Estado: $orderStatus")
        Log.d("MapaDomicilioActivity", "📱 Teléfono DOMICILIARIO disponible: ${driverPhone.isNotBlank()}")
        Log.d("MapaDomicilioActivity", "📱 Coordenadas disponibles: ${latitude != 0.0 && longitude != 0.0}")
    }

    /**
     * Ver Ruta and Volver are looked up here because no field holds them.
     */
    private fun setupListeners() {
        // Botón Ver Ruta
        findViewById<Button>(R.id.btnVerRuta).setOnClickListener {
            Log.d("MapaDomicilioActivity", "🗺️ Botón Ver Ruta presionado")
            openMaps()
        }

        // BOTÓN LLAMAR AL DOMICILIARIO
        callButton.setOnClickListener {
            Log.d("MapaDomicilioActivity", "📞 BOTÓN LLAMAR PRESIONADO")
            Log.d("MapaDomicilioActivity", "📞 Teléfono DOMICILIARIO actual: '$driverPhone'")
            Log.d("MapaDomicilioActivity", "📞 Teléfono válido: ${driverPhone.isNotBlank()}")

            // A blank phone shows the no-phone message, a non-blank one that fails isValidPhone,
            // such as '12345' with 5 digits, shows the format error, and otherwise the dialer
            // opens.
            if (driverPhone.isBlank()) {
                showNoPhoneError("llamar")
            } else if (isValidPhone(driverPhone)) {
                callDriver()
            } else {
                Toast.makeText(this, "❌ Formato de teléfono inválido", Toast.LENGTH_LONG).show()
            }
        }

        // BOTÓN WHATSAPP
        whatsappButton.setOnClickListener {
            Log.d("MapaDomicilioActivity", "💚 BOTÓN WHATSAPP PRESIONADO")
            Log.d("MapaDomicilioActivity", "💚 Teléfono DOMICILIARIO actual: '$driverPhone'")
            Log.d("MapaDomicilioActivity", "💚 Teléfono válido: ${driverPhone.isNotBlank()}")

            // Same three-way check as the call button, ending in openWhatsApp.
            if (driverPhone.isBlank()) {
                showNoPhoneError("WhatsApp")
            } else if (isValidPhone(driverPhone)) {
                openWhatsApp()
            } else {
                Toast.makeText(this, "❌ Formato inválido para WhatsApp", Toast.LENGTH_LONG).show()
            }
        }

        // Botón Volver
        findViewById<Button>(R.id.btnVolver).setOnClickListener {
            Log.d("MapaDomicilioActivity", "🔙 Botón Volver presionado")
            finish()
        }

        // Estado inicial de los botones
        updateButtonsState()
    }

    /**
     * Called once, after the listeners are attached, so the enabled state reflects the phone as
     * loaded in onCreate; disabled buttons are also dimmed to half opacity.
     */
    private fun updateButtonsState() {
        val hasValidPhone = driverPhone.isNotBlank() && isValidPhone(driverPhone)
        callButton.isEnabled = hasValidPhone
        whatsappButton.isEnabled = hasValidPhone
        callButton.alpha = if (hasValidPhone) 1.0f else 0.5f
        whatsappButton.alpha = if (hasValidPhone) 1.0f else 0.5f

        if (hasValidPhone) {
            Log.d("MapaDomicilioActivity", "✅ BOTONES HABILITADOS - Teléfono DOMICILIARIO: $driverPhone")
        } else {
            Log.d("MapaDomicilioActivity", "❌ BOTONES DESHABILITADOS - Teléfono DOMICILIARIO no disponible")
        }
    }

    /**
     * The coordinates only decide whether figures are shown at all, and the figures are random on
     * every call: (10..25).random() / 10.0 gives 1.0 to 2.5 km, so 17 becomes 1.7, and the time is
     * 8 to 20 minutes.
     */
    private fun updateDistance() {
        // Simular cálculo de distancia y tiempo desde la ubicación del domiciliario hasta el domicilio
        if (latitude != 0.0 && longitude != 0.0) {
            // String.format uses the default locale, so the decimal separator may be a comma, as
            // in 1,7.
            val simulatedDistance = String.format("%.1f", (10..25).random() / 10.0)
            val simulatedTime = (8..20).random()
            distanceTimeText.text = "📏 $simulatedDistance km · ⏱ $simulatedTime min"
            Log.d("MapaDomicilioActivity", "📐 DISTANCIA CALCULADA: $simulatedDistance km, $simulatedTime min")
        } else {
            distanceTimeText.text = "⚠️ No hay coordenadas para calcular ruta"
        }
    }

    /**
     * Maps the four known status codes to labels; anything else, including an empty string, is
     * shown as received.
     */
    private fun translateStatus(status: String): String {
        return when(status) {
            "llegando" -> "📦 Por llegar"
            "entregado" -> "✅ Entregado"
            "cancelado" -> "❌ Cancelado"
            "en_camino" -> "🚗 En camino"
            else -> status
        }
    }

    private fun openMaps() {
        // startActivity throws ActivityNotFoundException when no app can open the URL, and the
        // catch turns that into a short toast.
        try {
            if (latitude != 0.0 && longitude != 0.0) {
                Log.d("MapaDomicilioActivity", "🗺️ Abriendo Google Maps con coordenadas DOMICILIO: $latitude, $longitude")
                // Builds a Google Maps directions URL with the coordinates as destination; the
                // address appears only in the logs.
                val gmmIntentUri = android.net.Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$latitude,$longitude&travelmode=driving")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(mapIntent)
                Log.d("MapaDomicilioActivity", "✅ Google Maps abierto exitosamente con destino: $address")
            } else {
                Toast.makeText(this, "❌ No hay coordenadas disponibles para la ruta", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Log.e("MapaDomicilioActivity", "❌ Error al abrir Google Maps: ${e.message}")
            Toast.makeText(this, "Error al abrir Google Maps", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Keeps only digits and '+', then counts what is left: '+57 300-123 4567' becomes
     * '+573001234567', 13 characters, so it is valid, and the '+' counts toward the 7 to 15 range.
     */
    private fun isValidPhone(phone: String): Boolean {
        val cleanPhone = phone.trim().replace(Regex("[^0-9+]"), "")
        val isValid = cleanPhone.length in 7..15
        Log.d("MapaDomicilioActivity", "🔍 Validando teléfono DOMICILIARIO: '$phone' -> '$cleanPhone' (${cleanPhone.length} dígitos) - Válido: $isValid")
        return isValid
    }

    private fun showNoPhoneError(action: String) {
        Log.w("MapaDomicilioActivity", "⚠️ No se puede $action - Teléfono del domiciliario no disponible")
        Toast.makeText(this, "❌ No se puede $action\nEl domiciliario no tiene teléfono registrado en el sistema", Toast.LENGTH_LONG).show()
    }

    private fun openWhatsApp() {
        try {
            // Unlike callDriver, this also drops '+', so '+57 300 1234567' becomes '573001234567'
            // for the wa.me path.
            val cleanPhone = driverPhone.trim().replace(Regex("[^0-9]"), "") // Solo números para WhatsApp
            val domiciliarioName = intent.getStringExtra("nombre_domiciliario") ?: "Domiciliario"
            Log.d("MapaDomicilioActivity", "💚 Abriendo WhatsApp para DOMICILIARIO: $cleanPhone")

            // Spaces are already written as %20, while the courier name and order code go in
            // unchanged.
            val message = "Hola%20$domiciliarioName,%20soy%20el%20cliente%20del%20pedido%20$orderCode.%20¿Cómo%20va%20el%20envío?%20😊"
            val uri = android.net.Uri.parse("https://wa.me/$cleanPhone?text=$message")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            Log.d("MapaDomicilioActivity", "✅ WhatsApp abierto exitosamente al DOMICILIARIO")
            Toast.makeText(this, "Abriendo WhatsApp al domiciliario", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("MapaDomicilioActivity", "❌ Error al abrir WhatsApp: ${e.message}")
            Toast.makeText(this, "Error al abrir WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    private fun callDriver() {
        try {
            val cleanPhone = driverPhone.trim().replace(Regex("[^0-9+]"), "")
            Log.d("MapaDomicilioActivity", "📞 Iniciando llamada al DOMICILIARIO: $cleanPhone")
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed and the user still places the call.
            startActivity(Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:$cleanPhone")))
            Log.d("MapaDomicilioActivity", "✅ Llamada iniciada exitosamente al DOMICILIARIO")
            Toast.makeText(this, "Llamando al domiciliario $cleanPhone", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("MapaDomicilioActivity", "❌ Error al realizar llamada: ${e.message}")
            Toast.makeText(this, "Error al iniciar la llamada", Toast.LENGTH_SHORT).show()
        }
    }
}
