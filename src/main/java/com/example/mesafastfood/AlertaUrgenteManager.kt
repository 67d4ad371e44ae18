/*
 * Shows and clears order alerts on the device for two audiences, a restaurant and a customer, and
 * records their responses in a SQL database reached through JDBC. On Android 8+ inicializarCanales
 * must run first so that the two channel ids the notification builders post to exist.
 * dispararAlertaRestaurante checks that the stored session belongs to a restaurant and then posts
 * a full-screen, ongoing alarm; dispararAlertaCliente posts a milder status notification. Action
 * buttons broadcast to AccionAlertaReceiver with the order id, the notification id and the action,
 * and procesarAccionCliente and procesarAccionRestaurante cancel the matching notification, write
 * to the database and notify the other side. Notification ids, PendingIntent request codes and the
 * "user_session" preference entry are the state these methods share.
 */
package com.example.mesafastfood

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * As a Kotlin object there is one instance per process; apart from the coroutine scope it keeps no
 * fields, and it reads SharedPreferences and the database on each call.
 */
object AlertaUrgenteManager {

    /**
     * Background scope for enviarEmailSimpleAsync's fire-and-forget sends: the IO dispatcher suits
     * blocking calls, and the SupervisorJob stops one failed launch from cancelling the scope or
     * later launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Función para actualizar estado en BD
    suspend fun actualizarEstadoPedidoBD(context: Context, pedidoId: Int, nuevoEstado: String) {
        // Moves the blocking JDBC call off the caller's thread; the catch below logs any failure,
        // so callers such as procesarAccionRestaurante go on whether or not the row changed, and a
        // null connection skips the update without a log line.
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                // use closes the connection when the block ends, also on exception.
                connection?.use { conn ->
                    val query = "UPDATE pedidos SET estado = ? WHERE id_pedido = ?"
                    // Binding parameters keeps nuevoEstado out of the SQL text; JDBC indices are
                    // 1-based and follow the order of the question marks.
                    conn.prepareStatement(query).use { stmt ->
                        stmt.setString(1, nuevoEstado)
                        stmt.setInt(2, pedidoId)
                        // executeUpdate returns the number of matched rows; 0 means no order has
                        // this id, and that is only logged.
                        val rows = stmt.executeUpdate()
                        Log.d("AlertaUrgenteManager", "📊 BD actualizada: $rows filas afectadas")
                    }
                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error actualizando BD: ${e.message}")
            }
        }
    }

    // Función para cancelar alerta
    fun cancelarAlerta(context: Context, pedidoId: Int, esCliente: Boolean) {
        // These offsets must match the ones used when posting: restaurant alerts use pedidoId +
        // 9000 and customer alerts pedidoId + 10000, so order 42 cancels 9042 or 10042. Changing
        // one side means changing the other.
        val notificationId = if (esCliente) pedidoId + 10000 else pedidoId + 9000
        // Cancelling an id that is not showing does nothing, so a repeated call is harmless.
        NotificationManagerCompat.from(context).cancel(notificationId)
        Log.d("AlertaUrgenteManager", "🔇 Alerta cancelada para pedido #$pedidoId")
    }

    // ✅ INICIALIZAR CANALES PARA AMBAS PARTES
    fun inicializarCanales(context: Context) {
        // Asegurar canales por defecto
        crearCanalRestaurante(context)
        // Both channels are created on each call; Android keeps the existing sound and vibration
        // of a channel id that already exists, so edits to those settings below only reach new
        // installs or a new id.
        crearCanalCliente(context)

        Log.d("AlertaUrgenteManager", "✅ Canales de alerta inicializados")
    }

    // ✅ CANAL PARA RESTAURANTE (ALARMA REAL)
    private fun crearCanalRestaurante(context: Context) {
        // Channels exist only from Android 8 (API 26). Below that nothing is created here, and the
        // sound and vibration set on the builder in mostrarNotificacionRestaurante apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must equal the channel id passed to NotificationCompat.Builder in
            // mostrarNotificacionRestaurante; on Android 8+ a notification posted to a channel
            // that does not exist is not shown.
            val channelId = "canal_alerta_restaurante"
            val channelName = "🏪 Alertas Restaurante - Nuevos Pedidos"

            // Ringtone instead of the notification tone, paired with USAGE_NOTIFICATION_RINGTONE
            // below, so the restaurant alert sounds like an incoming call.
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

            // CREAR CANAL CON CONFIGURACIÓN
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alertas urgentes cuando llega un nuevo pedido"
                setSound(
                    soundUri,
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build()
                )
                enableVibration(true)
                // Values are milliseconds that alternate wait and vibrate: no delay, then three
                // 1000 ms pulses with 500 ms pauses, 4000 ms in total.
                vibrationPattern = longArrayOf(0, 1000, 500, 1000, 500, 1000) // Vibración larga
                enableLights(true)
                lightColor = Color.RED
                // The full content shows on the lock screen, so staff can read the order without
                // unlocking.
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setShowBadge(true)
                // importance ya se estableció arriba
            }

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    // ✅ CANAL PARA CLIENTE (PEDIDOS LISTOS/LLEGANDO)
    private fun crearCanalCliente(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id used by the builder in mostrarNotificacionCliente.
            val channelId = "canal_alerta_cliente"
            val channelName = "👤 Alertas Cliente - Estado Pedido"

            // The default notification tone, a milder sound than the restaurant channel's
            // ringtone.
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // CREAR CANAL CON CONFIGURACIÓN
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alertas cuando tu pedido está listo o llegando"
                setSound(
                    soundUri,
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                enableVibration(true)
                // Two 500 ms pulses separated by 200 ms, 1200 ms in total;
                // mostrarNotificacionCliente sets the same pattern on the builder for devices
                // below Android 8.
                vibrationPattern = longArrayOf(0, 500, 200, 500) // Vibración corta
                enableLights(true)
                lightColor = Color.GREEN
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setShowBadge(true)
                // importance ya se estableció arriba
            }

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    // ✅ DISPARAR ALERTA PARA CLIENTE (sin sonido de alarma)
    fun dispararAlertaCliente(
        context: Context,
        tipoAlerta: String,
        pedidoId: Int,
        titulo: String,
        mensaje: String,
        datosCliente: JSONObject = JSONObject()
    ) {
        // Builds the tap target and hands off to mostrarNotificacionCliente; unlike
        // dispararAlertaRestaurante, it posts without checking the stored user type.
        Log.d("AlertaUrgenteManager", "👤 Disparando alerta para CLIENTE - Pedido #$pedidoId")

        // Intent para abrir app del cliente
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK removes the existing task so MainActivity starts fresh with these extras.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("alerta_urgente", true)
            putExtra("tipo_alerta", tipoAlerta)
            putExtra("pedido_id", pedidoId)
            putExtra("titulo_alerta", titulo)
            putExtra("mensaje_alerta", mensaje)
            // es_cliente marks the customer path; the restaurant path sends es_restaurante
            // instead.
            putExtra("es_cliente", true)
        }

        // The request code changes with each order so every order keeps its own PendingIntent.
        // Intent matching ignores extras, so with a shared code FLAG_UPDATE_CURRENT would
        // overwrite an earlier order's extras. Order 42 gets 1042. FLAG_IMMUTABLE fixes the
        // intent's contents, and Android 12+ requires a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            context,
            pedidoId + 1000, // ID diferente al de restaurante
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Notificación para cliente
        val notificationId = pedidoId + 10000
        // Posted under pedidoId + 10000, the id that cancelarAlerta with esCliente = true removes.
        mostrarNotificacionCliente(
            context,
            notificationId,
            titulo,
            mensaje,
            pendingIntent,
            pedidoId,
            tipoAlerta
        )
    }

    // ✅ DISPARAR ALERTA PARA RESTAURANTE (EL QUE RECIBE ALARMA REAL)
    fun dispararAlertaRestaurante(
        context: Context,
        pedidoId: Int,
        titulo: String,
        mensaje: String,
        datosRestaurante: JSONObject = JSONObject()
    ) {
        // Nothing is built or posted until the user-type check below passes.
        Log.d("AlertaUrgenteManager", "🏪 Intentando disparar alerta para RESTAURANTE - Pedido #$pedidoId")

        // ✅ VALIDACIÓN CRÍTICA - SOLO para restaurante
        if (!esUsuarioRestaurante(context)) {
            // Returning here means a customer device that gets this call shows nothing; the
            // decision rests only on the tipo_usuario stored in SharedPreferences.
            Log.w("AlertaUrgenteManager", "⚠️⚠️⚠️ USUARIO NO ES RESTAURANTE - NO se muestra alerta")
            Log.w("AlertaUrgenteManager", "   ⏩ Esta alerta es SOLO para dispositivos del restaurante")
            return
        }

        Log.d("AlertaUrgenteManager", "✅✅✅ USUARIO ES RESTAURANTE - Procediendo con alerta...")

        // Intent para abrir PEDIDOS DEL RESTAURANTE
        val intent = Intent(context, PedidosRestauranteActivity::class.java).apply {
            // Same flags as the customer intent, so the orders screen opens in a fresh task
            // carrying these extras.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("alerta_urgente", true)
            putExtra("tipo_alerta", "nuevo_pedido_urgente")
            putExtra("pedido_id", pedidoId)
            putExtra("titulo_alerta", titulo)
            putExtra("mensaje_alerta", mensaje)
            putExtra("es_restaurante", true)
            putExtra("from_alerta", true) // ✅ Para saber que viene de alerta
            // The orders screen lists the restaurant named by these extras (0 without them).
            putExtrasRestaurante(context, this)
        }

        // Extraer código pedido si está disponible
        val coincidencia = titulo.let { "#([A-Z0-9]+)".toRegex().find(it) }
        // The regex takes the first '#' followed by uppercase letters or digits: the title "Nuevo
        // pedido #AB12 mesa 3" gives "AB12". With no '#', or with lowercase letters right after
        // it, codigo_pedido is not added.
        coincidencia?.let {
            intent.putExtra("codigo_pedido", it.groupValues[1])
        }

        // The request code is the plain order id (42 for order 42), which keeps it apart from the
        // customer's 1042 and from the button codes 421 and 423.
        val pendingIntent = PendingIntent.getActivity(
            context,
            pedidoId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Notificación para restaurante (ALARMA REAL)
        val notificationId = pedidoId + 9000
        // Posted under pedidoId + 9000, the id that cancelarAlerta with esCliente = false removes.
        mostrarNotificacionRestaurante(
            context,
            notificationId,
            titulo,
            mensaje,
            pendingIntent,
            pedidoId
        )
    }

    /**
     * Launches on the object's scope and returns at once, so callers never wait for the send, and
     * errors are only logged. The call passes emailDestino with a fixed estado "confirmacion",
     * order id 0 and mesa "Sistema".
     */
    private fun enviarEmailSimpleAsync(
        context: Context,
        emailDestino: String,
        asunto: String,
        mensaje: String
    ) {
        scope.launch {
            try {
                // Usar tu NotificacionManager existente
                NotificacionManager.enviarNotificacionCambioEstado(
                    context = context,
                    idPedido = 0, // Usar un ID especial para estas notificaciones
                    estado = "confirmacion",
                    emailComensal = emailDestino,
                    mesa = "Sistema"
                )

                Log.d("AlertaUrgenteManager", "📧 Notificación de confirmación enviada")

            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error enviando notificación: ${e.message}")
            }
        }
    }

