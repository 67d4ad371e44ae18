package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verificador del estado de pagos de los restaurantes. La consulta completa, el fallback con caché,
 * las propinas de ayer y los porcentajes compartidos están en sus propios archivos como funciones
 * de extensión de este objeto; aquí quedan el caché, el throttling y la mensualidad.
 */
object VerificadorPagosManager {

    private const val TAG = "VerificadorPagos"
    private const val DURACION_CACHE_MS = 30_000L
    private const val MINIMO_PROPINA_DIARIA = 4000.0

    // restauranteId -> (estado, momento en que se guardó)
    private val cacheEstados = ConcurrentHashMap<Int, Pair<EstadoRestaurante, Long>>()
    private val consultasEnCurso = ConcurrentHashMap.newKeySet<Int>()

    fun obtenerDelCache(restauranteId: Int): EstadoRestaurante? {
        val (estado, guardadoEn) = cacheEstados[restauranteId] ?: return null
        return if (System.currentTimeMillis() - guardadoEn < DURACION_CACHE_MS) estado else null
    }

    fun guardarEnCache(restauranteId: Int, estado: EstadoRestaurante) {
        cacheEstados[restauranteId] = estado to System.currentTimeMillis()
    }

    // Sólo una consulta a la vez por restaurante; quien obtiene el permiso debe llamar a liberarConsulta
    fun puedeProcederConConsulta(restauranteId: Int): Boolean = consultasEnCurso.add(restauranteId)

    fun liberarConsulta(restauranteId: Int) {
        consultasEnCurso.remove(restauranteId)
    }

    fun crearEstadoGratuito(mensaje: String): EstadoRestaurante {
        Log.w(TAG, "⚠️ Usando estado gratuito por defecto: $mensaje")
        return EstadoRestaurante.error(mensaje).copy(minimoPropinaDiaria = MINIMO_PROPINA_DIARIA)
    }

    /**
     * Con la mensualidad de restaurantes vencida, revisa el último pago aprobado del plan en
     * pagos_planes; si tampoco hay uno de los últimos 30 días, fuerza el modo procesado.
     * Devuelve true si el plan está vencido.
     */
    suspend fun verificarModoMensualidad(context: Context, restauranteId: Int, modoActual: String): Boolean {
        val plan = modoActual.lowercase()
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null

        val vencido = try {
            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e(TAG, "❌ Sin conexión para verificar mensualidad de $restauranteId")
                return false
            }

            val query = """
                SELECT DATEDIFF(CURDATE(), MAX(fecha_pago)) as dias_desde_pago
                FROM pagos_planes
                WHERE id_restaurante = ?
                AND plan = ?
                AND pagado = 1
            """.trimIndent()

            statement = connection.prepareStatement(query)
            statement.setInt(1, restauranteId)
            statement.setString(2, plan)
            resultSet = statement.executeQuery()

            // Sin pagos MAX() es NULL: el plan cuenta como vencido
            if (resultSet.next()) {
                val dias = resultSet.getInt("dias_desde_pago")
                val sinPagos = resultSet.wasNull()
                Log.d(TAG, "📅 Plan $plan - días desde último pago: ${if (sinPagos) "sin pagos" else dias}")
                sinPagos || dias > 30
            } else {
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error verificando mensualidad: ${e.message}")
            return false
        } finally {
            try { resultSet?.close() } catch (e: Exception) {}
            try { statement?.close() } catch (e: Exception) {}
            // The pool shares this connection with other callers on the thread: release it, don't close it
            connection?.let { DatabaseConnection.releaseConnection(it) }
        }

        if (vencido) {
            forzarModoProcesadoPorExpiracion(
                context, restauranteId,
                "Plan ${plan.uppercase()} expirado - Mensualidad vencida"
            )
        }
        return vencido
    }

    /**
     * Pasa un restaurante premium/oro a procesado_forzado guardando su plan en estado_original.
     * Devuelve true si se cambió la fila.
     */
    suspend fun forzarModoProcesadoPorExpiracion(context: Context, restauranteId: Int, motivo: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            try {
                connection = DatabaseConnection.getConnection(context)
                if (connection == null) {
                    Log.e(TAG, "❌ Sin conexión para forzar modo procesado")
                    return@withContext false
                }

                // MySQL asigna de izquierda a derecha: estado_original recibe el modo anterior
                val query = """
                    UPDATE restaurantes 
                    SET estado_original = modo_pago,
                        modo_pago = 'procesado_forzado',
                        actualizado_en = NOW()
                    WHERE id_restaurante = ?
                    AND modo_pago IN ('premium', 'oro')
                """.trimIndent()

                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                val filas = statement.executeUpdate()

                if (filas > 0) {
                    TransicionModosManager.registrarTransicionLog(connection, restauranteId, "procesado_forzado", motivo)
                    Log.w(TAG, "⚡ Restaurante $restauranteId forzado a PROCESADO_FORZADO - $motivo")
                }
                filas > 0
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error forzando modo procesado por expiración: ${e.message}")
                false
            } finally {
                statement?.close()
                connection?.let { DatabaseConnection.releaseConnection(it) }
            }
        }
    }
}
