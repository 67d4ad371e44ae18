package com.example.mesafastfood

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    var restauranteId: Int = 0
    var carritoItems: MutableList<Any> = ArrayList()
    var subtotal = 0.0
    var impuesto = 0.0
    var total = 0.0
    var datosUsuario: JSONObject? = null
    var esDomicilio = false
    var costoDomicilio = 0.0
    var propinaSeleccionada = 0.0

    companion object {
        private const val TAG = "CarritoActivity"
    }

    /**
     * Runs only once per order: if a tip is already recorded it returns at once. Otherwise it
     * records the base tip first and only then the distribution, so a distribution is never stored
     * without its base tip.
     */
    suspend fun procesarPropinaSegunModelo(pedidoId: Int, monto: Double) {
        // 🔍 VERIFICAR SI LA PROPINA YA FUE REGISTRADA (evitar duplicados)
        if (verificarPropinaYaRegistrada(pedidoId)) {
            Log.w(TAG, "⚠️ Propina YA registrada para pedido: $pedidoId, omitiendo...")
            return
        }

        try {
            // 1. Registrar la propina base
            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
            val exitoRegistro = registrarPropinaPedido(pedidoId, idUsuario, monto)

            // 🔥 LOG CRÍTICO para verificar registro
            Log.d(TAG, "💰💰💰 REGISTRO BASE PROPINA - Pedido: $pedidoId, Monto: $$monto, Éxito: $exitoRegistro")

            // Stops here if the base tip failed, so the distribution is neither calculated nor
            // recorded.
            if (!exitoRegistro) {
                Log.e(TAG, "❌ CRÍTICO: No se pudo registrar propina base")
                Toast.makeText(this@CarritoActivity, "⚠️ Propina base no registrada, contacte soporte", Toast.LENGTH_LONG).show()
                return
            }

            // 2. Calcular la distribución
            val distribucion = calcularDistribucionPropina(monto)

            // 3. Registrar la distribución
            val exitoDistribucion = registrarDistribucionPropina(pedidoId, distribucion)

            // 🔥 LOG CRÍTICO para distribución
            Log.d(TAG, "💰💰💰 REGISTRO DISTRIBUCIÓN - App: $${distribucion.montoApp}, Restaurante: $${distribucion.montoRestaurante}, Mesero: $${distribucion.montoMesero}, Éxito: $exitoDistribucion")

            // 4. Mostrar mensaje para el usuario
            mostrarDistribucionPropina(distribucion)

        } catch (e: Exception) {
            // Any failure after the duplicate check falls back to recording the base tip alone.
            // That result is ignored, and a second failure here is not caught.
            Log.e(TAG, "❌ Error procesando propina según modelo: ${e.message}")
            // Registro de emergencia solo de la propina base
            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0
            registrarPropinaPedido(pedidoId, idUsuario, monto)
        }
    }
    /**
     * Writes the activity's current totals and tip, so they must be set before calling. The
     * connection belongs to the caller and is not closed here. Errors are only logged, and the
     * first insert stays if the delivery insert fails.
     */
    fun registrarContabilidad(connection: Connection, pedidoId: Int) {
        try {
            val query = """
            INSERT INTO contabilidad_ventas 
            (pedido_id, restaurante_id, total, subtotal, impuestos, propina, fecha_registro)
            VALUES (?, ?, ?, ?, ?, ?, NOW())
        """.trimIndent()

            val statement = connection.prepareStatement(query)
            statement.setInt(1, pedidoId)
            statement.setInt(2, restauranteId)
            statement.setDouble(3, total)
            statement.setDouble(4, subtotal)
            statement.setDouble(5, impuesto)
            statement.setDouble(6, propinaSeleccionada)
            statement.executeUpdate()
            statement.close()

            // Registrar costo domicilio SOLO si es domicilio
            if (esDomicilio && costoDomicilio > 0) {
                val queryDomicilio = """
                INSERT INTO contabilidad_domicilios 
                (pedido_id, restaurante_id, costo_domicilio, fecha_registro)
                VALUES (?, ?, ?, NOW())
            """.trimIndent()

                val statementDom = connection.prepareStatement(queryDomicilio)
                statementDom.setInt(1, pedidoId)
                statementDom.setInt(2, restauranteId)
                statementDom.setDouble(3, costoDomicilio)
                statementDom.executeUpdate()
                statementDom.close()

                // toInt() drops decimals in the log, so 2500.75 shows as 2500.
                Log.d(TAG, "✅ Costo domicilio registrado: $${costoDomicilio.toInt()}")
            }

            Log.d(TAG, "✅ Contabilidad registrada")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error registrando contabilidad: ${e.message}")
        }
    }
    /**
     * Runs on the IO dispatcher. Errors are logged, never rethrown, and callers get no success
     * flag.
     */
    suspend fun registrarCostoDomicilioEnContabilidad(pedidoId: Int, costo: Double) {
        withContext(Dispatchers.IO) {
            try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    """
                INSERT INTO contabilidad_domicilios 
                (pedido_id, restaurante_id, costo_domicilio, fecha_registro)
                VALUES (?, ?, ?, NOW())
            """.trimIndent(),
                    listOf(pedidoId, restauranteId, costo)
                ) { statement ->
                    val result = statement.executeUpdate()
                    if (result > 0) {
                        Log.d(TAG, "✅ Costo domicilio registrado en contabilidad: $${costo.toInt()}")
                    } else {
                        Log.w(TAG, "⚠️ No se pudo registrar costo domicilio en contabilidad")
                    }
                    result > 0
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error registrando costo domicilio en contabilidad: ${e.message}")
            }
        }
    }
    // ✅ MÉTODO PARA VERIFICAR SI YA SE REGISTRÓ EL COSTO
    suspend fun registrarCostoDomicilioSeguro(pedidoId: Int, costo: Double) {
        // A zero or negative cost records nothing.
        if (costo <= 0) return

        // Verificar si ya existe antes de registrar
        val yaExiste = withContext(Dispatchers.IO) {
            try {
                DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity,
                    "SELECT COUNT(*) as count FROM contabilidad_domicilios WHERE pedido_id = ?",
                    listOf(pedidoId)
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    // A result with no row also counts as not registered.
                    if (resultSet.next()) {
                        val count = resultSet.getInt("count")
                        Log.d(TAG, "🔍 Verificación costo domicilio - Pedido: $pedidoId, Registros: $count")
                        count > 0
                    } else false
                }.getOrThrow()
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error verificando costo domicilio: ${e.message}")
                false
            }
        }

        if (!yaExiste) {
            registrarCostoDomicilioEnContabilidad(pedidoId, costo)
        } else {
            Log.w(TAG, "⚠️ Costo domicilio YA registrado para pedido: $pedidoId")
        }
    }

}
