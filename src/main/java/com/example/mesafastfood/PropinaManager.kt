/*
 * Tracks how many orders the current user has placed against a per-user allowance read from the
 * database, and whether a tip has been paid that lifts that cap; it also reads tip-distribution
 * statistics and restaurant payment settings. The local state lives in one SharedPreferences file
 * tied to a single user id. getEstadoPropina resets that state when a different user id arrives,
 * then combines it with the database allowance into a JSON status, which puedeEscanearQR reduces
 * to a boolean. incrementarPedido and marcarPropinaPagada write to the same file. Database reads
 * run on Dispatchers.IO, and a missing connection, missing row or exception turns into a fixed
 * default.
 */
package com.example.mesafastfood

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.max

/**
 * Singleton with no fields of its own: all persistent state is the three keys
 * "pedidos_realizados", "propina_pagada" and "usuario_id" in the preferences file below.
 */
object PropinaManager {

    /**
     * Every function here goes through this one private-mode file, so the counter, the tip flag
     * and the stored user id are shared by all callers in the app.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("propina_prefs", Context.MODE_PRIVATE)
    }

    // Lee las transacciones permitidas del usuario desde BD (25 si no hay valor)
    suspend fun getTransaccionesPermitidasDesdeBD(context: Context, usuarioId: Int): Int {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                // A missing connection falls back to the same allowance of 25 as a missing row or
                // a failed query.
                if (connection == null) return@withContext 25

                val query = "SELECT transacciones_permitidas FROM usuarios WHERE id_usuario = ?"
                connection.prepareStatement(query).use { statement ->
                    statement.setInt(1, usuarioId)
                    statement.executeQuery().use { resultSet ->
                        val transacciones = if (resultSet.next()) {
                            val valor = resultSet.getInt("transacciones_permitidas")
                            // getInt returns 0 for SQL NULL, so wasNull separates NULL from a real
                            // 0; both become 25, so a stored 0 never means "no orders allowed".
                            if (resultSet.wasNull() || valor == 0) 25 else valor
                        } else {
                            25
                        }

                        Log.d("PropinaManager", "📊 BD: Usuario $usuarioId tiene $transacciones transacciones permitidas")

                        transacciones
                    }
                }
            } catch (e: Exception) {
                Log.e("PropinaManager", "Error obteniendo transacciones desde BD", e)
                25 // Fallback
            }
        }
    }

    /**
     * Clears the order count and the tip flag and records the new user id. apply() writes to disk
     * in the background but updates the in-memory values at once, so reads made right afterwards
     * already see 0 and false.
     */
    fun reiniciarContadores(context: Context, usuarioId: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pedidos_realizados", 0)
        editor.putBoolean("propina_pagada", false)
        editor.putInt("usuario_id", usuarioId)
        editor.apply()
        Log.d("PropinaManager", "🔄 Contadores reiniciados para usuario $usuarioId")
    }

    /**
     * Suspends because it waits for the allowance from the database; it returns the full status as
     * JSON, and the reset check must run before the counters are read.
     */
    suspend fun getEstadoPropina(context: Context, usuarioId: Int): JSONObject {
        val preferences = getPreferences(context)
        val ultimoUsuarioId = preferences.getInt("usuario_id", -1)

        // If the stored id belongs to someone else, or is -1 because nothing was stored yet, this
        // resets the state so a new user does not inherit the previous user's count or tip.
        if (ultimoUsuarioId != usuarioId) {
            reiniciarContadores(context, usuarioId)
        }

        val pedidosRealizados = preferences.getInt("pedidos_realizados", 0)
        val propinaPagada = preferences.getBoolean("propina_pagada", false)
        val transaccionesMaximas = getTransaccionesPermitidasDesdeBD(context, usuarioId)
        // Clamped at zero: with an allowance of 25 and 30 orders placed, 25 - 30 = -5 becomes 0.
        val pedidosRestantes = max(0, transaccionesMaximas - pedidosRealizados)

        Log.d("PropinaManager", "🔍 Estado usuario $usuarioId: $pedidosRealizados/$transaccionesMaximas pedidos, propinaPagada: $propinaPagada")

        return JSONObject().apply {
            put("pedidos_realizados", pedidosRealizados)
            put("pedidos_restantes", pedidosRestantes)
            put("transacciones_permitidas", transaccionesMaximas)
            put("propina_pagada", propinaPagada)
            put("propina_minima", 1000)
            // A paid tip allows scanning whatever the count; otherwise, with an allowance of 25, a
            // count of 24 gives true and 25 gives false.
            put("puede_escanear", propinaPagada || pedidosRealizados < transaccionesMaximas)
        }
    }

