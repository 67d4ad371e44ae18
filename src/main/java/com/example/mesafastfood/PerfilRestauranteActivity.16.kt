package com.example.mesafastfood

import android.util.Log
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {

    lateinit var toggleSwitch: Switch

    fun showResult(modo: String) {
        validatePaymentModeChange(
            modo,
            { success, message ->
                onPaymentModeUpdated(this, modo, success, message)
            }
        )
    }

    suspend fun forzarCambioAPlanExpirado(idRestaurante: Int, planExpirado: String, diasExpirados: Int) {
        withContext(Dispatchers.IO) {
            var conexion: Connection? = null
            var stmt: PreparedStatement? = null

            try {
                conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                if (conexion == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión para forzar cambio")
                    return@withContext
                }

                // 1. Guardar el plan expirado en estado_original
                val sqlGuardarOriginal = """
                UPDATE restaurantes 
                SET estado_original = modo_pago 
                WHERE id_restaurante = ? 
                AND (estado_original IS NULL OR estado_original != modo_pago)
            """.trimIndent()

                conexion.prepareStatement(sqlGuardarOriginal).use { stmt1 ->
                    stmt1.setInt(1, idRestaurante)
                    stmt1.executeUpdate()
                }

                // 2. Forzar a estado 'procesado_forzado'
                val sqlForzarCambio = """
                UPDATE restaurantes 
                SET modo_pago = 'procesado_forzado',
                    actualizado_en = NOW()
                WHERE id_restaurante = ?
                AND modo_pago IN ('premium', 'oro')
            """.trimIndent()

                // Only 'premium' and 'oro' rows change, so rowsAffected is 0 for any other plan or
                // an already forced row, and then no log row is written and resumeState is not
                // called.
                stmt = conexion.prepareStatement(sqlForzarCambio)
                stmt.setInt(1, idRestaurante)
                val rowsAffected = stmt.executeUpdate()

                if (rowsAffected > 0) {
                    Log.w("PerfilRestauranteActivity", "⚡⚡⚡ PLAN ${planExpirado} FORZADO A PROCESADO_FORZADO - Expiró hace ${diasExpirados} días")

                    // 3. Registrar el evento en logs
                    val sqlLog = """
                    INSERT INTO logs_cambios_forzados 
                    (id_restaurante, plan_original, motivo, dias_expirados, creado_en)
                    VALUES (?, ?, ?, ?, NOW())
                """.trimIndent()

                    conexion.prepareStatement(sqlLog).use { stmtLog ->
                        stmtLog.setInt(1, idRestaurante)
                        stmtLog.setString(2, planExpirado)
                        stmtLog.setString(3, "Plan ${planExpirado.uppercase()} expirado - Cambio automático a procesado_forzado")
                        stmtLog.setInt(4, diasExpirados)
                        stmtLog.executeUpdate()
                    }

                    // resumeState receives the activity, so it is called on the main thread rather
                    // than the IO dispatcher.
                    withContext(Dispatchers.Main) {
                        resumeState(planExpirado, this@PerfilRestauranteActivity, diasExpirados)
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged; the caller gets no result and cannot tell whether the
                // change happened.
                Log.e("PerfilRestauranteActivity", "❌ Error forzando cambio por plan expirado: ${e.message}")
            } finally {
                // stmt1 and stmtLog are closed by use; only the step 2 statement needs closing
                // here, before the connection.
                stmt?.close()
                conexion?.close()
            }
        }
    }

    /**
     * Returns (metodos_pago, qr_metodos_pago). Both are null for a missing connection, an unknown
     * id or a query error, so callers cannot tell these cases apart.
     */
    suspend fun obtenerMetodosPagoYQRDesdeBD(idRestaurante: Int): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            var conexion: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                // Obtener conexión
                conexion = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)

                if (conexion == null || conexion.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión nula o cerrada")
                    return@withContext Pair(null, null)
                }

                // Consulta SQL para obtener ambos campos
                val sql = "SELECT metodos_pago, qr_metodos_pago FROM restaurantes WHERE id_restaurante = ?"

                stmt = conexion.prepareStatement(sql)
                stmt.setInt(1, idRestaurante)

                rs = stmt.executeQuery()

                if (rs.next()) {
                    // Each column is read in its own try, so a failure on one still returns the
                    // other.
                    val metodosPago = try {
                        rs.getString("metodos_pago")
                    } catch (e: Exception) {
                        Log.e("PerfilRestauranteActivity", "Error obteniendo metodos_pago: ${e.message}")
                        null
                    }

                    val qrMetodosPago = try {
                        rs.getString("qr_metodos_pago")
                    } catch (e: Exception) {
                        Log.e("PerfilRestauranteActivity", "Error obteniendo qr_metodos_pago: ${e.message}")
                        null
                    }

                    // Only whether each value is present is logged, not the values themselves.
                    Log.d("PerfilRestauranteActivity", "✅ Métodos y QR obtenidos - Metodos: ${metodosPago != null}, QR: ${qrMetodosPago != null}")

                    return@withContext Pair(metodosPago, qrMetodosPago)
                } else {
                    Log.w("PerfilRestauranteActivity", "⚠️ No se encontró restaurante con ID: $idRestaurante")
                    return@withContext Pair(null, null)
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error obteniendo métodos pago y QR: ${e.message}")
                return@withContext Pair(null, null)
            } finally {
                // Each close has its own try, so a failure closing one resource still closes the
                // rest, innermost first.
                try { rs?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando ResultSet: ${e.message}") }
                try { stmt?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando Statement: ${e.message}") }
                try { conexion?.close() } catch (e: Exception) { Log.e("PerfilRestauranteActivity", "Error cerrando Connection: ${e.message}") }
            }
        }
    }
}
