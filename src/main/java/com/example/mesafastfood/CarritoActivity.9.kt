package com.example.mesafastfood

import android.util.Log
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Database lookups that read the IVA activation flag and the minimum tip value.
class CarritoActivity : AppCompatActivity() {

    lateinit var progressBar: ProgressBar

    /**
     * Lee el campo activacion_iva del restaurante indicado.
     * Retorna false si no se encuentra el restaurante o si la consulta falla.
     */
    suspend fun obtenerActivacionIVADesdeBD(restauranteId: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            // getOrThrow rethrows a failed query result, so it lands in the catch below and yields
            // false.
            DatabaseConnection.executeQuerySimple(this@CarritoActivity, "SELECT activacion_iva FROM restaurantes WHERE id_restaurante = ?", listOf(restauranteId)) { ps ->
                val rs = ps.executeQuery()
                if (rs.next()) {
                        val activacionIva = rs.getInt("activacion_iva")
                        Log.d("CarritoActivity", "🔍 Valor activacion_iva desde BD: $activacionIva")
                        // Only exactly 1 counts as active. Any other stored number gives false.
                        return@executeQuerySimple activacionIva == 1
                    } else {
                        Log.w("CarritoActivity", "⚠️ No se encontró el restaurante con ID: $restauranteId")
                        return@executeQuerySimple false
                }
            }.getOrThrow()
        }
        catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error leyendo activacion_iva desde BD: ${e.message}")
            false
        }
    }

    /**
     * Reads the active minimum tip for the order type. Runs on the IO dispatcher.
     */
    suspend fun obtenerPropinaMinimaDesdeBD(tipoPedido: String): Double = withContext(Dispatchers.IO) {
        try {
            val sql = """
                SELECT propina_minima, tipo_pedido, activo, descripcion 
                FROM config_propina_minima 
                WHERE tipo_pedido = ? AND activo = 1
            """.trimIndent()

            val valorDesdeBD = DatabaseConnection.executeQuerySimple(
                this@CarritoActivity,
                sql,
                listOf<Any>(tipoPedido)
            ) { ps ->
                val rs = ps.executeQuery()
                // Only the first matching row is read. If several active rows share a tipo_pedido,
                // the database's row order decides which one applies.
                if (rs.next()) {
                    val valor = rs.getDouble("propina_minima")
                    val tipoEncontrado = rs.getString("tipo_pedido")
                    val activo = rs.getInt("activo")
                    val descripcion = rs.getString("descripcion")

                    Log.d("CarritoActivity", "✅✅✅ VALOR ENCONTRADO EN BD")
                    Log.d("CarritoActivity", "   📌 Tipo: '$tipoEncontrado'")
                    Log.d("CarritoActivity", "   💰 Valor: $${String.format("%.0f", valor)} COP")
                    Log.d("CarritoActivity", "   🟢 Activo: $activo")
                    Log.d("CarritoActivity", "   📝 Descripción: $descripcion")

                    // A stored value of zero or less is treated like a missing row, so the caller
                    // gets the fallback instead.
                    if (valor <= 0.0) {
                        Log.w("CarritoActivity", "⚠️ Valor de propina mínima es 0 o negativo")
                        null
                    } else valor
                } else {
                    Log.w("CarritoActivity", "⚠️ No se encontró configuración de propina para: '$tipoPedido'")
                    null
                }
            }.getOrThrow()

            // Sin valor válido en BD: usar el valor de respaldo
            valorDesdeBD ?: buscarPropinaMinimaFallback()

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error leyendo propina mínima: ${e.message}")
            // Any failure here, including one inside the fallback lookup, returns 0.0 rather than
            // trying the fallback value.
            0.0
        }
    }

}
