/*
 * Lets a user type a six-character verification code for the email passed in the launching intent,
 * or ask for a new code. onCreate reads the "email" extra, binds the views and then wires the
 * buttons. Verify and resend each call UserManager on an IO coroutine, then switch to the main
 * thread to restore the UI and show a toast built from the returned pair of success flag and
 * message. A successful verification opens LoginActivity two seconds later with the same email and
 * closes this screen.
 */
package com.example.mesafastfood

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmailVerificationActivity : AppCompatActivity() {
    private lateinit var emailText: TextView
    private lateinit var codeInput: EditText
    private lateinit var verifyButton: Button
    private lateinit var resendButton: Button
    private lateinit var progressBar: ProgressBar
    
    /**
     * Stays an empty string when the extra is missing and is passed unchanged to both UserManager
     * calls and to LoginActivity.
     */
    private var email: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)
        
        email = intent.getStringExtra("email") ?: ""
        
        // Must run before setupListeners, since the listeners are attached to lateinit buttons
        // that initViews assigns.
        initViews()
        setupListeners()
    }
    
    private fun initViews() {
        emailText = findViewById(R.id.textEmail)
        codeInput = findViewById(R.id.editVerificationCode)
        verifyButton = findViewById(R.id.btnVerify)
        resendButton = findViewById(R.id.btnResendCode)
        progressBar = findViewById(R.id.progressBar)
        
        emailText.text = "Se envió un código a: $email"
    }
    
    private fun setupListeners() {
        verifyButton.setOnClickListener {
            verifyCode()
        }
        
        resendButton.setOnClickListener {
            resendCode()
        }
    }
    
    private fun verifyCode() {
        val code = codeInput.text.toString().trim()
        
        // Only the length is checked: "12345" or "1234567" is rejected here without calling
        // UserManager, while any six characters go through.
        if (code.isEmpty() || code.length != 6) {
            showError("Por favor, ingresa el código de 6 dígitos")
            return
        }
        
        showLoading(true)
        // Blocks a second verification while one is running; the button is turned back on in the
        // main-thread block whatever the result.
        verifyButton.isEnabled = false
        
        // The UserManager call runs on an IO thread, and views are touched only inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            val resultado = UserManager.verifyRegistrationCode(this@EmailVerificationActivity, email, code)
            
            withContext(Dispatchers.Main) {
                showLoading(false)
                verifyButton.isEnabled = true
                
                // first is the success flag; second is the message shown in both branches.
                if (resultado.first) {
                    showMessage(resultado.second)
                    
                    // Esperar un poco antes de redirigir
                    Handler().postDelayed({
                        // Runs 2000 ms after the success toast, passing the email on under the
                        // same "email" key; finish() then removes this screen from the back stack.
                        val intent = Intent(this@EmailVerificationActivity, LoginActivity::class.java)
                        intent.putExtra("email", email)
                        startActivity(intent)
                        finish()
                    }, 2000)
                } else {
                    showError(resultado.second)
                }
            }
        }
    }
    
    private fun resendCode() {
        showLoading(true)
        resendButton.isEnabled = false
        
        CoroutineScope(Dispatchers.IO).launch {
            // The pair is unpacked directly into the sent flag and the message to show.
            val (sent, message) = UserManager.resendVerificationCode(this@EmailVerificationActivity, email)
            withContext(Dispatchers.Main) {
                showLoading(false)
                resendButton.isEnabled = true
                if (sent) showMessage(message) else showError(message)
            }
        }
    }
    
    private fun showLoading(show: Boolean) {
        // While loading, only the verify button is hidden (INVISIBLE keeps its layout space); the
        // resend button stays visible and is only disabled by resendCode.
        progressBar.visibility = if (show) ProgressBar.VISIBLE else ProgressBar.GONE
        verifyButton.visibility = if (show) Button.INVISIBLE else Button.VISIBLE
    }
    
    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
    
    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
