package com.example.mesafastfood

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    var restaurantId: Int = 0
    lateinit var textDescripcion: TextView
    lateinit var textEstadoModoPago: TextView // ✅ PROPIEDAD PARA EL TEXTO
    lateinit var textEstado: TextView
    lateinit var toggleSwitch: Switch

    // ----------------- Guardar Menús y logo -----------------
    suspend fun updateMenusAndLogoInDb(
        restaurantId: Int,
        menuDia: String?,
        menuEstandar: String?,
        logo: String?
    ): Boolean = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        try {
            connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
            val sql = """
            UPDATE restaurantes 
            SET menu_dia_base64 = ?, menu_estandar_base64 = ?, logo_base64 = ?
            WHERE id_restaurante = ?
        """.trimIndent()
            statement = connection?.prepareStatement(sql)
            statement?.setString(1, menuDia)
            statement?.setString(2, menuEstandar)
            statement?.setString(3, logo)
            statement?.setInt(4, restaurantId)
            val filas = statement?.executeUpdate() ?: 0
            return@withContext filas > 0
        } catch (e: Exception) {
            return@withContext false
        } finally {
            statement?.close()
            connection?.close()
        }
    }

    fun showExpiredPlan(plan: String, daysExpired: Int) {
        textEstadoModoPago.text = when (plan) {
            "premium" -> "❌ PLAN PREMIUM VENCIDO\n⚡ MODO PROCESADO_FORZADO"
            "oro" -> "❌ PLAN ORO VENCIDO\n⚡ MODO PROCESADO_FORZADO"
            else -> "❌ PLAN VENCIDO\n⚡ MODO PROCESADO_FORZADO"
        } + "\n⏳ Vencido hace: $daysExpired días"

        textEstadoModoPago.setTextColor(Color.RED)

        textEstado.text = "🚨 ${plan.uppercase()} VENCIDO - MODO FORZADO"
        textEstado.setTextColor(Color.RED)

        textDescripcion.text = """
        ⚠️ PLAN ${plan.uppercase()} VENCIDO
        
        El sistema cambió automáticamente a MODO PROCESADO_FORZADO.
        
        📊 Distribución actual:
        • App MesaFast: 100%
        • Restaurante: 0%
        
        ⏳ Vencido hace: $daysExpired días
        
        💡 Para recuperar control:
        Renueva el plan ${plan.uppercase()}
    """.trimIndent()

        // Actualizar propinas UI también
        val textEstadoPropinas = findViewById<TextView>(R.id.textEstadoPropinas)
        textEstadoPropinas?.apply {
            text = "⚠️ Plan ${plan.uppercase()} vencido - Modo forzado"
            setTextColor(Color.RED)
        }
    }

    // 🔧 Guardar menús y logo
    fun saveMenusAndLogoFromView(view: View) {
        try {
            // Obtener vistas
            val imgMenuDia = view.findViewById<ImageView>(R.id.imageMenuDia)
            val imgMenuEstandar = view.findViewById<ImageView>(R.id.imageMenuEstandar)
            val imgLogo = view.findViewById<ImageView>(R.id.imageLogo)

            // Convertir a Base64 si hay drawable
            val menuDiaBase64 = if (imgMenuDia.drawable != null) {
                imageViewToBase64(imgMenuDia)
            } else null

            val menuEstandarBase64 = if (imgMenuEstandar.drawable != null) {
                imageViewToBase64(imgMenuEstandar)
            } else null

            val logoBase64 = if (imgLogo.drawable != null) {
                imageViewToBase64(imgLogo)
            } else null

            // Guardar en segundo plano
            CoroutineScope(Dispatchers.IO).launch {
                val guardado = updateMenusAndLogoInDb(
                    restaurantId = restaurantId,
                    menuDia = menuDiaBase64,
                    menuEstandar = menuEstandarBase64,
                    logo = logoBase64
                )

                withContext(Dispatchers.Main) {
                    if (guardado) {
                        showThrottledToast("✅ Menús y logo guardados", Toast.LENGTH_SHORT)
                    } else {
                        showThrottledToast("❌ Error guardando menús y logo", Toast.LENGTH_SHORT)
                    }
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "💥 Error: ${e.message}")
        }
    }

    // 🔧 Actualizar display de propinas
    fun updateTipsDisplay(totalGenerado: Double, totalPagado: Double, pendiente: Double) {
        try {
            val tvTotalGenerado = findViewById<TextView>(R.id.textTotalPropinas)
            val tvPendiente = findViewById<TextView>(R.id.textPropinasPendientes)

            tvTotalGenerado.text = "💰 Total generado: $${String.format("%,.0f", totalGenerado)}"
            tvPendiente.text = "⚠️ Pendientes por enviar: $${String.format("%,.0f", pendiente)}"

            // Cambiar color del pendiente
            if (pendiente > 0) {
                tvPendiente.setTextColor(Color.parseColor("#FF9800"))
            } else {
                tvPendiente.setTextColor(Color.parseColor("#4CAF50"))
            }

            Log.d("PropinaManager", "✅ UI actualizada - Total: $$totalGenerado, Pendiente: $$pendiente")

        } catch (e: Exception) {
            Log.e("PropinaManager", "❌ Error actualizando UI: ${e.message}")
            showThrottledToast("💰 Propinas: Total: $$totalGenerado, Pendientes: $$pendiente", Toast.LENGTH_LONG)
        }
    }

    // 🔧 **FUNCIÓN PARA GUARDAR MÉTODOS DE PAGO**
    fun savePaymentMethods(view: View) {
        try {
            android.util.Log.d("PerfilRestauranteActivity", "🔄 Iniciando guardado de métodos de pago CON QR...")

            // ✅ 1. Obtener QR como Base64
            val imageViewQR = view.findViewById<ImageView>(R.id.imageQR)
            val qrBase64 = if (imageViewQR.drawable != null && imageViewQR.drawable !is ColorDrawable) {
                imageViewToBase64(imageViewQR)
            } else null

            // ✅ 2. Crear JSON con todos los datos (INCLUYENDO QR)
            val jsonData = JSONObject().apply {
                put("nequi", view.findViewById<CheckBox>(R.id.checkNequi).isChecked)
                put("nequi_numero", view.findViewById<android.widget.EditText>(R.id.editNequi).text.toString())
                put("daviplata", view.findViewById<CheckBox>(R.id.checkDaviplata).isChecked)
                put("daviplata_numero", view.findViewById<android.widget.EditText>(R.id.editDaviplata).text.toString())
                put("breve", view.findViewById<CheckBox>(R.id.checkBreve).isChecked)
                put("breve_numero", view.findViewById<android.widget.EditText>(R.id.editBreve).text.toString())
                put("transfiya", view.findViewById<CheckBox>(R.id.checkTransfiya).isChecked)
                put("transfiya_numero", view.findViewById<android.widget.EditText>(R.id.editTransfiya).text.toString())
                put("bancolombia", view.findViewById<CheckBox>(R.id.checkBancolombia).isChecked)
                put("bancolombia_cuenta", view.findViewById<android.widget.EditText>(R.id.editBancolombia).text.toString())

                // ✅ Marcador que indica que existe QR
                put("qr_image_url", if (qrBase64 != null) "qr_guardado_en_bd" else "")
            }

            android.util.Log.d("PerfilRestauranteActivity", "📊 JSON métodos pago listo, QR Base64: ${qrBase64?.length ?: 0} caracteres")

            // ✅ 3. Guardar en segundo plano
            CoroutineScope(Dispatchers.IO).launch {
                val guardado = saveMetodosPagoYQR(
                    restaurantId,
                    jsonData.toString(),
                    qrBase64
                )

                withContext(Dispatchers.Main) {
                    if (guardado) {
                        showThrottledToast("✅ Métodos de pago guardados", Toast.LENGTH_SHORT)
                    } else {
                        showThrottledToast("❌ Error guardando métodos de pago", Toast.LENGTH_SHORT)
                    }
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("PerfilRestauranteActivity", "💥 Error crítico en guardarMetodosPagoCompleto: ${e.message}")
            showThrottledToast("Error guardando métodos", Toast.LENGTH_SHORT)
        }
    }

    // 💾 Guardar en preferencias
    fun saveDailyMinimum(montoRequerido: Double) {
        // Crear SharedPreferences
        val prefs = getSharedPreferences("propinas_config", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Guardar simple
        editor.putFloat("minimo_diario", montoRequerido.toFloat())
        editor.putLong("fecha_ultima_verificacion", System.currentTimeMillis())
        editor.apply()

        // Mostrar mensaje
        Toast.makeText(
            this,
            "🔔 Recordatorio: Verifica pagar $${String.format("%,.0f", montoRequerido)} diarios",
            Toast.LENGTH_LONG
        ).show()
    }

    companion object
}