    /**
     * Runs the whole status computation, including the user-change reset and the database read,
     * and keeps only the scan flag.
     */
    suspend fun puedeEscanearQR(context: Context, usuarioId: Int): Boolean {
        val estado = getEstadoPropina(context, usuarioId)
        return estado.getBoolean("puede_escanear")
    }

    /**
     * Adds one to the shared counter. The stored user id and the tip flag are left unchanged, and
     * the counter is not compared with the allowance here.
     */
    fun incrementarPedido(context: Context, usuarioId: Int) {
        val preferences = getPreferences(context)
        val currentCount = preferences.getInt("pedidos_realizados", 0)
        preferences.edit().apply {
            putInt("pedidos_realizados", currentCount + 1)
            apply()
        }
        Log.d("PropinaManager", "📦 Pedido incrementado: ${currentCount + 1}")
    }

    /**
     * The flag stays true until reiniciarContadores clears it, either when called directly or when
     * getEstadoPropina sees a different user id.
     */
    fun marcarPropinaPagada(context: Context) {
        getPreferences(context).edit().putBoolean("propina_pagada", true).apply()
        Log.d("PropinaManager", "💝 Propina pagada: se levanta el límite de pedidos")
    }

    /**
     * Sums tip amounts for one restaurant, both overall and per service type, from a query that
     * returns one grouped row per tipo_servicio.
     */
    suspend fun obtenerEstadisticasDistribuciones(context: Context, restauranteId: Int): JSONObject {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)

                val query = """
                SELECT 
                    COUNT(*) as total_distribuciones,
                    SUM(monto_total) as total_propinas,
                    SUM(monto_app) as total_app,
                    SUM(monto_restaurante) as total_restaurante,
                    SUM(monto_mesero) as total_mesero,
                    tipo_servicio,
                    COUNT(*) as cantidad_por_tipo
                FROM distribuciones_propina 
                WHERE restaurante_id = ?
                GROUP BY tipo_servicio
            """.trimIndent()

                // The safe call makes a null connection give a null statement, which returns
                // zeroed totals under the same keys as a successful result.
                val statement = connection?.prepareStatement(query)
                if (statement == null) {
                    return@withContext JSONObject().apply {
                        put("total_distribuciones", 0)
                        put("total_general_propinas", 0.0)
                        put("total_app", 0.0)
                        put("total_restaurante", 0.0)
                        put("total_mesero", 0.0)
                        put("por_tipo_servicio", JSONObject())
                    }
                }

