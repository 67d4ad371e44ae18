/*
 * Drives the sign-up, e-mail verification, restaurant registration, profile two-factor and
 * crash-log screens under Robolectric, checking the rows each screen writes and the mail it sends
 * through TestSupport. Each test starts an activity with start, fills its form with fill and
 * presses buttons with click. It then waits for a toast, dialog or next activity, because the
 * screens do their database and mail work off the main thread. Every test creates its own
 * addresses with uniqueEmail, so rows left by earlier runs never collide with it. The crash test
 * replaces the process-wide uncaught-exception handler for a moment and must put the previous one
 * back before it goes on.
 */
package com.example.mesafastfood

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.example.mesafastfood.TestSupport.codeIn
import com.example.mesafastfood.TestSupport.confirm
import com.example.mesafastfood.TestSupport.createUser
import com.example.mesafastfood.TestSupport.lastMail
import com.example.mesafastfood.TestSupport.newDialog
import com.example.mesafastfood.TestSupport.started
import com.example.mesafastfood.TestSupport.type
import com.example.mesafastfood.TestSupport.uniqueEmail
import com.example.mesafastfood.TestSupport.value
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.util.concurrent.TimeUnit

// Sign up, e-mail verification, a new owner's restaurant, the profile's two-factor switch and the crash log screen.
@RunWith(RobolectricTestRunner::class)
class RegistrationAndProfileTest {

