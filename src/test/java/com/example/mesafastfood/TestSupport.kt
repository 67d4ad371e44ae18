/*
 * Helpers for Robolectric tests that use a local MySQL database and POP3 mailbox and drive app
 * screens. Each call to update or value opens its own connection through db and closes it
 * afterwards. createUser inserts an active, email-verified user with a bcrypt hash, and lastMail
 * plus codeIn read a six-digit code from the newest mail. waitUntil pumps the main looper while
 * polling, and started, waitToast and newDialog build on it to wait for results posted back from
 * background work.
 */
package com.example.mesafastfood

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import at.favre.lib.crypto.bcrypt.BCrypt
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.sql.DriverManager
import java.util.Properties
import javax.mail.Folder
import javax.mail.Session

// The local database and mail server that scripts/services starts.
object TestSupport {
    private const val DB_URL = "jdbc:mysql://localhost:3306/mesafastfood?enabledTLSProtocols=TLSv1.2&useSSL=true&requireSSL=true"

    fun <T> db(block: (java.sql.Connection) -> T): T {
        // Loading the driver class registers it with DriverManager before getConnection looks up
        // the URL.
        Class.forName("com.mysql.jdbc.Driver")
        // use closes the connection when block returns or throws, so block must read its results
        // before returning.
        return DriverManager.getConnection(DB_URL, "mesafastfood", "mesafastfood-local").use(block)
    }

    fun update(sql: String, vararg args: Any?): Int = db { c ->
        c.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS).use { st ->
            args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
            st.executeUpdate()
            // Returns the first generated key, not the affected row count, or 0 when no key was
            // generated.
            st.generatedKeys.use { if (it.next()) it.getInt(1) else 0 }
        }
    }

    fun value(sql: String, vararg args: Any?): String? = db { c ->
        c.prepareStatement(sql).use { st ->
            args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
            // Gives the first column of the first row, or null when the query returns no rows.
            st.executeQuery().use { if (it.next()) it.getString(1) else null }
        }
    }

    /**
     * The nanoTime suffix keeps emails distinct across calls within a run.
     */
    fun uniqueEmail(name: String) = "$name${System.nanoTime()}@test.example"

    /**
     * Returns the new row's generated key; the bcrypt cost is 12, and the identification number is
     * the last 10 digits of nanoTime.
     */
    fun createUser(email: String, password: String, tipo: String = "cliente", twoFactor: Boolean = false): Int =
        update(
            "INSERT INTO usuarios (nombres_apellidos, email, contrasena_hash, telefono, tipo_usuario, estado, " +
                "two_factor_enabled, email_verificado, numero_identificacion) VALUES (?, ?, ?, '3000000000', ?, 'activo', ?, TRUE, ?)",
            "Ana Prueba", email, BCrypt.withDefaults().hashToString(12, password.toCharArray()), tipo, twoFactor,
            System.nanoTime().toString().takeLast(10)
        )

    /** The text of the newest mail in [email]'s mailbox, waiting for it to arrive. */
    fun lastMail(email: String): String {
        // 100 polls with 100 ms sleeps give at least 10 s before the error.
        repeat(100) {
            val store = Session.getInstance(Properties()).getStore("pop3")
            store.connect("localhost", 3110, email, "x")
            try {
                val inbox = store.getFolder("INBOX").apply { open(Folder.READ_ONLY) }
                // POP3 message numbers start at 1, so messageCount is the newest message.
                if (inbox.messageCount > 0) return inbox.getMessage(inbox.messageCount).content.toString()
            } finally {
                // The store is closed after each poll and a fresh one is opened on the next, so
                // mail that arrives later is seen.
                store.close()
            }
            Thread.sleep(100)
        }
        error("no mail for $email")
    }

    /**
     * Takes the first run of six digits; !! throws when the mail has none.
     */
    fun codeIn(mail: String) = Regex("\\d{6}").find(mail)!!.value

    /** Runs the main looper until [done] holds (the app works on Dispatchers.IO and posts back). */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper so that their effects are visible before
            // done() is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        error("condition not met in $seconds s")
    }

    fun EditText.type(text: String) = setText(text)

    /** [v] and every view below it. */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun texts(v: View) = views(v).filterIsInstance<TextView>().joinToString("\n") { it.text }

    /** The next screen this activity starts, checked to be [cls]. */
    fun Activity.started(cls: Class<*>): Intent {
        // A timeout is rethrown as an AssertionError that names the expected screen and the latest
        // toast.
        runCatching { waitUntil { shadowOf(this).peekNextStartedActivity() != null } }
            .onFailure { throw AssertionError("${cls.simpleName} not started; last toast: ${ShadowToast.getTextOfLatestToast()}") }
        // nextStartedActivity consumes the intent, so the next call waits for another start.
        return shadowOf(this).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    fun waitToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    /** The dialog shown after [old]. */
    fun newDialog(old: Dialog?): AlertDialog {
        // Identity against old skips the previous dialog, and isShowing skips dismissed ones; a
        // null old accepts any showing dialog.
        waitUntil { ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }
        // Throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun AlertDialog.confirm() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()
}
