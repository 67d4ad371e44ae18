/*
 * Moves a restaurant between the payment modes "gratuito", "premium" and "procesado_forzado" by
 * updating the restaurantes table, and records each change in logs_transiciones_modo.
 * verificarYActualizarModoPago is the usual entry point: it reads the current state through
 * VerificadorPagosManager, asks necesitaTransicion whether a change applies, and then lets
 * aplicarTransicion route to actualizarModoPremium or forzarModoProcesado. After each successful
 * update, the state is read again, so callers receive the stored result rather than the input
 * object. Every database call runs on Dispatchers.IO and closes what it opens in finally blocks.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TransicionModosManager {

    /**
     * Actualizar modo a premium por alto volumen
     */
    suspend fun actualizarModoPremium(context: Context, restauranteId: Int): EstadoRestaurante {
        // The try/catch is the lambda's value, so every branch has to yield an EstadoRestaurante:
        // either the re-read state or EstadoRestaurante.error.
        return withContext(Dispatchers.IO) {
            var statement: PreparedStatement? = null
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(context)
                // An early return still passes through finally, where both nullable handles are
                // closed, so a null connection closes nothing.
                if (connection == null) return@withContext EstadoRestaurante.error("Error de conexión")

                // Along with the mode, this update resets fecha_ultima_mensualidad to today's
                // date, which starts a new monthly period.
                val query = """
                    UPDATE restaurantes 
                    SET modo_pago = 'premium', 
                        fecha_ultima_mensualidad = CURDATE(),
                        actualizado_en = NOW()
                    WHERE id_restaurante = ?
                """.trimIndent()

                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                // executeUpdate returns 0 when no row has this id_restaurante, and that case goes
                // to the else branch.
                val resultado = statement.executeUpdate()

                if (resultado > 0) {
                    // The log insert reuses this open connection, so it has to happen before
                    // finally closes it.
                    registrarTransicionLog(connection, restauranteId, "premium", "Actualización automática por alto volumen")
                    Log.d("TransicionModos", "✅ Modo premium actualizado")
                    // The result comes from a fresh read of the restaurant, not from the values
                    // just written.
                    VerificadorPagosManager.verificarEstadoRestaurante(context, restauranteId)
                } else {
                    EstadoRestaurante.error("No se pudo actualizar a premium")
                }

            } catch (e: Exception) {
                Log.e("TransicionModos", "❌ Error actualizando a premium: ${e.message}")
                EstadoRestaurante.error("Error: ${e.message}")
            } finally {
                statement?.close()
                connection?.close()
            }
        }
    }

    /**
     * Verificar si necesita transición de modo
     */
    fun necesitaTransicion(restaurante: EstadoRestaurante): Boolean {
        return when {
            // The test is >=, so reaching the minimum exactly counts. For example, 500 accumulated
            // against a minimum of 500 returns true.
            restaurante.modoPago == "gratuito" && restaurante.propinasAcumuladas >= restaurante.minimoPropinaDiaria -> {
                Log.d("TransicionModos", "🔥 GRATUITO supera tope: \$${restaurante.propinasAcumuladas} >= \$${restaurante.minimoPropinaDiaria}")
                true
            }
            // Each branch matches a different modoPago, so at most one can apply. Any other mode
            // string falls through to false.
            restaurante.modoPago == "premium" && !restaurante.alDia -> {
                Log.d("TransicionModos", "💰 PREMIUM vencido - Días: ${restaurante.diasVencidos}")
                true
            }
            // A forced-processing restaurant goes back to premium only when it is up to date and
            // has also reached the tip minimum.
            restaurante.modoPago == "procesado_forzado" && restaurante.alDia && restaurante.propinasAcumuladas >= restaurante.minimoPropinaDiaria -> {
                Log.d("TransicionModos", "⭐ PROCESADO_FORZADO puede ir a PREMIUM")
                true
            }
            else -> false
        }
    }

    /**
     * Aplicar transición necesaria
     */
    suspend fun aplicarTransicion(context: Context, restaurante: EstadoRestaurante): EstadoRestaurante {
        // These conditions repeat necesitaTransicion in the same order. If the two drift apart,
        // verificarYActualizarModoPago may log a transition while returning the input unchanged
        // from the else branch.
        return when {
            restaurante.modoPago == "gratuito" && restaurante.propinasAcumuladas >= restaurante.minimoPropinaDiaria -> {
                Log.d("TransicionModos", "🔄 Aplicando GRATUITO → PROCESADO_FORZADO")
                forzarModoProcesado(context, restaurante.restauranteId, "Superó tope mensual")
            }
            // For example, a premium restaurant with alDia false is forced to procesado_forzado
            // with the reason "Mensualidad vencida".
            restaurante.modoPago == "premium" && !restaurante.alDia -> {
                Log.d("TransicionModos", "🔄 Aplicando PREMIUM → PROCESADO_FORZADO")
                forzarModoProcesado(context, restaurante.restauranteId, "Mensualidad vencida")
            }
            restaurante.modoPago == "procesado_forzado" && restaurante.alDia && restaurante.propinasAcumuladas >= restaurante.minimoPropinaDiaria -> {
                Log.d("TransicionModos", "🔄 Aplicando PROCESADO_FORZADO → PREMIUM")
                // This path also resets the monthly payment date through actualizarModoPremium.
                actualizarModoPremium(context, restaurante.restauranteId)
            }
            else -> restaurante
        }
    }

    /**
     * Forzar modo procesado con el motivo indicado
     */
    suspend fun forzarModoProcesado(context: Context, restauranteId: Int, motivo: String): EstadoRestaurante {
        return withContext(Dispatchers.IO) {
            var statement: PreparedStatement? = null
            var connection: Connection? = null
            try {
                connection = DatabaseConnection.getConnection(context)
                if (connection == null) {
                    Log.e("TransicionModos", "❌ Error de conexión")
                    return@withContext EstadoRestaurante.error("Error de conexión")
                }

                // Unlike the premium update, this one leaves fecha_ultima_mensualidad as it was.
                val query = """
                    UPDATE restaurantes 
                    SET modo_pago = 'procesado_forzado', 
                        actualizado_en = NOW()
                    WHERE id_restaurante = ?
                """.trimIndent()

                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                val resultado = statement.executeUpdate()

                if (resultado > 0) {
                    // The caller's reason is stored unchanged as motivo in the log row.
                    registrarTransicionLog(connection, restauranteId, "procesado_forzado", motivo)
                    Log.d("TransicionModos", "✅ Modo procesado forzado aplicado - Motivo: $motivo")
                    VerificadorPagosManager.verificarEstadoRestaurante(context, restauranteId)
                } else {
                    // No log row is written when no restaurant row was updated.
                    EstadoRestaurante.error("No se pudo actualizar el modo")
                }

            } catch (e: Exception) {
                Log.e("TransicionModos", "❌ Error forzando modo procesado: ${e.message}")
                EstadoRestaurante.error("Error: ${e.message}")
            } finally {
                statement?.close()
                connection?.close()
            }
        }
    }

    /**
     * Registrar transición en logs
     */
    fun registrarTransicionLog(connection: Connection, restauranteId: Int, modoNuevo: String, motivo: String) {
        // The connection belongs to the caller and is not closed here; only the statement is
        // closed.
        var statement: PreparedStatement? = null
        try {
            // modo_anterior is always written as the literal 'auto', so the history does not hold
            // the real previous mode.
            val query = """
                INSERT INTO logs_transiciones_modo 
                (restaurante_id, modo_anterior, modo_nuevo, motivo, fecha_transicion)
                VALUES (?, 'auto', ?, ?, NOW())
            """.trimIndent()

            statement = connection.prepareStatement(query)
            statement.setInt(1, restauranteId)
            statement.setString(2, modoNuevo)
            statement.setString(3, motivo)
            statement.executeUpdate()

            Log.d("TransicionModos", "📝 Transición registrada en logs: $modoNuevo - $motivo")

        } catch (e: Exception) {
            // Failures are logged and swallowed. The mode update that has already run is not
            // undone by this method, and the caller sees success either way.
            Log.e("TransicionModos", "❌ Error registrando transición en logs: ${e.message}")
        } finally {
            statement?.close()
        }
    }

    /**
     * Obtener historial de transiciones
     */
    suspend fun obtenerHistorialTransiciones(context: Context, restauranteId: Int, limite: Int = 10): List<TransicionModo> {
        return withContext(Dispatchers.IO) {
            // The list is returned even on failure. A null connection gives an empty list, and an
            // exception partway through keeps the rows added before it.
            val historial = mutableListOf<TransicionModo>()
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(context)
                if (connection == null) return@withContext historial

                // Rows come newest first, and there are at most limite of them (10 by default).
                val query = """
                    SELECT modo_anterior, modo_nuevo, motivo, fecha_transicion
                    FROM logs_transiciones_modo 
                    WHERE restaurante_id = ?
                    ORDER BY fecha_transicion DESC
                    LIMIT ?
                """.trimIndent()

                statement = connection.prepareStatement(query)
                statement.setInt(1, restauranteId)
                statement.setInt(2, limite)
                resultSet = statement.executeQuery()

                while (resultSet.next()) {
                    historial.add(
                        TransicionModo(
                            modoAnterior = resultSet.getString("modo_anterior"),
                            modoNuevo = resultSet.getString("modo_nuevo"),
                            motivo = resultSet.getString("motivo"),
                            fechaTransicion = resultSet.getString("fecha_transicion")
                        )
                    )
                }

                Log.d("TransicionModos", "📊 Historial obtenido: ${historial.size} transiciones")

            } catch (e: Exception) {
                Log.e("TransicionModos", "❌ Error obteniendo historial: ${e.message}")
            } finally {
                resultSet?.close()
                statement?.close()
                connection?.close()
            }
            historial
        }
    }

    /**
     * Verificar y actualizar estado completo (todo en uno)
     */
    suspend fun verificarYActualizarModoPago(context: Context, restauranteId: Int): EstadoRestaurante {
        return withContext(Dispatchers.IO) {
            try {
                Log.d("TransicionModos", "🔄 VERIFICANDO TRANSICIONES - Restaurante: $restauranteId")

                // Exceptions from this read or from the transition are turned into an error state
                // by the catch below.
                val restauranteActual = VerificadorPagosManager.verificarEstadoRestaurante(context, restauranteId)

                // No transition means no write, and the freshly read state is returned as is.
                if (!necesitaTransicion(restauranteActual)) {
                    Log.d("TransicionModos", "⚡ Estado actual correcto: ${restauranteActual.modoPago}")
                    return@withContext restauranteActual
                }

                // The returned state reflects the row after the update, or an error if the update
                // failed. The log line below may then show the error's modoPago.
                val restauranteActualizado = aplicarTransicion(context, restauranteActual)
                Log.d("TransicionModos", "✅ TRANSICIÓN APLICADA: ${restauranteActual.modoPago} → ${restauranteActualizado.modoPago}")
                restauranteActualizado

            } catch (e: Exception) {
                Log.e("TransicionModos", "💥 ERROR en verificarYActualizarModoPago: ${e.message}")
                EstadoRestaurante.error("Error: ${e.message}")
            }
        }
    }
}
