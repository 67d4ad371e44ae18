/*
 * Shows the user's notifications in a list, either only the unread ones or all of them, and
 * reloads every 30 seconds while the unread filter is on. Each load queries on the IO dispatcher
 * under activityJob. It then refills the shared notifications list and rebuilds the adapter on the
 * main thread. A failed load falls back to two demo entries. Tapping an entry marks it read in the
 * background, reloads the list and opens the order status screen when it has a pedidoId.
 */
package com.example.mesafastfood

import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Date

class NotificacionesActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: Button
    private lateinit var filterSwitch: Switch

    private var userData: JSONObject? = null
    private var autoRefreshJob: Job? = null
    private var loadJob: Job? = null
    /**
     * Parent of every load coroutine, so cancelling it in onDestroy stops any load still pending.
     */
    private val activityJob = SupervisorJob()
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    /**
     * Handed to each new adapter, and only ever cleared and refilled on the main thread.
     */
    private val notifications = mutableListOf<Notificacion>()
    /**
     * Starts true to match the switch, which initViews checks before it attaches its listener, so
     * setup does not fire an extra load.
     */
    private var onlyUnread = true
    private var soundEnabled = true
    private var vibrationEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificaciones)

        // A missing or empty extra leaves userData null, and loads then query with user id 0.
        val userDataString = intent.getStringExtra("user_data")
        userData = if (userDataString.isNullOrEmpty()) null else JSONObject(userDataString)

        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }

        // initViews must come first because loads touch the lateinit views. loadPreferences still
        // runs before any alert, because the load result is posted to the main thread and only
        // runs after onCreate returns.
        initViews()
        loadNotifications()
        setupAutoRefresh()
        loadPreferences()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerNotificaciones)
        emptyText = findViewById(R.id.textSinNotificaciones)
        progressBar = findViewById(R.id.progressBar)
        backButton = findViewById(R.id.btnVolver)
        filterSwitch = findViewById(R.id.switchFiltro)

        backButton.setOnClickListener { finish() }

        filterSwitch.text = "Solo no leídas"
        filterSwitch.isChecked = true
        filterSwitch.setOnCheckedChangeListener { _, isChecked ->
            onlyUnread = isChecked
            filterSwitch.text = if (isChecked) "Solo no leídas" else "Todas"
            loadNotifications()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    fun loadNotifications() {
        showLoading(true)

        val userId = userData?.getInt("id_usuario") ?: 0

        // Each call cancels the previous load before launching a new one, so the switch,
        // auto-refresh and mark-as-read only ever show the result of the latest request.
        loadJob?.cancel()
        // Launched under activityJob so onDestroy cancels it. The query runs on IO, and every view
        // change goes through withContext(Main).
        loadJob = CoroutineScope(Dispatchers.IO + activityJob).launch {
            try {
                val list = if (onlyUnread) {
                    Log.d("NotificacionesActivity", "🔔 Cargando notificaciones NO LEÍDAS")
                    NotificationDBManager.obtenerNotificacionesNoLeidas(this@NotificacionesActivity, userId)
                } else {
                    Log.d("NotificacionesActivity", "📥 Cargando TODAS las notificaciones")
                    NotificationDBManager.obtenerTodasLasNotificaciones(this@NotificacionesActivity, userId)
                }

                withContext(Dispatchers.Main) {
                    // showLoading(false) makes the list visible, and updateList then hides it
                    // again when the result is empty, so this order matters.
                    showLoading(false)
                    // previousSize counts every item shown before, read or not. For example, 2
                    // shown and 3 unread now plays the alert, while 3 shown and 3 unread plays
                    // nothing.
                    val previousSize = notifications.size
                    val newUnread = list.count { !it.leida }

                    notifications.clear()
                    notifications.addAll(list)

                    updateList()

                    // Alert only when there are more unread notifications than were shown before
                    if (newUnread > 0 && previousSize < newUnread) playAlert()

                    Log.d("NotificacionesActivity", "📊 ${notifications.size} notificaciones cargadas")
                    notifications.forEachIndexed { index, notification ->
                        Log.d(
                            "NotificacionesActivity",
                            "   ${index + 1}. ${notification.titulo} (leída: ${notification.leida})"
                        )
                    }
                }

            } catch (e: Exception) {
                Log.e("NotificacionesActivity", "❌ Error cargando notificaciones", e)
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    Toast.makeText(this@NotificacionesActivity, "Error cargando notificaciones: ${e.message}", Toast.LENGTH_LONG).show()
                    // On failure the real result is replaced by demo entries rather than leaving
                    // the previous list on screen.
                    showDemoNotifications()
                }
            }
        }
    }

    fun updateList() {
        if (notifications.isEmpty()) {
            emptyText.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            emptyText.text = if (onlyUnread) "🎉 No tienes notificaciones nuevas" else "📭 No tienes notificaciones"
        } else {
            emptyText.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            // A new adapter over the same mutable list is built on every call. Taps route back to
            // marcarYNavegar.
            val adapter = NotificacionAdapter(notifications) { notification ->
                marcarYNavegar(notification)
            }

            recyclerView.adapter = adapter
        }
    }

    private fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        // The empty message is only hidden here while loading; when loading ends, updateList
        // decides whether it shows.
        if (show) emptyText.visibility = View.GONE
    }

    private fun setupAutoRefresh() {
        // This scope is outside activityJob, so onDestroy cancels it separately through
        // autoRefreshJob. It wakes every 30000 ms and reloads only in unread mode, and each reload
        // cancels any load still running.
        autoRefreshJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(30000)
                if (onlyUnread) {
                    Log.d("NotificacionesActivity", "🔄 Auto-refresh de notificaciones")
                    loadNotifications()
                }
            }
        }
    }

    fun loadPreferences() {
        // Both flags default to true when nothing has been stored.
        val prefs = getSharedPreferences("config_notificaciones", MODE_PRIVATE)
        soundEnabled = prefs.getBoolean("sonido", true)
        vibrationEnabled = prefs.getBoolean("vibracion", true)
        Log.d("NotificacionesActivity", "🔊 Sonido: $soundEnabled, 📳 Vibración: $vibrationEnabled")
    }

    fun marcarYNavegar(notification: Notificacion) {

        if (!notification.leida) {
            // This scope is not a child of activityJob, so its result can arrive after the screen
            // closes. The isDestroyed check keeps it from touching views then.
            CoroutineScope(Dispatchers.IO).launch {
                val ok = NotificationDBManager.marcarComoLeida(
                    this@NotificacionesActivity,
                    notification.idNotificacion
                )
                withContext(Dispatchers.Main) {
                    if (isDestroyed) return@withContext
                    if (ok) {
                        Log.d("NotificacionesActivity", "✅ Notificación marcada como leída")
                        if (onlyUnread) {
                            loadNotifications()
                        } else {
                            loadNotifications()
                        }
                    } else {
                        Log.e("NotificacionesActivity", "❌ Error marcando notificación como leída")
                    }
                }
            }
        }

        // Navigation happens at once without waiting for the mark-as-read call. Entries without a
        // pedidoId only show a toast with their title.
        notification.pedidoId?.let { pedidoId ->
            val intent = Intent(this, EstadoPedidoActivity::class.java)
            intent.putExtra("pedido_id", pedidoId)
            intent.putExtra("user_data", userData?.toString())
            startActivity(intent)
        } ?: Toast.makeText(this, "Notificación: ${notification.titulo}", Toast.LENGTH_SHORT).show()
    }

    fun playAlert() {
        try {
            if (soundEnabled) {
                playSound()
            }
            // Comparing with true also treats a null vibrator as having no vibrator.
            if (vibrationEnabled && vibrator?.hasVibrator() == true) {
                vibrate()
            }
        } catch (e: Exception) {
            Log.e("NotificacionesActivity", "❌ Error reproduciendo alerta: ${e.message}")
        }
    }

    fun playSound() {
        try {
            // MediaPlayer.create returns null when the default tone cannot be prepared, which
            // leads to the fallback below.
            mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            if (mediaPlayer == null) {
                // Fall back to a bundled sound when no default notification tone is available
                val identifier = resources.getIdentifier("beep", "raw", packageName)
                // getIdentifier returns 0 when no raw resource has that name, and then no player
                // is created at all.
                if (identifier != 0) {
                    mediaPlayer = MediaPlayer.create(this, identifier)
                }
            }
            // The player releases itself and clears the field once playback ends, so onDestroy
            // only has a player to release if a sound is still playing.
            mediaPlayer?.let { player ->
                player.setOnCompletionListener { completed ->
                    completed.release()
                    mediaPlayer = null
                }
                player.start()
                Log.d("NotificacionesActivity", "🔊 Sonido de notificación reproducido")
            }
        } catch (e: Exception) {
            Log.e("NotificacionesActivity", "❌ Error reproduciendo sonido: ${e.message}")
        }
    }

    fun vibrate() {
        try {
            // Times are in milliseconds: start at once, vibrate 500, pause 200, vibrate 500. A
            // repeat index of -1 plays the pattern once.
            val pattern = longArrayOf(0, 500, 200, 500)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createWaveform(pattern, -1)
                vibrator?.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(pattern, -1)
            }
            Log.d("NotificacionesActivity", "📳 Vibración activada")
        } catch (e: Exception) {
            Log.e("NotificacionesActivity", "❌ Error activando vibración: ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        autoRefreshJob?.cancel()
        // Stops loads launched under it. Mark-as-read coroutines are not its children and rely on
        // their isDestroyed check.
        activityJob.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun showDemoNotifications() {
        // Replaces whatever was shown with two local entries. It runs on the main thread, where
        // the error path calls it.
        notifications.clear()
        notifications.addAll(listOf(
            // Ids no stored notification has, so tapping one marks no real row as read.
            Notificacion(-1, "🔔 Modo Demo Activado", "No se pudo conectar al servidor. Mostrando notificaciones de ejemplo.", Date(), false),
            Notificacion(-2, "📦 Pedido #DEMO-001 Confirmado", "Tu pedido de ejemplo ha sido confirmado (modo demo)", Date(), false, 1)
        ))
        updateList()
        Toast.makeText(this, "Modo demo activado - Verifica tu conexión", Toast.LENGTH_LONG).show()
    }
}
