package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Consulta directamente la base de datos para determinar qué modo de pago debe usar el restaurante
 * y si el cobro debe forzarse.
 */
suspend fun VerificadorPagosManager.realizarConsultaCompleta(context: Context, restauranteId: Int): EstadoRestaurante {
    var connection: Connection? = null
    var stmt: PreparedStatement? = null
    var rs: ResultSet? = null

    try {
        connection = DatabaseConnection.getConnection(context)
        if (connection == null) {
            // A missing connection yields a free-mode state with this message instead of an
            // exception, so callers only see the failure through the message.
            return VerificadorPagosManager.crearEstadoGratuito("Error de conexión a la base de datos")
        }

        // ✅✅✅ CONSULTA SQL COMPLETA: CONFIGURACIÓN Y PROPINAS DEL RESTAURANTE
        val sql = """
            SELECT 
                r.modo_pago,
                r.fecha_ultima_mensualidad,
                r.estado_pagos,
                r.saldo_deudor,
                r.fecha_ultima_propina,
                r.estado_original,
                
                -- Valores de configuración
                r.minimo_propina_diaria,
                r.porcentaje_app_gratuito,
                r.porcentaje_restaurante_gratuito,
                r.porcentaje_app_premium,
                r.porcentaje_restaurante_premium,
                r.porcentaje_app_oro,
                r.porcentaje_restaurante_oro,
                r.porcentaje_app_procesado,  -- NUEVO: Porcentaje para modo procesado
                r.porcentaje_restaurante_procesado,  -- NUEVO: Porcentaje para modo procesado
                
                -- Propinas de hoy (ya pagadas)
                COALESCE(SUM(CASE 
                    WHEN DATE(pp.fecha) = CURDATE() AND pp.pagado = 1
                    THEN pp.monto ELSE 0 
                END), 0) as propinas_pagadas_hoy,
                
                -- Propinas pendientes de hoy
                COALESCE(SUM(CASE 
                    WHEN pp.pagado = 0 
                    AND DATE(pp.fecha) = CURDATE()
                    THEN pp.monto ELSE 0 
                END), 0) as propinas_pendientes_hoy,
                
                -- Propinas pendientes de días anteriores (más de 24 horas)
                COALESCE(SUM(CASE 
                    WHEN pp.pagado = 0 
                    AND DATE(pp.fecha) < CURDATE()
                    THEN pp.monto ELSE 0 
                END), 0) as propinas_pendientes_anteriores,
                
                -- Tiempo de la propina pendiente más antigua (en horas)
                COALESCE(TIMESTAMPDIFF(HOUR, MIN(CASE 
                    WHEN pp.pagado = 0 
                    AND DATE(pp.fecha) <= CURDATE()
                    THEN pp.fecha 
                    ELSE NULL 
                END), NOW()), 0) as horas_desde_primera_pendiente,
                
                -- Días desde última propina
                DATEDIFF(CURDATE(), COALESCE(r.fecha_ultima_propina, '2000-01-01')) as dias_desde_ultima_propina,
                
                -- Días desde última mensualidad
                DATEDIFF(CURDATE(), COALESCE(r.fecha_ultima_mensualidad, '2000-01-01')) as dias_desde_mensualidad
                
            FROM restaurantes r
            LEFT JOIN pedidos_propina pp ON r.id_restaurante = pp.id_restaurante
            WHERE r.id_restaurante = ?
            GROUP BY r.id_restaurante, r.modo_pago, r.fecha_ultima_mensualidad, 
                     r.estado_pagos, r.saldo_deudor, r.fecha_ultima_propina, r.estado_original,
                     r.minimo_propina_diaria,
                     r.porcentaje_app_gratuito, r.porcentaje_restaurante_gratuito,
                     r.porcentaje_app_premium, r.porcentaje_restaurante_premium,
                     r.porcentaje_app_oro, r.porcentaje_restaurante_oro,
                     r.porcentaje_app_procesado, r.porcentaje_restaurante_procesado
        """.trimIndent()

        stmt = connection.prepareStatement(sql)
        // The id is bound as a parameter rather than joined into the SQL text.
        stmt.setInt(1, restauranteId)
        rs = stmt.executeQuery()

        // The LEFT JOIN plus GROUP BY gives at most one row per restaurant. A restaurant with no
        // tip orders still gets a row, with every sum at 0 through COALESCE, so an empty result
        // only means the id does not exist.
        if (!rs.next()) {
            Log.e("VerificadorPagos", "❌ No se encontró restaurante $restauranteId en BD")
            return VerificadorPagosManager.crearEstadoGratuito("Restaurante no encontrado en la base de datos")
        }

        // ✅✅✅ LEER DATOS DIRECTAMENTE DE LA BASE DE DATOS
        val modoPagoBD = rs.getString("modo_pago")
        Log.d("VerificadorPagos", "🔍📋 LECTURA BD DIRECTA - restaurante $restauranteId:")
        Log.d("VerificadorPagos", "   - modo_pago en BD (crudo): '$modoPagoBD'")
        Log.d("VerificadorPagos", "   - modo_pago es null?: ${modoPagoBD == null}")

        // Asegurar que tenemos un valor válido
        val modoActual = if (modoPagoBD.isNullOrEmpty()) {
            Log.w("VerificadorPagos", "⚠️ modo_pago está vacío o null, usando 'gratuito' por defecto")
            "gratuito"
        } else {
            // Trimming keeps the original case. Every later comparison lowercases first, so "Oro "
            // and "oro" take the same path.
            val modoLimpio = modoPagoBD.trim()
            Log.d("VerificadorPagos", "   - modo_pago limpio: '$modoLimpio'")
            Log.d("VerificadorPagos", "   - modo_pago lowercase: '${modoLimpio.lowercase()}'")
            modoLimpio
        }

        // ✅ CONFIRMAR EN LOGS EL MODO LEÍDO
        when (modoActual.lowercase()) {
            "procesado" -> Log.d("VerificadorPagos", "✅✅ CONFIRMADO: MODO PROCESADO EN BASE DE DATOS")
            "procesado_forzado" -> Log.d("VerificadorPagos", "✅✅ CONFIRMADO: MODO PROCESADO_FORZADO EN BASE DE DATOS")
            "gratuito" -> Log.d("VerificadorPagos", "✅✅ CONFIRMADO: MODO GRATUITO EN BASE DE DATOS")
            "oro" -> Log.d("VerificadorPagos", "✅✅ CONFIRMADO: MODO ORO EN BASE DE DATOS")
            "premium" -> Log.d("VerificadorPagos", "✅✅ CONFIRMADO: MODO PREMIUM EN BASE DE DATOS")
            else -> Log.w("VerificadorPagos", "⚠️⚠️ MODO DESCONOCIDO EN BD: '$modoActual'")
        }

        val estadoOriginal = rs.getString("estado_original")

        val propinasPagadasHoy = rs.getDouble("propinas_pagadas_hoy")
        val propinasPendientesHoy = rs.getDouble("propinas_pendientes_hoy")
        val propinasPendientesAnteriores = rs.getDouble("propinas_pendientes_anteriores")
        val horasDesdePrimeraPendiente = rs.getInt("horas_desde_primera_pendiente")
        val saldoDeudor = rs.getDouble("saldo_deudor")
        // A NULL date becomes 2000-01-01 in SQL, so a restaurant with no recorded payment or tip
        // gets a very large day count rather than 0.
        val diasDesdeUltimaPropina = rs.getInt("dias_desde_ultima_propina")
        val diasDesdeMensualidad = rs.getInt("dias_desde_mensualidad")
        // getDouble returns 0.0 for both SQL NULL and a stored 0, so either one falls back to a
        // minimum of 4000.0.
        val minimoDiarioOriginal = rs.getDouble("minimo_propina_diaria").let {
            if (it == 0.0) 4000.0 else it
        }

        // Only today's paid and pending tips count here. Pending tips from earlier days are
        // handled by rule 1, not added to today's total.
        val totalPropinasHoy = propinasPagadasHoy + propinasPendientesHoy

        // ✅✅✅ EVALUAR LAS REGLAS SÓLO SI ESTAMOS EN GRATUITO, ORO O PREMIUM
        val modoActualMinuscula = modoActual.lowercase()

        // Si el modo en la BD es "procesado_forzado", forzar inmediatamente
        if (modoActualMinuscula == "procesado_forzado") {
            Log.d("VerificadorPagos", "🟠 MODO PROCESADO_FORZADO detectado en BD")
            // This returns before any rule runs. Both the applied and the normal split are fixed
            // at 100/0, and the total also includes pending tips from earlier days.
            return EstadoRestaurante(
                restauranteId = restauranteId,
                modoPago = "procesado_forzado",
                estadoOriginal = estadoOriginal,
                propinasAcumuladas = propinasPagadasHoy + propinasPendientesHoy + propinasPendientesAnteriores,
                propinasPendientes = propinasPendientesHoy + propinasPendientesAnteriores,
                alDia = false,
                modoPagoForzado = true,
                diasVencidos = diasDesdeMensualidad,
                diasSinPagarPropinas = diasDesdeUltimaPropina,
                deudaPendiente = saldoDeudor,
                minimoPropinaDiaria = minimoDiarioOriginal,
                estadoPagos = rs.getString("estado_pagos") ?: "pendiente",
                porcentajeApp = 100.0, // 100% para la app en modo forzado
                porcentajeRestaurante = 0.0,  // 0% para restaurante en modo forzado
                porcentajeAppReal = 100.0,
                porcentajeRestauranteReal = 0.0,
                motivoForzado = "App ha tomado control de los pagos"
            )
        }

        // Variables para las reglas forzadas
        var debeForzar = false
        var razonForzado = ""
        // Sólo se marca cuando el forzado viene de las reglas de propinas del modo gratuito
        var forzadoPorPropinas = false

        // ✅ REGLAS EXCLUSIVAS PARA MODO GRATUITO
        if (modoActualMinuscula == "gratuito") {
            Log.d("VerificadorPagos", "🔍 Evaluando reglas para modo GRATUITO")

            // REGLA 1: Si hay propinas pendientes de días anteriores, forzar
            if (propinasPendientesAnteriores > 0) {
                // The rules are an else-if chain, so only the first matching rule sets the reason.
                debeForzar = true
                forzadoPorPropinas = true
                razonForzado = "Propinas pendientes de días anteriores"
                Log.d("VerificadorPagos", "   - REGLA 1 ACTIVADA: Propinas anteriores pendientes")
            }
            // REGLA 2: Si hay propinas pendientes de hoy y han pasado 24 horas o más desde la primera pendiente
            else if (propinasPendientesHoy > 0 && horasDesdePrimeraPendiente >= 24) {
                debeForzar = true
                forzadoPorPropinas = true
                razonForzado = "Propinas pendientes por más de 24 horas"
                Log.d("VerificadorPagos", "   - REGLA 2 ACTIVADA: Propinas >24h pendientes")
            }
            // REGLA 3: Si no se ha cumplido el mínimo diario y ya son las 6 PM
            else if (totalPropinasHoy < minimoDiarioOriginal) {
                // The hour comes from the device clock, while the "today" buckets come from
                // CURDATE() on the database server.
                val horaActual = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                if (horaActual >= 18) { // 6 PM
                    debeForzar = true
                    forzadoPorPropinas = true
                    razonForzado = "No se alcanzó el mínimo diario de propinas"
                    Log.d("VerificadorPagos", "   - REGLA 3 ACTIVADA (después de 18:00)")
                } else if (horaActual < 6 && totalPropinasHoy == 0.0) {
                    // Si es un nuevo día, verificar si ayer se cumplió el mínimo
                    val cumplioAyer = VerificadorPagosManager.verificarPropinasAyer(context, restauranteId)
                    // Between 06:00 and 17:59 rule 3 never forces. Before 06:00 it checks
                    // yesterday only when nothing has been recorded today. The value returned here
                    // is compared as an amount against the daily minimum.
                    if (cumplioAyer < minimoDiarioOriginal) {
                        debeForzar = true
                        forzadoPorPropinas = true
                        razonForzado = "No se alcanzó el mínimo diario de propinas ayer"
                        Log.d("VerificadorPagos", "   - REGLA 3 ACTIVADA (nuevo día, ayer no cumplió)")
                    }
                }
            }
        }
        // ✅ REGLAS PARA MODO ORO Y PREMIUM (mensualidades)
        else if (modoActualMinuscula == "oro" || modoActualMinuscula == "premium") {
            Log.d("VerificadorPagos", "🔍 Evaluando reglas para modo ${modoActual.uppercase()}")

            // REGLA 1: Si la mensualidad está vencida y el plan no tiene un pago aprobado de los
            // últimos 30 días, forzar
            if (diasDesdeMensualidad > 30 &&
                // Verificar el modo de mensualidad en el hilo IO y esperar a que termine: withContext
                // suspends until this call finishes, and its answer (plan unpaid) decides.
                withContext(Dispatchers.IO) {
                    VerificadorPagosManager.verificarModoMensualidad(context, restauranteId, modoActual)
                }
            ) {
                debeForzar = true
                razonForzado = "Plan ${modoActual.uppercase()} expirado - " +
                        "Mensualidad vencida hace ${diasDesdeMensualidad - 30} días"
                Log.d("VerificadorPagos", "   - REGLA ACTIVADA: Mensualidad vencida hace ${diasDesdeMensualidad - 30} días")
            }
            // REGLA 2: Si hay saldo deudor positivo
            else if (saldoDeudor > 0) {
                // The debt balance is checked only when the monthly fee has not expired. When both
                // apply, only the expiry reason is reported.
                debeForzar = true
                razonForzado = "Saldo deudor pendiente"
                Log.d("VerificadorPagos", "   - REGLA ACTIVADA: Deuda pendiente")
            }
        }

        // ✅✅✅ APLICAR REGLAS - MANTENER EL MODO ORIGINAL DE BD
        val porcentajes = when (modoActualMinuscula) {
            "procesado" -> {
                // Para modo procesado, usar porcentajes específicos de la BD
                val porcApp = if (rs.getDouble("porcentaje_app_procesado") > 0)
                    // Only procesado replaces a zero, negative or NULL column with a default,
                    // 75/25. Oro and premium take their columns as stored, zeros included.
                    // Gratuito and any unknown mode use the gratuito columns.
                    rs.getDouble("porcentaje_app_procesado") else 75.0
                val porcRest = if (rs.getDouble("porcentaje_restaurante_procesado") > 0)
                    rs.getDouble("porcentaje_restaurante_procesado") else 25.0
                porcApp to porcRest
            }
            "oro" -> rs.getDouble("porcentaje_app_oro") to rs.getDouble("porcentaje_restaurante_oro")
            "premium" -> rs.getDouble("porcentaje_app_premium") to rs.getDouble("porcentaje_restaurante_premium")
            else -> rs.getDouble("porcentaje_app_gratuito") to rs.getDouble("porcentaje_restaurante_gratuito")
        }

        Log.d("VerificadorPagos", "📊 RESUMEN Estado Restaurante $restauranteId:")
        Log.d("VerificadorPagos", "   - Modo Actual desde BD: '$modoActual'")
        Log.d("VerificadorPagos", "   - Estado Original: '$estadoOriginal'")
        Log.d("VerificadorPagos", "   - Debe forzar: $debeForzar")
        Log.d("VerificadorPagos", "   - Motivo forzado: '$razonForzado'")
        Log.d("VerificadorPagos", "   - Propinas Hoy: \$$totalPropinasHoy")
        Log.d("VerificadorPagos", "   - Mínimo Diario: \$$minimoDiarioOriginal")
        Log.d("VerificadorPagos", "   - Porcentajes: App ${porcentajes.first}% | Rest ${porcentajes.second}%")

        // When forcing, the applied split becomes 100/0 while the Real fields keep the
        // configured split. modoActual keeps the trimmed database spelling, not the lowercased
        // form used for matching. alDia is true exactly when no rule forced.
        return EstadoRestaurante(
            restauranteId = restauranteId,
            modoPago = modoActual, // ✅ MODO REAL DE LA BD
            estadoOriginal = estadoOriginal,
            propinasAcumuladas = totalPropinasHoy,
            propinasPendientes = propinasPendientesHoy + propinasPendientesAnteriores,
            alDia = !debeForzar,
            modoPagoForzado = debeForzar,
            diasVencidos = diasDesdeMensualidad,
            diasSinPagarPropinas = diasDesdeUltimaPropina,
            deudaPendiente = saldoDeudor,
            minimoPropinaDiaria = minimoDiarioOriginal,
            estadoPagos = rs.getString("estado_pagos") ?: "pendiente",
            porcentajeApp = if (debeForzar) 100.0 else porcentajes.first,
            porcentajeRestaurante = if (debeForzar) 0.0 else porcentajes.second,
            porcentajeAppReal = porcentajes.first,
            porcentajeRestauranteReal = porcentajes.second,
            motivoForzado = if (debeForzar) razonForzado else null,
            requierePagoPropinas = forzadoPorPropinas
        )

    } catch (e: Exception) {
        Log.e("VerificadorPagos", "❌ Error en consulta BD: ${e.message}")
        Log.e("VerificadorPagos", "💥 ERROR en realizarConsultaCompleta: ${e.message}")
        // Rethrowing passes the failure to the caller. The finally block still closes resources on
        // this path and on every early return.
        throw e
    } finally {
        // Cerrar recursos en orden
        try { rs?.close() } catch (e: Exception) {}
        // Each close has its own try, so a failure closing one resource does not skip the next.
        // Closing runs from result set to statement to connection.
        try { stmt?.close() } catch (e: Exception) {}
        try { connection?.close() } catch (e: Exception) {}
    }
}
