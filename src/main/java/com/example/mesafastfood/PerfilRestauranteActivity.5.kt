package com.example.mesafastfood

import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    lateinit var nameView: TextView
    lateinit var descriptionText: TextView
    lateinit var addressText: TextView
    lateinit var scheduleText: TextView
    lateinit var phoneText: TextView
    lateinit var establishmentTypeText: TextView
    lateinit var manageMenuButton: Button
    lateinit var manageTablesButton: Button
    lateinit var viewOrdersButton: Button
    lateinit var settingsButton: Button
    lateinit var callButton: Button
    lateinit var backButton: Button
    lateinit var statusText: TextView

    /**
     * 0 until assigned, and that value is what showDeliveryConfiguration sends to
     * RestauranteManager.
     */
    var restaurantId: Int = 0
    fun addPaymentModesButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            // A missing container skips the whole block silently, with no log and no exception.
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // The duplicate check matches on a substring of the label set below, so
                    // changing either text without the other lets repeated calls stack extra
                    // buttons.
                    if (child is Button && child.text.toString().contains("Gestión de Modos")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnPaymentModes = Button(this).apply {
                    text = "💳 Gestión de Modos de Pago"
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { openPaymentModes(this@PerfilRestauranteActivity, it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor
                parent.addView(btnPaymentModes)
                Log.d("PerfilRestauranteActivity", "✅ Botón de gestión de modos agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón gestión modos: ${e.message}")
        }
    }
    fun addOwnerPanelButton() {
        // Crear botón del panel de dueño
        val ownerPanelButton = Button(this).apply {
            text = "👑 Panel Dueño"
            setBackgroundColor(resources.getColor(android.R.color.holo_orange_dark))
            setTextColor(resources.getColor(android.R.color.white))
            setOnClickListener { onRetryClick(this@PerfilRestauranteActivity, it) }

            // Layout parameters
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Margins and padding are in raw pixels, while textSize is in sp, so spacing varies
            // with screen density.
            params.setMargins(32, 16, 32, 16)
            layoutParams = params
            textSize = 16f
            setPadding(32, 16, 32, 16)
        }

        // Agregar después del botón de volver
        try {
            // The new button is placed right after backButton inside backButton's own parent, so
            // it only appears when that parent is a LinearLayout; otherwise a toast points to the
            // menu instead.
            val parentLayout = backButton.parent as? LinearLayout
            parentLayout?.let {
                val backButtonIndex = it.indexOfChild(backButton)
                // The index is never -1 here, because the layout searched is backButton's own
                // parent.
                it.addView(ownerPanelButton, backButtonIndex + 1)
                Log.d("PerfilRestauranteActivity", "✅ Botón Panel Dueño agregado exitosamente")
            } ?: run {
                Log.w("PerfilRestauranteActivity", "No se pudo encontrar el layout padre para agregar el botón")
                Toast.makeText(this, "👑 Panel Dueño disponible - Use el menú", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error agregando botón Panel Dueño: ${e.message}")
            showThrottledToast("👑 Acceda al Panel Dueño desde el menú", Toast.LENGTH_LONG)
        }
    }
    fun addPaymentManagementButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                val btnPaymentManagement = Button(this).apply {
                    text = "💰 Gestión de Pagos"
                    setBackgroundColor(Color.parseColor("#FF9800"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { onReloadClick(this@PerfilRestauranteActivity, it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }
                // This adds a button on every call; no existing one is looked for first.
                parent.addView(btnPaymentManagement)
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error agregando botón mensualidad: ${e.message}")
        }
    }
    fun showDeliveryConfiguration() {
        // The restaurant is fetched on the IO dispatcher, and the dialog is shown after switching
        // back to Main, since views may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Only the first component of the returned pair is used.
                val (restaurante, _) = RestauranteManager.obtenerRestaurantePorId(this@PerfilRestauranteActivity, restaurantId)

                withContext(Dispatchers.Main) {
                    showDeliveryConfigDialog(this@PerfilRestauranteActivity, restaurante)
                }

            } catch (e: Exception) {
                // Failures are also reported on Main, because showing them touches the UI.
                withContext(Dispatchers.Main) {
                    showDeliveryConfigError(this@PerfilRestauranteActivity, e)
                }
            }
        }
    }

    fun addPaymentMethodsButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // This substring must stay part of the label set a few lines below, or the
                    // check never matches and each call appends another button.
                    if (child is Button && child.text.toString().contains("Métodos Pago")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnPaymentMethods = Button(this).apply {
                    text = "💳 Métodos Pago"
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    setTextColor(Color.WHITE)
                    setOnClickListener { onStatusClick(this@PerfilRestauranteActivity, it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor - AL FINAL
                parent.addView(btnPaymentMethods)
                Log.d("PerfilRestauranteActivity", "✅ Botón de métodos de pago agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonMetodosPago: ${e.message}")
        }
    }

    fun showRestaurant(restaurante: Restaurante) {
        try {
            // 1. Información básica
            nameView.text = restaurante.nombre ?: "Sin nombre"
            descriptionText.text = if (!restaurante.descripcion.isNullOrEmpty()) {
                restaurante.descripcion
            } else {
                "Sin descripción"
            }

            // 2. Dirección completa
            val direccionCompleta = buildString {
                restaurante.direccion?.let { append(it) }
                restaurante.barrio?.let { append(", $it") }
                restaurante.ciudad?.let { append(", $it") }
                restaurante.pais?.let { append(", $it") }
            }.ifEmpty { "Dirección no disponible" }

            addressText.text = direccionCompleta

            // 3. Información de contacto
            phoneText.text = if (!restaurante.telefono.isNullOrEmpty()) {
                "📞 ${restaurante.telefono}"
            } else {
                "📞 No disponible"
            }

            // 4. Tipo de establecimiento
            val tipoTexto = when (restaurante.tipoEstablecimiento) {
                "restaurante" -> "🍽️ Restaurante"
                "cafe" -> "☕ Cafetería"
                "bar" -> "🍻 Bar"
                "comida_rapida" -> "🍔 Comida Rápida"
                "pizzeria" -> "🍕 Pizzería"
                "food_truck" -> "🚚 Food Truck"
                else -> restaurante.tipoEstablecimiento ?: "🏪 Establecimiento"
            }
            establishmentTypeText.text = tipoTexto

            // 5. Horario
            val horarioTexto = if (restaurante.horarioApertura != null && restaurante.horarioCierre != null) {
                "🕒 ${restaurante.horarioApertura} - ${restaurante.horarioCierre}"
            } else {
                "🕒 Horario no definido"
            }
            scheduleText.text = horarioTexto

            // 6. Estado
            val estadoTexto = when (restaurante.estado) {
                "activo" -> "✅ Activo"
                "inactivo" -> "❌ Inactivo"
                "pendiente" -> "⏳ Pendiente"
                else -> "❓ ${restaurante.estado}"
            }
            statusText.text = estadoTexto

            // 7. Configurar botón de llamada
            if (!restaurante.telefono.isNullOrEmpty()) {
                callButton.isEnabled = true
                callButton.text = "📞 Llamar: ${restaurante.telefono}"
                // The listener captures this restaurante, so a later call with new data replaces
                // it.
                callButton.setOnClickListener {
                    callRestaurant(restaurante, this@PerfilRestauranteActivity, it)
                }
            } else {
                // The listener from an earlier call is left attached and is only blocked by
                // disabling the button.
                callButton.isEnabled = false
                callButton.text = "📞 Teléfono no disponible"
            }

            // 8. Habilitar botones de gestión
            manageMenuButton.isEnabled = true
            manageTablesButton.isEnabled = true
            viewOrdersButton.isEnabled = true
            settingsButton.isEnabled = true

            Log.d("PerfilRestauranteActivity", "🎉 Interfaz actualizada con datos del restaurante")

        } catch (e: Exception) {
            // Fields assigned before an exception keep their new values, and the buttons stay in
            // their previous enabled state.
            Log.e("PerfilRestauranteActivity", "💥 Error mostrando datos del restaurante: ${e.message}", e)
            logError("Error mostrando datos: ${e.message}")
        }
    }

    fun addEmployeeOrdersButton() {
        try {
            val container = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
            container?.let { parent ->
                // Verificar si el botón ya existe
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // "Empleados" matches any button in the container whose label contains that
                    // word, not only the one created here, so another such button suppresses this
                    // one.
                    if (child is Button && child.text.toString().contains("Empleados")) {
                        return@let
                    }
                }

                // Crear el botón si no existe
                val btnEmployeeOrders = Button(this).apply {
                    text = "👥 Pedidos Empleados"
                    setBackgroundColor(resources.getColor(android.R.color.holo_blue_light))
                    setTextColor(resources.getColor(android.R.color.white))
                    setOnClickListener { openEmployeeOrders(this@PerfilRestauranteActivity, it) }

                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 4, 8, 4)
                    }
                    layoutParams = params
                    textSize = 14f
                    setPadding(32, 16, 32, 16)
                }

                // Agregar al contenedor
                parent.addView(btnEmployeeOrders)
                Log.d("PerfilRestauranteActivity", "✅ Botón de pedidos empleados agregado EXITOSAMENTE")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonPedidosEmpleados: ${e.message}")
        }
    }
}