    // The session's user and its restaurant, as PedidoWorkerReal reads them.
    fun putExtrasRestaurante(context: Context, intent: Intent) {
        // Reads the same "user_session"/"user_data" entry as esUsuarioRestaurante, and adds
        // nothing when it is absent. For stored JSON {"restaurante_id":7,...} it adds
        // restaurante_id 7 and the raw JSON string as user_data.
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE).getString("user_data", null)?.let {
            intent.putExtra("user_data", it)
            intent.putExtra("restaurante_id", JSONObject(it).optInt("restaurante_id"))
        }
    }

    // ✅ VALIDAR SI ES RESTAURANTE
    private fun esUsuarioRestaurante(context: Context): Boolean {
        try {
            val sharedPref = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
            val userDataJson = sharedPref.getString("user_data", null)

            // A null and an empty string both count as no session and return false before any
            // parsing.
            if (userDataJson.isNullOrEmpty()) {
                Log.d("AlertaUrgenteManager", "⚠️ No hay datos de usuario en SharedPreferences")
                return false
            }

            val usuario = JSONObject(userDataJson)
            // A missing tipo_usuario defaults to "cliente", so only an exact, case-sensitive
            // "restaurante" returns true.
            val tipoUsuario = usuario.optString("tipo_usuario", "cliente")

            Log.d("AlertaUrgenteManager", "🔍 Validando tipo de usuario: $tipoUsuario -> Es restaurante: ${tipoUsuario == "restaurante"}")

            return tipoUsuario == "restaurante"
        } catch (e: Exception) {
            // Malformed JSON also lands here and gives false, so a corrupt session suppresses
            // restaurant alerts instead of crashing.
            Log.e("AlertaUrgenteManager", "❌ Error validando tipo usuario", e)
            return false
        }
    }

    // ✅ GUARDAR ACCIÓN EN BASE DE DATOS
    private suspend fun guardarAccionEnHistorial(
        context: Context,
        pedidoId: Int,
        usuarioId: Int,
        tipoAlerta: String,
        accion: String
    ) {
        // Inserts one audit row per call, timestamped by the database's NOW(); failures are logged
        // and swallowed, so a missing table or null connection never stops the caller.
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                connection?.use { conn ->
                    val query = """
                        INSERT INTO historial_alertas 
                        (pedido_id, usuario_id, tipo_alerta, accion, fecha) 
                        VALUES (?, ?, ?, ?, NOW())
                    """.trimIndent()

                    conn.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.setInt(2, usuarioId)
                        stmt.setString(3, tipoAlerta)
                        stmt.setString(4, accion)
                        // Each call adds a row, so repeating the same action on an order produces
                        // duplicate history entries.
                        stmt.executeUpdate()
                        Log.d("AlertaUrgenteManager", "📝 Acción guardada en historial")
                    }
                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error guardando historial: ${e.message}")
            }
        }
    }

    // ✅ MARCAR COMO RECONOCIDO EN BD
    private suspend fun marcarComoReconocidoBD(context: Context, pedidoId: Int, tipoReconocimiento: String) {
        // Same pattern as guardarAccionEnHistorial: one row per call, timestamped by the database,
        // with errors logged and swallowed.
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                connection?.use { conn ->
                    val query = """
                        INSERT INTO reconocimientos_pedido 
                        (pedido_id, tipo_reconocimiento, reconocido_en) 
                        VALUES (?, ?, NOW())
                    """.trimIndent()

                    conn.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.setString(2, tipoReconocimiento) // "reconocido_cliente_listo" o "reconocido_cliente_llegando"
                        stmt.executeUpdate()
                        Log.d("AlertaUrgenteManager", "📝 Reconocimiento guardado: $tipoReconocimiento")
                    }
                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error guardando reconocimiento: ${e.message}")
            }
        }
    }

    // ✅ MOSTRAR NOTIFICACIÓN PARA CLIENTE (sin alarma, solo confirmación)
    private fun mostrarNotificacionCliente(
        context: Context,
        notificationId: Int,
        titulo: String,
        mensaje: String,
        pendingIntent: PendingIntent,
        pedidoId: Int,
        tipoAlerta: String
    ) {
        // Acción: Confirmar recepción
        val confirmarIntent = Intent(context, AccionAlertaReceiver::class.java).apply {
            // The action string and these extras are what AccionAlertaReceiver gets; accion
            // "confirmar" with destino "cliente" tells this button apart from the restaurant's
            // "aceptar".
            action = "com.example.mesafastfood.ACCION_ALERTA"
            putExtra("accion", "confirmar")
            putExtra("pedido_id", pedidoId)
            putExtra("tipo_alerta", tipoAlerta)
            // Carries the id this notification is posted under, pedidoId + 10000.
            putExtra("notification_id", notificationId)
            putExtra("destino", "cliente")
        }

        // Request codes pedidoId * 10 + k use the last digit for the button kind: 1 accept, 2
        // confirm, 3 details. Order 42 gets 422 here.
        val confirmarPending = PendingIntent.getBroadcast(
            context,
            pedidoId * 10 + 2,
            confirmarIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Icono según tipo de alerta
        val icono = when (tipoAlerta) {
            "pedido_listo_urgente" -> R.drawable.ic_order_ready
            "pedido_llegando_urgente" -> R.drawable.ic_delivery
            else -> android.R.drawable.ic_dialog_info
        }

        // Notificación SIN alarma, con sonido suave
        val builder = NotificationCompat.Builder(context, "canal_alerta_cliente")
            .setContentTitle(titulo)
            .setContentText(mensaje)
            .setSmallIcon(icono)
            .setContentIntent(pendingIntent)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH) // Alta pero no urgente
            .addAction(R.drawable.ic_check, "✅ CONFIRMAR", confirmarPending)

        // Sonido suave
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        // Vibración moderada
        builder.setVibrate(longArrayOf(0, 500, 200, 500))

        // Posting again with the same id replaces that order's notification instead of adding a
        // second one. The sound and vibration set on the builder only matter below Android 8;
        // newer devices use the channel's settings.
        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
    }

    // ✅ MOSTRAR NOTIFICACIÓN PARA RESTAURANTE (CON ALARMA REAL)
    private fun mostrarNotificacionRestaurante(
        context: Context,
        notificationId: Int,
        titulo: String,
        mensaje: String,
        pendingIntent: PendingIntent,
        pedidoId: Int
    ) {
        // Acción: Aceptar pedido
        val aceptarIntent = Intent(context, AccionAlertaReceiver::class.java).apply {
            // The restaurant button sends accion "aceptar" with tipo_alerta fixed to
            // "nuevo_pedido_urgente" and notification_id pedidoId + 9000.
            action = "com.example.mesafastfood.ACCION_ALERTA"
            putExtra("accion", "aceptar")
            putExtra("pedido_id", pedidoId)
            putExtra("tipo_alerta", "nuevo_pedido_urgente")
            putExtra("notification_id", notificationId)
            putExtra("destino", "restaurante")
        }

        // Request code pedidoId * 10 + 1, so 421 for order 42.
        val aceptarPending = PendingIntent.getBroadcast(
            context,
            pedidoId * 10 + 1,
            aceptarIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Acción: Ver detalles
        val verIntent = Intent(context, PedidosRestauranteActivity::class.java).apply {
            // The details button opens the same orders screen with ver_detalles set, and adds the
            // session extras so it lists the same restaurant.
            putExtra("pedido_id", pedidoId)
            putExtra("ver_detalles", true)
            putExtra("from_alerta", true)
            putExtrasRestaurante(context, this)
        }

        // Request code pedidoId * 10 + 3, so 423 for order 42, distinct from the accept button's
        // 421.
        val verPending = PendingIntent.getActivity(
            context,
            pedidoId * 10 + 3,
            verIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // ✅ NOTIFICACIÓN CON ALARMA REAL
        val builder = NotificationCompat.Builder(context, "canal_alerta_restaurante")
            .setContentTitle("🏪 $titulo")
            .setContentText(mensaje)
            .setSmallIcon(R.drawable.ic_new_order)
            .setContentIntent(pendingIntent)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(pendingIntent, true) // ✅ FULL SCREEN INTENT
            .setAutoCancel(true)
            .setOngoing(true) // ✅ PERSISTENTE - no se puede borrar fácilmente
            .setPriority(NotificationCompat.PRIORITY_MAX) // ✅ PRIORIDAD MÁXIMA
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(R.drawable.ic_check, "✅ ACEPTAR PEDIDO", aceptarPending)
            .addAction(R.drawable.ic_info, "📋 VER DETALLES", verPending)

        // ✅ SONIDO DE ALARMA
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // The ringtone and the triple-pulse vibration repeat the restaurant channel's settings for
        // devices below Android 8.
        builder.setSound(alarmSound)

        // ✅ VIBRACIÓN PERSONALIZADA
        builder.setVibrate(longArrayOf(0, 1000, 500, 1000, 500, 1000))

        // Mostrar notificación
        with(NotificationManagerCompat.from(context)) {
            // Because the notification is ongoing, a swipe cannot dismiss it; a tap (auto-cancel)
            // or cancelarAlerta with the same id clears it.
            notify(notificationId, builder.build())
        }

        Log.d("AlertaUrgenteManager", "🔔🔔🔔 ALERTA URGENTE MOSTRADA PARA RESTAURANTE - Pedido #$pedidoId")
    }

    // ✅ NOTIFICAR AL CLIENTE CUANDO CAMBIA ESTADO
    private suspend fun notificarClienteEstado(context: Context, pedidoId: Int, estado: String) {
        // Looks up the order, sends the state change through NotificacionManager, and only for
        // estado "listo" also posts the customer alert; any failure is logged and swallowed.
        try {
            val (pedidoCodigo, emailCliente, numeroMesa) = obtenerInfoPedido(context, pedidoId)
            // An empty email covers both a missing order row and a customer without email; either
            // way neither the message nor the device alert goes out.
            if (emailCliente.isEmpty()) return

            // Enviar notificación al cliente
            NotificacionManager.enviarNotificacionCambioEstado(
                context = context,
                idPedido = pedidoId,
                estado = estado,
                emailComensal = emailCliente,
                mesa = numeroMesa
            )

            // Si el estado es "listo", disparar alerta en el dispositivo
            if (estado == "listo") {
                // pedidoCodigo falls back to the numeric id when the row's codigo_pedido is null,
                // giving "✅ PEDIDO LISTO #42".
                val titulo = "✅ PEDIDO LISTO #$pedidoCodigo"
                val mensaje = "¡Tu pedido está listo para recoger! 🏪 Restaurante"

                // Posts to the main thread because callers run this on the IO dispatcher;
                // dispararAlertaCliente runs later, after this function has already returned.
                Handler(Looper.getMainLooper()).post {
                    dispararAlertaCliente(
                        context = context,
                        tipoAlerta = "pedido_listo_urgente",
                        pedidoId = pedidoId,
                        titulo = titulo,
                        mensaje = mensaje
                    )
                }
            }

        } catch (e: Exception) {
            Log.e("AlertaUrgenteManager", "❌ Error notificando cliente: ${e.message}")
        }
    }

    // ✅ NOTIFICAR AL RESTAURANTE DE CONFIRMACIÓN
    private suspend fun notificarRestauranteConfirmacion(context: Context, pedidoId: Int, tipoAccion: String) {
        // Fetches the restaurant owner's email and, when there is one, queues the message through
        // enviarEmailSimpleAsync without waiting for it.
        try {
            // Destructuring keeps only the code (first) and the restaurant email (fourth) and
            // drops the customer email and the table.
            val (codigoPedido, _, _, emailRestaurante) = obtenerInfoCompletaPedido(context, pedidoId)
            // Empty when the order has no restaurant, no owner user or no email (the LEFT JOINs
            // give null, mapped to ""), or when no row matched.
            if (emailRestaurante.isEmpty()) return

            // Subject and body are chosen by tipoAccion; any value other than the two known ones
            // gets the generic text.
            enviarEmailSimpleAsync(
                context = context,
                emailDestino = emailRestaurante,
                asunto = when (tipoAccion) {
                    "cliente_confirmo_listo" -> "✅ Cliente confirmó recepción - Pedido #$codigoPedido"
                    "cliente_confirmo_llegada" -> "🚚 Cliente listo para entrega - Pedido #$codigoPedido"
                    else -> "📱 Confirmación Cliente - Pedido #$codigoPedido"
                },
                mensaje = when (tipoAccion) {
                    "cliente_confirmo_listo" ->
                        "El cliente ha confirmado que recibió el pedido #$codigoPedido."
                    "cliente_confirmo_llegada" ->
                        "El cliente está listo para recibir el pedido #$codigoPedido que está en camino."
                    else ->
                        "El cliente ha confirmado la acción sobre el pedido #$codigoPedido."
                }
            )

        } catch (e: Exception) {
            Log.e("AlertaUrgenteManager", "❌ Error notificando restaurante: ${e.message}")
        }
    }

    // ✅ OBTENER INFORMACIÓN COMPLETA DEL PEDIDO
    private suspend fun obtenerInfoCompletaPedido(context: Context, pedidoId: Int): Quadruple<String, String, String, String> {
        // These defaults are what the caller gets when the connection is null, the query fails or
        // no row matches: for order 42, ("42", "", "?", "").
        var codigoPedido = "$pedidoId"
        var emailCliente = ""
        var numeroMesa = "?"
        var emailRestaurante = ""

        // The vars are assigned inside this block and read after it; withContext finishes before
        // the return runs, so the assignments are in place.
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                // The inner JOIN on the customer means an order without a matching usuario returns
                // no row at all; table, restaurant and owner are LEFT JOINs, so their absence only
                // nulls those columns.
                connection?.use { conn ->
                    val query = """
                        SELECT p.codigo_pedido, uc.email as email_cliente, 
                               m.numero_mesa, ur.email as email_restaurante
                        FROM pedidos p
                        JOIN usuarios uc ON p.usuario_id = uc.id_usuario
                        LEFT JOIN mesas m ON p.mesa_id = m.id_mesa
                        LEFT JOIN restaurantes r ON p.restaurante_id = r.id_restaurante
                        LEFT JOIN usuarios ur ON r.usuario_id = ur.id_usuario
                        WHERE p.id_pedido = ?
                    """.trimIndent()

                    conn.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.executeQuery().use { rs ->
                            if (rs.next()) {
                                // Each column falls back on its own, so a null numero_mesa still
                                // leaves the code and emails from the row.
                                codigoPedido = rs.getString("codigo_pedido") ?: "$pedidoId"
                                emailCliente = rs.getString("email_cliente") ?: ""
                                numeroMesa = rs.getString("numero_mesa") ?: "?"
                                emailRestaurante = rs.getString("email_restaurante") ?: ""
                            }
                        }
                    }
                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error obteniendo info completa: ${e.message}")
            }
        }

        return Quadruple(codigoPedido, emailCliente, numeroMesa, emailRestaurante)
    }

    // ✅ OBTENER INFORMACIÓN BÁSICA DEL PEDIDO (código, email del cliente, mesa)
    private suspend fun obtenerInfoPedido(context: Context, pedidoId: Int): Triple<String, String, String> {
        // A narrower form of obtenerInfoCompletaPedido without the restaurant email, with the same
        // defaults, e.g. ("42", "", "?") when no row is found.
        var codigoPedido = "$pedidoId"
        var emailCliente = ""
        var numeroMesa = "?"

        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                connection?.use { conn ->
                    val query = """
                        SELECT p.codigo_pedido, u.email, m.numero_mesa
                        FROM pedidos p
                        JOIN usuarios u ON p.usuario_id = u.id_usuario
                        LEFT JOIN mesas m ON p.mesa_id = m.id_mesa
                        WHERE p.id_pedido = ?
                    """.trimIndent()

                    conn.prepareStatement(query).use { stmt ->
                        stmt.setInt(1, pedidoId)
                        stmt.executeQuery().use { rs ->
                            if (rs.next()) {
                                codigoPedido = rs.getString("codigo_pedido") ?: "$pedidoId"
                                // The column is read as "email" because the query selects u.email
                                // without an alias.
                                emailCliente = rs.getString("email") ?: ""
                                numeroMesa = rs.getString("numero_mesa") ?: "?"
                            }
                        }
                    }
                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error obteniendo info pedido: ${e.message}")
            }
        }

        return Triple(codigoPedido, emailCliente, numeroMesa)
    }

    // ✅ FUNCIONES PÚBLICAS
    suspend fun procesarAccionCliente(
        context: Context,
        pedidoId: Int,
        tipoAlerta: String,
        usuarioId: Int?
    ) {
        // Each helper catches its own errors, so a failed database write does not stop the steps
        // after it.
        withContext(Dispatchers.IO) {
            try {
                // The notification is cancelled first, so it goes away even when the later
                // database steps fail.
                Log.d("AlertaUrgenteManager", "✅ CLIENTE confirmó - Pedido #$pedidoId, Tipo: $tipoAlerta")

                // Cancelar la notificación
                cancelarAlerta(context, pedidoId, true)

                // Marcar como reconocido en BD
                if (tipoAlerta == "pedido_listo_urgente") {
                    // "pedido_listo_urgente" records "reconocido_cliente_listo" and sends the
                    // restaurant the "cliente_confirmo_listo" message.
                    marcarComoReconocidoBD(context, pedidoId, "reconocido_cliente_listo")
                    // Notificar al restaurante
                    notificarRestauranteConfirmacion(context, pedidoId, "cliente_confirmo_listo")

                } else if (tipoAlerta == "pedido_llegando_urgente") {
                    // "pedido_llegando_urgente" uses the arrival pair; any other tipoAlerta skips
                    // both and goes straight to history, which a null usuarioId also skips.
                    marcarComoReconocidoBD(context, pedidoId, "reconocido_cliente_llegando")
                    // Notificar al restaurante
                    notificarRestauranteConfirmacion(context, pedidoId, "cliente_confirmo_llegada")
                }

                // Guardar en historial
                usuarioId?.let { id ->
                    guardarAccionEnHistorial(context, pedidoId, id, tipoAlerta, "confirmada_cliente")
                }

            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error procesando acción cliente: ${e.message}")
            }
        }
    }

    /**
     * Handles the restaurant's acceptance: cancels the alarm, sets the order to "en_proceso",
     * informs the customer, and records history when usuarioId is known. The state update runs
     * before notificarClienteEstado, which reads the order from the database again.
     */
    suspend fun procesarAccionRestaurante(
        context: Context,
        pedidoId: Int,
        usuarioId: Int?
    ) {
        withContext(Dispatchers.IO) {
            try {
                // The helpers catch their own errors, so the customer is still notified when the
                // update fails; the outer catch only sees errors raised outside them.
                Log.d("AlertaUrgenteManager", "✅ RESTAURANTE aceptó pedido #$pedidoId")

                // Cancelar la alerta
                cancelarAlerta(context, pedidoId, false)

                // 1. Actualizar estado en BD a 'en_proceso'
                actualizarEstadoPedidoBD(context, pedidoId, "en_proceso")

                // 2. Notificar al cliente
                notificarClienteEstado(context, pedidoId, "en_proceso")

                // Guardar en historial
                usuarioId?.let { id ->
                    guardarAccionEnHistorial(context, pedidoId, id, "nuevo_pedido_urgente", "aceptada_restaurante")
                }

            } catch (e: Exception) {
                Log.e("AlertaUrgenteManager", "❌ Error procesando acción restaurante: ${e.message}")
            }
        }
    }
}
