/*
 * Collects a new user's registration data on one screen, checks it locally, and passes it to
 * UserManager.registerUser off the main thread. onCreate binds the views, attaches the click
 * listeners and fills the user-type spinner. The location button checks permission, reads the last
 * known location and reverse-geocodes it into the address fields, storing the coordinates in
 * latitude and longitude. performRegistration reads every field, stops at the first failed check
 * with a toast, then checks the network and submits a map whose coordinates are whatever the
 * location flow last stored. On success it opens EmailVerificationActivity and finishes; on
 * failure resetRegisterButton restores the button and hides the progress bar.
 */
package com.example.mesafastfood

import android.Manifest
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view field is lateinit and assigned in bindViews, so any method that touches them must run
 * after onCreate has called bindViews.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var fullNameField: TextInputEditText
    private lateinit var emailField: TextInputEditText
    private lateinit var passwordField: TextInputEditText
    private lateinit var confirmPasswordField: TextInputEditText
    private lateinit var phoneField: TextInputEditText
    private lateinit var birthDateField: TextInputEditText
    private lateinit var userTypeSpinner: Spinner
    private lateinit var registerButton: Button
    private lateinit var backToLoginView: TextView
    private lateinit var progressBar: ProgressBar

    private lateinit var identificationField: TextInputEditText
    private lateinit var addressField: TextInputEditText
    private lateinit var neighborhoodField: TextInputEditText
    private lateinit var cityField: TextInputEditText
    private lateinit var departmentField: TextInputEditText
    private lateinit var countryField: TextInputEditText
    private lateinit var detectAddressButton: Button
