/*
 * Checks DatabaseConnection both ways. getConnection, a suspend call run inside runBlocking, must
 * return a JDBC connection that can see a user created just before. createJdbcConnection must
 * return null when the process serving the credentials is paused, so that its request times out.
 */
package com.example.mesafastfood

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DatabaseConnectionTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun connectsThroughTheCredentialsApi() {
        val email = TestSupport.uniqueEmail("db")
        TestSupport.createUser(email, "secreto1")
        val connection = runBlocking { DatabaseConnection.getConnection(context) }!!
        connection.prepareStatement("SELECT email FROM usuarios WHERE email = ?").use { st ->
            st.setString(1, email)
            st.executeQuery().use { rs -> rs.next(); assertEquals(email, rs.getString(1)) }
        }
    }

    @Test
    fun credentialsApiNotAnsweringGivesNoConnection() {
        // Freezes the credentials stand-in, so the app's request times out.
        val pid = File(System.getProperty("jdk.net.hosts.file")).resolveSibling("StandIns.pid").readText().trim()
        ProcessBuilder("kill", "-STOP", pid).start().waitFor()
        try {
            assertNull(DatabaseConnection.createJdbcConnection(context))
        } finally {
            ProcessBuilder("kill", "-CONT", pid).start().waitFor()
        }
    }
}
