/*
 * Reads and updates restaurant orders in a SQL database over JDBC. Each public call switches to
 * the IO dispatcher, opens its own connection and closes it before returning. The update, detail
 * and single-order reads get their connection through obtenerConexionSegura and turn a missing
 * connection into false, an empty list or null. The per-restaurant listing calls
 * DatabaseConnection itself and throws instead. No state is kept between calls, so the methods can
 * run in any order. In the first three data methods an error is logged and gives the same fallback
 * value, which the caller cannot tell apart from a real empty or not-found result.
 */
package com.example.mesafastfood

import android.content.Context
import android.widget.Toast
import java.sql.Connection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton with no fields, so every call is independent and shares nothing but the
 * DatabaseConnection it asks for connections.
 */
object PedidoManager {

    // ✅ 1. FUNCIÓN BÁSICA DE CONEXIÓN
    suspend fun obtenerConexionSegura(context: Context): Connection? {
        // Returns whatever DatabaseConnection gives, null included; a non-null connection belongs
        // to the caller, which must close it.
        val connection = DatabaseConnection.getConnection(context)
        if (connection == null) {
            android.util.Log.e("PedidoManager", "❌ No se pudo obtener conexión a la base de datos")
        }
        return connection
    }

    // ✅ 2. FUNCIÓN PARA ACTUALIZAR ESTADO DE PEDIDO
    suspend fun actualizarEstadoPedido(context: Context, idPedido: Int, nuevoEstado: String): Boolean {
        // Runs on Dispatchers.IO because JDBC calls block the thread; withContext returns the
        // block's last value, success.
        return withContext(Dispatchers.IO) {
            // Without a connection the method returns false and never touches the database, the
            // same result as an update that matched no row.
            val connection = obtenerConexionSegura(context) ?: return@withContext false
            var success = false

            try {
                // actualizado_en is stamped by the database clock through NOW(), not by the device
                // time.
                val stmt = connection.prepareStatement("UPDATE pedidos SET estado=?, actualizado_en=NOW() WHERE id_pedido=?")
                // use closes the statement even if executeUpdate throws, and the lambda's last
                // value, actualizado, becomes success.
                success = stmt.use {
                    stmt.setString(1, nuevoEstado)
                    stmt.setInt(2, idPedido)
                    val updated = stmt.executeUpdate()
                    // executeUpdate returns the count of changed rows, so an id_pedido with no
                    // row, e.g. 999, gives 0 and the method returns false.
                    val actualizado = updated > 0

                    // A successful update always writes the general log, and only "llegando",
                    // "confirmado" and "en_camino" add a second tracking line; any other state,
                    // such as "listo", gets only the first.
                    if (actualizado) {
                        android.util.Log.d("PedidoManager", "✅ Estado actualizado → Pedido $idPedido ($nuevoEstado)")

                        // LOGS ESPECÍFICOS PARA SEGUIMIENTO
                        when (nuevoEstado) {
                            "llegando" -> android.util.Log.d("PedidoManager", "📍 PEDIDO LLEGANDO: $idPedido")
                            "confirmado" -> android.util.Log.d("PedidoManager", "📋 PEDIDO CONFIRMADO: $idPedido")
                            "en_camino" -> android.util.Log.d("PedidoManager", "🚚 PEDIDO EN CAMINO: $idPedido")
                        }
                    }
                    actualizado
                }
            } catch (e: Exception) {
                // On any exception success keeps its initial false, and the message is both logged
                // and shown to the user.
                android.util.Log.e("PedidoManager", "❌ Error actualizando estado: ${e.message}", e)
                // A Toast has to be shown from the main thread, so it is launched on
                // Dispatchers.Main from this IO context; the method returns without waiting for
                // it.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            } finally {
                // finally closes the connection whether the update matched a row, matched none or
                // threw.
                connection.close()
            }

            success
        }
    }

