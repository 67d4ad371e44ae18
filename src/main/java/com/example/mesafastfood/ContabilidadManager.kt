/*
 * Records sales and settles the tips a restaurant owes, running SQL through a JDBC connection from
 * DatabaseConnection against the contabilidad_ventas, pedidos_propina, restaurantes and
 * pagos_propinas tables. Every public function suspends onto Dispatchers.IO, and each database
 * step opens its own connection. Exceptions are caught and logged, and the caller gets a false, a
 * default object or a zero-filled JSON instead. The payment flow chains the functions:
 * obtenerResumenPagoConDescuento finds the pending amount, reads lifetime totals from
 * obtenerReportePropinas and splits the amount with calcularMontoSegunPlan. registrarPagoExitoso
 * then stores the payment, calls marcarPropinasComoPagadas, which calls
 * verificarEstadoRestaurante, and resets the restaurant's debt columns.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state between calls, so the functions can be called in any order; the only fixed
 * sequence is the one inside registrarPagoExitoso.
 */
object ContabilidadManager {

    /**
     * Inserts one row per sale with estado fixed to completada. It returns true only when the
     * insert reports at least one affected row. A null connection and any exception both yield
     * false, so callers cannot tell a missing connection from a failed insert.
     */
    suspend fun registrarVenta(
        context: Context,
        restauranteId: Int,
        pedidoId: Int,
        total: Double,
        subtotal: Double,
        impuestos: Double,
        propina: Double,
        tipoPedido: String = "mesa"
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext false

                try {
                // The timestamp comes from the device clock and default locale, not from the
                // database server, and is bound as a plain string parameter.
                val fecha = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

                val sql = """
                    INSERT INTO contabilidad_ventas (
                        restaurante_id, pedido_id, total, subtotal, impuestos, 
                        propina, tipo_pedido, fecha_venta, estado
                    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'completada')
                """.trimIndent()

                // use closes the statement, and the outer finally closes the connection even when
                // the return inside this block leaves withContext early.
                connection.prepareStatement(sql).use { statement ->
                    statement.setInt(1, restauranteId)
                    statement.setInt(2, pedidoId)
                    statement.setDouble(3, total)
                    statement.setDouble(4, subtotal)
                    statement.setDouble(5, impuestos)
                    statement.setDouble(6, propina)
                    statement.setString(7, tipoPedido)
                    statement.setString(8, fecha)

                    val filasInsertadas = statement.executeUpdate()

                    val exito = filasInsertadas > 0

                    if (exito) {
                        Log.d("ContabilidadManager", "✅ Venta registrada en contabilidad: Pedido #$pedidoId - Total: $$total")
                    } else {
                        Log.e("ContabilidadManager", "❌ Error registrando venta en contabilidad")
                    }

                    return@withContext exito
                }
                } finally { connection.close() }

            } catch (e: Exception) {
                Log.e("ContabilidadManager", "💥 Error registrando venta: ${e.message}")
                return@withContext false
            }
        }
    }
    /**
     * Only logs and changes no data. It sums the amount of tip rows dated before today that have
     * nothing paid, and writes a warning when that sum is positive. It returns nothing, so callers
     * cannot act on the result.
     */
    suspend fun verificarEstadoRestaurante(context: Context, restauranteId: Int) {
        withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                connection?.let { conn ->
                    val sql = """
                SELECT 
                    SUM(CASE WHEN fecha < CURRENT_DATE() AND (monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END) as vencidas
                FROM pedidos_propina 
                WHERE id_restaurante = ?
            """.trimIndent()

                    conn.prepareStatement(sql)?.use { statement ->
                        statement.setInt(1, restauranteId)
                        val resultSet = statement.executeQuery()

                        if (resultSet.next()) {
                            // When no rows match, SUM yields SQL NULL, which getDouble reads as
                            // 0.0, so no warning is logged.
                            val vencidas = resultSet.getDouble("vencidas")

                            if (vencidas > 0) {
                                Log.w(
                                    "ContabilidadManager",
                                    "🚨 RESTAURANTE $restauranteId TIENE PROPINAS VENCIDAS: $$vencidas - BLOQUEO INMINENTE"
                                )
                            }
                        }
                    }

                    conn.close()
                }
            } catch (e: Exception) {
                Log.e("ContabilidadManager", "Error verificando estado restaurante: ${e.message}")
            }
        }
    }

    /**
     * Splits montoOriginal between the app and the restaurant using the percentage pair stored for
     * the restaurant's modo_pago. Outside the procesado plans, both percentages are read as
     * stored, so the two shares need not add up to 100.
     */
    suspend fun calcularMontoSegunPlan(
        context: Context,
        restauranteId: Int,
        montoOriginal: Double
    ): CalculoMontoPago {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                // Without a connection, the result matches what the normal path builds at a 100/0
                // split: the whole amount goes to the app, with plan desconocido.
                if (connection == null) {
                    return@withContext CalculoMontoPago(
                        montoOriginal,
                        montoOriginal,
                        100.0,
                        0.0,
                        0.0,
                        "desconocido",
                        montoOriginal,
                        0.0,
                        montoOriginal
                    )
                }

                try {
                // These defaults survive when no restaurant row is found, so an unknown id charges
                // the full amount to the app.
                var porcentajeApp = 100.0
                var porcentajeRestaurante = 0.0
                var plan = "desconocido"

                val sql = """
                    SELECT 
                        modo_pago,
                        porcentaje_compartido_app,
                        porcentaje_compartido_restaurante,
                        porcentaje_app_gratuito,
                        porcentaje_restaurante_gratuito,
                        porcentaje_app_premium,
                        porcentaje_restaurante_premium,
                        porcentaje_app_oro,
                        porcentaje_restaurante_oro,
                        porcentaje_app_procesado,
                        porcentaje_restaurante_procesado,
                        minimo_propina_diaria
                    FROM restaurantes 
                    WHERE id_restaurante = ?
                """.trimIndent()

                connection.prepareStatement(sql).use { statement ->
                    statement.setInt(1, restauranteId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        // A null modo_pago is treated as gratuito. Any value not listed in the
                        // when, including an empty string, falls to the compartido columns.
                        val modoPago = resultSet.getString("modo_pago") ?: "gratuito"
                        plan = modoPago

                        when (modoPago) {
                            "gratuito" -> {
                                porcentajeApp = resultSet.getDouble("porcentaje_app_gratuito")
                                porcentajeRestaurante = resultSet.getDouble("porcentaje_restaurante_gratuito")
                            }
                            "premium" -> {
                                porcentajeApp = resultSet.getDouble("porcentaje_app_premium")
                                porcentajeRestaurante = resultSet.getDouble("porcentaje_restaurante_premium")
                            }
                            "oro" -> {
                                porcentajeApp = resultSet.getDouble("porcentaje_app_oro")
                                porcentajeRestaurante = resultSet.getDouble("porcentaje_restaurante_oro")
                            }
                            "procesado", "procesado_forzado" -> {
                                // getDouble returns 0.0 for NULL, so either wasNull or the zero
                                // check sends the app share to 100. For example, a stored 85 gives
                                // 85 and 15, while a stored 0 or NULL gives 100 and 0.
                                val appProcesado = resultSet.getDouble("porcentaje_app_procesado")
                                porcentajeApp = if (resultSet.wasNull() || appProcesado == 0.0) 100.0 else appProcesado
                                // Only the procesado plans derive the restaurant share, and it is
                                // always the complement of the app share.
                                porcentajeRestaurante = 100.0 - porcentajeApp
                            }
                            else -> {
                                porcentajeApp = resultSet.getDouble("porcentaje_compartido_app")
                                porcentajeRestaurante = resultSet.getDouble("porcentaje_compartido_restaurante")
                            }
                        }

                        Log.d("ContabilidadManager",
                            "📊 Plan detectado: $plan - App: $porcentajeApp% - Restaurante: $porcentajeRestaurante%")
                    } else {
                        Log.e("ContabilidadManager", "❌ Restaurante no encontrado: $restauranteId")
                    }
                }

                // For example, 200 pending on a plan with app 30 and restaurant 70 gives montoApp
                // 60 and montoRestaurante 140.
                val montoApp = montoOriginal * porcentajeApp / 100.0
                val montoRestaurante = montoOriginal * porcentajeRestaurante / 100.0

                Log.d("ContabilidadManager", """
                    💰 CÁLCULO PAGO:
                    • Total pendiente: $$montoOriginal
                    • Plan: $plan
                    • Porcentaje App: $porcentajeApp%
                    • Porcentaje Restaurante: $porcentajeRestaurante%
                    • Monto App (a pagar): $$montoApp
                    • Monto Restaurante (se queda): $$montoRestaurante
                """.trimIndent())

                // montoApp and montoRestaurante each appear twice in the argument list, so the
                // same figures feed two fields of the result.
                return@withContext CalculoMontoPago(
                    montoOriginal,
                    montoApp,
                    porcentajeApp,
                    porcentajeRestaurante,
                    montoRestaurante,
                    plan,
                    montoApp,
                    montoRestaurante,
                    montoOriginal
                )
                } finally { connection.close() }

            } catch (e: Exception) {
                Log.e("ContabilidadManager", "💥 Error calculando monto según plan: ${e.message}")
                // Uses the same 100/0 fallback as a missing connection, but with plan error so
                // callers can tell the two cases apart.
                return@withContext CalculoMontoPago(
                    montoOriginal,
                    montoOriginal,
                    100.0,
                    0.0,
                    0.0,
                    "error",
                    montoOriginal,
                    0.0,
                    montoOriginal
                )
            }
        }
    }

    /**
     * Settles every tip row dated up to today that is not fully paid by setting monto_pagado to
     * monto, pagado to 1 and fecha_pago to today. It first measures the outstanding balance and
     * returns false without touching data when that balance is zero or less. It returns true only
     * when the update changed at least one row.
     */
    suspend fun marcarPropinasComoPagadas(context: Context, restauranteId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // ✅ SOLO COBRAR LO QUE REALMENTE ESTÁ PENDIENTE
                val connection = DatabaseConnection.getConnection(context)
                // Stays 0.0 when the connection is null, which makes the function return false
                // below.
                var pendienteReal = 0.0
                try {

                // The balance is summed over unsettled rows only. For example, one row with monto
                // 10 and 4 paid plus one with monto 5 and nothing paid gives 15 minus 4, so 11.
                connection?.let { conn ->
                    val sqlPendiente = """
                SELECT COALESCE(SUM(monto), 0) - COALESCE(SUM(monto_pagado), 0) as pendiente_real
                FROM pedidos_propina 
                WHERE id_restaurante = ? 
                AND (monto_pagado IS NULL OR monto_pagado < monto)
                AND fecha <= CURRENT_DATE()
            """.trimIndent()

                    conn.prepareStatement(sqlPendiente)?.use { statementPendiente ->
                        statementPendiente.setInt(1, restauranteId)
                        val resultSet = statementPendiente.executeQuery()

                        if (resultSet.next()) {
                            pendienteReal = resultSet.getDouble("pendiente_real")
                        }
                    }
                }

                // ✅ SI NO HAY PENDIENTE REAL, NO HACER NADA
                if (pendienteReal <= 0) {
                    Log.d("ContabilidadManager", "No hay propinas pendientes para pagar")
                    return@withContext false
                }

                // The WHERE clause matches the balance query, so the rows updated are the same
                // rows whose shortfall was just summed.
                connection?.let { conn ->
                    // ✅ SOLO MARCAR COMO PAGADO LA DIFERENCIA PENDIENTE
                    val sql = """
                UPDATE pedidos_propina 
                SET monto_pagado = monto,
                    fecha_pago = CURRENT_DATE(),
                    pagado = 1
                WHERE id_restaurante = ? 
                AND (monto_pagado IS NULL OR monto_pagado < monto)
                AND fecha <= CURRENT_DATE()
            """.trimIndent()

                    conn.prepareStatement(sql)?.use { statement ->
                        statement.setInt(1, restauranteId)
                        val filasActualizadas = statement.executeUpdate()
                        conn.close()

                        if (filasActualizadas > 0) {
                            Log.d("ContabilidadManager", "✅ Propinas marcadas como pagadas: $$pendienteReal - Filas actualizadas: $filasActualizadas")
                            // Runs after the update so its overdue check sees the new monto_pagado
                            // values; it opens a separate connection of its own.
                            verificarEstadoRestaurante(context, restauranteId)
                            return@withContext true
                        }
                    }
                }
                return@withContext false
                } finally { DatabaseConnection.releaseConnection(connection) }
            } catch (e: Exception) {
                Log.e("ContabilidadManager", "❌ Error marcando propinas como pagadas: ${e.message}")
                return@withContext false
            }
        }
    }
    /**
     * Builds a JSON report of tip totals for rows whose fecha lies between fechaInicio and
     * fechaFin, both inclusive and bound as strings. With a null connection the object comes back
     * with no keys, while an exception returns the zero-filled version, so readers should use
     * optDouble with defaults.
     */
    suspend fun obtenerReportePropinas(
        context: Context,
        restauranteId: Int,
        fechaInicio: String,
        fechaFin: String
    ): JSONObject {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                val reporte = JSONObject()

                connection?.let { conn ->
                    val sql = """
                SELECT 
                    -- TOTAL GENERADO (lo que los clientes pagaron)
                    COALESCE(SUM(monto), 0) as total_generado,
                    
                    -- LO QUE EL RESTAURANTE YA PAGÓ
                    COALESCE(SUM(monto_pagado), 0) as total_pagado,
                    
                    -- PENDIENTE REAL (Generado - Pagado)
                    COALESCE(SUM(monto), 0) - COALESCE(SUM(monto_pagado), 0) as pendiente_real,
                    
                    -- PROPINAS DE HOY (que deben pagarse HOY MISMO)
                    COALESCE(SUM(CASE WHEN fecha = CURRENT_DATE() THEN monto ELSE 0 END), 0) as propinas_hoy,
                    
                    -- PROPINAS VENCIDAS (de días anteriores no pagadas)
                    COALESCE(SUM(CASE WHEN fecha < CURRENT_DATE() AND (monto_pagado = 0 OR monto_pagado IS NULL) THEN monto ELSE 0 END), 0) as propinas_vencidas,
                    
                    -- PROPINAS PENDIENTES (viejo cálculo para compatibilidad)
                    COALESCE(SUM(CASE WHEN pagado = 0 THEN monto ELSE 0 END), 0) as pendientes
                    
                FROM pedidos_propina 
                WHERE id_restaurante = ? 
                AND fecha BETWEEN ? AND ?
            """.trimIndent()

                    conn.prepareStatement(sql)?.use { statement ->
                        statement.setInt(1, restauranteId)
                        statement.setString(2, fechaInicio)
                        statement.setString(3, fechaFin)

                        val resultSet = statement.executeQuery()

                        if (resultSet.next()) {
                            // pendiente_real subtracts everything paid from everything generated
                            // in the range, so partial payments reduce it, unlike
                            // propinas_vencidas.
                            val totalGenerado = resultSet.getDouble("total_generado")
                            val totalPagado = resultSet.getDouble("total_pagado")
                            val pendienteReal = resultSet.getDouble("pendiente_real")
                            val propinasHoy = resultSet.getDouble("propinas_hoy")
                            val propinasVencidas = resultSet.getDouble("propinas_vencidas")
                            val pendientes = resultSet.getDouble("pendientes")

                            reporte.put("total_generado", totalGenerado)
                            reporte.put("total_pagado", totalPagado)
                            reporte.put("pendiente_real", pendienteReal)
                            reporte.put("propinas_hoy", propinasHoy)
                            reporte.put("propinas_vencidas", propinasVencidas)
                            reporte.put("pendientes", pendientes)
                            reporte.put("pagadas", totalPagado) // Para compatibilidad
                            reporte.put("total", totalGenerado) // Para compatibilidad

                            // Calcular estado según vencidas
                            reporte.put("estado", when {
                                // Overdue takes priority over today: a report with both gets
                                // VENCIDO. propinas_vencidas counts only rows with nothing paid,
                                // so an old row that is partly paid does not make the state
                                // VENCIDO.
                                propinasVencidas > 0 -> "VENCIDO"
                                propinasHoy > 0 -> "PENDIENTE_HOY"
                                else -> "AL_DIA"
                            })
                        } else {
                            // The zero branch writes the same keys as the filled branch, so
                            // readers find every field either way.
                            reporte.put("total_generado", 0.0)
                            reporte.put("total_pagado", 0.0)
                            reporte.put("pendiente_real", 0.0)
                            reporte.put("propinas_hoy", 0.0)
                            reporte.put("propinas_vencidas", 0.0)
                            reporte.put("pendientes", 0.0)
                            reporte.put("pagadas", 0.0)
                            reporte.put("total", 0.0)
                            reporte.put("estado", "AL_DIA")
                        }
                    }

                    conn.close()
                }

                return@withContext reporte

            } catch (e: Exception) {
                Log.e("ContabilidadManager", "Error obteniendo reporte propinas: ${e.message}")
                return@withContext JSONObject().apply {
                    put("total_generado", 0.0)
                    put("total_pagado", 0.0)
                    put("pendiente_real", 0.0)
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("pendientes", 0.0)
                    put("pagadas", 0.0)
                    put("total", 0.0)
                    put("estado", "AL_DIA")
                }
            }
        }
    }

    /**
     * Builds the payment summary. The pending amount comes from montoPendienteConocido when it is
     * given, or from the database otherwise. Lifetime totals from obtenerReportePropinas and the
     * app/restaurant split from calcularMontoSegunPlan are then added. A pending amount of zero or
     * less returns early with estado SIN_PENDIENTES.
     */
    suspend fun obtenerResumenPagoConDescuento(
        context: Context,
        restauranteId: Int,
        montoPendienteConocido: Double? = null
    ): JSONObject {
        return withContext(Dispatchers.IO) {
            try {
                // ✅ USAR EL PENDIENTE REAL CONOCIDO SI SE PROPORCIONA
                val pendienteReal = if (montoPendienteConocido != null) {
                    montoPendienteConocido
                } else {
                    // ✅ SI NO SE PROPORCIONA, CALCULAR DESDE LA BASE DE DATOS
                    val connection = DatabaseConnection.getConnection(context)
                    var pendiente = 0.0

                    // This fallback sums the full monto of rows with pagado 0 or NULL and nothing
                    // paid, over all dates. It differs from the balance in
                    // marcarPropinasComoPagadas, which counts only the remainder of partly paid
                    // rows and stops at today.
                    connection?.let { conn ->
                        val sql = """
                    SELECT COALESCE(SUM(monto), 0) as total_pendiente
                    FROM pedidos_propina 
                    WHERE id_restaurante = ?
                    AND (pagado = 0 OR pagado IS NULL)
                    AND (monto_pagado IS NULL OR monto_pagado = 0)
                """.trimIndent()

                        conn.prepareStatement(sql)?.use { statement ->
                            statement.setInt(1, restauranteId)
                            val resultSet = statement.executeQuery()

                            if (resultSet.next()) {
                                pendiente = resultSet.getDouble("total_pendiente")
                            }
                        }

                        conn.close()
                    }
                    pendiente
                }

                Log.d("ContabilidadManager", "💰 Pendiente real para cálculo: $$pendienteReal")

                // ✅ SI NO HAY PENDIENTE, RETORNAR RESUMEN VACÍO
                if (pendienteReal <= 0) {
                    return@withContext JSONObject().apply {
                        put("monto_a_pagar", 0.0)
                        put("pendiente_real", 0.0)
                        put("plan_actual", "error")
                        put("porcentaje_app", 100.0)
                        put("porcentaje_restaurante", 0.0)
                        put("descuento_aplicado", 0.0)
                        put("estado", "SIN_PENDIENTES")
                        put("mensaje", "No hay propinas pendientes")
                    }
                }

                // ✅ OBTENER REPORTE SOLO PARA MOSTRAR NÚMEROS INFORMATIVOS (todas las fechas, como el pendiente)
                val reporte = obtenerReportePropinas(context, restauranteId, "1000-01-01", "9999-12-31")
                // The date bounds passed to the report span every stored date, so these totals
                // cover the restaurant's whole history. An empty report from a missing connection
                // leaves both at 0.0.
                val totalGenerado = reporte.optDouble("total_generado", 0.0)
                val totalPagado = reporte.optDouble("total_pagado", 0.0)

                // ✅ USAR SOLO EL SALDO PENDIENTE REAL PARA CALCULAR
                val calculoMonto = calcularMontoSegunPlan(
                    context,
                    restauranteId,
                    pendienteReal  // ✅ USAR SOLO EL PENDIENTE REAL
                )

                return@withContext JSONObject().apply {
                    // Datos informativos (SOLO PARA MOSTRAR)
                    put("total_generado", totalGenerado)
                    put("total_pagado", totalPagado)
                    put("pendiente_real", pendienteReal)

                    // ✅ DATOS PARA COBRAR
                    put("plan_actual", calculoMonto.plan)
                    put("porcentaje_app", calculoMonto.porcentajeApp)
                    put("porcentaje_restaurante", calculoMonto.porcentajeRestaurante)
                    put("monto_original", calculoMonto.montoOriginal)
                    put("descuento_aplicado", calculoMonto.descuentoAplicado)
                    // monto_a_pagar is the plan's app share of pendienteReal. For example, 11
                    // pending on a procesado plan with no stored app percentage gives 11.
                    put("monto_a_pagar", calculoMonto.montoConDescuento)
                    put("monto_app", calculoMonto.montoApp)
                    put("monto_restaurante", calculoMonto.montoRestaurante)

                    // Metadatos
                    put("fecha_calculo", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                    // These two are fixed at 0.0 here, unlike in the report, and estado is always
                    // PENDIENTE on this path.
                    put("propinas_hoy", 0.0)
                    put("propinas_vencidas", 0.0)
                    put("estado", "PENDIENTE")
                }

            } catch (e: Exception) {
                Log.e("ContabilidadManager", "❌ Error obteniendo resumen pago: ${e.message}")
                // The error summary carries the same keys as the empty summary, plus the exception
                // message.
                return@withContext JSONObject().apply {
                    put("monto_a_pagar", 0.0)
                    put("pendiente_real", 0.0)
                    put("plan_actual", "error")
                    put("porcentaje_app", 100.0)
                    put("porcentaje_restaurante", 0.0)
                    put("descuento_aplicado", 0.0)
                    put("estado", "ERROR")
                    put("mensaje", e.message ?: "Error desconocido")
                }
            }
        }
    }
    /**
     * Records a completed payment, then marks the tips paid and resets the restaurant's debt
     * columns. It returns false if the insert affects no rows, and in that case no tips are
     * touched. Once the insert succeeds it returns true even when marcarPropinasComoPagadas
     * reports false, because that result is only logged.
     */
    suspend fun registrarPagoExitoso(
        context: Context,
        restauranteId: Int,
        referencia: String,
        montoTotal: Double,
        datosPago: JSONObject
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext false

                try {
                // Missing keys fall back to a 100/0 split with the whole montoTotal as the app
                // share. The keys read here are plan and descuento, while the summary JSON uses
                // plan_actual and descuento_aplicado, so passing that summary unchanged stores
                // gratuito and 0.0 for those two.
                val montoApp = datosPago.optDouble("monto_app", montoTotal)
                val montoRestaurante = datosPago.optDouble("monto_restaurante", 0.0)
                val plan = datosPago.optString("plan", "gratuito")
                val porcentajeApp = datosPago.optDouble("porcentaje_app", 100.0)
                val porcentajeRestaurante = datosPago.optDouble("porcentaje_restaurante", 0.0)
                val descuento = datosPago.optDouble("descuento", 0.0)

                // Insertar pago
                val insertSql = """
                    INSERT INTO pagos_propinas (
                        restaurante_id,
                        referencia_pago,
                        monto_total,
                        monto_app,
                        monto_restaurante,
                        plan_aplicado,
                        porcentaje_app,
                        porcentaje_restaurante,
                        descuento_aplicado,
                        datos_pago_json,
                        estado,
                        fecha_pago
                    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'completado', NOW())
                """.trimIndent()

                connection.prepareStatement(insertSql).use { insertStatement ->
                    insertStatement.setInt(1, restauranteId)
                    insertStatement.setString(2, referencia)
                    insertStatement.setDouble(3, montoTotal)
                    insertStatement.setDouble(4, montoApp)
                    insertStatement.setDouble(5, montoRestaurante)
                    insertStatement.setString(6, plan)
                    insertStatement.setDouble(7, porcentajeApp)
                    insertStatement.setDouble(8, porcentajeRestaurante)
                    insertStatement.setDouble(9, descuento)
                    // The whole datosPago object is stored as JSON text alongside the columns
                    // extracted from it.
                    insertStatement.setString(10, datosPago.toString())

                    val filasInsertadas = insertStatement.executeUpdate()

                    if (filasInsertadas == 0) {
                        Log.e("ContabilidadManager", "❌ Error insertando pago")
                        return@withContext false
                    }
                }

                // Marcar propinas como pagadas
                val propinasActualizadas = marcarPropinasComoPagadas(context, restauranteId)

                // Actualizar estado del restaurante
                val updateRestauranteSql = """
                    UPDATE restaurantes 
                    SET fecha_ultima_propina = CURDATE(),
                        saldo_deudor = 0,
                        estado_pagos = 'al_dia',
                        actualizado_en = NOW()
                    WHERE id_restaurante = ?
                """.trimIndent()

                // This update runs whatever marcarPropinasComoPagadas returned, setting
                // saldo_deudor to 0 and estado_pagos to al_dia. Its affected row count is not
                // checked. It uses the connection opened here, while the tip marking used its own.
                connection.prepareStatement(updateRestauranteSql).use { updateStatement ->
                    updateStatement.setInt(1, restauranteId)
                    updateStatement.executeUpdate()
                }

                Log.d("ContabilidadManager", """
                    ✅ PAGO REGISTRADO EXITOSAMENTE:
                    • Referencia: $referencia
                    • Monto: $$montoTotal
                    • Plan: $plan
                    • App: $porcentajeApp% ($$montoApp)
                    • Restaurante: $porcentajeRestaurante% ($$montoRestaurante)
                    • Propinas actualizadas: $propinasActualizadas
                """.trimIndent())

                return@withContext true
                } finally { connection.close() }

            } catch (e: Exception) {
                Log.e("ContabilidadManager", "💥 Error registrando pago exitoso: ${e.message}")
                return@withContext false
            }
        }
    }


}
