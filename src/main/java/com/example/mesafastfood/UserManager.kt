/*
 * Manages user accounts: login, registration with email verification, password recovery and
 * turning two-factor authentication on or off. Almost all of it runs SQL on a JDBC connection from
 * DatabaseConnection, and login first tries one HTTP JSON endpoint. Every code is a six-digit
 * random string that expires ten minutes after it is issued. A registration code is stored on the
 * usuarios row, while recovery and 2FA codes are rows in codigos_verificacion, marked utilizado
 * once used. Public methods return a Pair of a result and a user-facing message, where failure
 * texts start with "❌" and success texts with "✅".
 */
package com.example.mesafastfood

import android.content.Context

import at.favre.lib.crypto.bcrypt.BCrypt

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.sql.Timestamp

import kotlin.random.asKotlinRandom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Has no fields of its own. Each method gets its own database connection from DatabaseConnection,
 * or opens a fresh HTTP connection, on every call.
 */
object UserManager {

    // Función genérica para llamar a la API
    private suspend fun apiCall(action: String, data: Map<String, String>): Pair<JSONObject?, String> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO and never throws. A successful call gives the "user" object and
        // the server message. Any other outcome gives null and a message, and every exception
        // becomes "Error de conexión: …". The connection is declared outside the try so that the
        // finally block can reach it.
        var openedConnection: HttpURLConnection? = null
        try {
            // The key travels as a query parameter, and the log line below prints only protocol,
            // host and path. A malformed URL string throws MalformedURLException, which ends in
            // the catch.
            val url = URL("https://api.example/api/UserManager.php?key=" + "YOUR_API_KEY")
            // La clave de la API no se escribe en el log
            android.util.Log.d("UserManager", "🌐 URL completa: ${url.protocol}://${url.host}${url.path}")
            // Opening the connection does no network I/O yet. The cast holds because an https URL
            // yields an HttpsURLConnection, which is a subclass of HttpURLConnection.
            val connection = url.openConnection() as HttpURLConnection
            // Assigned before any I/O, so the finally block disconnects even when the write or the
            // read below throws.
            openedConnection = connection

            connection.apply {
                requestMethod = "POST"
                // doOutput must be true before the output stream can be requested for the JSON
                // body.
                doOutput = true
                // Both timeouts are in milliseconds, so 15 seconds each. Hitting one throws
                // SocketTimeoutException, which reaches the catch as a connection error.
                readTimeout = 15000
                connectTimeout = 15000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("User-Agent", "Android")
                setRequestProperty("Accept", "application/json")
            }

            // The action is put last, so it replaces any "action" entry the caller passed. For
            // example, {email, password} with action "login" becomes {"email":…, "password":…,
            // "action":"login"}.
            val jsonData = data.toMutableMap().apply { put("action", action) }
            // All values are strings, so the body is a flat JSON object of string fields.
            val jsonString = JSONObject(jsonData).toString()

            // El cuerpo puede contener la contraseña, solo se registra la acción
            android.util.Log.d("UserManager", "🌐 Enviando request a API: action=$action")

            // Closing the stream through use finishes the request body before the response code is
            // read.
            connection.outputStream.use {
                it.write(jsonString.toByteArray(Charsets.UTF_8))
            }

            // Reading responseCode sends the request and waits for the status. For statuses of 400
            // and above, connection.inputStream throws IOException, so those responses reach the
            // catch branch without their body being parsed.
            val responseCode = connection.responseCode
            android.util.Log.d("UserManager", "📡 Código de respuesta HTTP: $responseCode")

            // readText reads the whole body into memory, and use closes the reader and the
            // underlying stream.
            val responseText = BufferedReader(
                InputStreamReader(connection.inputStream, Charsets.UTF_8)
            ).use { it.readText() }

            android.util.Log.d("UserManager", "📨 Respuesta completa: $responseText")

            // Throws JSONException if the body is not a JSON object, which the catch turns into a
            // connection-error message.
            val response = JSONObject(responseText)

            // Only a status of exactly "success" counts. optJSONObject returns null when "user" is
            // missing or is not an object, so such a reply still yields a null first element. The
            // default message "Login exitoso" applies whatever the action was.
            val result = if (response.optString("status") == "success") {
                Pair(response.optJSONObject("user"), response.optString("message", "Login exitoso"))
            } else {
                // Any other status, including a missing one, gives null plus the server message or
                // "Error desconocido".
                Pair(null, response.optString("message", "Error desconocido"))
            }

            result

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "❌ Error: ${e.message}")
            // The exception text is passed to the caller inside the message.
            Pair(null, "Error de conexión: ${e.message}")
        } finally {
            // Frees the connection's resources on every path, including after an exception.
            openedConnection?.disconnect()
        }
    }

    // Actualizar usuario como propietario de restaurante
    suspend fun actualizarUsuarioComoPropietarioRestaurante(
        context: Context,
        usuarioId: Int,
        restauranteId: Int
    ) = withContext(Dispatchers.IO) {
        // Returns true only when the restaurant row exists and the user row was updated. Both
        // statements are declared outside the try so that the finally block can close whichever
        // ones were created.
        var updateStmt: java.sql.PreparedStatement? = null
        var checkStmt: java.sql.PreparedStatement? = null

        try {
            android.util.Log.d("UserManager", "👤 Actualizando usuario $usuarioId como propietario del restaurante $restauranteId")

            // A null connection means the database could not be reached; the method then returns
            // false without running any query.
            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                android.util.Log.e("UserManager", "❌ No se pudo conectar a la BD")
                return@withContext false
            }

            // Primero verificar que el restaurante existe
            val checkRestauranteQuery = "SELECT id_restaurante FROM restaurantes WHERE id_restaurante = ?"
            // Checks the restaurant first, so an unknown restaurant id returns false before
            // usuarios is touched.
            checkStmt = connection.prepareStatement(checkRestauranteQuery)
            checkStmt.setInt(1, restauranteId)
            val checkResult = checkStmt.executeQuery()

            // next() returns false when no row matched, meaning the restaurant id does not exist.
            if (!checkResult.next()) {
                android.util.Log.e("UserManager", "❌ Restaurante $restauranteId no existe")
                return@withContext false
            }

            checkResult.close()
            // JDBC defines closing an already closed Statement as having no effect, so closing it
            // again in the finally block does nothing further.
            checkStmt.close()

            // Actualizar usuario como propietario
            val updateQuery = """
                UPDATE usuarios 
                SET es_propietario_restaurante = 1, 
                    restaurante_id = ?, 
                    tipo_usuario = 'restaurante',
                    fecha_actualizacion = NOW()
                WHERE id_usuario = ?
            """.trimIndent()

            // One statement sets the owner flag, the restaurant link, the user type and the update
            // time together. NOW() is evaluated by the database server, not the device.
            updateStmt = connection.prepareStatement(updateQuery)
            updateStmt.setInt(1, restauranteId)
            updateStmt.setInt(2, usuarioId)

            val rowsAffected = updateStmt.executeUpdate()

            // Zero affected rows means no user has that id, so the method returns false.
            if (rowsAffected > 0) {
                android.util.Log.d("UserManager", "✅ Usuario $usuarioId actualizado como propietario del restaurante $restauranteId")
                true
            } else {
                android.util.Log.e("UserManager", "❌ No se pudo actualizar usuario como propietario - filas afectadas: $rowsAffected")
                false
            }

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "❌ Error actualizando usuario como propietario: ${e.message}", e)
            false
        } finally {
            // Close errors are caught and only logged, so they cannot escape the finally block and
            // replace the result already computed.
            try {
                checkStmt?.close()
                updateStmt?.close()
            } catch (e: Exception) {
                android.util.Log.e("UserManager", "Error cerrando statements: ${e.message}")
            }
        }
    }

    // Funcion hash password
    fun hashPassword(password: String): String {
        // Uses cost 12, which is 2^12 bcrypt rounds, with a fresh random salt on each call. The
        // same password therefore gives a different string every time, so stored hashes must be
        // checked with verifyPassword, never compared as strings.
        return BCrypt.withDefaults().hashToString(12, password.toCharArray())
    }

    // Código de 6 dígitos generado con un generador criptográficamente seguro
    fun generateVerificationCode(): String {
        // The range is inclusive and starts at 100000, so the code always has exactly six digits
        // with no leading zero, out of 900000 possible values.
        return (100000..999999).random(SecureRandom().asKotlinRandom()).toString()
    }

    // Función para verificar email duplicado
    suspend fun checkEmailExists(context: Context, email: String): Pair<Boolean, String> {
        // Does not switch to Dispatchers.IO, so the blocking query runs on whatever dispatcher the
        // caller is on.
        val connection = DatabaseConnection.getConnection(context)
        // A false result also means "available", so callers must check the "✅" prefix of the
        // message to tell a real answer from a connection failure.
        if (connection == null) return Pair(false, "❌ No hay conexión a la BD")

        return try {
            // Any matching row makes next() true, so duplicates count the same as a single match.
            // use closes both the result set and the statement.
            val exists = connection.prepareStatement("SELECT id_usuario FROM usuarios WHERE email = ?").use { stmt ->
                stmt.setString(1, email)
                stmt.executeQuery().use { rs -> rs.next() }
            }
            Pair(exists, if (exists) "❌ El email ya está registrado" else "✅ Email disponible")
        } catch (e: Exception) {
            // An exception also returns false, with an "❌" message that callers can detect by its
            // prefix.
            Pair(false, "❌ Error verificando email: ${e.message}")
        }
    }

    // Función para verificar número de identificación duplicado
    suspend fun checkIdentificationExists(context: Context, identification: String): Pair<Boolean, String> {
        // Works the same way as checkEmailExists, but on numero_identificacion.
        val connection = DatabaseConnection.getConnection(context)
        if (connection == null) return Pair(false, "❌ No hay conexión a la BD")

        return try {
            val exists = connection.prepareStatement("SELECT id_usuario FROM usuarios WHERE numero_identificacion = ?").use { stmt ->
                stmt.setString(1, identification)
                stmt.executeQuery().use { rs -> rs.next() }
            }
            Pair(exists, if (exists) "❌ El número de identificación ya está registrado" else "✅ Número de identificación disponible")
        } catch (e: Exception) {
            Pair(false, "❌ Error verificando identificación: ${e.message}")
        }
    }

    // Login directo contra la BD, solo usuarios activos
    suspend fun loginUserDirect(context: Context, email: String, password: String): Pair<JSONObject?, String> = withContext(Dispatchers.IO) {
        try {
            // The elvis return leaves withContext directly with the no-connection message.
            val connection = DatabaseConnection.getConnection(context)
                ?: return@withContext Pair(null, "❌ No hay conexión a la BD")

            // Only rows with estado 'activo' qualify, so an unverified account gets "no encontrado
            // o inactivo" rather than a password error.
            val query = """
            SELECT id_usuario, nombres_apellidos, email, tipo_usuario, telefono, 
                   two_factor_enabled, es_propietario_restaurante, restaurante_id,
                   estado, email_verificado, contrasena_hash
            FROM usuarios 
            WHERE email = ? AND estado = 'activo'
        """.trimIndent()

            connection.prepareStatement(query).use { stmt ->
                stmt.setString(1, email)
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        // If the hash column is NULL, passing it to verifyPassword's non-null
                        // parameter throws NullPointerException, which the catch reports as a
                        // login error.
                        val storedHash = rs.getString("contrasena_hash")
                        if (verifyPassword(password, storedHash)) {
                            val restauranteId = rs.getInt("restaurante_id")
                            // wasNull refers to the most recent getter, so it must come right
                            // after getInt("restaurante_id"). getInt returns 0 for NULL, so a NULL
                            // id gives 0 and false, and an id of 7 gives true.
                            val tieneRestaurante = !rs.wasNull() && restauranteId > 0

                            // The keys mirror the column names. restaurante_id is written even
                            // when it is 0, with tiene_restaurante telling whether it is real.
                            val userData = JSONObject().apply {
                                put("id_usuario", rs.getInt("id_usuario"))
                                put("nombres_apellidos", rs.getString("nombres_apellidos"))
                                put("email", rs.getString("email"))
                                put("tipo_usuario", rs.getString("tipo_usuario"))
                                put("telefono", rs.getString("telefono"))
                                put("two_factor_enabled", rs.getBoolean("two_factor_enabled"))
                                put("es_propietario_restaurante", rs.getBoolean("es_propietario_restaurante"))
                                put("restaurante_id", restauranteId)
                                put("tiene_restaurante", tieneRestaurante)
                                put("estado", rs.getString("estado"))
                                put("email_verificado", rs.getBoolean("email_verificado"))
                            }
                            // return@withContext leaves from inside both use blocks, which still
                            // close the result set and the statement.
                            return@withContext Pair(userData, "✅ Login exitoso")
                        } else {
                            return@withContext Pair(null, "❌ Contraseña incorrecta")
                        }
                    } else {
                        return@withContext Pair(null, "❌ Usuario no encontrado o inactivo")
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("UserManager", "❌ Error en login directo: ${e.message}")
            Pair(null, "❌ Error en login directo: ${e.message}")
        }
    }

    // Función para verificar contraseña
    fun verifyPassword(password: String, hash: String): Boolean {
        // The salt and cost are read from the stored hash itself, so hashes made with another cost
        // still verify.
        return BCrypt.verifyer().verify(password.toCharArray(), hash).verified
    }

    // Intentar primero con la API; si no devuelve usuario o falla, usar conexión directa
    suspend fun loginUser(context: Context, email: String, password: String): Pair<JSONObject?, String> {
        return try {
            // The password is sent in the JSON body, not in the URL.
            val apiResult = apiCall("login", mapOf("email" to email, "password" to password))
            // Any null user, whether from a non-success status, a missing user object or a
            // connection error, falls back to the direct database login. In that case the API's
            // own message is discarded.
            if (apiResult.first != null) {
                apiResult
            } else {
                loginUserDirect(context, email, password)
            }
        } catch (e: Exception) {
            // apiCall catches its own exceptions, so this branch only covers anything thrown
            // outside it, and it falls back the same way.
            loginUserDirect(context, email, password)
        }
    }

    // Registrar usuario
    suspend fun registerUser(context: Context, data: Map<String, String>): Pair<Boolean, String> {
        // Gets a connection up front for the INSERT; the two duplicate checks fetch their own
        // connections.
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            // Verificar que el email no exista
            val emailCheck = checkEmailExists(context, data["email"] ?: "")
            if (emailCheck.first) return Pair(false, "❌ El email ya está registrado")
            // A false result without the "✅" prefix means the check itself failed, so its error
            // message is passed through instead of continuing.
            if (!emailCheck.second.startsWith("✅")) return Pair(false, emailCheck.second)

            // Verificar que la identificación no exista
            val identificationCheck = checkIdentificationExists(context, data["numero_identificacion"] ?: "")
            if (identificationCheck.first) return Pair(false, "❌ El número de identificación ya está registrado")
            if (!identificationCheck.second.startsWith("✅")) return Pair(false, identificationCheck.second)

            // Generar código de verificación
            val verificationCode = generateVerificationCode()
            // 10 * 60 * 1000 = 600000 ms, which sets the expiry ten minutes after the device's
            // current time.
            val expirationTime = Timestamp(System.currentTimeMillis() + 10 * 60 * 1000)

            // estado 'pendiente' and two_factor_enabled FALSE are fixed in the SQL, so the account
            // cannot log in until verifyRegistrationCode activates it. The 16 placeholders match
            // the 16 setters below in order.
            val rowsAffected = connection.prepareStatement(
                """
                INSERT INTO usuarios (
                    nombres_apellidos, email, contrasena_hash, telefono, fecha_nacimiento,
                    tipo_usuario, estado, codigo_verificacion, codigo_expiracion, two_factor_enabled,
                    numero_identificacion, direccion, barrio, ciudad, departamento, pais, latitud, longitud
                ) VALUES (?, ?, ?, ?, ?, ?, 'pendiente', ?, ?, FALSE, ?, ?, ?, ?, ?, ?, ?, ?)
                """.trimIndent()
            ).use { stmt ->

                stmt.setString(1, data["nombres_apellidos"] ?: "")
                stmt.setString(2, data["email"] ?: "")
                // Only the bcrypt hash is stored. A missing password key hashes the empty string.
                stmt.setString(3, hashPassword(data["contrasena"] ?: ""))
                stmt.setString(4, data["telefono"] ?: "")
                // The birth date is bound as text, so the database must be able to convert its
                // format.
                stmt.setString(5, data["fecha_nacimiento"] ?: "")
                stmt.setString(6, data["tipo_usuario"] ?: "")
                stmt.setString(7, verificationCode)
                stmt.setTimestamp(8, expirationTime)
                stmt.setString(9, data["numero_identificacion"] ?: "")
                stmt.setString(10, data["direccion"] ?: "")
                stmt.setString(11, data["barrio"] ?: "")
                stmt.setString(12, data["ciudad"] ?: "")
                stmt.setString(13, data["departamento"] ?: "")
                // The country falls back to a fixed value when the key is absent.
                stmt.setString(14, data["pais"] ?: "Colombia")
                // A missing or non-numeric coordinate is stored as 0.0.
                stmt.setDouble(15, data["latitud"]?.toDoubleOrNull() ?: 0.0)
                stmt.setDouble(16, data["longitud"]?.toDoubleOrNull() ?: 0.0)

                stmt.executeUpdate()
            }
            // The email is sent only after the row exists. An email failure still returns true
            // because the account was created, and resendVerificationCode can issue a new code.
            if (rowsAffected > 0) {
                val (emailSent, emailMessage) = EmailManager.sendVerificationCode(
                    context,
                    data["email"] ?: "",
                    verificationCode
                )
                if (emailSent) Pair(true, "✅ Usuario registrado. Se ha enviado un código de verificación a tu email.")
                else Pair(true, "✅ Usuario registrado, pero error enviando email: $emailMessage")
            } else Pair(false, "❌ Error al crear el usuario")

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "Error registrando usuario: ${e.message}")
            Pair(false, "❌ Error registrando usuario: ${e.message}")
        }
    }

    // Funciones de recuperación de contraseña
    suspend fun requestPasswordRecovery(context: Context, email: String): Pair<Boolean, String> {
        // Like registerUser, gets a connection for the insert while checkEmailExists fetches its
        // own.
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            val (emailExists, checkMessage) = checkEmailExists(context, email)
            // A "✅" message with false means the email is simply unregistered. Any other message
            // is a check error and is returned as is.
            if (!emailExists) return Pair(false, if (checkMessage.startsWith("✅")) "❌ El email no está registrado" else checkMessage)

            val code = generateVerificationCode()
            val expirationTime = Timestamp(System.currentTimeMillis() + 10 * 60 * 1000)

            // Each request adds a new row and leaves earlier codes in place. resetPassword matches
            // on the exact code, so an older unused and unexpired code still works.
            val stmt = connection.prepareStatement(
                """
                INSERT INTO codigos_verificacion (email, codigo, tipo, expiracion)
                VALUES (?, ?, 'recovery', ?)
                """.trimIndent()
            )
            stmt.setString(1, email)
            stmt.setString(2, code)
            stmt.setTimestamp(3, expirationTime)
            stmt.executeUpdate()

            val (emailSent, emailMessage) = EmailManager.sendRecoveryCode(context, email, code)
            // If sending fails the result is false, even though the code row has already been
            // stored.
            if (emailSent) Pair(true, "✅ Se ha enviado un código de recuperación a tu email")
            else Pair(false, "❌ Error enviando código: $emailMessage")

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "Error solicitando recuperación: ${e.message}")
            Pair(false, "❌ Error solicitando recuperación: ${e.message}")
        }
    }

    /**
     * Completes recovery: the code must exist for this email, be of type 'recovery', be unused and
     * be unexpired. Only then is the password replaced and the code marked used.
     */
    suspend fun resetPassword(context: Context, email: String, code: String, newPassword: String): Pair<Boolean, String> {
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            // Among matching unused codes, the newest by fecha_creacion is taken.
            connection.prepareStatement(
                """
                SELECT id_codigo, expiracion 
                FROM codigos_verificacion 
                WHERE email = ? AND codigo = ? AND tipo = 'recovery' AND utilizado = FALSE
                ORDER BY fecha_creacion DESC LIMIT 1
                """.trimIndent()
            ).use { stmt ->
                stmt.setString(1, email)
                stmt.setString(2, code)
                stmt.executeQuery().use { rs ->

                    if (rs.next()) {
                        val expiration = rs.getTimestamp("expiracion")
                        // The check is inclusive, so a code is still accepted at the exact expiry
                        // millisecond. It compares the device clock with the stored timestamp.
                        if (System.currentTimeMillis() <= expiration.time) {
                            val idCodigo = rs.getInt("id_codigo")
                            connection.prepareStatement(
                                "UPDATE usuarios SET contrasena_hash = ? WHERE email = ?"
                            ).use { updateStmt ->
                                updateStmt.setString(1, hashPassword(newPassword))
                                updateStmt.setString(2, email)

                                if (updateStmt.executeUpdate() > 0) {
                                    // The code is marked used only after the password update hit a
                                    // row. A failed update leaves the code usable for another try.
                                    connection.prepareStatement(
                                        "UPDATE codigos_verificacion SET utilizado = TRUE WHERE id_codigo = ?"
                                    ).use { markUsedStmt ->
                                        markUsedStmt.setInt(1, idCodigo)
                                        markUsedStmt.executeUpdate()
                                    }
                                    Pair(true, "✅ Contraseña actualizada correctamente")
                                } else Pair(false, "❌ Error actualizando la contraseña")
                            }
                        } else Pair(false, "❌ El código ha expirado")
                    } else Pair(false, "❌ Código de recuperación incorrecto")
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "Error restableciendo contraseña: ${e.message}")
            Pair(false, "❌ Error restableciendo contraseña: ${e.message}")
        }
    }

    // Toggle 2FA
    suspend fun toggleTwoFactorAuth(context: Context, email: String, enable: Boolean, code: String? = null): Pair<Boolean, String> {
        // Enabling needs no code. Disabling takes two calls: first with code null, which issues
        // and emails a 'disable_2fa' code, then with that code, which clears the flag.
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            if (enable) {
                val stmt = connection.prepareStatement("UPDATE usuarios SET two_factor_enabled = TRUE WHERE email = ?")
                stmt.setString(1, email)
                if (stmt.executeUpdate() > 0) {
                    // The result of the confirmation email is ignored; success depends only on the
                    // updated row.
                    EmailManager.sendTwoFactorEnabledConfirmation(context, email)
                    Pair(true, "✅ Autenticación de dos factores habilitada correctamente.")
                } else Pair(false, "❌ Error habilitando la autenticación de dos factores")
            } else {
                if (code == null) {
                    val verificationCode = generateVerificationCode()
                    // The code expires after 10 * 60 * 1000 ms, which is ten minutes.
                    val expirationTime = Timestamp(System.currentTimeMillis() + 10 * 60 * 1000)
                    val stmt = connection.prepareStatement(
                        """
                        INSERT INTO codigos_verificacion (email, codigo, tipo, expiracion)
                        VALUES (?, ?, 'disable_2fa', ?)
                        """.trimIndent()
                    )
                    stmt.setString(1, email)
                    stmt.setString(2, verificationCode)
                    stmt.setTimestamp(3, expirationTime)
                    stmt.executeUpdate()

                    // The code is emailed with the same sender used for registration codes.
                    val (emailSent, emailMessage) = EmailManager.sendVerificationCode(context, email, verificationCode)
                    if (emailSent) Pair(true, "✅ Se ha enviado un código de verificación a tu email para deshabilitar la autenticación de dos factores.")
                    else Pair(false, "❌ Error enviando código: $emailMessage")
                } else {
                    // Looks up the newest unused 'disable_2fa' code that matches, in the same way
                    // as resetPassword.
                    val stmt = connection.prepareStatement(
                        """
                        SELECT id_codigo, expiracion 
                        FROM codigos_verificacion 
                        WHERE email = ? AND codigo = ? AND tipo = 'disable_2fa' AND utilizado = FALSE
                        ORDER BY fecha_creacion DESC LIMIT 1
                        """.trimIndent()
                    )
                    stmt.setString(1, email)
                    stmt.setString(2, code)
                    val rs = stmt.executeQuery()

                    if (rs.next()) {
                        val expiration = rs.getTimestamp("expiracion")
                        // The expiry check is inclusive and compares the device clock with the
                        // stored timestamp.
                        if (System.currentTimeMillis() <= expiration.time) {
                            val idCodigo = rs.getInt("id_codigo")
                            val updateStmt = connection.prepareStatement("UPDATE usuarios SET two_factor_enabled = FALSE WHERE email = ?")
                            updateStmt.setString(1, email)
                            if (updateStmt.executeUpdate() > 0) {
                                // The code is marked used only after the flag was cleared on at
                                // least one row.
                                val markUsedStmt = connection.prepareStatement("UPDATE codigos_verificacion SET utilizado = TRUE WHERE id_codigo = ?")
                                markUsedStmt.setInt(1, idCodigo)
                                markUsedStmt.executeUpdate()

                                EmailManager.sendTwoFactorDisabledConfirmation(context, email)
                                Pair(true, "✅ Autenticación de dos factores deshabilitada correctamente.")
                            } else Pair(false, "❌ Error deshabilitando la autenticación de dos factores")
                        } else Pair(false, "❌ El código ha expirado")
                    } else Pair(false, "❌ Código de verificación incorrecto")
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("UserManager", "Error cambiando estado 2FA: ${e.message}")
            Pair(false, "❌ Error cambiando estado: ${e.message}")
        }
    }

    /**
     * Spends a 'login_2fa' code and returns the active user's data. It follows the same
     * newest-unused-unexpired lookup as the other code checks.
     */
    suspend fun verify2FALogin(context: Context, email: String, code: String): Pair<JSONObject?, String> {
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(null, "❌ No hay conexión a la BD")

        return try {
            val stmt = connection.prepareStatement(
                """
                SELECT id_codigo, expiracion 
                FROM codigos_verificacion 
                WHERE email = ? AND codigo = ? AND tipo = 'login_2fa' AND utilizado = FALSE
                ORDER BY fecha_creacion DESC LIMIT 1
                """.trimIndent()
            )
            stmt.setString(1, email)
            stmt.setString(2, code)
            val rs = stmt.executeQuery()

            if (rs.next()) {
                val expiration = rs.getTimestamp("expiracion")
                if (System.currentTimeMillis() <= expiration.time) {
                    val idCodigo = rs.getInt("id_codigo")
                    // The code is marked used before the user lookup, so it is spent even if no
                    // active user is found afterwards.
                    val markUsedStmt = connection.prepareStatement("UPDATE codigos_verificacion SET utilizado = TRUE WHERE id_codigo = ?")
                    markUsedStmt.setInt(1, idCodigo)
                    markUsedStmt.executeUpdate()

                    val userStmt = connection.prepareStatement(
                        """
                        SELECT id_usuario, nombres_apellidos, email, tipo_usuario, telefono, 
                               two_factor_enabled, es_propietario_restaurante, restaurante_id
                        FROM usuarios 
                        WHERE email = ? AND estado = 'activo'
                        """.trimIndent()
                    )
                    userStmt.setString(1, email)
                    val userRs = userStmt.executeQuery()

                    if (userRs.next()) {
                        val esRestaurante = userRs.getBoolean("es_propietario_restaurante")
                        // es_propietario_restaurante is read before restaurante_id, so that
                        // wasNull refers to restaurante_id. NULL or 0 gives tieneRestaurante
                        // false.
                        val restauranteId = userRs.getInt("restaurante_id")
                        val tieneRestaurante = !userRs.wasNull() && restauranteId > 0

                        val userData = JSONObject().apply {
                            put("id_usuario", userRs.getInt("id_usuario"))
                            put("nombres_apellidos", userRs.getString("nombres_apellidos"))
                            put("email", userRs.getString("email"))
                            put("tipo_usuario", userRs.getString("tipo_usuario"))
                            put("telefono", userRs.getString("telefono"))
                            put("two_factor_enabled", userRs.getBoolean("two_factor_enabled"))
                            // needs_2fa false signals to the caller that the second factor is
                            // done.
                            put("needs_2fa", false)
                            put("es_propietario_restaurante", esRestaurante)
                            // Unlike loginUserDirect, the restaurante_id key is left out entirely
                            // when it is NULL or 0, and tiene_restaurante, estado and
                            // email_verificado are not included.
                            if (tieneRestaurante) {
                                put("restaurante_id", restauranteId)
                            }
                        }

                        Pair(userData, "✅ Verificación exitosa. Iniciando sesión...")
                    } else Pair(null, "❌ Usuario no encontrado")
                } else Pair(null, "❌ El código ha expirado")
            } else Pair(null, "❌ Código de verificación incorrecto")

        } catch (e: Exception) {
            android.util.Log.e("UserManager", "Error verificando 2FA: ${e.message}")
            Pair(null, "❌ Error verificando código: ${e.message}")
        }
    }

    // Reenviar el código de registro: uno nuevo, guardado y enviado como al registrarse
    suspend fun resendVerificationCode(context: Context, email: String): Pair<Boolean, String> {
        // Replaces the stored registration code and expiry, so the previous code stops matching in
        // verifyRegistrationCode.
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            val verificationCode = generateVerificationCode()
            val stmt = connection.prepareStatement(
                "UPDATE usuarios SET codigo_verificacion = ?, codigo_expiracion = ? WHERE email = ? AND estado = ?"
            )
            stmt.setString(1, verificationCode)
            stmt.setTimestamp(2, Timestamp(System.currentTimeMillis() + 10 * 60 * 1000))
            stmt.setString(3, email)
            // Binds 'pendiente' so that only unverified accounts are updated; an active account
            // updates zero rows.
            stmt.setString(4, "pendiente")
            // Zero rows means the email is unknown or already active, and nothing is emailed.
            if (stmt.executeUpdate() == 0) return Pair(false, "❌ Usuario no encontrado o ya activo")

            val (emailSent, emailMessage) = EmailManager.sendVerificationCode(context, email, verificationCode)
            if (emailSent) Pair(true, "✅ Se ha reenviado el código de verificación")
            else Pair(false, "❌ Error enviando código: $emailMessage")
        } catch (e: Exception) {
            Pair(false, "❌ Error reenviando código: ${e.message}")
        }
    }

    /**
     * Activates a pending account when the code stored on its row matches and has not expired.
     */
    suspend fun verifyRegistrationCode(context: Context, email: String, code: String): Pair<Boolean, String> {
        val connection = DatabaseConnection.getConnection(context)
            ?: return Pair(false, "❌ No hay conexión a la BD")

        return try {
            val stmt = connection.prepareStatement(
                """
                SELECT codigo_verificacion, codigo_expiracion 
                FROM usuarios 
                WHERE email = ? AND estado = 'pendiente'
                """.trimIndent()
            )
            stmt.setString(1, email)
            // Only pending rows are selected, so an already active account reports "no encontrado
            // o ya activo".
            val rs = stmt.executeQuery()

            if (rs.next()) {
                val storedCode = rs.getString("codigo_verificacion")
                val expiration = rs.getTimestamp("codigo_expiracion")
                // Expiry is checked before the code, so a code entered eleven minutes after it was
                // issued reports "expirado" whether or not it matches. A NULL expiry throws on
                // .time and ends in the catch.
                if (System.currentTimeMillis() <= expiration.time) {
                    // This is an exact string comparison; surrounding spaces in the input make it
                    // fail.
                    if (code == storedCode) {
                        val updateStmt = connection.prepareStatement(
                            "UPDATE usuarios SET estado = 'activo', email_verificado = TRUE WHERE email = ?"
                        )
                        updateStmt.setString(1, email)
                        // The row count is not checked, and the method returns true once the
                        // statement runs.
                        updateStmt.executeUpdate()
                        Pair(true, "✅ Código verificado correctamente. Usuario activado.")
                    } else Pair(false, "❌ Código incorrecto")
                } else Pair(false, "❌ El código ha expirado")
            } else Pair(false, "❌ Usuario no encontrado o ya activo")

        } catch (e: Exception) {
            // Every exception becomes false, with the exception message included in the text.
            Pair(false, "❌ Error verificando código: ${e.message}")
        }
    }
}
