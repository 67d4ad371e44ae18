/*
 * Shows a user's profile from a JSON string passed in the launching intent, and lets the user turn
 * two-factor authentication on or off through UserManager.toggleTwoFactorAuth. onCreate parses
 * that string, binds the views, fills them and only then attaches listeners. Flipping the switch
 * opens a confirmation dialog: enabling makes one call, while disabling calls once without a code,
 * then asks for a six-digit code and calls again with it. Each call runs on an IO coroutine and
 * returns to the main thread for view changes. On failure or cancel the switch is set back to the
 * value saved in userData, which changes only after a successful call.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ProfileActivity : AppCompatActivity() {

    private lateinit var userNameText: TextView
    private lateinit var userEmailText: TextView
    private lateinit var userTypeText: TextView
    private lateinit var twoFactorStatusText: TextView
    private lateinit var twoFactorSwitch: Switch
    private lateinit var backButton: Button
    private lateinit var editProfileButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Parsed profile, or null when the extra is missing or empty; then no view is filled and every
     * call sends an empty email. Its two_factor_enabled entry is the saved state that the switch
     * listener compares against.
     */
    private var userData: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Obtener datos del usuario del Intent
        val userDataString = intent.getStringExtra("user_data")
        userData = if (!userDataString.isNullOrEmpty()) {
            JSONObject(userDataString)
        } else null

        // Order matters: views must be bound before populateUserData writes to them, and listeners
        // come last so the initial isChecked assignment does not open a dialog.
        initViews()
        populateUserData()
        setupListeners()
    }

    private fun initViews() {
        userNameText = findViewById(R.id.textUserName)
        userEmailText = findViewById(R.id.textUserEmail)
        userTypeText = findViewById(R.id.textUserType)
        twoFactorStatusText = findViewById(R.id.textTwoFactorStatus)
        twoFactorSwitch = findViewById(R.id.switchTwoFactor)
        backButton = findViewById(R.id.btnBack)
        editProfileButton = findViewById(R.id.btnEditProfile)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun populateUserData() {
        userData?.let { data ->
            userNameText.text = data.optString("nombres_apellidos", "Usuario")
            userEmailText.text = data.optString("email", "No disponible")

            val tipoUsuario = data.optString("tipo_usuario", "cliente")
            // Maps a stored role code to its label; a missing key falls back to "cliente" and
            // shows "Cliente", while any other unlisted value, including a differently cased one
            // such as "CLIENTE", shows "Usuario".
            userTypeText.text = when (tipoUsuario) {
                "cliente" -> "Cliente"
                "mesero" -> "Mesero"
                "cajero" -> "Cajero"
                "cocinero" -> "Cocinero"
                "barista" -> "Barista"
                "domiciliario" -> "Domiciliario"
                "restaurante" -> "Dueño de Restaurante"
                else -> "Usuario"
            }

            // Mostrar estado actual de autenticación de dos factores
            val twoFactorEnabled = data.optBoolean("two_factor_enabled", false)
            twoFactorSwitch.isChecked = twoFactorEnabled
            updateTwoFactorStatus(twoFactorEnabled)
        }
    }

    private fun setupListeners() {
        backButton.setOnClickListener {
            finish()
        }

        editProfileButton.setOnClickListener {
            showToast("Funcionalidad de edición en desarrollo")
        }

        twoFactorSwitch.setOnCheckedChangeListener { _, isChecked ->
            // Un retroceso del switch al estado guardado no abre otro diálogo
            if (isChecked == (userData?.optBoolean("two_factor_enabled", false) ?: false)) return@setOnCheckedChangeListener
            if (isChecked) {
                // Habilitar autenticación de dos factores
                showEnableConfirmDialog()
            } else {
                // Deshabilitar autenticación de dos factores
                showDisableConfirmDialog()
            }
        }
    }

    private fun showEnableConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("🔐 Habilitar Autenticación de Dos Factores")
        builder.setMessage("¿Deseas habilitar la autenticación de dos factores? A partir de ahora, cada inicio de sesión requerirá un código de verificación enviado a tu email.")

        // This only starts the request; the saved value and status label change later, and only if
        // the call succeeds.
        builder.setPositiveButton("Habilitar") { dialog, _ ->
            enableTwoFactorAuth()
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancelar") { dialog, _ ->
            twoFactorSwitch.isChecked = false
            dialog.dismiss()
        }
        // Back press or an outside tap cancels without calling the negative button, so the switch
        // is reset here too.
        builder.setOnCancelListener {
            twoFactorSwitch.isChecked = false
        }

        builder.show()
    }

    private fun showDisableConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("🔓 Deshabilitar Autenticación de Dos Factores")
        builder.setMessage("Por seguridad, necesitamos verificar tu identidad para deshabilitar la autenticación de dos factores. Se enviará un código de verificación a tu email.")

        // Despite the confirmation, this does not disable anything yet; it makes the first call
        // without a code, and the code dialog follows on success.
        builder.setPositiveButton("Enviar Código") { dialog, _ ->
            disableTwoFactorAuth()
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancelar") { dialog, _ ->
            twoFactorSwitch.isChecked = true
            dialog.dismiss()
        }
        builder.setOnCancelListener {
            twoFactorSwitch.isChecked = true
        }

        builder.show()
    }

    private fun enableTwoFactorAuth() {
        showLoading(true)

        val email = userData?.optString("email", "") ?: ""

        // The call runs off the main thread; every view update below is wrapped in
        // withContext(Dispatchers.Main) because views may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (success, message) = UserManager.toggleTwoFactorAuth(
                    this@ProfileActivity,
                    email,
                    true  // Habilitar
                )

                withContext(Dispatchers.Main) {
                    showLoading(false)

                    if (success) {
                        showToast(message)
                        // The switch is already checked, so only the label changes; userData is
                        // updated afterwards so later comparisons in the switch listener use true.
                        updateTwoFactorStatus(true)
                        // Actualizar datos locales
                        userData?.put("two_factor_enabled", true)
                    } else {
                        showToast("❌ $message")
                        // The saved value is still false, so this reset matches it and the
                        // listener opens no new dialog.
                        twoFactorSwitch.isChecked = false
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("❌ Error: ${e.message}")
                    twoFactorSwitch.isChecked = false
                }
            }
        }
    }

    private fun disableTwoFactorAuth() {
        showLoading(true)

        val email = userData?.optString("email", "") ?: ""

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (success, message) = UserManager.toggleTwoFactorAuth(
                    this@ProfileActivity,
                    email,
                    false  // Deshabilitar
                )

                withContext(Dispatchers.Main) {
                    showLoading(false)

                    if (success) {
                        showToast(message)
                        // Mostrar diálogo para verificar código antes de deshabilitar
                        if (!isFinishing && !isDestroyed) {
                            showVerifyCodeDialog()
                        }
                    } else {
                        showToast("❌ $message")
                        // Resetting to true matches the saved value, so no dialog is reopened.
                        twoFactorSwitch.isChecked = true
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("❌ Error: ${e.message}")
                    twoFactorSwitch.isChecked = true
                }
            }
        }
    }

    private fun showVerifyCodeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("📧 Verificar Código")
        builder.setMessage("Ingresa el código de 6 dígitos que enviamos a tu email para deshabilitar la autenticación de dos factores.")

        val input = EditText(this).apply {
            hint = "123456"
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        builder.setView(input)

        builder.setPositiveButton("Verificar") { _, _ ->
            val code = input.text.toString().trim()
            // Only the trimmed length is checked here; for example "12345" shows the error and
            // puts the switch back on, while any six characters are sent as the code.
            if (code.length == 6) {
                verifyTwoFactorDisableCode(code)
            } else {
                showToast("❌ El código debe tener 6 dígitos")
                twoFactorSwitch.isChecked = true
            }
        }

        builder.setNegativeButton("Cancelar") { dialog, _ ->
            twoFactorSwitch.isChecked = true
            dialog.dismiss()
        }

        // Back and outside taps cannot close it, so only the two buttons end the dialog, and both
        // handle the switch state.
        builder.setCancelable(false)
        builder.show()
    }

    private fun verifyTwoFactorDisableCode(code: String) {
        showLoading(true)

        val email = userData?.optString("email", "") ?: ""

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Same call as the first disable step, now with the entered code as a fourth
                // argument.
                val (success, message) = UserManager.toggleTwoFactorAuth(
                    this@ProfileActivity,
                    email,
                    false,  // Deshabilitar
                    code
                )

                withContext(Dispatchers.Main) {
                    showLoading(false)

                    if (success) {
                        showToast(message)
                        // The switch is already unchecked; the label and the saved value now also
                        // become false.
                        updateTwoFactorStatus(false)
                        // Actualizar datos locales
                        userData?.put("two_factor_enabled", false)
                    } else {
                        showToast("❌ $message")
                        twoFactorSwitch.isChecked = true
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("❌ Error: ${e.message}")
                    twoFactorSwitch.isChecked = true
                }
            }
        }
    }

    /**
     * Changes only the label and its color; the switch position is set separately by callers.
     */
    private fun updateTwoFactorStatus(enabled: Boolean) {
        if (enabled) {
            twoFactorStatusText.text = "Activada"
            twoFactorStatusText.setTextColor(getColor(android.R.color.holo_green_dark))
        } else {
            twoFactorStatusText.text = "Desactivada"
            twoFactorStatusText.setTextColor(getColor(android.R.color.holo_red_dark))
        }
    }

    private fun showLoading(show: Boolean) {
        // GONE also removes the bar from layout instead of just hiding it.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
