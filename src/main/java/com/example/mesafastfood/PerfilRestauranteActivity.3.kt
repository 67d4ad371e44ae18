package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import java.sql.PreparedStatement
import java.sql.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerfilRestauranteActivity : AppCompatActivity() {
    var restaurantId: Int = 0
    lateinit var toggleSwitch: Switch

    /**
     * Runs on the IO dispatcher and returns false rather than throwing when the connection is
     * missing or any exception occurs.
     */
    suspend fun guardarMetodosPagoYQREnBD(restauranteId: Int, jsonMetodos: String, qrBase64: String?): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            var preparedStatement: PreparedStatement? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión nula o cerrada")
                    return@withContext false
                }

                val sql = """
                UPDATE restaurantes 
                SET metodos_pago = ?, qr_metodos_pago = ? 
                WHERE id_restaurante = ?
            """.trimIndent()

                preparedStatement = connection.prepareStatement(sql)
                preparedStatement.setString(1, jsonMetodos)

                if (qrBase64 != null && qrBase64.isNotEmpty()) {
                    preparedStatement.setString(2, qrBase64)
                    Log.d("PerfilRestauranteActivity", "💾 Guardando QR (${qrBase64.length} caracteres)")
                } else {
                    // A null or empty QR is stored as SQL NULL rather than an empty string, so a
                    // previously saved QR is cleared.
                    preparedStatement.setNull(2, Types.LONGVARCHAR)
                    Log.d("PerfilRestauranteActivity", "💾 Sin QR para guardar")
                }

                preparedStatement.setInt(3, restauranteId)

                val rowsAffected = preparedStatement.executeUpdate()

                Log.d("PerfilRestauranteActivity", "✅ Métodos y QR guardados en BD: $rowsAffected filas afectadas")
                // True only when a row matched the id. An unknown restauranteId updates nothing
                // and returns false.
                return@withContext rowsAffected > 0

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error guardando métodos pago y QR: ${e.message}")
                return@withContext false
            } finally {
                // Statement and connection are closed in separate try blocks, so a failure closing
                // the statement still lets the connection close.
                try {
                    preparedStatement?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando Statement: ${e.message}")
                }
                try {
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando Connection: ${e.message}")
                }
            }
        }
    }

    /**
     * Acts on the restaurantId property, not a parameter, so that property must be set before
     * calling. Returns true both when the mode changes and when it already matches.
     */
    private suspend fun actualizarModoPagoEnBD(nuevoModo: String): Boolean {
        return withContext(Dispatchers.IO) {
            var connection: java.sql.Connection? = null
            try {
                connection = DatabaseConnection.getFreshConnection(this@PerfilRestauranteActivity)
                if (connection == null || connection.isClosed) {
                    Log.e("PerfilRestauranteActivity", "❌ Conexión no disponible para actualizar modo")
                    return@withContext false
                }

                // Primero verificar el modo actual en BD
                val checkSql = "SELECT modo_pago FROM restaurantes WHERE id_restaurante = ?"
                connection.prepareStatement(checkSql).use { checkStmt ->
                    checkStmt.setInt(1, restaurantId)
                    val resultSet = checkStmt.executeQuery()

                    if (resultSet.next()) {
                        // A NULL modo_pago counts as "gratuito". Asking for "gratuito" on such a
                        // row skips the update, returns true and leaves the column NULL.
                        val modoActualBD = resultSet.getString("modo_pago") ?: "gratuito"
                        Log.d("PerfilRestauranteActivity", "🔍 Modo actual en BD: $modoActualBD, Intentando cambiar a: $nuevoModo")

                        // Solo actualizar si el modo es diferente
                        if (modoActualBD != nuevoModo) {
                            val updateSql = "UPDATE restaurantes SET modo_pago = ? WHERE id_restaurante = ?"
                            connection.prepareStatement(updateSql).use { updateStmt ->
                                updateStmt.setString(1, nuevoModo)
                                updateStmt.setInt(2, restaurantId)

                                // Zero affected rows, for example if the row was deleted after the
                                // check, gives false.
                                val rowsAffected = updateStmt.executeUpdate()
                                if (rowsAffected > 0) {
                                    Log.d("PerfilRestauranteActivity", "✅ ✅ MODO ACTUALIZADO EXITOSAMENTE: $nuevoModo")
                                    return@withContext true
                                } else {
                                    Log.e("PerfilRestauranteActivity", "❌ No se pudo actualizar modo en BD")
                                    return@withContext false
                                }
                            }
                        } else {
                            Log.d("PerfilRestauranteActivity", "ℹ️ Modo ya está en $nuevoModo, no se requiere actualización")
                            return@withContext true
                        }
                    } else {
                        Log.e("PerfilRestauranteActivity", "❌ No se encontró restaurante con ID: $restaurantId")
                        return@withContext false
                    }
                }
            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error crítico actualizando modo pago: ${e.message}")
                return@withContext false
            } finally {
                try {
                    // Both statements are closed by use; only the connection is closed here.
                    connection?.close()
                } catch (e: Exception) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando conexión: ${e.message}")
                }
            }
        }
    }

    fun agregarBotonContabilidad() {
        try {
            // If the container is not in the current layout, nothing is added and no error is
            // logged.
            val buttonLayout = findViewById<LinearLayout>(R.id.linearLayoutBotonesDinamicos)
                ?: return

            // No agregar el botón si ya existe uno de contabilidad
            for (i in 0 until buttonLayout.childCount) {
                val child = buttonLayout.getChildAt(i)
                if (child is Button && child.text.toString().contains("Contabilidad")) {
                    return
                }
            }

            val accountingButton = Button(this).apply {
                text = "📊 Contabilidad"
                setBackgroundColor(resources.getColor(android.R.color.holo_green_dark))
                setTextColor(resources.getColor(android.R.color.white))
                setOnClickListener { view -> openAccounting(this@PerfilRestauranteActivity, view) }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Margins and padding are raw pixels, not dp, so their on-screen size varies
                    // with screen density.
                    setMargins(8, 4, 8, 4)
                }
                textSize = 14f
                setPadding(32, 16, 32, 16)
            }

            buttonLayout.addView(accountingButton)
            Log.d("PerfilRestauranteActivity", "✅ Botón de contabilidad agregado EXITOSAMENTE")

        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "💥 ERROR en agregarBotonContabilidad: ${e.message}")
        }
    }
    /**
     * Static entry points that only forward to instance methods of the given activity.
     */
    companion object {
        @JvmStatic
        fun runAddDynamicButtons(activity: PerfilRestauranteActivity) {
    activity.addDynamicButtons()
}
        @JvmStatic
        fun runVerificarEstadoPagosInicial(activity: PerfilRestauranteActivity) {
    activity.verificarEstadoPagosInicial()
}
        @JvmStatic
        fun finishScreen(activity: PerfilRestauranteActivity) {
    activity.finish()
}
    }
}