    // ✅ 3. FUNCIÓN PARA OBTENER DETALLES DE PEDIDO
    suspend fun obtenerDetallesPedido(context: Context, pedidoId: Int): List<DetallePedido> {
        return withContext(Dispatchers.IO) {
            // A missing connection gives an empty list, the same as an order that has no detail
            // rows.
            val connection = obtenerConexionSegura(context) ?: return@withContext emptyList()
            val detalles = mutableListOf<DetallePedido>()

            try {
                // The INNER JOIN drops detail lines whose producto_id has no row in productos, so
                // they never appear; producto_nombre comes from that join.
                val query = """
                SELECT dp.id_detalle, dp.pedido_id, dp.producto_id, dp.cantidad,
                       dp.precio_unitario, dp.subtotal, dp.notas, dp.creado_en,
                       p.nombre AS producto_nombre
                FROM detalles_pedido dp
                INNER JOIN productos p ON dp.producto_id = p.id_producto
                WHERE dp.pedido_id = ?
        """.trimIndent()

                val stmt = connection.prepareStatement(query)
                // Closing the statement at the end of use also closes the result set it produced.
                stmt.use {
                    stmt.setInt(1, pedidoId)
                    val rs = stmt.executeQuery()

                    // Rows are appended one by one and the catch below does not clear the list, so
                    // an exception partway returns the rows read before it.
                    while (rs.next()) {
                        // getInt and getDouble give 0 for an SQL NULL while getString gives null,
                        // so notas and creadoEn may be null but the numeric fields never are.
                        detalles.add(
                            DetallePedido(
                                idDetalle = rs.getInt("id_detalle"),
                                pedidoId = rs.getInt("pedido_id"),
                                productoId = rs.getInt("producto_id"),
                                cantidad = rs.getInt("cantidad"),
                                precioUnitario = rs.getDouble("precio_unitario"),
                                subtotal = rs.getDouble("subtotal"),
                                notas = rs.getString("notas"),
                                creadoEn = rs.getString("creado_en"),
                                productoNombre = rs.getString("producto_nombre")
                            )
                        )
                    }
                }

                android.util.Log.d("PedidoManager", "✅ ${detalles.size} detalles cargados para pedido $pedidoId")
            } catch (e: Exception) {
                android.util.Log.e("PedidoManager", "❌ Error obteniendo detalles: ${e.message}", e)
            } finally {
                connection.close()
            }

            // Returned on every path that got a connection: the full list, a partial list after an
            // error, or an empty one.
            detalles
        }
    }

