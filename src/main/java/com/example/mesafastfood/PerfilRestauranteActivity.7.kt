package com.example.mesafastfood

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "PerfilRestauranteActivity"
    }

    // Variables existentes
    lateinit var toggleSwitch: Switch
    var restaurantId: Int = -1
    lateinit var dialogView: View

    fun loadTipStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity) ?: return@launch

                // Consulta para obtener totales
                val query = """
                SELECT 
                    COALESCE(SUM(monto), 0) as total_generado,
                    COALESCE(SUM(CASE WHEN pagado = 1 THEN monto ELSE 0 END), 0) as total_pagado,
                    COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) as pendiente_real
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

                connection.prepareStatement(query)?.use { statement ->
                    statement.setInt(1, restaurantId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        val totalGenerado = resultSet.getDouble("total_generado")
                        val totalPagado = resultSet.getDouble("total_pagado")
                        val pendienteReal = resultSet.getDouble("pendiente_real")

                        withContext(Dispatchers.Main) {
                            aplicarEstadoPropinas(totalGenerado, totalPagado, pendienteReal)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error cargando estado propinas: ${e.message}")
            }
        }
    }

    fun validatePremiumOroChange(enabled: Boolean, amount: Double, option: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val planResult = verificarPagoPlanAprobado(option)
                withContext(Dispatchers.Main) {
                    aplicarCambioAPremiumOro(planResult, enabled, amount, option)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error verificando pago plan: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorPremiumOro(option, enabled, amount)
                }
            }
        }
    }

    fun showMenuManagementDialog() {
        try {
            Log.d(TAG, "🔄 Mostrando diálogo de gestión de menús y logo...")

            val view = layoutInflater.inflate(R.layout.dialog_gestion_menus, null)
            dialogView = view

            val dialog = AlertDialog.Builder(this)
                .setTitle("📋 Gestión de Menús y Logo")
                .setView(view)
                .setPositiveButton("💾 Guardar Cambios") { _, _ -> saveMenuAndLogoChanges(view) }
                .setNegativeButton("❌ Cancelar", null)
                .create()

            // ✅ CONFIGURAR SELECTORES DE IMAGEN
            val btnSeleccionarLogo = view.findViewById<Button>(R.id.btnSeleccionarLogo)

            btnSeleccionarLogo?.setOnClickListener {
                pickLogoImage()
            }

            setupMenuAndLogoListeners(view)
            loadMenusAndLogo(view)
            dialog.show()

        } catch (e: Exception) {
            Log.e(TAG, "💥 Error: ${e.message}")
            showThrottledToast("Error cargando", Toast.LENGTH_SHORT)
        }
    }

    fun validatePaymentModeChange(mode: String, onResult: (Boolean, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // USAR VERIFICADORPAGOSMANAGER
                val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                    this@PerfilRestauranteActivity,
                    restaurantId
                )

                withContext(Dispatchers.Main) {
                    aplicarCambioModoPago(estado, mode, onResult)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorModoPago(onResult, e)
                }
            }
        }
    }

    // ✅ MÉTODOS PARA CARGAR IMÁGENES DESDE BASE64
    fun loadQrFromBase64(imageView: ImageView, base64: String) {
        try {
            val imageBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
            Log.d(TAG, "✅ QR cargado desde Base64: ${bitmap.width}x${bitmap.height}")
        } catch (e: Exception) {
            Log.e(TAG, "Error cargando imagen desde Base64: ${e.message}")
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }

    fun validatePaymentBeforeChange(option: String, enabled: Boolean, amount: Double) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val planesPagados = verificarEstadoPlanesPagados()
                val hasApprovedPlan = planesPagados.has(option)

                withContext(Dispatchers.Main) {
                    aplicarValidacionPago(hasApprovedPlan, planesPagados, option, enabled, amount)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error validando pago: ${e.message}")
                withContext(Dispatchers.Main) {
                    mostrarErrorValidacionPago(option, enabled, amount)
                }
            }
        }
    }
}
