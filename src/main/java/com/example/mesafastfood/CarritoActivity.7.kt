package com.example.mesafastfood

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.Statement
import java.sql.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

data class CarritoItem(
    val productoId: Int,
    val nombre: String,
    val nombreProducto: String,
    var cantidad: Int,
    val precio: Double,
    val imagenUrl: String,
    val precioUnitario: Double,
    val subtotal: Double,
    val notas: String? = null
)

class CarritoActivity : AppCompatActivity() {

    val scope = CoroutineScope(Dispatchers.Main + Job())
    var datosUsuario: JSONObject? = null
    var mesaId = 0
    var restauranteId = 0
    var subtotal = 0.0
    var total = 0.0
    var total2=0.0
    var propina = 0.0
    var esMesero = false
    var meseroId = 0
    var esDomicilio = false
    var costoDomicilio = 0.0
    var aplicarImpuesto = false
    var actualizandoPropina = false
    var propinaMinimaActiva = false
    var carritoItems: List<CarritoItem> = mutableListOf()

    // Propiedades para distribución de propinas
    var tipoServicio: String = "mesa_autoservicio"
    var tipoPropina: String = "mesa"

    // ✅ Inserción transaccional
    suspend fun crearPedidoTransaccionalCompleto(
        emailUsuario: String,
        numeroComensales: Int,
        tipoPedido: String,
        notas: String,
        usuarioId: Int,
        estado: String,
        fecha: String
    ): Int {
        val startTime = System.currentTimeMillis()
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null

            try {
                try {
                    connection = DatabaseConnection.getConnection(this@CarritoActivity)

                    if (connection == null || connection.isClosed) {
                        Log.e("CarritoActivity", "❌ No se pudo obtener conexión")
                        return@withContext 0
                    }

                    // ✅ INICIAR TRANSACCIÓN
                    connection.autoCommit = false

                    try {
                        // 1. INSERTAR PEDIDO PRINCIPAL
                        val pedidoId = insertarPedido(
                            connection, emailUsuario, numeroComensales, tipoPedido,
                            notas, usuarioId, estado
                        )

                        if (pedidoId <= 0) {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error insertando pedido, haciendo rollback")
                            return@withContext 0
                        }

                        // 2. INSERTAR DETALLES (batch)
                        val detallesInsertados = insertarDetalles(connection, pedidoId)

                        if (!detallesInsertados) {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error en detalles, haciendo rollback")
                            return@withContext 0
                        }

                        // 3. REGISTRAR PROPINA (si aplica)
                        if (propina > 0) {
                            val propinaRegistrada = registrarPropinaConexion(connection, pedidoId, numeroComensales, propina)
                            if (!propinaRegistrada) {
                                Log.w("CarritoActivity", "⚠️ Error registrando propina, continuando...")
                            }
                        }

                        // 4. REGISTRAR CONTABILIDAD
                        registrarContabilidad(connection, pedidoId)

                        // ✅ COMMIT - TODO EXITOSO
                        connection.commit()

                        val endTime = System.currentTimeMillis()
                        Log.d("CarritoActivity", "✅ TRANSACCIÓN COMPLETADA en ${endTime - startTime}ms")

                        return@withContext pedidoId

                    } catch (e: Exception) {
                        // ✅ ROLLBACK EN CASO DE ERROR
                        try {
                            connection.rollback()
                            Log.e("CarritoActivity", "❌ Error en transacción: ${e.message}")
                        } catch (rollbackEx: Exception) {
                            Log.e("CarritoActivity", "❌ Error haciendo rollback: ${rollbackEx.message}")
                        }
                        Log.e("CarritoActivity", "❌ Error transaccional: ${e.message}")
                        return@withContext 0
                    }

                } catch (e: Exception) {
                    Log.e("CarritoActivity", "❌ Error transaccional: ${e.message}")
                    return@withContext 0
                } finally {
                    // Restaurar auto-commit y liberar conexión
                    try {
                        if (connection != null && !connection.isClosed) {
                            connection.autoCommit = true
                            DatabaseConnection.releaseConnection(connection)
                        }
                    } catch (e: Exception) {
                        Log.e("CarritoActivity", "❌ Error liberando conexión: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e("CarritoActivity", "❌ Error general en crearPedidoTransaccionalCompleto: ${e.message}")
                0
            }
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Solo la inserción del pedido (sin conexión propia)
    fun insertarPedido(
        connection: Connection,
        emailUsuario: String,
        numeroComensales: Int,
        tipoPedido: String,
        notas: String,
        usuarioId: Int,
        estado: String
    ): Int {
        return try {
            val fecha = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(java.util.Date())

            // ✅ RECOGER DATOS DE DOMICILIO DE LOS INTENTS
            val direccionDomicilio: String? = intent.getStringExtra("direccion_domicilio")
            val instruccionesDomicilio: String? = intent.getStringExtra("instrucciones_domicilio")
            val latitudDomicilio: Double = intent.getDoubleExtra("latitud_domicilio", 0.0)
            val longitudDomicilio: Double = intent.getDoubleExtra("longitud_domicilio", 0.0)

            val sql = buildInsertPedidoSql()

            val statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)

            statement.use {
                // ✅ ASIGNAR PARÁMETROS
                var paramIndex = 1

                statement.setString(paramIndex++, emailUsuario)        // 1
                statement.setInt(paramIndex++, mesaId)                 // 2
                statement.setInt(paramIndex++, numeroComensales)       // 3
                statement.setString(paramIndex++, tipoPedido)          // 4
                statement.setInt(paramIndex++, restauranteId)          // 5
                statement.setDouble(paramIndex++, total2)        // 6
                statement.setString(paramIndex++, tipoServicio)        // 7
                statement.setDouble(paramIndex++, subtotal)            // 8
                statement.setDouble(paramIndex++, total)               // 9
                statement.setString(paramIndex++, if (notas.isNotEmpty()) notas else null) // 10
                statement.setInt(paramIndex++, usuarioId)              // 11
                statement.setString(paramIndex++, estado)              // 12
                statement.setDouble(paramIndex++, propina)             // 13
                statement.setString(paramIndex++, fecha)               // 14
                statement.setString(paramIndex++, fecha)               // 15
                statement.setString(paramIndex++, fecha)               // 16

                // ✅ PARÁMETROS DE DOMICILIO
                if (esDomicilio) {
                    statement.setString(paramIndex++, direccionDomicilio)      // 17
                    statement.setString(paramIndex++, instruccionesDomicilio)  // 18

                    // Las coordenadas solo se asignan cuando hay latitud
                    if (latitudDomicilio != 0.0) {
                        statement.setDouble(paramIndex++, latitudDomicilio)    // 19
                        statement.setDouble(paramIndex, longitudDomicilio)     // 20
                    }
                }

                val affectedRows = statement.executeUpdate()

                if (affectedRows > 0) {
                    val generatedKeys = statement.generatedKeys
                    if (generatedKeys.next()) {
                        val pedidoId = generatedKeys.getInt(1)
                        Log.d("CarritoActivity", "✅ Pedido insertado - ID: $pedidoId")
                        return pedidoId
                    }
                }

                0
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando pedido: ${e.message}")
            0
        }
    }

    // ✅ FUNCIÓN AUXILIAR PARA ACTUALIZAR TIPO SERVICIO
    fun actualizarTipoServicio() {
        tipoServicio = when {
            esDomicilio -> "domicilio"
            esMesero && meseroId > 0 -> "mesa_mesero"
            else -> "mesa_autoservicio"
        }

        tipoPropina = when {
            esDomicilio -> "domicilio"
            else -> "mesa"
        }

        android.util.Log.d("CarritoActivity", "🎯 Tipo de servicio: $tipoServicio, Tipo propina: $tipoPropina")
    }

    fun mostrarNotificacionPedido(pedidoId: Int, estado: String, total: Double, numeroPedido: String) {
        try {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager

            // Crear canal de notificación (necesario para Android 8.0+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = android.app.NotificationChannel(
                    "canal_pedidos",
                    "Notificaciones de Pedidos",
                    android.app.NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(channel)
            }

            val notificationBuilder = androidx.core.app.NotificationCompat.Builder(this, "canal_pedidos")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("✅ Pedido Confirmado - $numeroPedido")
                .setContentText("Pedido #$pedidoId - Total: $${String.format("%.0f", total)}")
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)

            notificationManager.notify(pedidoId, notificationBuilder.build())

        } catch (e: Exception) {
            android.util.Log.e("CarritoActivity", "❌ Error enviando notificación local: ${e.message}")
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Determinar configuración de distribución
    fun getDistributionConfig(tipoServicio: String): ConfigDistribucion {
        return when (tipoServicio) {
            "mesa_mesero" -> ConfigDistribucion(
                tipoServicio = "mesa_mesero",
                porcentajeRestaurante = 80.0,
                porcentajeMesero = 20.0,
                porcentajeApp = 0.0,
                activo = true
            )
            "mesa_autoservicio" -> ConfigDistribucion(
                tipoServicio = "mesa_autoservicio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
            "domicilio" -> ConfigDistribucion(
                tipoServicio = "domicilio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
            else -> ConfigDistribucion(
                tipoServicio = "mesa_autoservicio",
                porcentajeRestaurante = 0.0,
                porcentajeMesero = 100.0,
                porcentajeApp = 0.0,
                activo = true
            )
        }
    }

    fun getTipDistribution(monto: Double): DistribucionPropina {
        // Toda la propina se asigna al restaurante
        return DistribucionPropina(
            montoTotal = monto,
            montoRestaurante = monto,
            montoMesero = 0.0,
            montoApp = 0.0,
            porcentajeRestaurante = 100.0,
            porcentajeMesero = 0.0,
            porcentajeApp = 0.0,
            tipoServicio = tipoServicio
        )
    }

    fun insertarDetalles(connection: Connection, pedidoId: Int): Boolean {
        return try {
            if (carritoItems.isEmpty()) return true

            val sql = """
            INSERT INTO detalles_pedido 
            (pedido_id, producto_id, cantidad, precio_unitario, subtotal, notas) 
            VALUES (?, ?, ?, ?, ?, ?)
        """.trimIndent()

            val statement = connection.prepareStatement(sql)

            statement.use {
                carritoItems.forEach { item ->
                    statement.setInt(1, pedidoId)
                    statement.setInt(2, item.productoId)
                    statement.setInt(3, item.cantidad)
                    statement.setDouble(4, item.precioUnitario)
                    statement.setDouble(5, item.subtotal)
                    statement.setString(6, item.notas)
                    statement.addBatch()
                }

                val results = statement.executeBatch()
                val insertedCount = results.count { it >= 0 }

                Log.d("CarritoActivity", "✅ Detalles batch: $insertedCount/${carritoItems.size} insertados")
                insertedCount == carritoItems.size
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error en batch detalles: ${e.message}")
            false
        }
    }

    // ✅ FUNCIÓN AUXILIAR: Construir SQL según tipo de pedido
    fun buildInsertPedidoSql(): String {
        return if (esDomicilio) {
            """INSERT INTO pedidos (
            cliente, mesa_numero, numero_comensales, tipo_pedido, restaurante_id, 
            total, tipo_servicio, subtotal, total_final, notas, usuario_id, 
            estado, propina_monto, costo_domicilio, tiempo_preparacion_minutos,
            fecha, hora, creado_en, direccion_entrega, instrucciones_entrega,
            ubicacion_lat, ubicacion_lon
        ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 5000, 20, ?, ?, ?, ?, ?, ?, ?)""".trimIndent()
        } else {
            """INSERT INTO pedidos (
            cliente, mesa_numero, numero_comensales, tipo_pedido, restaurante_id, 
            total, tipo_servicio, subtotal, total_final, notas, usuario_id, 
            estado, propina_monto, costo_domicilio, tiempo_preparacion_minutos,
            fecha, hora, creado_en, direccion_entrega, instrucciones_entrega,
            ubicacion_lat, ubicacion_lon
        ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 15, ?, ?, ?, NULL, NULL, NULL, NULL)""".trimIndent()
        }
    }

    // ✅ registrarPropinaConexion con inserción de domicilio
    fun registrarPropinaConexion(connection: Connection, pedidoId: Int, numeroComensales: Int, total: Double): Boolean {
        return try {
            val sql = """
        INSERT INTO propinas_transacciones 
        (pedido_id, usuario_id, restaurante_id, mesero_id, numero_comensales, 
         propina_total, tipo_servicio, procesado_distribucion) 
        VALUES (?, ?, ?, ?, ?, ?, ?, 0)
    """.trimIndent()

            val statement = connection.prepareStatement(sql)
            statement.setInt(1, pedidoId)
            statement.setInt(2, idfecha_entrega)
            statement.setInt(3, mesaId)

            if (meseroId > 0) {
                statement.setInt(4, meseroId)
            } else {
                statement.setNull(4, Types.INTEGER)
            }

            statement.setInt(5, numeroComensales)
            statement.setDouble(6, total)
            statement.setString(7, tipoPropina)

            val rowsAffected = statement.executeUpdate()
            val propinaInsertada = rowsAffected > 0

            if (propinaInsertada) {
                Log.d("CarritoActivity", "✅ Propina registrada: $$total para pedido $pedidoId")
            }

            // ✅ INSERTAR EN CUADRE_DOMICILIOS SI ES DOMICILIO
            if (esDomicilio) {
                val cuadreInsertado = registrarCuadreDomicilio(connection, pedidoId, total)
                if (cuadreInsertado) {
                    Log.d("CarritoActivity", "✅ Cuadre de domicilio registrado para pedido $pedidoId")
                }
            }

            // ✅ INSERTAR DISTRIBUCIÓN SI HAY PROPINA
            return insertDistribucionCompleta(connection, pedidoId, total)

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error registrando propina/cuadre: ${e.message}")
            false
        }
    }

    // ✅ FUNCIÓN: Insertar distribución completa (en la misma conexión)
    private fun insertDistribucionCompleta(connection: Connection, pedidoId: Int, propinaTotal: Double): Boolean {
        return try {
            val distribucion = getTipDistribution(propinaTotal)

            val sql = """
            INSERT INTO distribuciones_propina (
                pedido_id, tipo_propina, propina_monto, tipo_servicio,
                porcentaje_restaurante, porcentaje_mesero, porcentaje_app,
                monto_restaurante, monto_mesero, monto_app, restaurante_id, usuario_id
            ) VALUES (?, 'mesa', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimIndent()

            val statement = connection.prepareStatement(sql)
            statement.setInt(1, pedidoId)
            statement.setDouble(2, distribucion.montoTotal)
            statement.setString(3, distribucion.tipoServicio)
            statement.setDouble(4, distribucion.porcentajeRestaurante)
            statement.setDouble(5, distribucion.porcentajeMesero)
            statement.setDouble(6, distribucion.porcentajeApp)
            statement.setDouble(7, distribucion.montoRestaurante)
            statement.setDouble(8, distribucion.montoMesero)
            statement.setDouble(9, distribucion.montoApp)
            statement.setInt(10, restauranteId)
            statement.setInt(11, idfecha_entrega)

            val rowsAffected = statement.executeUpdate()
            rowsAffected > 0

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando distribución: ${e.message}")
            false
        }
    }

    // ✅ Registrar en cuadre_domicilios
    private fun registrarCuadreDomicilio(connection: Connection, pedidoId: Int, propinaTotal: Double): Boolean {
        return try {
            val sql = """
            INSERT INTO cuadre_domicilios 
            (pedido_id, usuario_id, restaurante_id, tipo_servicio, propina_generada, fecha) 
            VALUES (?, ?, ?, ?, ?, CURDATE())
        """.trimIndent()

            val statement = connection.prepareStatement(sql)
            statement.setInt(1, pedidoId)
            statement.setInt(2, idfecha_entrega)
            statement.setInt(3, restauranteId)
            statement.setString(4, "domicilio")
            statement.setDouble(5, propinaTotal)

            val rowsAffected = statement.executeUpdate()
            Log.d("CarritoActivity", "✅ Cuadre domicilios: $rowsAffected fila(s) insertada(s)")

            rowsAffected > 0

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error insertando en cuadre_domicilios: ${e.message}")
            false
        }
    }

    // Data classes para distribución
    data class ConfigDistribucion(
        val tipoServicio: String,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val porcentajeApp: Double,
        val activo: Boolean
    )
    data class DistribucionPropina(
        val montoTotal: Double,
        val montoRestaurante: Double,
        val montoMesero: Double,
        val montoApp: Double,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val porcentajeApp: Double,
        val tipoServicio: String
    )
}