    // ✅ 4. FUNCIÓN PARA OBTENER PEDIDO POR ID
    suspend fun obtenerPedidoPorId(context: Context, pedidoId: Int): Pedido? {
        return withContext(Dispatchers.IO) {
            // Null here means no connection; null is also returned for an unknown id or an error,
            // and callers cannot tell which happened.
            val connection = obtenerConexionSegura(context) ?: return@withContext null

            try {
                // p.* brings every pedidos column and numero_mesa comes from mesas; because of the
                // INNER JOIN an order whose mesa_id matches no table comes back null, just like an
                // unknown id.
                val stmt = connection.prepareStatement("""
                    SELECT p.*, m.numero_mesa
                    FROM pedidos p
                    INNER JOIN mesas m ON p.mesa_id = m.id_mesa
                    WHERE p.id_pedido = ?
                """.trimIndent())

                stmt.use {
                    stmt.setInt(1, pedidoId)
                    val rs = stmt.executeQuery()

                    // Only the first row is read. estado_pago falls back to "pendiente" when NULL,
                    // and numero_mesa is turned into text, e.g. 7 becomes "7".
                    if (rs.next()) {
                        // Manejo seguro del campo turno
                        val turno = try {
                            // turno is read as a raw object because the driver may return a
                            // numeric type or text; a numeric 12 becomes 12, the text "15" becomes
                            // 15, and text such as "A3" or any other type becomes null.
                            val turnoValue = rs.getObject("turno")
                            when (turnoValue) {
                                null -> null
                                is Number -> turnoValue.toInt()
                                is String -> turnoValue.toIntOrNull()
                                else -> null
                            }
                        } catch (e: Exception) {
                            // A failing read of turno is logged and treated as null, so the rest
                            // of the order is still built.
                            android.util.Log.e("PedidoManager", "❌ Error leyendo turno: ${e.message}")
                            null
                        }

                        // Crear y retornar el pedido
                        Pedido(
                            idPedido = rs.getInt("id_pedido"),
                            codigoPedido = rs.getString("codigo_pedido"),
                            mesaId = rs.getInt("mesa_id"),
                            usuarioId = rs.getInt("usuario_id"),
                            emailUsuario = rs.getString("email_usuario"),
                            tokenNotificacion = rs.getString("token_notificacion"),
                            restauranteId = rs.getInt("restaurante_id"),
                            fecha = rs.getString("fecha"),
                            estado = rs.getString("estado"),
                            total = rs.getDouble("total"),
                            tipoPedido = rs.getString("tipo_pedido"),
                            subtotal = rs.getDouble("subtotal"),
                            impuestos = rs.getDouble("impuestos"),
                            notas = rs.getString("notas"),
                            creadoEn = rs.getString("creado_en"),
                            actualizadoEn = rs.getString("actualizado_en"),
                            tiempoEstimado = rs.getInt("tiempo_estimado"),
                            turno = turno,
                            hora_llegada = rs.getString("hora_llegada"),
                            estadoPago = rs.getString("estado_pago") ?: "pendiente",
                            numeroMesa = rs.getInt("numero_mesa").toString()
                        )
                    } else {
                        // No row for this id gives null without any log entry.
                        null
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("PedidoManager", "❌ Error obteniendo pedido: ${e.message}", e)
                null
            } finally {
                // The connection is closed after the result is computed, on the found, not-found
                // and error paths alike.
                connection.close()
            }
        }
    }

    // ✅ 5. FUNCIÓN PARA OBTENER TODOS LOS PEDIDOS POR RESTAURANTE
    suspend fun obtenerPedidosPorRestaurante(context: Context, restauranteId: Int, estados: List<String>): List<Pedido> {
        return withContext(Dispatchers.IO) {
            // Rows collect here and are returned only if the whole read finishes without an
            // exception.
            val pedidos = mutableListOf<Pedido>()

            try {
                android.util.Log.d("PedidoManager", "🔍 OBTENIENDO PEDIDOS PARA RESTAURANTE: $restauranteId")
                // This calls DatabaseConnection directly, so a null connection is logged at the
                // else branch below and thrown to the caller.
                val connection = DatabaseConnection.getConnection(context)

                if (connection != null) connection.use {
                    // The IN list gets one "?" per state, so ["pendiente","listo"] becomes "IN
                    // (?,?)". An empty estados list gives "IN ()", which is invalid SQL; the
                    // resulting exception is thrown to the caller.
                    val query = """
                SELECT 
                    id_pedido, 
                    codigo_pedido, 
                    mesa_id, 
                    usuario_id, 
                    email_usuario, 
                    token_notificacion, 
                    restaurante_id, 
                    fecha, 
                    estado, 
                    total, 
                    tipo_pedido, 
                    subtotal, 
                    impuestos, 
                    notas, 
                    creado_en, 
                    actualizado_en, 
                    tiempo_estimado, 
                    turno,  -- ✅ AÑADIDO: CAMPO TURNO
                    hora_llegada,  -- ✅ AÑADIDO: HORA LLEGADA (si está en tu BD)
                    estado_pago,
                    propina,
                    direccion_domicilio,
                    instrucciones_domicilio,
                    id_domiciliario_asignado,
                    estado_domiciliario
                FROM pedidos 
                WHERE restaurante_id = ? 
                AND estado IN (${estados.joinToString(",") { "?" }})
                ORDER BY creado_en DESC
            """.trimIndent()

                    val stmt = connection.prepareStatement(query)
                    // Parameter 1 is always the restaurant id, so the states have to start at
                    // index 2.
                    stmt.setInt(1, restauranteId)

                    // States fill parameters 2 onward in list order, e.g. ["pendiente","listo"]
                    // sets 2 to "pendiente" and 3 to "listo".
                    estados.forEachIndexed { index, estado ->
                        stmt.setString(index + 2, estado)
                    }

                    // Rows arrive newest first, as ordered by creado_en in the query.
                    val rs = stmt.executeQuery()
                    // pedidoCount ends equal to pedidos.size and feeds only the summary log.
                    var pedidoCount = 0

                    while (rs.next()) {
                        pedidoCount++
                        val codigo = rs.getString("codigo_pedido")
                        val estado = rs.getString("estado")
                        // A NULL estado_pago becomes "pendiente", the same default used in
                        // obtenerPedidoPorId.
                        val estadoPago = rs.getString("estado_pago") ?: "pendiente"

                        // Obtener turno con manejo seguro
                        val turno = try {
                            // Same conversion as in obtenerPedidoPorId, with extra logs for a NULL
                            // turno and for an unknown type, which is named by its class.
                            val turnoObj = rs.getObject("turno")
                            if (turnoObj == null) {
                                android.util.Log.d("PedidoManager", "📭 Turno NULL para $codigo")
                                null
                            } else if (turnoObj is Number) {
                                turnoObj.toInt()
                            } else if (turnoObj is String) {
                                turnoObj.toIntOrNull()
                            } else {
                                android.util.Log.w("PedidoManager", "⚠️ Tipo de turno desconocido para $codigo: ${turnoObj::class.java.name}")
                                null
                            }
                        } catch (e: Exception) {
                            android.util.Log.e("PedidoManager", "❌ Error leyendo turno para $codigo: ${e.message}")
                            null
                        }

                        android.util.Log.d("PedidoManager", "📦 Pedido $codigo - Turno: $turno")

                        // This query does not join mesas, so numeroMesa is set to the literal "?".
                        // Unlike obtenerPedidoPorId it also fills propina and the delivery fields,
                        // where a NULL id_domiciliario_asignado reads as 0 and a NULL propina as
                        // 0.0.
                        val pedido = Pedido(
                            idPedido = rs.getInt("id_pedido"),
                            codigoPedido = codigo,
                            mesaId = rs.getInt("mesa_id"),
                            usuarioId = rs.getInt("usuario_id"),
                            emailUsuario = rs.getString("email_usuario"),
                            tokenNotificacion = rs.getString("token_notificacion"),
                            restauranteId = rs.getInt("restaurante_id"),
                            fecha = rs.getString("fecha"),
                            estado = estado,
                            total = rs.getDouble("total"),
                            tipoPedido = rs.getString("tipo_pedido"),
                            subtotal = rs.getDouble("subtotal"),
                            impuestos = rs.getDouble("impuestos"),
                            notas = rs.getString("notas"),
                            creadoEn = rs.getString("creado_en"),
                            actualizadoEn = rs.getString("actualizado_en"),
                            tiempoEstimado = rs.getInt("tiempo_estimado"),
                            turno = turno,
                            hora_llegada = rs.getString("hora_llegada"),
                            propina = rs.getDouble("propina"),
                            direccionDomicilio = rs.getString("direccion_domicilio"),
                            instruccionesDomicilio = rs.getString("instrucciones_domicilio"),
                            idDomiciliarioAsignado = rs.getInt("id_domiciliario_asignado"),
                            estadoDomiciliario = rs.getString("estado_domiciliario"),
                            estadoPago = estadoPago,
                            numeroMesa = "?"
                        )

                        pedidos.add(pedido)
                    }

                    android.util.Log.d("PedidoManager", "📊 RESUMEN PEDIDOS CARGADOS: $pedidoCount pedidos")

                    // LOG DETALLADO DE CADA PEDIDO PARA VERIFICAR
                    pedidos.forEachIndexed { index, pedido ->
                        android.util.Log.d("PedidoManager", "${index + 1}. ${pedido.codigoPedido} - Turno: ${pedido.turno} - Estado: ${pedido.estado}")
                    }

                    // The result set and statement are not in use blocks, so they are closed here
                    // once reading has finished.
                    rs.close()
                    stmt.close()
                    connection.close()
                } else {
                    // Reached only when DatabaseConnection returned null; the thrown exception
                    // passes through the catch below to the caller.
                    android.util.Log.e("PedidoManager", "❌ No se pudo obtener conexión a la base de datos")
                    throw Exception("No se pudo obtener conexión a la base de datos")
                }
            } catch (e: Exception) {
                android.util.Log.e("PedidoManager", "❌ ERROR OBTENIENDO PEDIDOS: ${e.message}", e)
                // Any failure throws away the rows already read and reaches the caller, so callers
                // never see a partial or empty result in its place.
                throw e
            }

            // Reached only when no exception was thrown; the list is empty when no order of this
            // restaurant has one of the given states.
            pedidos
        }
    }}
