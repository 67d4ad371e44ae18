/*
 * Runs a form for registering a restaurant and can fill in the address from the device's location,
 * using the fused location provider and then a Geocoder. The JSON user from the intent decides
 * whether the form is enabled at all. When the Register button is tapped, the form is checked on
 * the main thread. The restaurant is then sent to RestauranteManager on the IO dispatcher. After a
 * positive id comes back, the row is logged for checking, the user is marked as owner, and the
 * screen moves to the restaurant profile. The location callbacks write latitude and longitude, and
 * the registration code reads them, so a location must be obtained or defaulted before
 * registering.
 */
package com.example.mesafastfood

import android.Manifest
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

class RegisterRestaurantActivity : AppCompatActivity() {

    private lateinit var nameInput: TextInputEditText
    private lateinit var descriptionInput: TextInputEditText
    private lateinit var addressInput: TextInputEditText
    private lateinit var cityInput: TextInputEditText
    private lateinit var neighborhoodInput: TextInputEditText
    private lateinit var countryInput: TextInputEditText
    private lateinit var phoneInput: TextInputEditText
    private lateinit var emailInput: TextInputEditText
    private lateinit var typeSpinner: Spinner
    private lateinit var openingTimeInput: EditText
    private lateinit var closingTimeInput: EditText
    private lateinit var mondayCheckBox: CheckBox
    private lateinit var tuesdayCheckBox: CheckBox
    private lateinit var wednesdayCheckBox: CheckBox
    private lateinit var thursdayCheckBox: CheckBox
    private lateinit var fridayCheckBox: CheckBox
    private lateinit var saturdayCheckBox: CheckBox
    private lateinit var sundayCheckBox: CheckBox

    private lateinit var registerButton: Button
    private lateinit var useLocationButton: Button
    private lateinit var backButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var authStatusText: TextView

