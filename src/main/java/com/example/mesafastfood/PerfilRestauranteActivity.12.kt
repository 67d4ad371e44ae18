package com.example.mesafastfood

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    // Vistas principales de UI
    lateinit var textNombreRestaurante: TextView
    lateinit var textDescripcion: TextView
    lateinit var textDireccion: TextView
    lateinit var textHorario: TextView
    lateinit var textTelefono: TextView
    lateinit var textTipoEstablecimiento: TextView
    lateinit var btnGestionarMenu: Button
    lateinit var btnGestionarMesas: Button
    lateinit var btnVerPedidos: Button
    lateinit var btnConfiguracion: Button
    lateinit var btnLlamar: Button
    lateinit var textEstado: TextView
    lateinit var toggleSwitch: Switch

    var userData: org.json.JSONObject? = null
    var restaurantId = 0

    suspend fun verificarPlanExpirado(restauranteId: Int, plan: String): Boolean = withContext(Dispatchers.IO) {
        var conexion: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        try {
            conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
            if (conexion == null) {
                Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para verificar expiración")
                return@withContext false
            }

            val sql = """SELECT 
    CASE 
        WHEN MAX(fecha_pago) IS NULL THEN TRUE
        WHEN DATEDIFF(CURDATE(), MAX(fecha_pago)) > 30 THEN TRUE
        ELSE FALSE 
    END as expirado,
    MAX(fecha_pago) as ultimo_pago,
    DATEDIFF(CURDATE(), MAX(fecha_pago)) as dias_desde_pago
FROM pagos_planes 
WHERE id_restaurante = ? 
AND plan = ? 
AND pagado = 1"""

            statement = conexion.prepareStatement(sql)
            statement.setInt(1, restauranteId)
            statement.setString(2, plan)
            resultSet = statement.executeQuery()

            if (resultSet.next()) {
                val expirado = resultSet.getBoolean("expirado")
                val ultimoPago = resultSet.getString("ultimo_pago")
                val diasDesdePago = resultSet.getInt("dias_desde_pago")

                if (expirado) {
                    Log.w("PerfilRestauranteActivity", "⚠️ Plan $plan EXPIRADO - Último pago: $ultimoPago (hace $diasDesdePago días)")
                    if (diasDesdePago > 30) {
                        forzarCambioAPlanExpirado(restauranteId, plan, diasDesdePago - 30)
                    }
                    true
                } else {
                    Log.d("PerfilRestauranteActivity", "✅ Plan $plan ACTIVO - Último pago: $ultimoPago (hace $diasDesdePago días)")
                    false
                }
            } else {
                // Sin pagos registrados: el plan se considera expirado
                true
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "❌ Error verificando expiración de plan $plan: ${e.message}")
            false
        } finally {
            try {
                resultSet?.close()
                statement?.close()
                conexion?.close()
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
            }
        }
    }

    fun mostrarErrorCarga(error: String) {
        textNombreRestaurante.text = "❌ Error al cargar"
        textDescripcion.text = "No se pudieron cargar los datos del restaurante"
        textDireccion.text = "Por favor, intenta nuevamente"
        textTelefono.text = "Contacta con soporte"
        textTipoEstablecimiento.text = "Error"
        textHorario.text = "No disponible"
        textEstado.text = "❌ Error"

        // Deshabilitar botones
        btnGestionarMenu.isEnabled = false
        btnGestionarMesas.isEnabled = false
        btnVerPedidos.isEnabled = false
        btnConfiguracion.isEnabled = false
        btnLlamar.isEnabled = false
        btnLlamar.text = "📞 Error de carga"
    }

    fun verificarPermisosDueno() {
        try {
            val userId = userData?.optInt("id_usuario") ?: 0
            val userRestauranteId = userData?.optInt("restaurante_id") ?: 0

            if (userId > 0 && (restaurantId == userRestauranteId || esRestauranteActual(userId))) {
                // El usuario es dueño de este restaurante, mostrar panel de administración
                addOwnerPanelButton()
                Log.d("PerfilRestauranteActivity", "✅ Usuario identificado como dueño, mostrando panel")
            } else {
                Log.d("PerfilRestauranteActivity", "ℹ️ Usuario no es dueño del restaurante")
            }
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error verificando permisos de dueño: ${e.message}")
        }
    }

    fun configurarListenerQR(dialogView: android.view.View) {
        try {
            val btnSeleccionarQR = dialogView.findViewById<Button>(R.id.btnSeleccionarQR)

            btnSeleccionarQR.setOnClickListener {
            }

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error configurando listener QR: ${e.message}")
        }
    }

    fun mostrarEstadisticasCompletas() {
        lifecycleScope.launch {
            try {
                val turnoActual = TurnoManager.obtenerTurnoActual(this@PerfilRestauranteActivity, restaurantId)
                val fechaActual = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())

                AlertDialog.Builder(this@PerfilRestauranteActivity)
                    .setTitle("📊 Estadísticas Completas")
                    .setMessage("""
                    🏪 INFORMACIÓN DEL RESTAURANTE:

                    📋 Datos Generales:
                    • ID: $restaurantId
                    • Turno actual: #$turnoActual
                    • Fecha/hora: $fechaActual

                    🔄 Estado del Sistema:
                    • Sistema de turnos: Activo
                    • Gestión de propinas: Integrado
                    • Contabilidad: Disponible

                    Próximas Mejoras:
                    • Reportes detallados por período
                    • Gráficos de ventas
                    • Análisis de productos más vendidos

                    ¿Necesitas más información específica?
                    """.trimIndent())
                    .setPositiveButton("Entendido", null)
                    .setNeutralButton("Ver Contabilidad") { _, _ ->
                        val intent = Intent(this@PerfilRestauranteActivity, ContabilidadActivity::class.java)
                        intent.putExtra("restaurante_id", restaurantId)
                        intent.putExtra("user_data", userData?.toString())
                        startActivity(intent)
                    }
                    .create()
                    .show()

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "Error obteniendo turno actual para estadísticas: ${e.message}")
                Toast.makeText(this@PerfilRestauranteActivity, "Error cargando estadísticas", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
