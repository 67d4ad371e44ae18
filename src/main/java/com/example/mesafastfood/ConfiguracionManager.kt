/*
 * Reads and writes each restaurant's notification settings in the configuracion_restaurante table
 * through connections from DatabaseConnection, with each function running on Dispatchers.IO. Each
 * function takes its own connection, releases it in finally, and returns null or false when no
 * connection is available. Reading a restaurant that has no row tries to insert a default row and
 * returns a default built in memory with idConfig 0. Saving reads first to choose between UPDATE
 * and INSERT. Errors are logged and turned into null or false instead of being thrown.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ConfiguracionManager {

    /**
     * Returns the stored row, or a default when none exists. Returns null when no connection is
     * available or the query throws.
     */
    suspend fun obtenerConfiguracionRestaurante(context: Context, restauranteId: Int): ConfiguracionRestaurante? {
        return withContext(Dispatchers.IO) {
            val connection = DatabaseConnection.getConnection(context) ?: return@withContext null
            var config: ConfiguracionRestaurante? = null

            try {
                val query = """
                    SELECT id_config, restaurante_id, notificar_nuevos_pedidos, 
                           notificar_cambios_estado, notificar_pedidos_listos, 
                           tiempo_espera_confirmacion
                    FROM configuracion_restaurante
                    WHERE restaurante_id = ?
                """.trimIndent()

                val stmt = connection.prepareStatement(query)
                stmt.setInt(1, restauranteId)

                val rs = stmt.executeQuery()
                // Only the first matching row is read if several rows exist for the same
                // restaurant.
                if (rs.next()) {
                    config = ConfiguracionRestaurante(
                        rs.getInt("id_config"),
                        rs.getInt("restaurante_id"),
                        rs.getBoolean("notificar_nuevos_pedidos"),
                        rs.getBoolean("notificar_cambios_estado"),
                        rs.getBoolean("notificar_pedidos_listos"),
                        rs.getInt("tiempo_espera_confirmacion")
                    )
                } else {
                    try {
                        // This opens a second connection while this one is still held. Its result
                        // is ignored, so the same default is returned whether or not the insert
                        // worked.
                        crearConfiguracionPorDefecto(context, restauranteId)
                    } catch (e2: Exception) {
                        Log.w("ConfiguracionManager", "No se pudo crear configuración por defecto: ${e2.message}")
                    }
                    // idConfig 0 marks a value that was not read from a stored row. The flags all
                    // true and the wait time of 5 are set here and are not read back from the
                    // inserted row.
                    config = ConfiguracionRestaurante(
                        0,
                        restauranteId,
                        true,
                        true,
                        true,
                        5
                    )
                }
            } catch (e: Exception) {
                Log.e("ConfiguracionManager", "Error obteniendo configuración: ${e.message}", e)
            } finally {
                DatabaseConnection.releaseConnection(connection)
            }

            config
        }
    }

    /**
     * Returns true only when the UPDATE or INSERT changes at least one row, and false when no
     * connection is available or any step throws.
     */
    suspend fun guardarConfiguracionRestaurante(
        context: Context,
        restauranteId: Int,
        notificarNuevosPedidos: Boolean,
        notificarCambiosEstado: Boolean,
        notificarPedidosListos: Boolean,
        tiempoEsperaConfirmacion: Int
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val connection = DatabaseConnection.getConnection(context) ?: return@withContext false
            var success = false

            try {
                // This nested call uses its own connection. It can insert a default row and still
                // return idConfig 0, so an idConfig of 0 is checked again on this connection.
                val config = obtenerConfiguracionRestaurante(context, restauranteId)
                // Example with no stored row: the read inserts a default and returns idConfig 0,
                // SELECT 1 then finds the new row, existe is true, and an UPDATE follows. If that
                // insert failed, or the read returned null, existe is false and an INSERT runs
                // instead.
                val existe = config != null && (config.idConfig != 0 ||
                    connection.prepareStatement("SELECT 1 FROM configuracion_restaurante WHERE restaurante_id = ?")
                        .apply { setInt(1, restauranteId) }.executeQuery().next())
                
                // Both statements put restaurante_id fifth and the four settings first in the same
                // order, so the single set of bindings below fits either one.
                val query = if (existe) {
                    """
                        UPDATE configuracion_restaurante 
                        SET notificar_nuevos_pedidos = ?, 
                            notificar_cambios_estado = ?, 
                            notificar_pedidos_listos = ?, 
                            tiempo_espera_confirmacion = ?
                        WHERE restaurante_id = ?
                    """.trimIndent()
                } else {
                    """
                        INSERT INTO configuracion_restaurante 
                        (notificar_nuevos_pedidos, notificar_cambios_estado, 
                         notificar_pedidos_listos, tiempo_espera_confirmacion, restaurante_id)
                        VALUES (?, ?, ?, ?, ?)
                    """.trimIndent()
                }

                val stmt = connection.prepareStatement(query)
                stmt.setBoolean(1, notificarNuevosPedidos)
                stmt.setBoolean(2, notificarCambiosEstado)
                stmt.setBoolean(3, notificarPedidosListos)
                stmt.setInt(4, tiempoEsperaConfirmacion)
                stmt.setInt(5, restauranteId)

                val rowsAffected = stmt.executeUpdate()
                success = rowsAffected > 0

            } catch (e: Exception) {
                Log.e("ConfiguracionManager", "Error guardando configuración: ${e.message}", e)
            } finally {
                DatabaseConnection.releaseConnection(connection)
            }

            success
        }
    }

    /**
     * Inserts a row with only restaurante_id set, so the other columns take the table's defaults.
     * Returns true when a row was inserted, and false when no connection is available or the
     * insert throws.
     */
    suspend fun crearConfiguracionPorDefecto(context: Context, restauranteId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            val connection = DatabaseConnection.getConnection(context) ?: return@withContext false
            var success = false

            try {
                val query = """
                    INSERT INTO configuracion_restaurante (restaurante_id)
                    VALUES (?)
                """.trimIndent()

                val stmt = connection.prepareStatement(query)
                stmt.setInt(1, restauranteId)

                val rowsAffected = stmt.executeUpdate()
                success = rowsAffected > 0

            } catch (e: Exception) {
                Log.e("ConfiguracionManager", "Error creando configuración por defecto: ${e.message}", e)
            } finally {
                DatabaseConnection.releaseConnection(connection)
            }

            success
        }
    }
}
