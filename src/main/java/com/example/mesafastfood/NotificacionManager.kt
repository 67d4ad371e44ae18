/*
 * Looks up order codes, user ids and display names over a JDBC connection, stores notification
 * rows in the notificaciones table, and sends alerts, emails and Android notifications about order
 * state changes and waiter calls. Lookups fall back to fixed strings ("#id", "Cliente",
 * "Restaurante") or nulls when a row is missing or a query throws, so callers always get a usable
 * value. enviarNotificacionCambioEstado chains the lookups, then stores one row per found
 * recipient through guardarNotificacionEnBD before sending emails. enviarNotificacionLlamadoMesero
 * starts background coroutines for the email and the internal row, then shows a local
 * notification. Each method opens its own connection, and nothing is kept between calls.
 */
package com.example.mesafastfood

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotificacionManager {

    /**
     * Returns the stored codigo_pedido for the order. A missing row, a SQL NULL value or any
     * exception gives "#" plus the id instead, so order 42 without a code yields "#42".
     */
    suspend fun buscarCodigoPedido(context: Context, idPedido: Int): String {
        return try {
            DatabaseConnection.getConnection(context).use { connection ->
            val sql = "SELECT codigo_pedido FROM pedidos WHERE id_pedido = ?"
            val statement = connection?.prepareStatement(sql)
            statement?.setInt(1, idPedido)
            val result = statement?.executeQuery()

            // The default is set before reading, so a query with no matching row leaves "#id" as
            // the result.
            var codigoPedido = "#$idPedido" // Valor por defecto

            if (result != null && result.next()) {
                // getString returns null for a SQL NULL column, and the elvis operator then
                // restores the "#id" fallback.
                codigoPedido = result.getString("codigo_pedido") ?: "#$idPedido"
                Log.d("NotificacionManager", "🔍 Código pedido encontrado: $codigoPedido")
            }

            result?.close()
            statement?.close()
            connection?.close()

            codigoPedido
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error buscando código del pedido: ${e.message}")
            "#$idPedido" // Fallback al ID si hay error
        }
    }

    /**
     * Returns Pair(diner user id, restaurant's user id). The diner is matched by email in
     * usuarios. The restaurant is resolved from id_restaurante to its usuario_id, or by email if
     * that finds nothing. Either side can be null on its own, but any exception returns (null,
     * null) and discards an id already found.
     */
    suspend fun buscarIdsUsuariosAutomaticamente(
        context: Context,
        emailComensal: String,
        emailRestaurante: String,
        restauranteId: Int?
    ): Pair<Int?, Int?> {
        return try {
            Log.d("NotificacionManager", "🔍 INICIANDO BÚSQUEDA DE IDs")
            Log.d("NotificacionManager", "📧 Correo comensal: $emailComensal")
            Log.d("NotificacionManager", "🏪 Correo restaurante: $emailRestaurante")
            Log.d("NotificacionManager", "🏪 Restaurante ID: $restauranteId")

            DatabaseConnection.getConnection(context).use { connection ->

            // Buscar ID del comensal por email
            var comensalId: Int? = null
            // Only the first row is read, so if two users share an email, the one the database
            // returns first wins.
            val sqlComensal = "SELECT id_usuario FROM usuarios WHERE email = ?"
            val statementComensal = connection?.prepareStatement(sqlComensal)
            statementComensal?.setString(1, emailComensal)
            val resultComensal = statementComensal?.executeQuery()

            if (resultComensal != null && resultComensal.next()) {
                // JDBC getInt yields 0 for a SQL NULL, so a matching row with an empty id gives 0
                // here rather than null.
                comensalId = resultComensal.getInt("id_usuario")
                Log.d("NotificacionManager", "🔍 ID comensal encontrado: $comensalId")
            }

            // Buscar usuario_id del restaurante a partir de su ID
            var restauranteUsuarioId: Int? = null

            // A null or non-positive id skips this query. For example, restauranteId 0 goes
            // straight to the email fallback.
            if (restauranteId != null && restauranteId > 0) {
                val sqlRestaurante = "SELECT usuario_id FROM restaurantes WHERE id_restaurante = ?"
                val statementRestaurante = connection?.prepareStatement(sqlRestaurante)
                statementRestaurante?.setInt(1, restauranteId)
                val resultRestaurante = statementRestaurante?.executeQuery()

                if (resultRestaurante != null && resultRestaurante.next()) {
                    restauranteUsuarioId = resultRestaurante.getInt("usuario_id")
                    Log.d("NotificacionManager", "🔍 ID restaurante desde BD: $restauranteUsuarioId")
                }
                resultRestaurante?.close()
                statementRestaurante?.close()
            }

            // Si no se pudo obtener el usuario_id del restaurante, buscar por email como fallback
            if (restauranteUsuarioId == null && emailRestaurante.isNotEmpty()) {
                // The fallback runs only when the id lookup found nothing and the email is
                // non-empty. The "" default in enviarNotificacionCambioEstado therefore turns it
                // off.
                Log.w("NotificacionManager", "🔄 Usando fallback: buscando restaurante por email")
                // The same address is bound to both placeholders, so a match on either the login
                // email or the contact email is accepted.
                val sqlRestaurantePorEmail = """
                SELECT usuario_id 
                FROM restaurantes 
                WHERE email = ? OR email_contacto = ?
            """

                val statementRestauranteEmail = connection?.prepareStatement(sqlRestaurantePorEmail)
                statementRestauranteEmail?.setString(1, emailRestaurante)
                statementRestauranteEmail?.setString(2, emailRestaurante)
                val resultRestauranteEmail = statementRestauranteEmail?.executeQuery()

                if (resultRestauranteEmail != null && resultRestauranteEmail.next()) {
                    restauranteUsuarioId = resultRestauranteEmail.getInt("usuario_id")
                    Log.d("NotificacionManager", "🔍 ID restaurante (fallback por email): $restauranteUsuarioId")
                }
                resultRestauranteEmail?.close()
                statementRestauranteEmail?.close()
            }

            // The diner query's result and statement are closed only here, after the restaurant
            // queries have run on the same connection.
            resultComensal?.close()
            statementComensal?.close()
            connection?.close()

            Log.d("NotificacionManager", "🎯 IDs finales - Comensal: $comensalId, Restaurante: $restauranteUsuarioId")
            // The pair is returned from the use block and becomes the value of the try expression.
            Pair(comensalId, restauranteUsuarioId)
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error buscando IDs automáticamente: ${e.message}")
            Pair(null, null)
        }
    }

    /**
     * Resolves a display name for a user id and falls back to "Cliente" when the id is null, no
     * row or a NULL name is found, or the query throws.
     */
    suspend fun buscarNombreComensal(context: Context, usuarioId: Int?): String {
        return try {
            if (usuarioId == null) {
                Log.w("NotificacionManager", "\u26a0\ufe0f Usuario ID es nulo, no se puede buscar nombre")
                // A null id returns early without opening a connection.
                return "Cliente"
            }

            DatabaseConnection.getConnection(context).use { connection ->
            val sql = "SELECT nombres_apellidos FROM usuarios WHERE id_usuario = ?"
            val statement = connection?.prepareStatement(sql)
            statement?.setInt(1, usuarioId)
            val result = statement?.executeQuery()

            var nombreComensal = "Cliente" // Valor por defecto

            if (result != null && result.next()) {
                // A NULL nombres_apellidos column also falls back to "Cliente".
                nombreComensal = result.getString("nombres_apellidos") ?: "Cliente"
                Log.d("NotificacionManager", "🔍 Nombre comensal encontrado: $nombreComensal")
            }

            result?.close()
            statement?.close()
            connection?.close()

            nombreComensal
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error buscando nombre del comensal: ${e.message}")
            "Cliente" // Valor por defecto si hay error
        }
    }

    // Cuenta las notificaciones no leídas del usuario
    suspend fun contarNoVistas(context: Context, usuarioId: Int): Int {
        // The count is declared outside the try so the catch can return whatever was read before
        // the failure, which is 0 unless the failure came after the row was read.
        var count = 0
        return try {
            // Unlike the other lookups, this one closes its statement and result set through use
            // blocks.
            DatabaseConnection.getConnection(context).use { connection ->
            if (connection == null) {
                // A null connection returns 0 directly from the function, the same value as a user
                // with no unread rows.
                Log.e("NotificacionManager", "No se pudo obtener conexión a la base de datos")
                return 0
            }

            // leida = 0 marks unread rows, matching the 0 that guardarNotificacionEnBD inserts for
            // every new notification.
            val query = "SELECT COUNT(*) FROM notificaciones WHERE usuario_id = ? AND leida = 0"
            connection.prepareStatement(query).use { stmt ->
                stmt.setInt(1, usuarioId)
                stmt.executeQuery().use { rs ->
                    if (rs.next()) {
                        count = rs.getInt(1)
                    }
                }
            }
            count
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "Error contando notificaciones no vistas", e)
            count
        }
    }

    /**
     * Finds a restaurant's name by matching the given address against either email or
     * email_contacto. It returns "Restaurante" on no row, a NULL name or an error.
     */
    suspend fun buscarNombreRestaurante(context: Context, email: String): String {
        return try {
            // trimIndent only strips whitespace from the SQL text, so the query is unaffected.
            DatabaseConnection.getConnection(context).use { connection ->
            val sql = """
            SELECT nombre 
            FROM restaurantes 
            WHERE email = ? OR email_contacto = ?
        """.trimIndent()
            val statement = connection?.prepareStatement(sql)
            statement?.setString(1, email)
            statement?.setString(2, email)
            val result = statement?.executeQuery()

            // The default survives when no row matches, for example when the caller passes an
            // empty email.
            var nombreRestaurante = "Restaurante" // Valor por defecto

            if (result != null && result.next()) {
                nombreRestaurante = result.getString("nombre") ?: "Restaurante"
                Log.d("NotificacionManager", "🏪 Nombre restaurante encontrado: $nombreRestaurante")
            }

            result?.close()
            statement?.close()
            connection?.close()

            nombreRestaurante
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error buscando nombre restaurante: ${e.message}")
            "Restaurante" // Valor por defecto si hay error
        }
    }

    /**
     * Not suspending: it launches a new IO coroutine and returns at once, so the caller can
     * neither wait for nor observe the insert. Failures inside the coroutine reach the
     * CoroutineExceptionHandler; the outer catch sees only errors raised while launching. The row
     * is addressed to the restaurant's usuario_id, not to id_restaurante.
     */
    fun crearNotificacionInterna(context: Context, titulo: String, mensaje: String, restauranteId: Int) {
        try {
            // La notificación se guarda para el usuario_id del restaurante, no para su ID
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
                Log.e("NotificacionManager", "❌ Error creando notificación interna", e)
            }) {
                DatabaseConnection.getConnection(context).use { connection ->

                // Primero obtener el usuario_id del restaurante
                val sqlUsuarioId = """
                SELECT usuario_id 
                FROM restaurantes 
                WHERE id_restaurante = ?
            """
                // This statement maps id_restaurante to the owning user's usuario_id, because
                // notificaciones rows are keyed by user id.
                val statementUsuarioId = connection?.prepareStatement(sqlUsuarioId)
                statementUsuarioId?.setInt(1, restauranteId)
                val resultUsuarioId = statementUsuarioId?.executeQuery()

                if (resultUsuarioId != null && resultUsuarioId.next()) {
                    // guardarNotificacionEnBD opens a second connection of its own while this one
                    // is still open.
                    val usuarioIdRestaurante = resultUsuarioId.getInt("usuario_id")

                    // Guardar en la BD con el usuario_id correcto
                    guardarNotificacionEnBD(
                        context = context,
                        usuarioId = usuarioIdRestaurante, // usuario_id, no restauranteId
                        titulo = titulo,
                        mensaje = mensaje,
                        tipo = "llamado_mesero"
                    )
                    Log.d("NotificacionManager", "💾 Notificación interna creada para usuario: $usuarioIdRestaurante")
                } else {
                    // An unknown restaurant id only logs, and no row is stored.
                    Log.e("NotificacionManager", "❌ No se encontró usuario_id para restaurante: $restauranteId")
                }

                resultUsuarioId?.close()
                statementUsuarioId?.close()
                connection?.close()
                }
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error creando notificación interna", e)
        }
    }

    /**
     * Runs everything on Dispatchers.IO. Steps: resolve both user ids, the diner and restaurant
     * names and the order code; store a row for the diner (plus an urgent alert for some states);
     * store a row for the restaurant; then email both. Lookups and inserts swallow their own
     * errors, so most failures only leave defaults or skip a row.
     */
    suspend fun enviarNotificacionCambioEstado(
        context: Context,
        idPedido: Int,
        estado: String,
        emailRestaurante: String = "",
        emailComensal: String,
        mesa: String,
        restauranteId: Int? = null
    ) {
        try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                Log.d("NotificacionManager", "📤 Iniciando notificación CAMBIO DE ESTADO")

                // Buscar IDs automáticamente (reutilizando lógica existente)
                val (comensalId, restauranteUsuarioId) = buscarIdsUsuariosAutomaticamente(
                    context, emailComensal, emailRestaurante, restauranteId
                )

                // Buscar nombre del comensal usando el ID encontrado
                val nombreComensal = buscarNombreComensal(context, comensalId)
                val nombreRestaurante = buscarNombreRestaurante(context, emailRestaurante)

                // Stripping "#" lets the templates below add it back uniformly. A fallback "#42"
                // becomes "42" and prints as "#42" instead of "##42"; a stored code without "#" is
                // left unchanged.
                val codigoPedido = buscarCodigoPedido(context, idPedido).removePrefix("#")
                // Maps state codes to readable Spanish phrases, and any unknown code passes
                // through unchanged. For example, "LISTO" lowercases to "listo" and becomes "listo
                // para recoger", while "pendiente" stays "pendiente".
                val estadoTexto = when (estado.lowercase(Locale.getDefault())) {
                    "en_proceso", "preparando" -> "en preparación"
                    "listo" -> "listo para recoger"
                    "en_camino", "llegando" -> "en camino"
                    "entregado" -> "entregado"
                    "cancelado" -> "cancelado"
                    else -> estado
                }

                // 1. Notificación para el cliente
                if (comensalId != null) {
                    // The diner's row is stored only when an id was found, and it is linked to the
                    // order through pedidoId.
                    guardarNotificacionEnBD(
                        context = context,
                        usuarioId = comensalId,
                        titulo = "🔔 Estado actualizado en $nombreRestaurante",
                        mensaje = "Hola $nombreComensal, tu pedido #$codigoPedido en la Mesa #$mesa del restaurante $nombreRestaurante ahora está $estadoTexto.",
                        tipo = "cambio_estado",
                        pedidoId = idPedido
                    )

                    // Enviar alertas al cliente para estados importantes
                    val estadoLower = estado.lowercase(Locale.getDefault())
                    // Only these three states trigger an urgent alert. For example, "entregado"
                    // stores the row but raises no alert.
                    if (estadoLower in listOf("listo", "en_camino", "llegando")) {
                        // The alert call runs on the main thread; withContext suspends this
                        // coroutine until it returns, so the restaurant row waits for it.
                        withContext(Dispatchers.Main) {
                            val tipoAlerta = when (estadoLower) {
                                "listo" -> "pedido_listo_urgente"
                                "en_camino", "llegando" -> "pedido_llegando_urgente"
                                else -> "pedido_listo_urgente"
                            }

                            val tituloAlerta = when (estadoLower) {
                                "listo" -> "✅ PEDIDO LISTO #$codigoPedido"
                                "en_camino", "llegando" -> "🚚 PEDIDO LLEGANDO #$codigoPedido"
                                else -> "🔔 ACTUALIZACIÓN PEDIDO #$codigoPedido"
                            }

                            val mensajeAlerta = when (estadoLower) {
                                "listo" -> "¡Tu pedido está listo para recoger!\n🏪 $nombreRestaurante\n📍 Mesa: #$mesa"
                                "en_camino", "llegando" -> "¡Tu pedido está en camino!\n🏪 $nombreRestaurante\n\u23f1\ufe0f Llegada estimada: 10-15 min"
                                else -> "Estado actualizado: $estadoTexto"
                            }

                            // An alert failure is caught here, so the restaurant row and the
                            // emails still go out.
                            try {
                                AlertaUrgenteManager.dispararAlertaCliente(
                                    context, tipoAlerta, idPedido, tituloAlerta, mensajeAlerta
                                )
                                Log.d("NotificacionManager", "🚨 Alerta para CLIENTE disparada: $estado")
                            } catch (e: Exception) {
                                Log.e("NotificacionManager", "❌ Error disparando alerta cliente: ${e.message}")
                            }
                        }
                    }
                }

                // 2. Notificación para el restaurante
                if (restauranteUsuarioId != null) {
                    // The restaurant row does not depend on the diner lookup: it is stored
                    // whenever the restaurant's user id was resolved.
                    guardarNotificacionEnBD(
                        context = context,
                        usuarioId = restauranteUsuarioId,
                        titulo = "📦 Pedido #$codigoPedido actualizado",
                        mensaje = "El pedido de $nombreComensal en la Mesa #$mesa del restaurante $nombreRestaurante ahora está $estadoTexto.",
                        tipo = "cambio_estado_restaurante",
                        pedidoId = idPedido
                    )
                }

                // Enviar emails específicos por tipo de destinatario
                EmailManager.sendEmailCambioEstado(context, emailRestaurante, idPedido, estado, "restaurante")
                // Both emails are sent whether or not either user id was found. The restaurant
                // email uses emailRestaurante even when it is the "" default.
                EmailManager.sendEmailCambioEstado(context, emailComensal, idPedido, estado, "comensal")

                Log.d("NotificacionManager", "✅ Notificaciones CAMBIO ESTADO finalizadas.")
            }
        } catch (e: Exception) {
            // Only exceptions that the called helpers do not catch themselves end up here. Such an
            // exception, for example from the first email call, skips the steps after it, and it
            // is logged and not rethrown.
            Log.e("NotificacionManager", "❌ Error notificando cambio de estado: ${e.message}")
        }
    }


    /**
     * Not suspending: the email and the internal row run on separate background coroutines, while
     * the local notification is shown on the calling thread. The three finish in no fixed order,
     * and the caller sees no result from any of them.
     */
    fun enviarNotificacionLlamadoMesero(
        context: Context,
        numeroMesa: String,
        restauranteId: Int,
        nombreComensal: String,
        correoRestaurante: String
    ) {
        Log.d("NotificacionManager", "🚀 Enviando notificación de llamado a mesero...")
        Log.d("NotificacionManager", "📋 Datos - Mesa: #$numeroMesa, Restaurante: $restauranteId, Cliente: $nombreComensal")

        // The same title is shared by the email, the stored row and the local notification.
        val titulo = "📞 Llamado de Mesero - Mesa #$numeroMesa"
        // The time is taken when the message is built, as HH:mm in the device locale (for example
        // "14:05"). trimIndent removes the common leading indentation of the template.
        val mensaje = """
        El comensal $nombreComensal está solicitando asistencia en la Mesa #$numeroMesa.
        
        📍 Restaurante ID: $restauranteId
        👤 Cliente: $nombreComensal
        🕐 Hora: ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())}
        
        Por favor, acuda a atender al cliente lo antes posible.
    """.trimIndent()

        // 1. Enviar email al restaurante
        CoroutineScope(Dispatchers.IO).launch {
            // Failures are only logged inside enviarEmailLlamadoMeseroReal, so nothing propagates
            // from this coroutine.
            enviarEmailLlamadoMeseroReal(context, correoRestaurante, titulo, mensaje)
        }

        // 2. Crear notificación interna para el restaurante
        crearNotificacionInterna(context, titulo, mensaje, restauranteId)

        // 3. Mostrar notificación local
        mostrarNotificacionLocal(context, titulo, "Mesa #$numeroMesa - $nombreComensal")
    }

    // Envía el email de llamado a mesero al restaurante
    suspend fun enviarEmailLlamadoMeseroReal(
        context: Context,
        correo: String,
        titulo: String,
        mensaje: String
    ) {
        // Sends the waiter-call email and only logs the outcome. The returned pair's flag decides
        // between the success and error logs, and any exception is caught, so callers never see a
        // failure.
        try {
            val (success, message) = EmailManager.sendEmailLlamadoMesero(
                context, correo, titulo, mensaje
            )

            if (success) {
                Log.d("NotificacionManager", "✅ Email de llamado a mesero enviado correctamente a: $correo")
            } else {
                Log.e("NotificacionManager", "❌ Error enviando email de llamado a mesero: $message")
            }

        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error enviando email de notificación", e)
        }
    }

    /**
     * Inserts one unread row stamped with the database server's NOW() and returns true only if at
     * least one row was affected. A null connection, a zero update count or any exception returns
     * false.
     */
    suspend fun guardarNotificacionEnBD(
        context: Context,
        usuarioId: Int,
        titulo: String,
        mensaje: String,
        tipo: String,
        pedidoId: Int? = null
    ): Boolean {
        return try {
            // Switching to IO here makes the insert off the main thread even for callers that are
            // not already on IO.
            withContext(Dispatchers.IO) {
                DatabaseConnection.getConnection(context).use { connection ->
                val sql = """
                    INSERT INTO notificaciones 
                    (usuario_id, titulo, mensaje, tipo, pedido_id, leida, creada_en) 
                    VALUES (?, ?, ?, ?, ?, 0, NOW())
                """

                val statement = connection?.prepareStatement(sql)
                statement?.setInt(1, usuarioId)
                statement?.setString(2, titulo)
                statement?.setString(3, mensaje)
                statement?.setString(4, tipo)
                // pedido_id is nullable. Waiter-call rows pass no order, so setNull with
                // Types.INTEGER stores SQL NULL there.
                if (pedidoId != null) {
                    statement?.setInt(5, pedidoId)
                } else {
                    statement?.setNull(5, java.sql.Types.INTEGER)
                }

                // A null statement (from a null connection) counts as 0 affected rows, which
                // reports the insert as not saved.
                val filasAfectadas = statement?.executeUpdate() ?: 0
                statement?.close()
                connection?.close()

                val guardado = filasAfectadas > 0
                if (guardado) {
                    Log.d("NotificacionManager", "💾 Notificación guardada en BD: $titulo")
                } else {
                    Log.e("NotificacionManager", "❌ Error guardando notificación en BD")
                }
                guardado
                }
            }
        } catch (e: Exception) {
            Log.e("NotificacionManager", "❌ Error guardando notificación en BD: ${e.message}")
            false
        }
    }

    /**
     * Shows a heads-up notification that opens MainActivity. The channel is created on every call;
     * recreating an existing channel id does not change the user's settings for it. On Android 8
     * and later the channel's high importance governs sound and alerting, and the builder's
     * priority, sound and vibration matter on older versions. The notify id is the current time in
     * milliseconds modulo 10000, so ids range from 0 to 9999 and two calls in the same millisecond
     * slot replace each other.
     */
    fun mostrarNotificacionLocal(context: Context, titulo: String, mensaje: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Crear canal de notificación si es necesario (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to NotificationCompat.Builder, or the
            // notification has no channel on Android 8 and later.
            val channel = NotificationChannel(
                "canal_llamado_mesero",
                "Llamados de Mesero",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones de llamados de meseros desde las mesas"
            }
            notificationManager.createNotificationChannel(channel)
        }

        // Intent para abrir la app
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // discards the existing task so MainActivity opens fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Construir notificación
        val notification = NotificationCompat.Builder(context, "canal_llamado_mesero")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(titulo)
            .setContentText(mensaje)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setVibrate(longArrayOf(0, 300, 200, 300))
            .setContentIntent(pendingIntent)
            .build()

        // Mostrar notificación
        notificationManager.notify((System.currentTimeMillis() % 10000).toInt(), notification)
    }
}
