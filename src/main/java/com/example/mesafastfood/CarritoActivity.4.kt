package com.example.mesafastfood

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {
    // Views principales
    private lateinit var tvMesaInfo: TextView; private lateinit var textTotal: TextView; private lateinit var actionButton: Button
    private lateinit var btnConfirmarPedido: Button; private lateinit var editNotasPedido: EditText; private lateinit var progressBar: ProgressBar; private lateinit var editPropina: EditText
    // Datos / estado base
    private var mesaId: Int = 0; private var restauranteId: Int = 0; private var datosUsuario: JSONObject? = null; private var carritoItems = mutableListOf<CarritoItem>(); private val scope = CoroutineScope(Dispatchers.Main + Job()); private var subtotal: Double = 0.0; private var total: Double = 0.0; private var total2: Double = 0.0; private var propina = 0.0; private var esMesero = false; private var meseroId = 0; private var esDomicilio = false; private var costoDomicilio = 0.0; private var aplicarImpuesto = false; private var tipoServicio = "mesa_autoservicio"
    // Estados varios (incluye propinaMinima usada en cálculos)
    private var propinaMinima: Double = 0.0; private var actualizandoPropina = false; private var propinaMinimaActiva = false

    private fun showStatus(progress: Int, status: String) {
        // Posts to the main thread so this can be called from IO coroutines.
        runOnUiThread {
            actualizarProgreso(progress, status)
        }
    }

    private fun verificarCoordenadasDomicilio() {
        if (!esDomicilio) return
        
        val direccion = intent.getStringExtra("direccion_domicilio")
        val latitud = intent.getDoubleExtra("latitud_domicilio", 0.0)
        val longitud = intent.getDoubleExtra("longitud_domicilio", 0.0)
        
        Log.d("CarritoActivity", "🔍 VERIFICACIÓN COORDENADAS:")
        Log.d("CarritoActivity", "📍 Dirección: $direccion")
        Log.d("CarritoActivity", "🎯 Latitud: $latitud, Longitud: $longitud")
        Log.d("CarritoActivity", "✅ Coordenadas válidas: ${latitud != 0.0 && longitud != 0.0}")
        
        // A coordinate of exactly 0.0 is read as missing, because it is the default when the extra
        // is absent. This only logs and never blocks the order.
        if (latitud == 0.0 || longitud == 0.0) {
            Log.w("CarritoActivity", "⚠️ DOMICILIO SIN COORDENADAS VÁLIDAS")
        }
    }

    private fun showAlert(progress: Int, status: String) {
        runOnUiThread {
            actualizarProgresoConfirmacion(progress, status)
        }
    }

    private suspend fun verificarPropinaYaRegistrada(idPedido: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val query = "SELECT COUNT(*) as count FROM pedidos_propina WHERE id_pedido = ?"
                val params = listOf(idPedido)
                
                val tieneRegistro = DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity, query, params
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    if (resultSet.next()) {
                        val count = resultSet.getInt("count")
                        Log.d("CarritoActivity", "🔍 Verificación duplicados - Pedido: $idPedido, Registros existentes: $count")
                        count > 0
                    } else {
                        false
                    }
                }.getOrThrow()
                
                return@withContext tieneRegistro
                
            } catch (e: Exception) {
                // Any failure reports false, the same answer as "no tip recorded yet".
                Log.e("CarritoActivity", "❌ Error verificando duplicados: ${e.message}")
                false
            }
        }
    }

    private fun returnCartResult() {
        val resultIntent = Intent()
        // Each item is encoded as productoId|nombre|cantidad|precio|subtotal|notas in that order,
        // and null notes become an empty string.
        val carritoActualizado = ArrayList(
            carritoItems.map { item ->
                "${item.productoId}|${item.productoNombre}|${item.cantidad}|${item.precioUnitario}|${item.subtotal}|${item.notas ?: ""}"
            }
        )
        resultIntent.putStringArrayListExtra("carrito_actualizado", carritoActualizado)
        resultIntent.putExtra("aplicar_impuesto", aplicarImpuesto)
        resultIntent.putExtra("restaurante_id", restauranteId)
        resultIntent.putExtra("es_mesero", esMesero)
        resultIntent.putExtra("mesero_id", meseroId)
        // The result extras must be set before finish() for the caller to receive them.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // Búsqueda de propina mínima como FALLBACK
    private suspend fun buscarPropinaMinimaFallback(): Double {
        return withContext(Dispatchers.IO) {
            try {
                val query = """
                    SELECT propina_minima, tipo_pedido, descripcion 
                    FROM config_propina_minima 
                    WHERE activo = 1 
                    ORDER BY id_config DESC 
                    LIMIT 1
                """.trimIndent()
                
                val params = emptyList<Any>()
                
                val propinaMinima = DatabaseConnection.executeQuerySimple(
                    this@CarritoActivity, query, params
                ) { statement ->
                    val resultSet = statement.executeQuery()
                    // The newest active row, by highest id_config, wins. A missing row, a
                    // non-positive value or any error all yield 0.0.
                    if (resultSet.next()) {
                        val propina = resultSet.getDouble("propina_minima")
                        val tipoPedido = resultSet.getString("tipo_pedido")
                        val descripcion = resultSet.getString("descripcion")
                        
                        Log.d("CarritoActivity", "🔄 Valor de fallback encontrado:")
                        Log.d("CarritoActivity", "   📌 Tipo: '$tipoPedido'")
                        Log.d("CarritoActivity", "   💰 Valor: $${String.format("%.0f", propina)} COP")
                        Log.d("CarritoActivity", "   📝 Descripción: $descripcion")
                        
                        // Solo se acepta un valor positivo
                        if (propina > 0) {
                            // This returns from the query lambda only, so a positive value becomes
                            // the result.
                            return@executeQuerySimple propina
                        }
                    }
                    Log.w("CarritoActivity", "⚠️ No se encontraron configuraciones de propina activas")
                    0.0
                }.getOrThrow()
                
                return@withContext propinaMinima
                
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error en búsqueda de fallback: ${e.message}")
                0.0 // En caso de error forzar propina = 0
            }
        }
    }

    private suspend fun buscarNumeroMesaOptimizado(context: Context, mesaId: Int): String = withContext(Dispatchers.IO) {
        try {
            val queryOptimizada = "SELECT numero FROM mesas WHERE id_mesa = ? LIMIT 1"
            
            DatabaseConnection.executeQuerySimple(
                context, queryOptimizada, listOf(mesaId)
            ) { statement ->
                val resultSet = statement.executeQuery()
                // The table number comes back as "?" when no row matches or the query fails.
                if (resultSet.next()) {
                    resultSet.getString("numero")
                } else {
                    "?"
                }
            }.getOrThrow()
        } catch (e: Exception) {
            return@withContext "?"
        }
    }

    private suspend fun calcularDistribucionPropina(propinaTotal: Double): DistribucionPropina = withContext(Dispatchers.IO) {
        try {
            val query = """
                SELECT tipo_servicio, porcentaje_mesero, porcentaje_app, 
                       porcentaje_restaurante, activo 
                FROM config_distribucion_propinas 
                WHERE tipo_servicio = ? AND activo = 1
                LIMIT 1
            """.trimIndent()
            
            val params = listOf(tipoServicio)
            
            val configDistribucion = DatabaseConnection.executeQuerySimple(
                this@CarritoActivity, query, params
            ) { statement ->
                val rs = statement.executeQuery()
                if (rs.next()) {
                    ConfigDistribucion(
                        tipoServicio = rs.getString("tipo_servicio"),
                        porcentajeMesero = rs.getDouble("porcentaje_mesero"),
                        porcentajeApp = rs.getDouble("porcentaje_app"),
                        porcentajeRestaurante = rs.getDouble("porcentaje_restaurante"),
                        activo = rs.getBoolean("activo")
                    )
                } else {
                    // Usar configuración por defecto si no se encuentra la específica
                    getDistributionConfig(this@CarritoActivity.tipoServicio)
                }
            }.getOrThrow()
            
            // Calcular montos basados en los porcentajes obtenidos
            val fee = (propinaTotal * configDistribucion.porcentajeApp) / 100.0
            val restaurantShare = (propinaTotal * configDistribucion.porcentajeRestaurante) / 100.0
            val waiterShare = (propinaTotal * configDistribucion.porcentajeMesero) / 100.0
            
            DistribucionPropina(
                propinaTotal = propinaTotal,
                deliveryFee = fee,
                restaurantTip = restaurantShare,
                waiterTip = waiterShare,
                porcentajeApp = configDistribucion.porcentajeApp,
                porcentajeRestaurante = configDistribucion.porcentajeRestaurante,
                porcentajeMesero = configDistribucion.porcentajeMesero,
                tipoServicio = this@CarritoActivity.tipoServicio
            )
            
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error calculando distribución: ${e.message}")
            // Devolver distribución por defecto en caso de error
            getTipDistribution(propinaTotal)
        }
    }

    // 🧮 FUNCIÓN CALCULAR TOTALES
    private fun calcularTotales() {
        val startTime = System.currentTimeMillis()
        
        subtotal = carritoItems.sumOf { it.subtotal }
        
        // Obtener propina del usuario
        val propinaTexto = editPropina.text.toString()
        // Empty or unparseable text keeps the previous propina instead of resetting it to zero.
        val propinaUsuario = propinaTexto.toDoubleOrNull() ?: propina
        
        // Aplicar propina mínima si es necesario
        if (esDomicilio && propinaMinimaActiva && propinaMinima > 0) {
            // The minimum applies only to delivery orders with an active, positive minimum. An
            // empty or zero entry is still charged the minimum, but the field text is left as
            // typed.
            propina = max(propinaUsuario, propinaMinima)
            
            // The field is rewritten only when the user typed a positive amount below the minimum.
            // For example, 1000 against a 3000 minimum shows 3000.
            if (propinaUsuario < propinaMinima && propinaUsuario > 0) {
                // actualizandoPropina is true only while this setText runs, so anything reading it
                // can tell this edit apart from the user's typing.
                actualizandoPropina = true
                editPropina.setText(propinaMinima.toInt().toString())
                // Keeps the cursor at the end after the text is replaced.
                editPropina.setSelection(editPropina.text.length)
                actualizandoPropina = false
            }
        } else {
            propina = propinaUsuario
        }
        
        // Incluir domicilio en el subtotal
        val subtotalConDomicilio = subtotal + if (esDomicilio) costoDomicilio else 0.0
        val aplicandoImpuesto = aplicarImpuesto
        
        // Calcular impuesto (19%) sobre el subtotal con domicilio
        total = if (aplicandoImpuesto) subtotalConDomicilio * 0.19 else 0.0
        
        // total2 = subtotal CON domicilio + impuesto + propina
        total2 = if (esDomicilio) {
            subtotal + costoDomicilio + total + propina
        } else {
            subtotal + total + propina
        }
        
        actualizarResumenPedido()
        
        val endTime = System.currentTimeMillis()
        // Timing is logged only when a recalculation takes longer than 10 ms.
        if (endTime - startTime > 10) {
            Log.d("CarritoActivity", "⏱️ calcularTotales tomó ${endTime - startTime}ms")
        }
    }

    // Cálculo rápido inicial de totales (sin impuestos)
    private fun calcularTotalesRapido() {
        // 1. CALCULAR SUBTOTAL
        subtotal = carritoItems.sumOf { it.subtotal }
        
        // 2. OBTENER PROPINA
        val propinaTexto = editPropina.text.toString()
        // Empty or unparseable tip text defaults to 2000 here. Unlike calcularTotales, no tax or
        // minimum tip is applied.
        val propinaUsuario = if (propinaTexto.isNotEmpty()) {
            propinaTexto.toDoubleOrNull() ?: 2000.0
        } else {
            2000.0
        }
        propina = propinaUsuario
        
        // 3. CALCULAR TOTAL2 = subtotal CON domicilio + propina (SIN impuestos)
        val subtotalConDomicilio = if (esDomicilio) subtotal + costoDomicilio else subtotal
        // total2 here omits tax, so it can differ from the full calculation until calcularTotales
        // runs.
        total2 = subtotalConDomicilio + propina
        
        // 4. ACTUALIZAR UI INMEDIATAMENTE
        actualizarResumenPedido()
        
        Log.d("CarritoActivity", "⚡ CÁLCULO RÁPIDO INICIAL - Total: $${total2.toInt()}")
    }

}