                statement.use {
                    statement.setInt(1, restauranteId)
                    val resultSet = statement.executeQuery()

                    val estadisticas = JSONObject()
                    val porTipoServicio = JSONObject()
                    var totalGeneralPropinas = 0.0
                    var totalApp = 0.0
                    var totalRestaurante = 0.0
                    var totalMesero = 0.0
                    var totalDistribuciones = 0

                    // Each row is one service type, so the running sums add the groups together to
                    // form the overall totals.
                    while (resultSet.next()) {
                        val tipoServicio = resultSet.getString("tipo_servicio")
                        // With JDBC, getDouble returns 0.0 when a SUM column is NULL, so such a
                        // group adds nothing to the totals.
                        val propinasPorTipo = resultSet.getDouble("total_propinas")
                        val appPorTipo = resultSet.getDouble("total_app")
                        val restaurantePorTipo = resultSet.getDouble("total_restaurante")
                        val meseroPorTipo = resultSet.getDouble("total_mesero")

                        totalGeneralPropinas += propinasPorTipo
                        totalApp += appPorTipo
                        totalRestaurante += restaurantePorTipo
                        totalMesero += meseroPorTipo
                        // Both COUNT(*) columns count the same grouped rows, so groups of 3 and 2
                        // give total_distribuciones 5, while their cantidad values stay 3 and 2.
                        totalDistribuciones += resultSet.getInt("total_distribuciones")

                        val infoServicio = JSONObject()
                        infoServicio.put("total_propinas", propinasPorTipo)
                        infoServicio.put("total_app", appPorTipo)
                        infoServicio.put("total_restaurante", restaurantePorTipo)
                        infoServicio.put("total_mesero", meseroPorTipo)
                        infoServicio.put("cantidad", resultSet.getInt("cantidad_por_tipo"))

                        porTipoServicio.put(tipoServicio, infoServicio)
                    }

                    estadisticas.put("total_distribuciones", totalDistribuciones)
                    estadisticas.put("total_general_propinas", totalGeneralPropinas)
                    estadisticas.put("total_app", totalApp)
                    estadisticas.put("total_restaurante", totalRestaurante)
                    estadisticas.put("total_mesero", totalMesero)
                    estadisticas.put("por_tipo_servicio", porTipoServicio)

                    Log.d("PropinaManager", "✅ Estadísticas obtenidas para restaurante $restauranteId")
                    estadisticas
                }
            } catch (e: Exception) {
                Log.e("PropinaManager", "❌ Error obteniendo estadísticas distribuciones: ${e.message}")
                // On failure the JSON holds only "error" and none of the total keys, so callers
                // reading the totals must first check for that key.
                JSONObject().apply { put("error", e.message) }
            }
        }
    }

    /**
     * Returns up to limite distributions for the restaurant, newest first by fecha_distribucion.
     * Any failure yields an empty list, the same result as a restaurant with no rows.
     */
    suspend fun obtenerHistorialDistribucionesRestaurante(context: Context, restauranteId: Int, limite: Int): List<DistribucionCompleta> {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext emptyList()

                val query = """
                SELECT 
                    id_distribucion,
                    pedido_id,
                    monto_total,
                    monto_app,
                    monto_restaurante,
                    monto_mesero,
                    porcentaje_app,
                    porcentaje_restaurante,
                    porcentaje_mesero,
                    tipo_servicio,
                    fecha_distribucion
                FROM distribuciones_propina 
                WHERE restaurante_id = ?
                ORDER BY fecha_distribucion DESC
                LIMIT ?
            """.trimIndent()

                val statement = connection.prepareStatement(query) ?: return@withContext emptyList()
                statement.use {
                    statement.setInt(1, restauranteId)
                    // The second placeholder is the LIMIT, so the database caps the row count
                    // before the rows reach this loop.
                    statement.setInt(2, limite)
                    val resultSet = statement.executeQuery()

                    val historial = mutableListOf<DistribucionCompleta>()

                    while (resultSet.next()) {
                        historial.add(DistribucionCompleta(
                            montoTotal = resultSet.getDouble("monto_total"),
                            montoApp = resultSet.getDouble("monto_app"),
                            montoRestaurante = resultSet.getDouble("monto_restaurante"),
                            montoMesero = resultSet.getDouble("monto_mesero"),
                            porcentajeApp = resultSet.getDouble("porcentaje_app"),
                            porcentajeRestaurante = resultSet.getDouble("porcentaje_restaurante"),
                            porcentajeMesero = resultSet.getDouble("porcentaje_mesero"),
                            tipoServicio = resultSet.getString("tipo_servicio"),
                            pedidoId = resultSet.getInt("pedido_id").takeIf { it > 0 },
                            restauranteId = restauranteId
                        ))
                    }

                    Log.d("PropinaManager", "✅ Historial distribuciones obtenido: ${historial.size} registros para restaurante $restauranteId")
                    historial
                }
            } catch (e: Exception) {
                Log.e("PropinaManager", "❌ Error obteniendo historial distribuciones: ${e.message}")
                emptyList()
            }
        }
    }

    /**
     * Reads the restaurant's modo_pago text and returns it unchanged. "gratuito" is returned for a
     * missing connection, a missing restaurant, a NULL column or an exception.
     */
    suspend fun obtenerModoPagoRestaurante(context: Context, restauranteId: Int): String {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext "gratuito"

                val query = "SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?"
                val statement = connection.prepareStatement(query) ?: return@withContext "gratuito"
                statement.use {
                    statement.setInt(1, restauranteId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        val modo = resultSet.getString("modo_pago") ?: "gratuito"
                        Log.d("PropinaManager", "🔍 Modo pago restaurante $restauranteId: $modo")
                        return@withContext modo
                    }
                }

                "gratuito"
            } catch (e: Exception) {
                Log.e("PropinaManager", "❌ Error obteniendo modo pago: ${e.message}")
                "gratuito"
            }
        }
    }

    /**
     * True only when the restaurant row exists and wompi_account_id is neither NULL nor an empty
     * string; every other path, errors included, returns false.
     */
    suspend fun restauranteTieneWompiConfigurado(context: Context, restauranteId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext false

                val query = "SELECT wompi_account_id FROM restaurantes WHERE id_restaurante = ?"
                val statement = connection.prepareStatement(query) ?: return@withContext false
                statement.use {
                    statement.setInt(1, restauranteId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        val accountId = resultSet.getString("wompi_account_id")
                        val tieneWompi = !accountId.isNullOrEmpty()
                        Log.d("PropinaManager", "🔍 Restaurante $restauranteId tiene Wompi: $tieneWompi")
                        return@withContext tieneWompi
                    }
                }

                false
            } catch (e: Exception) {
                Log.e("PropinaManager", "❌ Error verificando Wompi: ${e.message}")
                false
            }
        }
    }

    /**
     * Unlike the lookups above, this one defaults to true: a missing connection, no matching row
     * and an exception all report the restaurant as up to date.
     */
    suspend fun verificarRestauranteAlDia(context: Context, restauranteId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext true

                val query = "SELECT estado_pagos, fecha_ultima_propina \nFROM restaurantes \nWHERE id_restaurante = ?"

                val statement = connection.prepareStatement(query) ?: return@withContext true
                statement.use {
                    statement.setInt(1, restauranteId)
                    val resultSet = statement.executeQuery()

                    if (resultSet.next()) {
                        val estado = resultSet.getString("estado_pagos")
                        val fechaUltimaPropina = resultSet.getDate("fecha_ultima_propina")
                        // Either condition is enough: estado "pendiente" with any non-null date
                        // gives true, "al_dia" with a NULL date gives true, and only a different
                        // estado with a NULL date gives false.
                        val alDia = estado == "al_dia" || fechaUltimaPropina != null
                        Log.d("PropinaManager", "🔍 Restaurante $restauranteId al día: $alDia")
                        return@withContext alDia
                    }
                }

                true
            } catch (e: Exception) {
                Log.e("PropinaManager", "❌ Error verificando estado restaurante: ${e.message}")
                true
            }
        }
    }

    /**
     * One row of distribuciones_propina as mapped by the history query, with amounts and
     * percentages per recipient; the nullable ids default to null when a caller does not supply
     * them.
     */
    data class DistribucionCompleta(
        val montoTotal: Double,
        val montoApp: Double,
        val montoRestaurante: Double,
        val montoMesero: Double,
        val porcentajeApp: Double,
        val porcentajeRestaurante: Double,
        val porcentajeMesero: Double,
        val tipoServicio: String,
        val pedidoId: Int? = null,
        val restauranteId: Int? = null,
        val meseroId: Int? = null
    )
}