    private lateinit var locationClient: FusedLocationProviderClient
    /**
     * Parsed from the "user_data" extra, and null when that extra is missing or empty. Null is the
     * only "not logged in" signal: updateAuthUi disables the form for it and the register click
     * sends the user to login. updateUserAsOwner and navigateToRestaurantProfile change it in
     * place before it is passed on as a string.
     */
    private var userData: JSONObject? = null
    /**
     * Both coordinates start at 0.0, which registerRestaurant treats as "no location yet". Only
     * the callbacks in requestCurrentLocation write them.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires. The callback gets one boolean per requested permission, and a
     * missing entry counts as false.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

        // Either grant is enough, which matches hasLocationPermission. requestCurrentLocation
        // checks again and this time goes past the permission branch.
        if (fineLocationGranted || coarseLocationGranted) {
            Log.i("RegisterRestaurantActivity", "✅ Permisos de ubicación concedidos por el usuario.")
            requestCurrentLocation()
        } else {
            Log.w("RegisterRestaurantActivity", "❌ Permisos de ubicación DENEGADOS por el usuario.")
            showError("Permisos de ubicación denegados. Usa ubicación manual.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_restaurant)

        Log.d("RegisterRestaurantActivity", "🔄 Iniciando RegisterRestaurantActivity")

        val userDataString = intent.getStringExtra("user_data")
        // An empty string is treated like a missing extra, so the screen opens in its logged-out
        // state.
        userData = if (!userDataString.isNullOrEmpty()) JSONObject(userDataString) else null

        locationClient = LocationServices.getFusedLocationProviderClient(this)

        // bindViews must run first. Every later call touches lateinit views, and reading one
        // before it is assigned throws UninitializedPropertyAccessException.
        bindViews()
        setupTypeSpinner()
        setupListeners()
        updateAuthUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("RegisterRestaurantActivity", "🔚 RegisterRestaurantActivity destruida")
    }

    private fun hasLocationPermission(): Boolean {
        // Coarse location alone is enough, since lastLocation works with either permission.
        return (ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
    }

    private fun bindViews() {
        nameInput = findViewById(R.id.editNombreRestaurante)
        descriptionInput = findViewById(R.id.editDescripcion)
        addressInput = findViewById(R.id.editDireccion)
        cityInput = findViewById(R.id.editCiudad)
        neighborhoodInput = findViewById(R.id.editBarrio)
        countryInput = findViewById(R.id.editPais)
        phoneInput = findViewById(R.id.editTelefono)
        emailInput = findViewById(R.id.editEmail)
        typeSpinner = findViewById(R.id.spinnerTipo)
        openingTimeInput = findViewById(R.id.editHoraApertura)
        closingTimeInput = findViewById(R.id.editHoraCierre)
        mondayCheckBox = findViewById(R.id.checkLunes)
        tuesdayCheckBox = findViewById(R.id.checkMartes)
        wednesdayCheckBox = findViewById(R.id.checkMiercoles)
        thursdayCheckBox = findViewById(R.id.checkJueves)
        fridayCheckBox = findViewById(R.id.checkViernes)
        saturdayCheckBox = findViewById(R.id.checkSabado)
        sundayCheckBox = findViewById(R.id.checkDomingo)

        registerButton = findViewById(R.id.btnRegistrarRestaurante)
        useLocationButton = findViewById(R.id.btnUsarUbicacion)
        backButton = findViewById(R.id.btnVolver)
        progressBar = findViewById(R.id.progressBar)
        authStatusText = findViewById(R.id.textEstadoAutenticacion)

        // Default schedule is 08:00–22:00, Monday to Friday. Unchanged, getSelectedDays returns
        // "Lunes,Martes,Miércoles,Jueves,Viernes".
        openingTimeInput.setText("08:00")
        closingTimeInput.setText("22:00")
        mondayCheckBox.isChecked = true
        tuesdayCheckBox.isChecked = true
        wednesdayCheckBox.isChecked = true
        thursdayCheckBox.isChecked = true
        fridayCheckBox.isChecked = true
    }

    private fun goToLogin() {
        // The flag tells LoginActivity where the user came from. finish() removes this screen, so
        // the user does not come back to a stale logged-out form.
        val loginIntent = Intent(this, LoginActivity::class.java).apply {
            putExtra("redirect_to_restaurant", true)
        }
        startActivity(loginIntent)
        finish()
    }

    /**
     * Reverse-geocodes one result on the IO dispatcher, because getFromLocation blocks. Results
     * are applied back on the lifecycle scope's main thread. It also closes the loading state that
     * requestCurrentLocation opened.
     */
    private fun fetchAddressFromCoordinates(lat: Double, lng: Double) {
        lifecycleScope.launch {
            try {
                Log.d("RegisterRestaurantActivity", "🗺️ Obteniendo dirección desde coordenadas...")
                val geocoder = Geocoder(this@RegisterRestaurantActivity, Locale.getDefault())
                val addresses = withContext(Dispatchers.IO) {
                    geocoder.getFromLocation(lat, lng, 1)
                }

                // The progress bar is hidden and the location button re-enabled on every path,
                // including the catch below. Otherwise the button would stay disabled after one
                // attempt.
                setProgressVisible(false)
                useLocationButton.isEnabled = true

                if (!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    // Empty address parts become "". That overwrites anything the user had typed,
                    // even when the geocoder has no value for that field.
                    addressInput.setText(address.getAddressLine(0) ?: "")
                    cityInput.setText(address.locality ?: "")
                    neighborhoodInput.setText(address.subLocality ?: "")
                    countryInput.setText(address.countryName ?: "")
                    Log.d("RegisterRestaurantActivity", "✅ Dirección obtenida correctamente")
                    showSuccess("📍 Ubicación obtenida correctamente")
                } else {
                    Log.w("RegisterRestaurantActivity", "⚠️ No se pudo obtener la dirección desde coordenadas")
                    showWarning("No se pudo obtener la dirección automáticamente")
                }
            } catch (e: Exception) {
                Log.e("RegisterRestaurantActivity", "❌ Error obteniendo dirección: ${e.message}")
                setProgressVisible(false)
                useLocationButton.isEnabled = true
                showError("Error obteniendo dirección: ${e.message}")
            }
        }
    }

