package com.example.mesafastfood

import android.util.Log
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    /**
     * Stays -1 until set, and the queries below use this value as it is.
     */
    var restaurantId: Int = -1;  var toggleSwitch: Switch? = null

    // ========== 🏦 FUNCIONES DE PAGO ==========



    // ========== 🏦 DIÁLOGO PAGO PLAN USANDO COSTOS REALES ==========

    fun mostrarDialogoPagoPlan(tipoPago: String, esUpgrade: Boolean, diferencia: Double) {

        // Load on the IO dispatcher so the main thread stays free; the dialog is built only after
        // switching back to Main. On failure the error is only logged and no dialog appears.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val costos = obtenerCostosDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    mostrarDialogoPagoPlanUi(tipoPago, costos, esUpgrade, diferencia)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error mostrando diálogo pago plan: ${e.message}")
            }
        }

    }

    fun verificarPagosRegistradosEnBD() {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var conn: java.sql.Connection? = null;var stmt: java.sql.PreparedStatement? = null
                var rs: java.sql.ResultSet? = null

                try {
                    conn = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                    // Newest requests first, capped at 20 rows, so the total shown counts at most
                    // 20.
                    val query = """
                SELECT 
                    id_pago,
                    tipo_pago,
                    plan,
                    monto,
                    referencia_pago,
                    metodo_pago,
                    fecha_solicitud,
                    pagado,
                    fecha_pago
                FROM pagos_planes 
                WHERE id_restaurante = ?
                ORDER BY fecha_solicitud DESC
                LIMIT 20
            """.trimIndent()

                    stmt = conn?.prepareStatement(query)
                    stmt?.setInt(1, restaurantId)
                    rs = stmt?.executeQuery()

                    val mensaje = StringBuilder()

                    var contadorPagos = 0

                    mensaje.append("📊 ÚLTIMOS PAGOS REGISTRADOS\n\n")

                    // If the connection, statement or result set is null, the loop is skipped and
                    // the "no payments" message is shown.
                    while (rs?.next() == true) {
                        contadorPagos++
                        val idPago = rs.getInt("id_pago")
                        val tipoPago = rs.getString("tipo_pago")
                        val plan = rs.getString("plan")
                        val monto = rs.getDouble("monto")
                        val referencia = rs.getString("referencia_pago")
                        val pagado = rs.getInt("pagado")
                        val fechaSolicitud = rs.getString("fecha_solicitud")
                        val fechaPago = rs.getString("fecha_pago")

                        mensaje.append("➡️ Pago #$idPago\n")
                        mensaje.append("• Tipo: $tipoPago\n")
                        mensaje.append("• Plan: ${plan.uppercase()}\n")
                        // Uses the default locale's grouping with no decimals, e.g. 1234567.8
                        // becomes "1,234,568" in an English locale.
                        mensaje.append("• Monto: $${String.format("%,.0f", monto )}\n")
                        // The "..." is appended even when the reference is 15 characters or fewer.
                        mensaje.append("• Referencia: ${referencia.take(15)}...\n")
                        // Only 1 counts as paid; any other value shows as pending.
                        mensaje.append("• Estado: ${if (pagado == 1) "✅ PAGADO" else "❌ PENDIENTE"}\n")
                        mensaje.append("• Solicitado: $fechaSolicitud\n")
                        if (fechaPago != null) {
                            mensaje.append("• Pagado: $fechaPago\n")
                        }
                        mensaje.append("\n")

                    }

                    if (contadorPagos == 0) {
                        mensaje.append("❌ No hay pagos registrados en el sistema\n")
                    } else {
                        mensaje.append("✅ Total registrados: $contadorPagos pagos\n")
                    }

                    withContext(Dispatchers.Main) {
                        mostrarPagosRegistradosUi(mensaje)
                    }
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "❌ Error verificando pagos en BD: ${e.message}")
                    withContext(Dispatchers.Main) {
                        mostrarErrorPagosUi(e)
                    }
                } finally {
                    // Closed in reverse order of opening; the finally block runs on success and on
                    // error.
                    rs?.close()
                    stmt?.close()
                    conn?.close()
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error general verificando pagos: ${e.message}")
            }
        }
    }

    // ========== 🏦 DIÁLOGO DE PAGO PREMIUM USANDO COSTOS REALES ==========

    fun mostrarDialogoPagoPremium(esUpgrade: Boolean, diferencia: Double) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val costos = obtenerCostosDesdeBD(restaurantId)

                val porcentajes = VerificadorPagosManager.obtenerPorcentajesCompartidosDesdeBD(this@PerfilRestauranteActivity,
                    restaurantId)
                withContext(Dispatchers.Main) {
                    // Only the second value of the returned pair is passed to the dialog.
                    mostrarDialogoPagoPremiumUi(costos, porcentajes.second, esUpgrade, diferencia)
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando costos: ${e.message}")
            }
        }
    }

    fun aplicarEstiloAlMostrar(dialog: AlertDialog) {
        // The listener runs only if it is registered before show() is called.
        dialog.setOnShowListener { styleDialogWhite(dialog, it) }
    }
}