lateinit private var fusedLocationClient: FusedLocationProviderClient
    /**
     * These are the coordinates sent with the registration. They stay 0.0 until a location attempt
     * stores either real values or the fallback ones, so a user who never taps the detect button
     * is registered with "0.0" for both.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * Captured once when the activity is created and read only by showDatePicker. The picker
     * therefore opens on that date, not on a birth date chosen earlier.
     */
    private val calendar = Calendar.getInstance()
    /**
     * The same pattern formats the picker's choice and is parsed back in isAdult, which keeps the
     * two in step. Text in any other shape fails parsing and counts as not adult.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    // Permisos de ubicación múltiples
    private val permissionLauncher = registerForActivityResult(RequestMultiplePermissions()) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        // A permission missing from the result map is read as not granted.
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

        // Either permission is enough. On grant, detectCurrentLocation runs again and now passes
        // its own permission check, so the first tap leads to a location read once the user
        // accepts.
        if (fineLocationGranted || coarseLocationGranted) {
            Log.i("RegisterActivity", "✅ Permisos de ubicación concedidos")
            detectCurrentLocation()
        } else {
            Log.w("RegisterActivity", "❌ Permisos de ubicación denegados")
            showError("Permisos de ubicación denegados. Usa dirección manual.")
        }
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        Log.d("RegisterActivity", "🔄 RegisterActivity iniciada")



        // Order matters here: setupListeners and setupUserTypeSpinner use fields that bindViews
        // assigns.
        bindViews()
        setupListeners()
        setupUserTypeSpinner()

        // Assigned after the listeners are attached. This still works because click callbacks can
        // only run after onCreate returns.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    private fun bindViews() {
        fullNameField = findViewById(R.id.editFullName)
        emailField = findViewById(R.id.editEmail)
        passwordField = findViewById(R.id.editPassword)
        confirmPasswordField = findViewById(R.id.editConfirmPassword)
        phoneField = findViewById(R.id.editPhone)
        identificationField = findViewById(R.id.editIdentification)
        birthDateField = findViewById(R.id.editBirthDate)
        userTypeSpinner = findViewById(R.id.spinnerUserType)
        registerButton = findViewById(R.id.btnRegister)
        backToLoginView = findViewById(R.id.btnBackToLogin)
        progressBar = findViewById(R.id.progressBar)

        // Campos de dirección
        addressField = findViewById(R.id.editDireccion)
        neighborhoodField = findViewById(R.id.editBarrio)
        cityField = findViewById(R.id.editCiudad)
        departmentField = findViewById(R.id.editDepartamento)
        countryField = findViewById(R.id.editPais)
        detectAddressButton = findViewById(R.id.btnDetectarDireccion)

        // Preset default; a successful reverse geocode replaces it with the geocoder's country
        // name.
        countryField.setText("Colombia")
    }

    private fun setupListeners() {
        registerButton.setOnClickListener {
            performRegistration()
        }

        backToLoginView.setOnClickListener {
            navigateToLogin()
        }

        // The field opens a picker instead of relying on typed input, and the picker writes the
        // yyyy-MM-dd text that isAdult expects.
        birthDateField.setOnClickListener {
            showDatePicker()
        }

        detectAddressButton.setOnClickListener {
            Log.d("RegisterActivity", "📍 Botón detectar dirección presionado")
            detectCurrentLocation()
        }
    }

    /**
     * These labels are the exact strings that the when block in performRegistration maps to stored
     * codes. If one is edited without the other, the registration sends the else value "cliente".
     */
    private fun setupUserTypeSpinner() {
        val userTypes = arrayOf(
            "Cliente",
            "Dueño de Restaurante",
            "Mesero",
            "Cocinero",
            "Cajero",
            "Barista",
            "Domiciliario"
        )

        // Anonymous adapter that sets one fixed text color on the closed spinner view and on each
        // dropdown row, whatever the theme's defaults are.
        val adapter = object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            userTypes
        ) {
            override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(0xFF000000.toInt())
                return view
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: android.view.ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(0xFF000000.toInt())
                // Dropdown rows also get a fixed background, so the text color set above always
                // sits on a known backdrop.
                textView.setBackgroundColor(0xFFFFFFFF.toInt())
                return view
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        userTypeSpinner.adapter = adapter

        // Posted so it runs after the spinner has laid out. Called directly here, selectedView may
        // still be null.
        userTypeSpinner.post {
            fixSpinnerTextColor()
        }

        userTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // view is nullable, so the type check skips both null and non-text rows before
                // recoloring.
                if (view is TextView) {
                    view.setTextColor(0xFF000000.toInt())
                }
                Log.d("RegisterActivity", "👤 Tipo de usuario seleccionado: ${userTypes[position]}")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Recolors the item currently shown. selectedView is null when nothing has been laid out yet,
     * and the is-check skips that case.
     */
    private fun fixSpinnerTextColor() {
        val selectedView = userTypeSpinner.selectedView
        if (selectedView is TextView) {
            selectedView.setTextColor(0xFF000000.toInt())
        }
    }

    /**
     * The picker starts at the date held in calendar. The chosen date is rebuilt in a fresh
     * Calendar, formatted with dateFormat and written to the field.
     */
    private fun showDatePicker() {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            android.R.style.Theme_Holo_Light_Dialog,
            { _, selectedYear, selectedMonth, selectedDay ->
                val selectedCalendar = Calendar.getInstance()
                // Both the picker and Calendar use zero-based months, so the values pass through
                // unchanged. For example, picking 5 March 2000 gives selectedMonth 2 and the text
                // 2000-03-05.
                selectedCalendar.set(selectedYear, selectedMonth, selectedDay)
                birthDateField.setText(dateFormat.format(selectedCalendar.time))
                Log.d("RegisterActivity", "📅 Fecha de nacimiento seleccionada: ${dateFormat.format(selectedCalendar.time)}")
            },
            year,
            month,
            day
        )

        // Blocks future dates only. The 18-year limit is checked in isAdult, and only when the
        // form is submitted.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    /**
     * Called by both the button and the permission callback. Without permission it only launches
     * the request and returns; on grant the callback calls back in here.
     */
    private fun detectCurrentLocation() {
        Log.d("RegisterActivity", "📍 Solicitando ubicación actual...")

        if (!hasLocationPermission()) {
            Log.d("RegisterActivity", "🔐 Solicitando permisos de ubicación...")
            requestLocationPermissions()
            return
        }

        // From here on, loading is shown and the button is disabled. Every exit below turns both
        // back: no location, task failure, and both outcomes of fetchAddressFromCoordinates.
        setLoading(true)
        detectAddressButton.isEnabled = false

        // lastLocation returns the cached fix, which is null when the device has none. The null
        // branch below is therefore a normal outcome, not an error.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    latitude = location.latitude
                    longitude = location.longitude
                    Log.d("RegisterActivity", "📍 Ubicación obtenida: $latitude, $longitude")
                    fetchAddressFromCoordinates(latitude, longitude)
                } else {
                    // Without a fix, fallback coordinates and place names are filled in so that
                    // the required city and department checks can pass. The street address still
                    // has to be typed.
                    Log.w("RegisterActivity", "📍 No se pudo obtener ubicación")
                    setLoading(false)
                    detectAddressButton.isEnabled = true
                    showWarning("No se pudo obtener la ubicación automática. Usa dirección manual.")

                    // Usar coordenadas por defecto (Bogotá)
                    latitude = 4.60971
                    longitude = -74.08175
                    addressField.hint = "Ingresa la dirección manualmente"
                    cityField.setText("Bogotá")
                    departmentField.setText("Cundinamarca")
                    countryField.setText("Colombia")
                }
            }
            .addOnFailureListener { e ->
                Log.e("RegisterActivity", "❌ Error obteniendo ubicación: ${e.message}")
                // The task failed outright. The coordinates keep their previous values and no
                // address field is changed.
                setLoading(false)
                detectAddressButton.isEnabled = true
                showError("Error obteniendo ubicación: ${e.message}")
            }
    }

    /**
     * Returns true if either permission is held. Coarse alone still lets lastLocation return a
     * less precise fix.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermissions() {
        permissionLauncher.launch(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ))
    }

    /**
     * The parameters shadow the fields of the same names, so this method reads the values passed
     * in. detectCurrentLocation passes the fields it has just stored.
     */
    private fun fetchAddressFromCoordinates(latitude: Double, longitude: Double) {
        lifecycleScope.launch {
            try {
                Log.d("RegisterActivity", "🗺️ Obteniendo dirección desde coordenadas...")

                // Geocoder uses the device locale, so names such as the country can come back in
                // that language.
                val geocoder = Geocoder(this@RegisterActivity, Locale.getDefault())
                // getFromLocation blocks during the lookup, so it runs on the IO dispatcher. The
                // limit of 1 asks for at most a single match.
                val addresses = withContext(Dispatchers.IO) {
                    geocoder.getFromLocation(latitude, longitude, 1)
                }

                // Loading ends here, before the result is inspected, so both the filled and the
                // empty outcomes leave the button usable.
                setLoading(false)
                detectAddressButton.isEnabled = true

                if (!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    // Missing parts fall back to defaults. The street and neighborhood become
                    // empty strings, while city, department and country get fixed names, so the
                    // city and department checks in performRegistration still find values.
                    val addressLine = address.getAddressLine(0) ?: ""
                    val locality = address.locality ?: "Bogotá"
                    val adminArea = address.adminArea ?: "Cundinamarca"
                    val countryName = address.countryName ?: "Colombia"
                    val subLocality = address.subLocality ?: ""

                    addressField.setText(addressLine)
                    cityField.setText(locality)
                    departmentField.setText(adminArea)
                    countryField.setText(countryName)
                    neighborhoodField.setText(subLocality)

                    Log.d("RegisterActivity", "✅ Dirección obtenida correctamente")
                    Log.d("RegisterActivity", "📍 Dirección: $addressLine")
                    Log.d("RegisterActivity", "🏙️ Ciudad: $locality")
                    Log.d("RegisterActivity", "🏢 Departamento: $adminArea")
                    Log.d("RegisterActivity", "🌎 País: $countryName")
                    Log.d("RegisterActivity", "🏘️ Barrio: $subLocality")

                    showSuccess("📍 Ubicación obtenida correctamente")
                } else {
                    // An empty result leaves the fields as they were; the caller has already
                    // stored the coordinates.
                    Log.w("RegisterActivity", "⚠️ No se pudo obtener la dirección desde coordenadas")
                    showWarning("No se pudo obtener la dirección automáticamente")
                }

            } catch (e: Exception) {
                // Any exception from the lookup skips the lines above, so loading and the button
                // are restored here as well.
                Log.e("RegisterActivity", "❌ Error obteniendo dirección: ${e.message}")
                setLoading(false)
                detectAddressButton.isEnabled = true
                showError("Error obteniendo dirección: ${e.message}")
            }
        }
    }

    /**
     * Reads and trims every field first, then runs the checks in order. The first failure shows
     * its message and returns, so each tap reports only one error.
     */
    private fun performRegistration() {
        val fullName = fullNameField.text.toString().trim()
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString().trim()
        val confirmPassword = confirmPasswordField.text.toString().trim()
        val phone = phoneField.text.toString().trim()
        val identification = identificationField.text.toString().trim()
        val birthDate = birthDateField.text.toString().trim()
        // selectedItem is the label string from the array given to the adapter.
        val userType = userTypeSpinner.selectedItem.toString()

        // Campos de dirección
        val address = addressField.text.toString().trim()
        val neighborhood = neighborhoodField.text.toString().trim()
        val city = cityField.text.toString().trim()
        val department = departmentField.text.toString().trim()
        val country = countryField.text.toString().trim()

        Log.d("RegisterActivity", "🚀 Iniciando registro para: $email")
        Log.d("RegisterActivity", "📝 Datos: Nombre=$fullName, Identificación=$identification, Teléfono=$phone, Tipo=$userType")
        Log.d("RegisterActivity", "📍 Dirección: $address, Barrio=$neighborhood, Ciudad=$city, Departamento=$department, País=$country")

        // Validaciones
        if (fullName.isEmpty() || email.isEmpty() || password.isEmpty() ||
            confirmPassword.isEmpty() || identification.isEmpty()) {
            // Phone, birth date, neighborhood and country are not in this check. Birth date is
            // still required in effect, because an empty value fails isAdult.
            showError("Por favor, completa todos los campos obligatorios")
            Log.w("RegisterActivity", "❌ Validación fallida: Campos obligatorios vacíos")
            return
        }

        if (!isValidEmail(email)) {
            showError("Por favor, ingresa un correo electrónico válido")
            Log.w("RegisterActivity", "❌ Validación fallida: Email inválido - $email")
            return
        }

        // Length is measured on the trimmed text, so "  abc12  " counts as 5 and fails.
        if (password.length < 6) {
            showError("La contraseña debe tener al menos 6 caracteres")
            Log.w("RegisterActivity", "❌ Validación fallida: Contraseña muy corta")
            return
        }

        if (password != confirmPassword) {
            showError("Las contraseñas no coinciden")
            Log.w("RegisterActivity", "❌ Validación fallida: Contraseñas no coinciden")
            return
        }

        // Only length is checked, so any 5 or more characters pass, digits or not.
        if (identification.length < 5) {
            showError("El número de identificación debe tener al menos 5 dígitos")
            Log.w("RegisterActivity", "❌ Validación fallida: Identificación muy corta")
            return
        }

        if (address.isEmpty() || city.isEmpty() || department.isEmpty()) {
            showError("Por favor, completa la dirección, ciudad y departamento")
            Log.w("RegisterActivity", "❌ Validación fallida: Campos de dirección incompletos")
            return
        }

        // This check runs last, so a missing birth date is reported as being under age rather than
        // as an empty field.
        if (!isAdult(birthDate)) {
            showError("Debes ser mayor de 18 años para registrarte")
            Log.w("RegisterActivity", "❌ Validación fallida: Menor de edad - $birthDate")
            return
        }

        // Maps the shown label to the code stored for tipo_usuario. For example, "Dueño de
        // Restaurante" becomes "restaurante", and any label not listed falls back to "cliente".
        val tipoUsuario = when (userType) {
            "Cliente" -> "cliente"
            "Dueño de Restaurante" -> "restaurante"
            "Mesero" -> "mesero"
            "Cocinero" -> "cocinero"
            "Cajero" -> "cajero"
            "Barista" -> "barista"
            "Domiciliario" -> "domiciliario"
            else -> "cliente"
        }

        Log.d("RegisterActivity", "✅ Todas las validaciones pasadas")
        Log.d("RegisterActivity", "🔧 Tipo de usuario en BD: $tipoUsuario")

        // The button is disabled before the coroutine starts, so repeated taps cannot submit twice
        // while the request runs. Every failure path re-enables it through resetRegisterButton.
        setLoading(true)
        showSuccess("🔐 Registrando usuario...")

        registerButton.isEnabled = false
        registerButton.text = "Registrando..."

        // Coordinates are sent as text. Phone, neighborhood and country may be empty strings here.
        val userData = mapOf(
            "nombres_apellidos" to fullName,
            "email" to email,
            "contrasena" to password,
            "telefono" to phone,
            "numero_identificacion" to identification,
            "fecha_nacimiento" to birthDate,
            "tipo_usuario" to tipoUsuario,
            "direccion" to address,
            "barrio" to neighborhood,
            "ciudad" to city,
            "departamento" to department,
            "pais" to country,
            "latitud" to latitude.toString(),
            "longitud" to longitude.toString()
        )

        // lifecycleScope starts on the main thread, so the toasts and button updates made before
        // the IO switch run on the UI thread.
        lifecycleScope.launch {
            try {
                Log.d("RegisterActivity", "🌐 Verificando conectividad antes del registro...")

                // Checked before the request, so an offline user gets an immediate message instead
                // of waiting on the registration call.
                val isConnected = DatabaseConnection.isNetworkAvailable(this@RegisterActivity)
                if (!isConnected) {
                    showError("❌ No hay conexión a internet disponible")
                    Log.e("RegisterActivity", "❌ Registro fallido: Sin conexión a internet")
                    resetRegisterButton()
                    return@launch
                }

                Log.d("RegisterActivity", "📡 Conectividad verificada, procediendo con registro...")

                // registerUser runs on the IO dispatcher. Its result is read as a pair: the first
                // value is the success flag and the second is the message to show.
                val result = withContext(Dispatchers.IO) {
                    Log.d("RegisterActivity", "🔄 Ejecutando UserManager.registerUser en background...")
                    UserManager.registerUser(this@RegisterActivity, userData)
                }

                Log.d("RegisterActivity", "📨 Resultado del registro: ${result.first} - ${result.second}")

                // UI updates are made on the main dispatcher.
                withContext(Dispatchers.Main) {
                    if (result.first) {
                        Log.d("RegisterActivity", "✅ Registro exitoso, navegando a verificación de email")
                        showSuccess(result.second)

                        // The email is passed under the key "email". finish removes this screen
                        // from the back stack.
                        val intent = Intent(this@RegisterActivity, EmailVerificationActivity::class.java)
                        intent.putExtra("email", email)
                        startActivity(intent)
                        finish()
                    } else {
                        Log.e("RegisterActivity", "❌ Registro fallido: ${result.second}")
                        showError(result.second)
                        resetRegisterButton()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the connectivity check or from registerUser ends up here. A
                // null message falls back to a generic prompt in the toast.
                Log.e("RegisterActivity", "💥 Error durante el registro: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showError("❌ Error inesperado: ${e.message ?: "Por favor intenta nuevamente"}")
                    resetRegisterButton()
                }
            }
        }
    }

    /**
     * Undoes what the submit changed: re-enables the button, restores its label and hides the
     * progress bar.
     */
    private fun resetRegisterButton() {
        registerButton.isEnabled = true
        registerButton.text = "Registrarse"
        setLoading(false)
    }

    /**
     * Returns false on any parse failure, including an empty string, so an unreadable date is
     * treated the same as being under 18.
     */
    private fun isAdult(birthDateString: String): Boolean {
        return try {
            val birthDate = dateFormat.parse(birthDateString)
            val today = Calendar.getInstance()
            val birth = Calendar.getInstance()
            birth.time = birthDate!!

            var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
            // The age is the difference in years, lowered by one if today's month and day come
            // before the birth month and day. For example, a year difference of 18 with today in
            // April and the birthday in October gives 17, so the check fails.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--
            }

            // Turning 18 today counts: a birth date with today's month and day, 18 years back,
            // gives age 18 without the decrement.
            val isAdult = age >= 18
            Log.d("RegisterActivity", "🎂 Edad calculada: $age años - Mayor de edad: $isAdult")
            isAdult
        } catch (e: Exception) {
            Log.e("RegisterActivity", "❌ Error calculando edad: ${e.message}")
            false
        }
    }

    private fun isValidEmail(email: String): Boolean {
        val isValid = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$").matches(email)
        Log.d("RegisterActivity", "📧 Validación de email '$email': $isValid")
        return isValid
    }

    /**
     * finish closes this screen, so pressing back from login does not return here.
     */
    private fun navigateToLogin() {
        Log.d("RegisterActivity", "🔙 Navegando a LoginActivity")
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The three message helpers differ only in log level and all show the same long toast. Every
     * caller here runs on the main thread.
     */
    private fun showError(message: String) {
        Log.e("RegisterActivity", "❌ $message")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showWarning(message: String) {
        Log.w("RegisterActivity", "⚠️ $message")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showSuccess(message: String) {
        Log.d("RegisterActivity", "✅ $message")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only toggles the progress bar; callers enable and disable the related buttons themselves.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.isVisible = loading

        if (loading) {
            Log.d("RegisterActivity", "⏳ Mostrando progress bar...")
        } else {
            Log.d("RegisterActivity", "✅ Ocultando progress bar...")
        }
    }

    /**
     * Only logs; coroutines launched in lifecycleScope are cancelled by the lifecycle itself.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("RegisterActivity", "🔚 RegisterActivity destruida")
    }
}