    /**
     * A getter rather than a stored value, so each test reads the application Robolectric created
     * for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the intent with at most one string extra (none when key is null), then setup() takes
     * the activity through create, start and resume, so its views exist and its first load has
     * begun before the test touches it.
     */
    private fun <T : Activity> start(cls: Class<T>, key: String? = null, extra: String = ""): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply { if (key != null) putExtra(key, extra) }).setup().get()

    /**
     * Takes id-to-text pairs so a whole form fills in one call; each id must name an EditText, or
     * the typed findViewById fails.
     */
    private fun Activity.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).type(text) }

    /**
     * performClick runs the listener synchronously; any background work it starts is awaited
     * afterwards with waitToast, waitUntil or started.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()


    /**
     * Fills every registration field with valid values, so each test varies only the e-mail and
     * birth date. The identification is the last ten digits of System.nanoTime, which keeps
     * repeated runs from reusing one, and the password matches its confirmation.
     */
    private fun signUp(activity: RegisterActivity, email: String, birth: String) {
        activity.fill(
            R.id.editFullName to "Luis Nuevo", R.id.editEmail to email, R.id.editPassword to "Clave123",
            R.id.editConfirmPassword to "Clave123", R.id.editIdentification to System.nanoTime().toString().takeLast(10),
            R.id.editBirthDate to birth, R.id.editDireccion to "Calle 1 # 2-3", R.id.editCiudad to "Bogotá",
            R.id.editDepartamento to "Cundinamarca"
        )
        activity.click(R.id.btnRegister)
    }

    @Test
    fun signUpStoresAPendingUserAndMailsTheCode() {
        // A fresh address, so the later queries by e-mail find only this user's row.
        val email = uniqueEmail("signup")
        val activity = start(RegisterActivity::class.java)
        activity.findViewById<Spinner>(R.id.spinnerUserType).setSelection(1) // Dueño de Restaurante
        signUp(activity, email, LocalDate.now().minusYears(18).toString()) // 18 today (leap-year birth years included)
        // The verification screen is opened with the same address, so it knows whose code to
        // check.
        assertEquals(email, activity.started(EmailVerificationActivity::class.java).getStringExtra("email"))
        // CONCAT folds state and type into one string, so a single value call checks that a new
        // owner is stored pending with type restaurante.
        assertEquals("pendiente restaurante", value("SELECT CONCAT(estado, ' ', tipo_usuario) FROM usuarios WHERE email = ?", email))
        // The code pulled from the latest mail must equal the stored one, so the mailed code is
        // the one verification compares against.
        assertEquals(value("SELECT codigo_verificacion FROM usuarios WHERE email = ?", email), codeIn(lastMail(email)))
    }

    @Test
    fun signUpRefusesMinorsAndTakenEmails() {
        val taken = uniqueEmail("taken")
        // This address already has an account, so registering it again must fail on the duplicate
        // check.
        createUser(taken, "Clave123")
        val activity = start(RegisterActivity::class.java)
        // Seventeen years is below the limit; the toast is read at once with no wait, so the
        // refusal is expected synchronously.
        signUp(activity, uniqueEmail("minor"), LocalDate.now().minusYears(17).toString())
        assertEquals("Debes ser mayor de 18 años para registrarte", ShadowToast.getTextOfLatestToast())
        // An adult birth date passes the age check, so this attempt reaches the address lookup,
        // whose toast comes asynchronously and needs waitToast.
        signUp(activity, taken, "1990-05-20")
        waitToast("El email ya está registrado")
        // Neither refused attempt may open another screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The refused attempt must not insert a second row for the address.
        assertEquals("1", value("SELECT COUNT(*) FROM usuarios WHERE email = ?", taken))
    }

    @Test
    fun emailVerificationActivatesTheUserWithTheResentCodeOnly() {
        val email = uniqueEmail("verify")
        // Seeds a pending user straight into the table with a known code and a ten-minute expiry,
        // skipping sign-up.
        TestSupport.update(
            "INSERT INTO usuarios (email, estado, codigo_verificacion, codigo_expiracion) VALUES (?, 'pendiente', '482913', NOW() + INTERVAL 10 MINUTE)", email
        )
        val activity = start(EmailVerificationActivity::class.java, "email", email)
        // A wrong code must be refused while the user stays pending.
        activity.fill(R.id.editVerificationCode to "111111")
        activity.click(R.id.btnVerify)
        waitToast("Código incorrecto")
        // Resending stores and mails a new code; the test then types the code from the latest
        // mail, not the seeded one.
        activity.click(R.id.btnResendCode)
        waitToast("Se ha reenviado el código")
        activity.fill(R.id.editVerificationCode to codeIn(lastMail(email)))
        activity.click(R.id.btnVerify)
        waitToast("Usuario activado")
        assertEquals("activo", value("SELECT estado FROM usuarios WHERE email = ?", email))
        // Advances the main looper by two seconds so a navigation the screen posts with a delay
        // has run before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Login opens with the verified address passed along.
        assertEquals(email, activity.started(LoginActivity::class.java).getStringExtra("email"))
    }

    @Test
    fun ownerRegistersARestaurantAfterAskingForTheLocation() {
        // An owner account of type restaurante; its id goes into user_data below.
        val id = createUser(uniqueEmail("resto"), "Clave123", tipo = "restaurante")
        // With the permission granted, pressing the location button goes past the permission
        // request to the lookup itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start(RegisterRestaurantActivity::class.java, "user_data", JSONObject().put("id_usuario", id).toString())
        activity.click(R.id.btnUsarUbicacion) // no Play services under Robolectric: the lookup fails
        // The button is disabled while the lookup runs; once it is enabled again the lookup has
        // ended and the form can be typed by hand.
        waitUntil { activity.findViewById<View>(R.id.btnUsarUbicacion).isEnabled }
        activity.fill(
            R.id.editNombreRestaurante to "Sabor $id", R.id.editDireccion to "Carrera 7 # 10-20",
            R.id.editCiudad to "Bogotá", R.id.editPais to "Colombia"
        )
        activity.click(R.id.btnRegistrarRestaurante)
        val next = activity.started(PerfilRestauranteActivity::class.java)
        val restaurant = next.getIntExtra("restaurante_id", 0)
        // The new restaurant id must reach the profile screen both as its own extra and inside the
        // forwarded user_data JSON.
        assertEquals(restaurant, JSONObject(next.getStringExtra("user_data")!!).getInt("restaurante_id"))
        // The restaurant row links to the owner and keeps the typed name.
        assertEquals("$id", value("SELECT id_propietario FROM restaurantes WHERE id_restaurante = ? AND nombre = ?", restaurant, "Sabor $id"))
        // The user row now points to the new restaurant and has the owner flag set to 1.
        assertEquals("$restaurant 1", value("SELECT CONCAT(restaurante_id, ' ', es_propietario_restaurante) FROM usuarios WHERE id_usuario = ?", id))
    }

    @Test
    fun profileTurnsTwoFactorOnAndOffWithTheMailedCode() {
        val email = uniqueEmail("profile")
        val id = createUser(email, "Clave123")
        // The profile screen finds the user by the e-mail in user_data; no id is passed.
        val activity = start(ProfileActivity::class.java, "user_data", JSONObject().put("email", email).toString())
        val status = activity.findViewById<TextView>(R.id.textTwoFactorStatus)
        // A lambda, so each call queries the flag again after the latest change.
        val twoFactor = { value("SELECT two_factor_enabled FROM usuarios WHERE id_usuario = ?", id) }

        // Switching on asks for one confirmation and no code; that dialog is confirmed below.
        activity.click(R.id.switchTwoFactor)
        val enable = newDialog(null).apply { confirm() }
        // The status text changes once the background update has finished, so the flag is read
        // only after that.
        waitUntil { status.text == "Activada" }
        assertEquals("1", twoFactor())
        // Turning two-factor on also mails the user a notice.
        assertTrue(lastMail(email).contains("activada"))

        // Switching off needs more than one dialog: first the request for a code, then the dialog
        // that takes it.
        activity.click(R.id.switchTwoFactor)
        val verify = newDialog(newDialog(enable).apply { confirm() }) // "Enviar Código", then the code
        // The code comes from the mail and is checked against the stored disable_2fa row, so the
        // typed code is the one the screen will compare.
        val code = codeIn(lastMail(email))
        assertEquals(code, value("SELECT codigo FROM codigos_verificacion WHERE email = ? AND tipo = 'disable_2fa'", email))
        (verify.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).type(code)
        // Confirming the entry dialog submits the typed code.
        verify.confirm()
        waitUntil { status.text == "Desactivada" }
        assertEquals("0", twoFactor())
    }

    @Test
    fun crashIsLoggedThenShownCopiedAndCleared() {
        // Seeds the app error log so the error screen has both logs to show.
        File(app.filesDir, "app_errors.log").writeText("E/Carrito: fallo de prueba\n")
        // The installed handler keeps the first test's context, and hands crashes on to the handler it replaced (none under
        // Robolectric, so it would end the JVM): build one that hands them to a harmless handler instead.
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        // The constructor is not public, so reflection opens it; the handler is built with the
        // test's application context.
        val handler = GlobalExceptionHandler::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }.newInstance(app)
        // Restores the handler that was installed before, so later tests run with it.
        Thread.setDefaultUncaughtExceptionHandler(installed)
        // Called directly instead of throwing, so no thread dies; it must write crash_log.txt with
        // the exception's type and message.
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("prueba de crash"))
        assertTrue(File(app.filesDir, "crash_log.txt").readText().contains("IllegalStateException: prueba de crash"))

        // The error screen reads both log files when it starts.
        val activity = start(ErrorActivity::class.java)
        val logs = activity.findViewById<TextView>(R.id.textErrorLogs)
        assertTrue(logs.text.contains("prueba de crash") && logs.text.contains("fallo de prueba"))
        activity.click(R.id.btnCopyLogs)
        // Copying puts exactly the shown text into the first clip item.
        assertEquals(logs.text.toString(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        activity.click(R.id.btnClearLogs)
        // Clearing deletes both files rather than emptying them.
        assertFalse(File(app.filesDir, "crash_log.txt").exists() || File(app.filesDir, "app_errors.log").exists())
        // Each section then shows its own empty-state message.
        assertTrue(logs.text.contains("No hay registros de crash") && logs.text.contains("No hay errores registrados"))
    }
}
