/*
 * Runs the login screen: it checks the email and password, sends the login request on a background
 * coroutine, and sends the returned user JSON to one of three activities. The fields are filled
 * from credentials saved in the login_prefs preferences and then from the "email" intent extra, so
 * the extra wins for the email. A login whose JSON carries needs_2fa is held in pendingLoginData
 * until a six-digit code is checked. Password recovery uses two dialogs in turn: one requests a
 * code by email, the next sends the code with a new password. Results from UserManager return to
 * the main thread through withContext before any view is touched.
 */
package com.example.mesafastfood

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var editEmail: TextInputEditText
    private lateinit var editPassword: TextInputEditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var btnLogin: Button
    private lateinit var btnRegister: TextView
    private lateinit var btnRegisterRestaurant: TextView
    private lateinit var btnForgotPassword: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var checkRecordarme: CheckBox
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the user JSON from a login that still needs its 2FA code; verify2FACode reads its
     * email, and the cancel button clears it.
     */
    private var pendingLoginData: JSONObject? = null
    private var prefilledEmail: String = ""
    /**
     * Coroutines here run on the IO dispatcher; SupervisorJob keeps one failed job from cancelling
     * the others, and onDestroy cancels the whole scope.
     */
    private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sharedPreferences = getSharedPreferences("login_prefs", MODE_PRIVATE)

        // Set by a caller that wants the email field pre-filled; an absent extra leaves it empty
        // and skips the override below.
        prefilledEmail = intent.getStringExtra("email") ?: ""

        bindViews()
        setupListeners()
        // Must run after bindViews, which sets the lateinit fields it writes to, and before the
        // prefilled email is applied, so that email replaces any saved one while the saved
        // password stays.
        restoreSavedCredentials()

        if (prefilledEmail.isNotEmpty()) {
            editEmail.setText(prefilledEmail)
        }
    }

    override fun onDestroy() {
        // Cancels the login and 2FA jobs on loginScope, so their withContext blocks do not run
        // against a destroyed activity.
        loginScope.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        editEmail = findViewById(R.id.editLoginEmail)
        editPassword = findViewById(R.id.editLoginPassword)
        passwordLayout = findViewById(R.id.textInputLayoutPassword)
        btnLogin = findViewById(R.id.btnLoginSubmit)
        btnRegister = findViewById(R.id.btnRegister)
        btnRegisterRestaurant = findViewById(R.id.btnRegisterRestaurant)
        btnForgotPassword = findViewById(R.id.btnForgotPassword)
        progressBar = findViewById(R.id.progressBar)
        checkRecordarme = findViewById(R.id.checkRecordarme)
    }

    private fun setupListeners() {
        btnLogin.setOnClickListener { attemptLogin() }
        btnRegister.setOnClickListener { goToRegister() }
        btnRegisterRestaurant.setOnClickListener { goToRegisterRestaurant() }
        btnForgotPassword.setOnClickListener { showPasswordRecoveryDialog() }

        findViewById<TextView>(R.id.textCredito).setOnClickListener {
            showCompanyInfoDialog()
        }
    }

    // 🔑 Funciones para "Recordarme"
    private fun saveCredentials(email: String, password: String, remember: Boolean) {
        val editor = sharedPreferences.edit()
        // With remember set, three keys are written; otherwise every key in login_prefs is
        // removed, so unchecking the box erases earlier saved credentials.
        if (remember) {
            editor.putString("saved_email", email)
            editor.putString("saved_password", password)
            editor.putBoolean("recordarme_activado", true)
        } else {
            editor.clear()
        }
        // apply writes to disk asynchronously and does not block the UI thread.
        editor.apply()
    }

    private fun restoreSavedCredentials() {
        val savedEmail = sharedPreferences.getString("saved_email", "")
        val savedPassword = sharedPreferences.getString("saved_password", "")
        val rememberActive = sharedPreferences.getBoolean("recordarme_activado", false)

        // getString returns the supplied "" default for missing keys, so the !! calls hold when
        // nothing was saved; all three conditions must pass before any field is filled.
        if (rememberActive && savedEmail!!.isNotEmpty() && savedPassword!!.isNotEmpty()) {
            editEmail.setText(savedEmail)
            editPassword.setText(savedPassword)
            checkRecordarme.isChecked = true
        }
    }

    private fun isValidEmail(email: String): Boolean {
        val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\$")
        return email.matches(emailRegex)
    }

    private fun attemptLogin() {
        val email = editEmail.text.toString().trim()
        // The password is trimmed as well, so surrounding spaces are removed before it is sent and
        // saved.
        val password = editPassword.text.toString().trim()
        val rememberChecked = checkRecordarme.isChecked

        Log.d("LoginActivity", "🔐 Intentando login con email: $email")

        if (email.isEmpty() || password.isEmpty()) {
            showError("Por favor, completa todos los campos")
            return
        }

        if (!isValidEmail(email)) {
            showError("Por favor, ingresa un correo electrónico válido")
            return
        }

        setLoading(true)
        // Disabling the button, along with hiding it, keeps a second tap from starting another
        // request.
        btnLogin.isEnabled = false

        loginScope.launch {
            try {
                Log.d("LoginActivity", "🌐 Llamando a UserManager.loginUser...")
                // Runs on the IO thread; the first element is the user JSON or null, and any
                // exception thrown here is caught below.
                val (user, message) = UserManager.loginUser(this@LoginActivity, email, password)
                Log.d("LoginActivity", "📨 Respuesta de login: $message")

                // Views may only be touched on the main thread, so every UI update is done inside
                // this block.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    btnLogin.isEnabled = true

                    if (user == null) {
                        Log.e("LoginActivity", "❌ Login fallido: $message")
                        showError("❌ $message")
                        // Leaves only the withContext lambda; the enclosing coroutine then ends.
                        return@withContext
                    }

                    Log.d("LoginActivity", "✅ Login exitoso - User data: $user")

                    // Credentials are saved once the server accepts the login, before any 2FA code
                    // is checked.
                    saveCredentials(email, password, rememberChecked)

                    // A missing needs_2fa key counts as false, which sends the user straight to
                    // navigation.
                    if (user.optBoolean("needs_2fa", false)) {
                        pendingLoginData = user
                        showSuccess(message)
                        show2FADialog()
                    } else {
                        showSuccess("✅ Login exitoso")
                        navigateToMainActivity(user)
                    }
                }

            } catch (e: Exception) {
                Log.e("LoginActivity", "💥 Error en login: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    btnLogin.isEnabled = true
                    showError("⚠️ Error interno en el login: ${e.message}")
                }
            }
        }
    }

    // Navegación según el tipo de usuario
    private fun navigateToMainActivity(user: JSONObject) {
        try {
            Log.d("LoginActivity", "=== INICIANDO navigateToMainActivity ===")

            val tipoUsuario = user.optString("tipo_usuario", "cliente")
            val email = user.optString("email", "")
            // Both parts must hold: the key exists and optInt reads a positive number; a value
            // that cannot be read as an int gives 0.
            val hasRestaurant = user.has("restaurante_id") && user.optInt("restaurante_id", 0) > 0
            val esPropietario = user.optBoolean("es_propietario_restaurante", false)

            Log.d("LoginActivity", "📧 Email: $email")
            Log.d("LoginActivity", "👤 Tipo usuario: $tipoUsuario")
            Log.d("LoginActivity", "🏪 Tiene restaurante: $hasRestaurant")
            Log.d("LoginActivity", "👑 Es propietario: $esPropietario")

            // ✅ VERIFICACIÓN DE ADMINISTRADOR PRINCIPAL
            if (email == AdminPropinasActivity.ADMIN_EMAIL && tipoUsuario == "administrador") {
                // Reached only when the email equals ADMIN_EMAIL and tipo_usuario is
                // "administrador"; either one alone falls through to the checks below.
                Log.d("LoginActivity", "✅ USUARIO ADMIN DETECTADO - Redirigiendo a AdminPropinasActivity")
                val intent = Intent(this, AdminPropinasActivity::class.java)
                intent.putExtra("user_data", user.toString())
                startActivity(intent)
                finish()
                return
            } else {
                Log.d("LoginActivity", "❌ No es usuario admin o credenciales no coinciden")
            }

            // Lógica para restaurantes
            if (tipoUsuario == "restaurante" && !hasRestaurant && esPropietario) {
                // Example: tipo_usuario "restaurante", restaurante_id 0 and es_propietario true
                // lead here; the same user with restaurante_id 5 goes on to MainActivity.
                Log.d("LoginActivity", "🏪 USUARIO RESTAURANTE - Redirigiendo a RegisterRestaurantActivity")
                val intent = Intent(this, RegisterRestaurantActivity::class.java)
                intent.putExtra("user_data", user.toString())
                startActivity(intent)
                finish()
                return
            }

            // 🔹 Para clientes
            Log.d("LoginActivity", "👤 USUARIO CLIENTE - Redirigiendo a MainActivity")
            // Every other case, including a missing tipo_usuario (which defaults to "cliente"),
            // ends here.
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("user_data", user.toString())
            startActivity(intent)
            finish()

        } catch (e: Exception) {
            // Any exception during routing still sends the user to MainActivity with the same
            // user_data extra.
            Log.e("LoginActivity", "💥 ERROR CRÍTICO en navigateToMainActivity: ${e.message}", e)
            // Fallback a MainActivity en caso de error
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("user_data", user.toString())
            startActivity(intent)
            finish()
        }
    }

    // 2FA
    private fun show2FADialog() {
        // The layout is inflated again on each call, so a reopened dialog starts with an empty
        // field.
        val dialogView = layoutInflater.inflate(R.layout.dialog_2fa, null)
        val editCodigo = dialogView.findViewById<EditText>(R.id.editCodigo2FA)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("Verificar") { _, _ ->
                val code = editCodigo.text.toString().trim()
                // Only the length is checked here; the trimmed text is passed on unchanged.
                if (code.length == 6) verify2FACode(code)
                else {
                    showError("❌ El código debe tener 6 dígitos")
                    // The dialog closes when a button is pressed, so a wrong length opens a new
                    // dialog to allow another try.
                    show2FADialog()
                }
            }
            .setNegativeButton("Cancelar") { dialog, _ ->
                dialog.cancel()
                // Drops the held login so no code is later verified for it.
                pendingLoginData = null
            }
            .setCancelable(false)
            .create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.white)
        dialog.show()
    }

    private fun verify2FACode(code: String) {
        setLoading(true)
        loginScope.launch {
            // Falls back to an empty email when no login is pending.
            val email = pendingLoginData?.getString("email") ?: ""
            val (user, message) = UserManager
                .verify2FALogin(this@LoginActivity, email, code)

            withContext(Dispatchers.Main) {
                setLoading(false)
                if (user != null) {
                    showSuccess("✅ Verificación exitosa")
                    // Routes with the user JSON returned by the verification call, not with
                    // pendingLoginData.
                    navigateToMainActivity(user)
                } else {
                    showError("❌ $message")
                    pendingLoginData = null
                }
            }
        }
    }

    private fun showCompanyInfoDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_info_empresa, null)

        val textContacto = dialogView.findViewById<TextView>(R.id.textContacto)
        val textEnlaceEmpresa = dialogView.findViewById<TextView>(R.id.textEnlaceEmpresa)

        // The dialog is created before the link listeners are set so that each listener can
        // dismiss it.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("✅ Entendido..") { dialog, _ ->
                dialog.dismiss()
            }
            .create()

        // Acción contacto WhatsApp
        textContacto.setOnClickListener {
            // Opens the contact link in whatever app handles ACTION_VIEW, then closes the info
            // dialog.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550000000"))
            startActivity(intent)
            dialog.dismiss()
        }

        // Acción sitio web empresa
        textEnlaceEmpresa.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example"))
            startActivity(intent)
            dialog.dismiss()
        }

        dialog.show()
    }

    // UI helpers
    private fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // INVISIBLE keeps the button's space in the layout, so the form does not shift while the
        // progress bar shows.
        btnLogin.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the same long Toast as showError; the two differ only in name.
     */
    private fun showSuccess(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun goToRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
        // Finishing removes the login screen from the back stack, so Back from registration does
        // not return here.
        finish()
    }

    // NAVEGACION A REGISTRAR RESTAURANTE
    private fun goToRegisterRestaurant() {
        // This screen is not finished, so Back from restaurant registration returns to login.
        startActivity(Intent(this, RegisterRestaurantActivity::class.java))
    }

    // RECUPERACION DE CONTRASEÑA
    private fun showPasswordRecoveryDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("🔐 Recuperar Contraseña")
        builder.setMessage("Ingresa tu correo electrónico para recibir un código de recuperación")

        val input = EditText(this)
        input.hint = "tu@email.com"
        builder.setView(input)

        builder.setPositiveButton("Enviar Código") { dialog, which ->
            val email = input.text.toString().trim()
            // An empty string also fails the regex; either way, the dialog closes without a
            // request.
            if (email.isEmpty() || !isValidEmail(email)) {
                showError("❌ Ingresa un correo válido")
                return@setPositiveButton
            }
            requestPasswordRecovery(email)
        }

        builder.setNegativeButton("Cancelar") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }

    private fun requestPasswordRecovery(email: String) {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            val (success, message) = UserManager
                .requestPasswordRecovery(this@LoginActivity, email)

            withContext(Dispatchers.Main) {
                setLoading(false)
                if (success) {
                    showSuccess(message)
                    // The request may finish after the activity has closed, and showing a dialog
                    // on a finishing or destroyed activity must be avoided.
                    if (!isFinishing && !isDestroyed) {
                        showResetPasswordDialog(email)
                    }
                } else {
                    showError(message)
                }
            }
        }
    }

    private fun showResetPasswordDialog(email: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("🔄 Restablecer Contraseña")

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // These padding values are raw pixels, not dp.
        layout.setPadding(50, 20, 50, 20)

        val etCode = EditText(this)
        etCode.hint = "Código de 6 dígitos"
        etCode.inputType = InputType.TYPE_CLASS_NUMBER

        val etNewPassword = EditText(this)
        etNewPassword.hint = "Nueva contraseña"
        // Text class combined with the password variation masks the typed characters.
        etNewPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

        val etConfirmPassword = EditText(this)
        etConfirmPassword.hint = "Confirmar contraseña"
        etConfirmPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

        layout.addView(etCode)
        layout.addView(etNewPassword)
        layout.addView(etConfirmPassword)
        builder.setView(layout)

        builder.setPositiveButton("Restablecer") { dialog, which ->
            val code = etCode.text.toString().trim()
            val newPassword = etNewPassword.text.toString().trim()
            val confirmPassword = etConfirmPassword.text.toString().trim()

            // Example: code "12345" fails the length check; new "abc" and confirm "abc " pass,
            // because both are trimmed before they are compared.
            if (code.length != 6 || newPassword.isEmpty() || newPassword != confirmPassword) {
                showError("❌ Revisa los datos ingresados")
                return@setPositiveButton
            }

            resetPassword(email, code, newPassword)
        }

        builder.setNegativeButton("Cancelar") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }

    private fun resetPassword(email: String, code: String, newPassword: String) {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            val (success, message) = UserManager
                .resetPassword(this@LoginActivity, email, code, newPassword)

            withContext(Dispatchers.Main) {
                setLoading(false)
                if (success) {
                    // On success only a Toast is shown; the user stays on the login screen to sign
                    // in with the new password.
                    showSuccess("✅ Contraseña restablecida")
                } else {
                    showError(message)
                }
            }
        }
    }
}
