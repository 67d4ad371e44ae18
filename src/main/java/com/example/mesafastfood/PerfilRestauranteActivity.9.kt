package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    var restaurantId: Int = -1
    lateinit var toggleSwitch: Switch

    fun verificarEstadoPagosRestauranteInicial() {
        // Database work blocks, so the whole check runs on the IO dispatcher and switches to Main
        // only for UI calls.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d("PerfilRestauranteActivity", "🔍 VERIFICACIÓN INICIAL ÚNICA...")

                // 1. VERIFICAR BD DIRECTAMENTE
                val modoActual = fetchPaymentModeFromDb(restaurantId)
                // Set once the expiry branch has updated the mode, so the general verifier below
                // does not run a second time.
                var yaManejado = false

                // Only these two paid modes are checked for expiry; any other mode goes straight
                // to the verifier.
                if (modoActual == "premium" || modoActual == "oro") {
                    val expirado = verificarPlanExpirado(restaurantId, modoActual)
                    if (expirado) {
                        // Actualizar BD y UI directamente
                        actualizarModoPagoEnBD("procesado_forzado")
                        withContext(Dispatchers.Main) {
                            aplicarModoPagoUi(modoActual)
                        }
                        yaManejado = true
                    }
                }

                // 2. SI NO SE MANEJÓ ANTES, USAR VERIFICADOR
                if (!yaManejado) {
                    val estado = VerificadorPagosManager.verificarEstadoRestaurante(
                        this@PerfilRestauranteActivity,
                        restaurantId
                    )

                    // SOLO ejecutar si realmente necesita cambios
                    if (estado.modoPagoForzado && estado.modoPago != "procesado_forzado") {
                        actualizarModoPagoEnBD("modo_forzado")

                        withContext(Dispatchers.Main) {
                            aplicarModoForzadoUi()
                        }
                    }

                    // Mostrar estado una sola vez
                    withContext(Dispatchers.Main) {
                        mostrarEstadoRestaurante(estado)
                    }
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error en verificación inicial: ${e.message}")
            }
        }
    }

    fun cargarMetodosPagoCompletos(cardView: View) {
        Log.d("PerfilRestauranteActivity", "🔄 Cargando métodos de pago para restaurante: $restaurantId")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener métodos de pago y QR desde la BD
                val (metodosPago, qrUrl) = obtenerMetodosPagoYQRDesdeBD(restaurantId)

                withContext(Dispatchers.Main) {
                    mostrarMetodosPago(metodosPago, cardView, qrUrl)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error cargando métodos pago: ${e.message}")
                // The error handler touches views, so it must run on Main.
                withContext(Dispatchers.Main) {
                    mostrarErrorMetodosPago(e)
                }
            }
        }
    }

    private fun aplicarModoPagoUi(modoPago: String) {
    }

    private fun aplicarModoForzadoUi() {
    }

    private fun mostrarEstadoRestaurante(estado: EstadoRestaurante) {
    }

    private fun mostrarMetodosPago(metodos: String, cardView: View, qrUrl: String) {
    }

    private fun mostrarErrorMetodosPago(e: Exception) {
    }

    /**
     * Returns one entry per plan name, such as "oro" mapped to pagos_realizados 3 and activo true.
     * The object is empty when there are no paid rows, no connection, or an error.
     */
    suspend fun verificarEstadoPlanesPagados(): JSONObject {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var stmt: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                // GROUP BY yields one row per plan, counting only rows with pagado = 1 and
                // formatting the latest fecha_pago as text.
                val sql = "SELECT \n" +
                        "    plan,\n" +
                        "    DATE_FORMAT(MAX(fecha_pago), '%Y-%m-%d %H:%i:%s') as ultimo_pago,\n" +
                        "    COUNT(*) as pagos_realizados\n" +
                        "FROM pagos_planes \n" +
                        "WHERE id_restaurante = ? \n" +
                        "AND pagado = 1\n" +
                        "GROUP BY plan"

                // If the connection is null, stmt and resultSet stay null and the loop below is
                // skipped.
                stmt = connection?.prepareStatement(sql)
                stmt?.setInt(1, restaurantId)
                resultSet = stmt?.executeQuery()

                val pagosActivos = JSONObject()

                while (resultSet != null && resultSet.next()) {
                    val plan = resultSet.getString("plan")
                    val ultimoPago = resultSet.getString("ultimo_pago")
                    val pagosRealizados = resultSet.getInt("pagos_realizados")

                    val infoPlan = JSONObject().apply {
                        put("ultimo_pago", ultimoPago)
                        put("pagos_realizados", pagosRealizados)
                        // Always true, since the query returns only paid rows.
                        put("activo", true)
                    }

                    pagosActivos.put(plan, infoPlan)
                }

                Log.d("PerfilRestauranteActivity", "📊 Planes activos: ${pagosActivos.length()}")
                pagosActivos

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error verificando planes pagados: ${e.message}")
                JSONObject()
            } finally {
                resultSet?.close()
                stmt?.close()
                connection?.close()
            }
        }
    }

    fun cargarPropinasAutomaticamente() {
        CoroutineScope(Dispatchers.IO).launch {
            cargarPropinasRestaurante(restaurantId)
        }
    }

}
