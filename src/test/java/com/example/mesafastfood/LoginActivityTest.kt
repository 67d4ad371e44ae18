/*
 * Checks that the package's launch intent opens LoginActivity and that its e-mail field, password
 * field, submit button and register button are all visible. When the start.print system property
 * is set, the test also prints every visible text and hint on the screen as an indented view tree.
 */
package com.example.mesafastfood

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun launcherShowsLoginForm() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        for (id in listOf(R.id.editLoginEmail, R.id.editLoginPassword, R.id.btnLoginSubmit, R.id.btnRegister)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        if (System.getProperty("start.print") != null) printScreen(activity.window.decorView, "")
    }

    /**
     * Depth-first walk of the view tree. A hidden view ends its branch, a TextView prints its
     * non-blank text and hint joined by " / ", and each child is indented two more spaces.
     */
    private fun printScreen(view: View, indent: String) {
        if (!view.isShown) return
        val text = (view as? TextView)?.let { listOf(it.text, it.hint).filter { s -> !s.isNullOrBlank() }.joinToString(" / ") }
        if (!text.isNullOrEmpty()) println("$indent${view.javaClass.simpleName}: $text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i), "$indent  ")
    }
}
