/*
 * Drives LoginActivity under Robolectric against the database that TestSupport seeds. Each test
 * creates its own user under a uniqueEmail address, fills the form through the login helper, and
 * then checks the toast, the dialog or the next started activity. Codes the app mails out are read
 * back with lastMail and codeIn, which lets the two-factor login and the password recovery be
 * completed like a real user would. Dialogs are fetched with newDialog, which is given the dialog
 * seen before it (or null when there is none). Only the administrator test writes a row shared
 * across tests; every other test touches just its own e-mail's rows.
 */
package com.example.mesafastfood

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.example.mesafastfood.TestSupport.codeIn
import com.example.mesafastfood.TestSupport.confirm
import com.example.mesafastfood.TestSupport.createUser
import com.example.mesafastfood.TestSupport.lastMail
import com.example.mesafastfood.TestSupport.newDialog
import com.example.mesafastfood.TestSupport.started
import com.example.mesafastfood.TestSupport.type
import com.example.mesafastfood.TestSupport.uniqueEmail
import com.example.mesafastfood.TestSupport.views
import com.example.mesafastfood.TestSupport.waitToast
import com.example.mesafastfood.TestSupport.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Log in (with "Recordarme", routing, two factors), forgotten password and the company-info links.
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * Each call builds a new LoginActivity through its full lifecycle, so a second screen in the
     * same test reads whatever an earlier one saved.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()

    /**
     * Both fields are filled before the submit click, so the handler reads them at click time; the
     * same activity can be reused for another attempt.
     */
    private fun LoginActivity.login(email: String, password: String) {
        findViewById<EditText>(R.id.editLoginEmail).type(email)
        findViewById<EditText>(R.id.editLoginPassword).type(password)
        findViewById<View>(R.id.btnLoginSubmit).performClick()
    }


    @Test
    fun loginOpensMainWithUserDataAndRemembersTheForm() {
        val email = uniqueEmail("login")
        createUser(email, "Clave123")
        val activity = loginScreen()
        // Ticking Recordarme before logging in is what makes a later LoginActivity prefill the
        // e-mail and password and start with the box checked.
        activity.findViewById<CheckBox>(R.id.checkRecordarme).isChecked = true
        activity.login(email, "Clave123")
        // user_data holds the logged-in user as a JSON string, and only its email field is
        // compared here.
        assertEquals(email, JSONObject(activity.started(MainActivity::class.java).getStringExtra("user_data")!!).getString("email"))

        // A second, independent instance shows that the remembered values outlive the first
        // activity.
        val again = loginScreen()
        assertEquals(email to "Clave123", again.text(R.id.editLoginEmail) to again.text(R.id.editLoginPassword))
        assertTrue(again.findViewById<CheckBox>(R.id.checkRecordarme).isChecked)
    }

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPassword() {
        val email = uniqueEmail("wrong")
        createUser(email, "Clave123")
        val activity = loginScreen()
        // The empty-field refusal is read right away, while the wrong-password toast is waited for
        // with waitToast.
        activity.login("", "")
        assertEquals("Por favor, completa todos los campos", ShadowToast.getTextOfLatestToast())
        activity.login(email, "Otra999")
        waitToast("Contraseña incorrecta")
        // Neither refused attempt may start any activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loginSendsTheAdministratorAndANewOwnerToTheirScreens() {
        // The administrator's e-mail is fixed (and unique), so its row is shared: make sure it exists with a known password.
        TestSupport.update(
            "INSERT INTO usuarios (email, contrasena_hash, tipo_usuario, estado) VALUES (?, ?, 'administrador', 'activo') ON DUPLICATE KEY " +
                "UPDATE contrasena_hash = VALUES(contrasena_hash), tipo_usuario = 'administrador', estado = 'activo', two_factor_enabled = 0",
            AdminPropinasActivity.ADMIN_EMAIL, UserManager.hashPassword("Admin123")
        )
        // The fixed administrator e-mail is routed to AdminPropinasActivity; started fails if some
        // other screen opens.
        loginScreen().apply { login(AdminPropinasActivity.ADMIN_EMAIL, "Admin123") }.started(AdminPropinasActivity::class.java)

        val owner = uniqueEmail("owner")
        // A restaurante user marked as owner is sent to RegisterRestaurantActivity, and the
        // user_data it carries must hold this user's id.
        val id = createUser(owner, "Clave123", tipo = "restaurante")
        TestSupport.update("UPDATE usuarios SET es_propietario_restaurante = 1 WHERE id_usuario = ?", id)
        val next = loginScreen().apply { login(owner, "Clave123") }.started(RegisterRestaurantActivity::class.java)
        assertEquals(id, JSONObject(next.getStringExtra("user_data")!!).getInt("id_usuario"))
    }

    @Test
    fun twoFactorLoginAcceptsOnlyTheMailedCode() {
        val email = uniqueEmail("twofa")
        createUser(email, "Clave123", twoFactor = true)
        val activity = loginScreen()
        activity.login(email, "Clave123")
        // In this test no dialog has appeared before the code dialog, so null is passed.
        val refused = newDialog(null)
        // A fixed wrong code must be refused and must leave the user on the login screen.
        refused.findViewById<EditText>(R.id.editCodigo2FA)!!.type("000000")
        refused.confirm()
        waitToast("Código de verificación incorrecto")
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.login(email, "Clave123")
        // The second login raises a new code dialog; the refused dialog is passed so the fresh one
        // is returned.
        val dialog = newDialog(refused)
        // codeIn takes the code out of the latest mail sent to this address, so only the code that
        // was actually mailed gets through.
        dialog.findViewById<EditText>(R.id.editCodigo2FA)!!.type(codeIn(lastMail(email)))
        dialog.confirm()
        activity.started(MainActivity::class.java)
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        val email = uniqueEmail("forgot")
        createUser(email, "Vieja123")
        val activity = loginScreen()
        // last holds the previous round's reset dialog, so the next round's ask dialog can be told
        // apart from it.
        var last: Dialog? = null
        fun restablecer(clave: String) {
            activity.findViewById<View>(R.id.btnForgotPassword).performClick()
            val ask = newDialog(last)
            // The ask dialog must contain exactly one EditText; single fails the test if there is
            // none or more than one.
            views(ask.window!!.decorView).filterIsInstance<EditText>().single().type(email)
            ask.confirm()
            val reset = newDialog(ask)
            last = reset
            val code = codeIn(lastMail(email))
            // The mailed code must equal the newest recovery row stored for this e-mail, which
            // ties the mail to the database.
            assertEquals(code, TestSupport.value("SELECT codigo FROM codigos_verificacion WHERE email = ? AND tipo = 'recovery' ORDER BY id_codigo DESC LIMIT 1", email))
            // zip pairs the reset dialog's EditTexts, in view order, with the code, the new
            // password and its confirmation; fields past the third are left untouched.
            views(reset.window!!.decorView).filterIsInstance<EditText>().zip(listOf(code, clave, clave)).forEach { (field, text) -> field.type(text) }
            reset.confirm()
        }
        // Both new-password fields left empty: refused, the password is unchanged.
        val hash = TestSupport.value("SELECT contrasena_hash FROM usuarios WHERE email = ?", email)
        // The first round sends the right code with both passwords blank; the stored hash must
        // then be unchanged.
        restablecer("")
        waitToast("Revisa los datos ingresados")
        assertEquals(hash, TestSupport.value("SELECT contrasena_hash FROM usuarios WHERE email = ?", email))
        // A second round with a valid password succeeds, and the next login uses the new password.
        restablecer("Nueva456")
        waitToast("Contraseña restablecida")

        activity.login(email, "Nueva456")
        activity.started(MainActivity::class.java)
    }

    @Test
    fun companyInfoLinksOpenWhatsAppAndTheWebsite() {
        val activity = loginScreen()
        // Each link is opened from a freshly shown credits dialog, because clicking a link closes
        // the dialog.
        for ((link, url) in listOf(R.id.textContacto to "https://wa.me/", R.id.textEnlaceEmpresa to "https://company.example")) {
            activity.findViewById<View>(R.id.textCredito).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<View>(link)!!.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            // The click must fire ACTION_VIEW with a URL that starts with the expected prefix.
            assertTrue(opened.action == Intent.ACTION_VIEW && opened.dataString!!.startsWith(url))
            assertFalse(dialog.isShowing)
        }
    }
}