    /**
     * Entry point for the location button and the permission callback. Without permission it only
     * starts the request, and the callback later calls this method again. With permission it reads
     * the last known location and then geocodes it.
     */
    private fun requestCurrentLocation() {
        Log.d("RegisterRestaurantActivity", "📍 Solicitando ubicación actual...")

        if (!hasLocationPermission()) {
            Log.d("RegisterRestaurantActivity", "🔐 Solicitando permisos de ubicación...")
            requestLocationPermissions()
            return
        }

        setProgressVisible(true)
        // The button is disabled while a lookup is running so taps do not start overlapping
        // lookups. Each listener branch below enables it again.
        useLocationButton.isEnabled = false

        locationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                latitude = location.latitude
                longitude = location.longitude
                Log.d("RegisterRestaurantActivity", "📍 Ubicación obtenida: $latitude, $longitude")
                fetchAddressFromCoordinates(latitude, longitude)
            } else {
                Log.w("RegisterRestaurantActivity", "📍 No se pudo obtener ubicación - Usando ubicación por defecto")
                // Here geocoding is skipped, so the loading state is closed in this branch rather
                // than in fetchAddressFromCoordinates.
                setProgressVisible(false)
                useLocationButton.isEnabled = true
                showWarning("No se pudo obtener la ubicación automática. Usando ubicación por defecto.")

                // Ubicación por defecto (Bogotá, Colombia)
                latitude = 4.60971
                // These coordinates are nonzero, so the location check in registerRestaurant
                // passes, but the address must still be typed by hand.
                longitude = -74.08175
                addressInput.hint = "Ingresa la dirección manualmente"
                cityInput.setText("Bogotá")
                countryInput.setText("Colombia")
            }
        }.addOnFailureListener { e ->
            Log.e("RegisterRestaurantActivity", "❌ Error obteniendo ubicación: ${e.message}")
            setProgressVisible(false)
            useLocationButton.isEnabled = true
            showError("Error obteniendo ubicación: ${e.message}")
            // Sin ubicación automática se usa la ubicación por defecto (Bogotá, Colombia)
            latitude = 4.60971
            // On failure the coordinates are set but no address or city fields are filled.
            longitude = -74.08175
        }
    }

    private fun requestLocationPermissions() {
        // Both permissions are asked for together. The user may grant only the coarse one, which
        // the callback accepts.
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    /**
     * setLoading(false) already sets the same text, enabled state and progress visibility. The
     * extra lines repeat that result.
     */
    private fun resetRegisterButton() {
        registerButton.isEnabled = true
        registerButton.text = "✅ Registrar Mi Restaurante"
        setProgressVisible(false)
        setLoading(false)
    }

    private fun setupListeners() {
        registerButton.setOnClickListener {
            // A null user never reaches registerRestaurant, so that method can assume userData was
            // present when the click happened.
            if (userData == null) {
                Log.d("RegisterRestaurantActivity", "🔐 Usuario no autenticado - Navegando a login")
                goToLogin()
                return@setOnClickListener
            }
            Log.d("RegisterRestaurantActivity", "🏢 Usuario autenticado - Iniciando registro de restaurante")
            // Loading is switched on before any checks. Each early return in registerRestaurant
            // therefore has to call setLoading(false) or resetRegisterButton.
            setLoading(true)
            registerRestaurant()
        }

        // The time fields open a picker instead of being typed into, so their text always follows
        // the HH:mm format from showTimePicker.
        useLocationButton.setOnClickListener {
            Log.d("RegisterRestaurantActivity", "📍 Botón usar ubicación presionado")
            requestCurrentLocation()
        }

        backButton.setOnClickListener {
            Log.d("RegisterRestaurantActivity", "🔙 Volviendo a pantalla anterior")
            finish()
        }

        openingTimeInput.setOnClickListener {
            Log.d("RegisterRestaurantActivity", "⏰ Seleccionando hora de apertura")
            showTimePicker(openingTimeInput)
        }

        closingTimeInput.setOnClickListener {
            Log.d("RegisterRestaurantActivity", "⏰ Seleccionando hora de cierre")
            showTimePicker(closingTimeInput)
        }
    }

    private fun setupTypeSpinner() {
        // These labels are matched, lowercased, in registerRestaurant's when-mapping. Renaming one
        // without updating that mapping makes it fall through to "restaurante".
        val types = arrayOf(
            "Restaurante", "Cafetería", "Bar", "Food Truck", "Pizzería", "Comida Rápida"
        )
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, types)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        typeSpinner.adapter = adapter
    }

    private fun showError(message: String) {
        Log.e("RegisterRestaurantActivity", message)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Used only by the location flow. The registration flow drives the same progress bar through
     * setLoading.
     */
    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            Log.d("RegisterRestaurantActivity", "⏳ Mostrando progress bar...")
        } else {
            Log.d("RegisterRestaurantActivity", "✅ Ocultando progress bar...")
        }
    }

    private fun showSuccess(message: String) {
        Log.i("RegisterRestaurantActivity", message)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showWarning(message: String) {
        Log.w("RegisterRestaurantActivity", message)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showTimePicker(targetInput: EditText) {
        // The dialog always opens at 08:00 in 24-hour mode, whatever the field currently shows.
        // Picking 9:05 writes "09:05" because of the %02d padding.
        val timePicker = TimePickerDialog(
            this,
            { _, hour, minute ->
                val formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
                targetInput.setText(formattedTime)
                Log.d("RegisterRestaurantActivity", "⏰ Hora seleccionada: $formattedTime")
            },
            8, 0, true
        )
        timePicker.show()
    }

    /**
     * Returns false both when UserManager reports failure and when it throws. The local JSON gets
     * the owner flag and the restaurant id only on success. A missing "id_usuario" gives optInt's
     * default of 0, and that 0 is passed on as is.
     */
    private suspend fun updateUserAsOwner(restauranteId: Int): Boolean {
        return try {
            Log.d("RegisterRestaurantActivity", "👤 Actualizando usuario como propietario...")
            val userId = userData?.optInt("id_usuario") ?: 0
            val success =
                UserManager.actualizarUsuarioComoPropietarioRestaurante(this, userId, restauranteId)

            if (success) {
                userData?.put("es_propietario_restaurante", true)
                userData?.put("restaurante_id", restauranteId)
                Log.d("RegisterRestaurantActivity", "✅ Usuario actualizado como propietario del restaurante $restauranteId")
                true
            } else {
                Log.e("RegisterRestaurantActivity", "❌ Error actualizando usuario como propietario")
                false
            }
        } catch (e: Exception) {
            Log.e("RegisterRestaurantActivity", "💥 Error actualizando usuario: ${e.message}")
            false
        }
    }

    /**
     * Only logs what was stored for the new id. A missing row prints nothing and any exception is
     * logged and swallowed, so it never affects the flow that called it. The finally block closes
     * the connection even when the query throws. If getConnection returns null, every step is
     * skipped through the safe calls.
     */
    private suspend fun verifyRegistration(restauranteId: Int) {
        try {
            val connection = DatabaseConnection.getConnection(this)
            try {
                val preparedStatement =
                    connection?.prepareStatement("SELECT nombre, email, email_contacto, id_propietario, usuario_id FROM restaurantes WHERE id_restaurante = ?")
                preparedStatement?.setInt(1, restauranteId)
                val resultSet = preparedStatement?.executeQuery()

                // next() moves to the first row. If it returns false, the id did not match and
                // nothing is logged.
                if (resultSet != null && resultSet.next()) {
                    Log.d("RegisterRestaurantActivity", "✅ VERIFICACIÓN RESTAURANTE REGISTRADO:")
                    Log.d("RegisterRestaurantActivity", "   📝 Nombre: ${resultSet.getString("nombre")}")
                    Log.d("RegisterRestaurantActivity", "   📧 Email: ${resultSet.getString("email")}")
                    Log.d("RegisterRestaurantActivity", "   📧 Email contacto: ${resultSet.getString("email_contacto")}")
                    Log.d("RegisterRestaurantActivity", "   👤 ID Propietario: ${resultSet.getInt("id_propietario")}")
                    Log.d("RegisterRestaurantActivity", "   👤 Usuario ID: ${resultSet.getInt("usuario_id")}")
                }

                resultSet?.close()
                preparedStatement?.close()
            } finally {
                connection?.close()
            }
        } catch (e: Exception) {
            Log.e("RegisterRestaurantActivity", "❌ Error verificando registro: ${e.message}")
        }
    }

    /**
     * Reads the same trimmed fields that registerRestaurant sends, plus the current coordinates.
     * It is called just before the database call, so the log shows exactly what is about to be
     * submitted.
     */
    private fun logRestaurantData() {
        Log.d("RegisterRestaurantActivity", "=== 🏢 DEBUG DATOS RESTAURANTE ===")
        Log.d("RegisterRestaurantActivity", "📝 Nombre: ${nameInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "📍 Dirección: ${addressInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "🏙️ Ciudad: ${cityInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "🌎 País: ${countryInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "📌 Latitud: $latitude")
        Log.d("RegisterRestaurantActivity", "📌 Longitud: $longitude")
        Log.d("RegisterRestaurantActivity", "👤 User ID: ${userData?.optInt("id_usuario") ?: 0}")
        Log.d("RegisterRestaurantActivity", "📞 Teléfono: ${phoneInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "📧 Email: ${emailInput.text.toString().trim()}")
        Log.d("RegisterRestaurantActivity", "🏷️ Tipo: ${typeSpinner.selectedItem}")
        Log.d("RegisterRestaurantActivity", "⏰ Horario: ${openingTimeInput.text} - ${closingTimeInput.text}")
        Log.d("RegisterRestaurantActivity", "=== 🏢 FIN DEBUG ===")
    }

    /**
     * Called only for a logged-out user, from updateAuthUi. The register button stays enabled so
     * it can act as the login link.
     */
    private fun disableForm() {
        nameInput.isEnabled = false
        descriptionInput.isEnabled = false
        addressInput.isEnabled = false
        cityInput.isEnabled = false
        neighborhoodInput.isEnabled = false
        countryInput.isEnabled = false
        phoneInput.isEnabled = false
        emailInput.isEnabled = false
        typeSpinner.isEnabled = false
        openingTimeInput.isEnabled = false
        closingTimeInput.isEnabled = false
        useLocationButton.isEnabled = false

        val checkBoxes = arrayOf(
            mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox,
            thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox
        )
        checkBoxes.forEach { it.isEnabled = false }
    }

    /**
     * Mirror image of disableForm. Keep the two field lists in sync when adding inputs.
     */
    private fun enableForm() {
        nameInput.isEnabled = true
        descriptionInput.isEnabled = true
        addressInput.isEnabled = true
        cityInput.isEnabled = true
        neighborhoodInput.isEnabled = true
        countryInput.isEnabled = true
        phoneInput.isEnabled = true
        emailInput.isEnabled = true
        typeSpinner.isEnabled = true
        openingTimeInput.isEnabled = true
        closingTimeInput.isEnabled = true
        useLocationButton.isEnabled = true

        val checkBoxes = arrayOf(
            mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox,
            thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox
        )
        checkBoxes.forEach { it.isEnabled = true }
    }

    /**
     * put() overwrites the two keys with the same values updateUserAsOwner already set. The
     * profile screen gets both the full user JSON and the id as a separate int extra. finish()
     * keeps Back from returning to the submitted form.
     */
    private fun navigateToRestaurantProfile(restauranteId: Int) {
        Log.d("RegisterRestaurantActivity", "🚀 Navegando a perfil del restaurante: $restauranteId")

        val intent = Intent(this, PerfilRestauranteActivity::class.java)

        userData?.put("restaurante_id", restauranteId)
        userData?.put("es_propietario_restaurante", true)

        intent.putExtra("user_data", userData?.toString())
        intent.putExtra("restaurante_id", restauranteId)

        startActivity(intent)
        finish()
    }

    /**
     * Order is fixed Monday to Sunday, whatever order the boxes were ticked in. With no box
     * checked, the result is "".
     */
    private fun getSelectedDays(): String {
        val days = mutableListOf<String>()
        Log.d("RegisterRestaurantActivity", "🔍 VERIFICANDO CHECKBOX DOMINGO: ${sundayCheckBox.isChecked}")

        if (mondayCheckBox.isChecked) days.add("Lunes")
        if (tuesdayCheckBox.isChecked) days.add("Martes")
        if (wednesdayCheckBox.isChecked) days.add("Miércoles")
        if (thursdayCheckBox.isChecked) days.add("Jueves")
        if (fridayCheckBox.isChecked) days.add("Viernes")
        if (saturdayCheckBox.isChecked) days.add("Sábado")
        if (sundayCheckBox.isChecked) days.add("Domingo")

        val result = days.joinToString(",")
        Log.d("RegisterRestaurantActivity", "📅 Días de atención: $result")
        return result
    }

    /**
     * Three checks run in order on the main thread: required text fields, a nonzero location, and
     * a nonzero user id. Each failure undoes setLoading(true) before returning. Only after all
     * three pass does the network and database work run in a coroutine.
     */
    private fun registerRestaurant() {
        Log.d("RegisterRestaurantActivity", "🏢 Iniciando proceso de registro de restaurante...")

        val name = nameInput.text.toString().trim()
        val description = descriptionInput.text.toString().trim()
        val address = addressInput.text.toString().trim()
        val city = cityInput.text.toString().trim()
        val neighborhood = neighborhoodInput.text.toString().trim()
        val country = countryInput.text.toString().trim()
        val phone = phoneInput.text.toString().trim()
        val email = emailInput.text.toString().trim()
        val selectedType = typeSpinner.selectedItem.toString()
        val openingTime = openingTimeInput.text.toString().trim()
        val closingTime = closingTimeInput.text.toString().trim()

        // Validaciones locales
        if (name.isEmpty() || address.isEmpty() || city.isEmpty() || country.isEmpty()) {
            showError("Por favor completa los campos obligatorios: Nombre, Dirección, Ciudad y País")
            Log.w("RegisterRestaurantActivity", "❌ Validación fallida: Campos obligatorios vacíos")
            setLoading(false)
            return
        }

        // Fails if either coordinate is exactly 0.0, which is the initial value before any
        // location callback has run.
        if (latitude == 0.0 || longitude == 0.0) {
            showError("Por favor obtén la ubicación usando el botón 'Usar Mi Ubicación Actual'")
            Log.w("RegisterRestaurantActivity", "❌ Validación fallida: Ubicación no establecida")
            setLoading(false)
            return
        }

        // optInt returns 0 when "id_usuario" is missing or not numeric. So a JSON without a usable
        // id is sent back to login rather than registered.
        val finalUserId = userData?.optInt("id_usuario") ?: 0
        if (finalUserId == 0) {
            showError("Error: Usuario no válido. Por favor inicia sesión nuevamente.")
            Log.e("RegisterRestaurantActivity", "❌ Error: UserId = 0 - Usuario no válido")
            setLoading(false)
            goToLogin()
            return
        }

        Log.d("RegisterRestaurantActivity", "✅ Todas las validaciones pasadas")
        logRestaurantData()
        // The button stays disabled through the coroutine below. Every outcome, including the
        // crash handler, enables it again.
        registerButton.isEnabled = false

        lifecycleScope.launch {
            try {
                // Verificar conectividad antes del registro
                Log.d("RegisterRestaurantActivity", "🌐 Verificando conectividad antes del registro...")
                // Checked before the database call so the offline case can return early with its
                // own message.
                val isConnected = DatabaseConnection.isNetworkAvailable(this@RegisterRestaurantActivity)

                if (!isConnected) {
                    showError("❌ No hay conexión a internet disponible")
                    Log.e("RegisterRestaurantActivity", "❌ Registro fallido: Sin conexión a internet")
                    resetRegisterButton()
                    return@launch
                }

                Log.d("RegisterRestaurantActivity", "📡 Conectividad verificada, procediendo con registro...")

                // Lowercasing with the default locale turns the spinner labels into the keys
                // below. For example, "Cafetería" becomes "cafetería" and maps to "cafe", while
                // "Restaurante" and any unmatched label fall to "restaurante".
                val restaurantType = when (selectedType.lowercase(Locale.getDefault())) {
                    "comida rápida" -> "comida_rapida"
                    "food truck" -> "food_truck"
                    "pizzería" -> "pizzeria"
                    "cafetería" -> "cafe"
                    "bar" -> "bar"
                    else -> "restaurante"
                }

                // Registrar el restaurante en la base de datos
                Log.d("RegisterRestaurantActivity", "💾 Registrando restaurante en base de datos...")
                // The registration runs on the IO dispatcher. The result is read as an id where
                // only values above 0 count as success.
                val restauranteId = withContext(Dispatchers.IO) {
                    RestauranteManager.registrarRestaurante(
                        context = this@RegisterRestaurantActivity,
                        nombre = name,
                        descripcion = description,
                        direccion = address,
                        ciudad = city,
                        barrio = neighborhood,
                        pais = country,
                        telefono = phone,
                        email = email,
                        latitud = latitude,
                        longitud = longitude,
                        idUsuario = finalUserId,
                        tipo = restaurantType,
                        horaApertura = openingTime,
                        horaCierre = closingTime,
                        diasAbierto = getSelectedDays()
                    )
                }

                Log.d("RegisterRestaurantActivity", "📊 Resultado del registro: ID = $restauranteId")

                // Back on the main thread to touch the views. setLoading(false) already re-enables
                // the button, and the next line repeats that.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    registerButton.isEnabled = true

                    // Zero or a negative value means no restaurant was created. The user sees the
                    // one-restaurant-limit message for all such cases.
                    if (restauranteId > 0) {
                        // ✅ Restaurante registrado exitosamente
                        Log.d("RegisterRestaurantActivity", "✅ Restaurante registrado exitosamente, Regresa y Cierra Sesión para continuar- ID: $restauranteId")

                        // Ejecutar en orden secuencial
                        lifecycleScope.launch {
                            // A child coroutine runs verification, then the owner update, then
                            // navigation, strictly one after another. Navigation happens only if
                            // the owner update succeeds. If it fails, the user stays here with the
                            // button enabled again.
                            try {
                                // 1. Verificar el registro
                                withContext(Dispatchers.IO) { verifyRegistration(restauranteId) }

                                // 2. Actualizar usuario como propietario
                                val updateSuccess = updateUserAsOwner(restauranteId)

                                // Since verifyRegistration swallows its own errors, only
                                // updateUserAsOwner's result decides whether the flow goes on.
                                if (updateSuccess) {
                                    showSuccess("✅ Restaurante registrado exitosamente!")
                                    // 3. Navegar al perfil
                                    navigateToRestaurantProfile(restauranteId)
                                } else {
                                    Log.e("RegisterRestaurantActivity", "❌ Error: No se pudo actualizar usuario como propietario")
                                    showError("❌ Error completando el registro. Contacta soporte.")
                                }
                            } catch (e: Exception) {
                                Log.e("RegisterRestaurantActivity", "💥 Error en secuencia de registro: ${e.message}")
                                showError("❌ Error en el proceso de registro: ${e.message}")
                            }
                        }
                    } else {
                        // ❌ Error registrando restaurante
                        Log.e("RegisterRestaurantActivity", "❌ Error registrando el restaurante - ID: $restauranteId")
                        // Reached for any id of 0 or below, not just a duplicate restaurant. The
                        // registerRestaurant call below gives no other reason for the failure.
                        showError("❌ Error registrando el restaurante.Solo puedes crear un restaurante, para mas restaurantes contacta con administrador del Sistema,  Regresa y Cierra Sesión, Intenta nuevamente, .")
                    }
                }
            } catch (e: Exception) {
                // Catches anything thrown by the connectivity check, the type mapping or
                // registrarRestaurante. It logs with the stack trace and restores the button on
                // the main thread.
                Log.e("RegisterRestaurantActivity", "💥 ERROR crítico registrando restaurante: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    registerButton.isEnabled = true
                    showError("💥 Error crítico: ${e.message ?: "Revisa Logcat"}")
                }
            }
        }
    }

    /**
     * Owns the register button's text and enabled state during submission. This overrides the
     * logged-out label set by updateAuthUi, so it is only reached for logged-in users.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
            registerButton.text = "⏳ Registrando..."
            registerButton.isEnabled = false
            Log.d("RegisterRestaurantActivity", "🔄 Mostrando spinner de carga...")
        } else {
            progressBar.visibility = View.GONE
            registerButton.text = "✅ Registrar Mi Restaurante"
            registerButton.isEnabled = true
            Log.d("RegisterRestaurantActivity", "✅ Ocultando spinner de carga...")
        }
    }

    /**
     * Runs once from onCreate. The logged-out and logged-in states are fixed for the life of this
     * screen, because userData is never cleared after that.
     */
    private fun updateAuthUi() {
        if (userData == null) {
            Log.w("RegisterRestaurantActivity", "⚠️ Usuario NO autenticado")
            authStatusText.text = "🔐 Inicia sesión para registrar tu restaurante"
            authStatusText.setTextColor(getColor(android.R.color.holo_red_dark))
            registerButton.text = "🔐 Iniciar Sesión para Registrar"
            disableForm()
        } else {
            // optString's fallback covers a missing key, and the elvis covers a null userData. In
            // both cases the greeting reads "Hola, Usuario".
            val userName = userData?.optString("nombres_apellidos", "Usuario") ?: "Usuario"
            Log.d("RegisterRestaurantActivity", "✅ Usuario autenticado: $userName")
            authStatusText.text = "👋 Hola, $userName - Listo para registrar tu restaurante"
            authStatusText.setTextColor(getColor(android.R.color.holo_green_dark))
            registerButton.text = "✅ Registrar Mi Restaurante"
            enableForm()
        }
    }

    companion object
}
