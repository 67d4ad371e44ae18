package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContabilidadActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ContabilidadActivity"
    }

    // Views
    
    private lateinit var tableLayout: TableLayout

    private lateinit var actionButton: Button

    private lateinit var editFechaInicio: EditText
    private lateinit var editFechaFin: EditText
    private lateinit var botonActualizar: Button

    // Variables base
    private var restauranteId: Int = 0

    private var isProcessing: Boolean = false

    private var fechaInicio: String = ""

    private var fechaFin: String = ""

    private var modoPago: String = "gratuito"

    private var canRefresh: Boolean = true

    private fun cargarDatosPorPeriodo(inicio: String, fin: String) {

        setLoading(true)

        // Clear the old rows first so a failed or slow load never leaves the previous period's
        // figures on screen.
        tableLayout.removeAllViews()

        // All loads below run off the main thread; the views are touched only inside the Main
        // block.
        CoroutineScope(Dispatchers.IO).launch {

            try {

                // Only the first element of the returned pair is used.
                val restaurante =
                    RestauranteManager.obtenerRestaurantePorId(
                        this@ContabilidadActivity,
                        restauranteId
                    ).first

                val datos = obtenerDatosContablesPeriodo(inicio, fin)

                val tips = fetchTipReport(inicio, fin)

                val estadisticas =
                    PropinaManager.obtenerEstadisticasDistribuciones(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                withContext(Dispatchers.Main) {

                    mostrarDatosPeriodo(
                        restaurante,
                        datos,
                        tips,
                        estadisticas,
                        inicio,
                        fin
                    )
                }

            } catch (e: Exception) {

                // A failure in any of the four fetches shows the error state instead of partial
                // data.
                Log.e(TAG, "❌ Error cargando datos: ${e.message}", e)

                withContext(Dispatchers.Main) {

                    mostrarErrorPeriodo(e)
                }
            }
        }
    }


    /**
     * Returns 0.0 when there is no connection, no statement, no row or any exception, so zero can
     * mean either "nothing pending" or "query failed".
     */
    private suspend fun verificarPropinasNoRegistradas(): Double {

        return withContext(Dispatchers.IO) {

            var conn: Connection? = null

            try {

                conn = DatabaseConnection.getConnection(this@ContabilidadActivity)

                if (conn == null) {
                    return@withContext 0.0
                }

                // Sum of tips on active orders that have no row in pedidos_propina yet
                val query =
                    """
                SELECT COALESCE(SUM(p.propina), 0) as total_no_registrado
                FROM pedidos p
                WHERE p.restaurante_id = ?
                AND p.propina > 0
                AND p.estado IN ('entregado', 'listo', 'completado', 'en_camino', 'llegando', 'confirmado')
                AND p.estado != 'cancelado'
                AND NOT EXISTS (
                    SELECT 1 FROM pedidos_propina pp 
                    WHERE pp.id_pedido = p.id_pedido 
                    AND pp.id_restaurante = p.restaurante_id
                )
                """.trimIndent()

                val ps =
                    conn.prepareStatement(query)
                        ?: return@withContext 0.0

                ps.use { pst ->

                    pst.setInt(1, restauranteId)

                    val rs = pst.executeQuery()

                    if (rs.next()) {
                        return@withContext rs.getDouble("total_no_registrado")
                    }
                }

                0.0

            } catch (e: Exception) {

                Log.e(
                    TAG,
                    "Error verificando propinas no registradas: ${e.message}"
                )

                0.0

            } finally {

                // A failure while closing is ignored so it cannot replace the value already being
                // returned.
                try {
                    conn?.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }


    private fun establecerFechasPorDefecto() {

        val calendar = Calendar.getInstance()

        val hoy =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(calendar.time)

        // Going back six days gives a seven-day window that includes today.
        calendar.add(Calendar.DAY_OF_YEAR, -6)

        // Both dates use yyyy-MM-dd, the same format the period queries receive.
        val inicio =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(calendar.time)

        fechaInicio = inicio
        fechaFin = hoy

        editFechaInicio.setText(inicio)
        editFechaFin.setText(hoy)

        cargarDatosPorPeriodo(inicio, hoy)
    }


    private fun cargarInformacionRestaurante() {

        CoroutineScope(Dispatchers.IO).launch {

            try {

                // These fields are written on the IO thread and read by mostrarInfoRestaurante
                // only after switching to Main.
                modoPago =
                    PropinaManager.obtenerModoPagoRestaurante(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                isProcessing =
                    PropinaManager.restauranteTieneWompiConfigurado(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                val restaurante =
                    VerificadorPagosManager.verificarEstadoRestaurante(
                        this@ContabilidadActivity,
                        restauranteId
                    )

                // canRefresh stays true until this check says otherwise, then follows alDia.
                canRefresh = restaurante.alDia

                withContext(Dispatchers.Main) {

                    mostrarInfoRestaurante()
                }

            } catch (e: Exception) {

                // Errors are only logged: fields assigned before the failure keep their new
                // values, later ones keep their previous values, and the screen is not updated.
                Log.e(
                    TAG,
                    "❌ Error cargando información restaurante: ${e.message}"
                )
            }
        }
    }

}
