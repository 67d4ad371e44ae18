package com.example.mesafastfood

import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CarritoActivity : AppCompatActivity() {

    private var actionButton: Button? = null
    private var datosUsuario: JSONObject? = null
    private var restauranteId: Int = 0
    private var subtotal = 0.0
    private var total = 0.0
    private var esDomicilio = false
    private var costoDomicilio = 0.0
    private var aplicarImpuesto = false
    private var propinaMinima = 0.0
    private var propinaMinimaActiva = false
    private var configCargada = false
    private var tipoPropina = "mesa"

    private suspend fun cargarConfiguracionIVAYPropina() = withContext(Dispatchers.IO) {
        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "💰 CARGANDO CONFIGURACIÓN IVA Y PROPINA EN PARALELO")

        try {
            // Obtener IVA
            val ivaActivado = obtainIvaActivation(restauranteId)
            aplicarImpuesto = ivaActivado
            Log.d("CarritoActivity", "💰 IVA CONFIGURACIÓN - aplicarImpuesto: $aplicarImpuesto")

            // Without user data, id 0 is passed to the order count.
            val idUsuario = datosUsuario?.getInt("id_usuario") ?: 0

            // Propina solo se aplica para domicilios o según conteo para mesa
            val aplicarPropinaMinima = if (esDomicilio) {
                // Para domicilios, SIEMPRE aplicar propina
                Log.d("CarritoActivity", "🏍️ DOMICILIO - Forzar aplicación de propina mínima")
                // Delivery orders always get the minimum tip; the previous-order count is only
                // checked for table orders.
                true
            } else {
                // Para mesa, contar pedidos anteriores
                contarPedidosParaPropinaMinima(idUsuario)
            }

            propinaMinimaActiva = aplicarPropinaMinima
            // The minimum amount is loaded for tipoPropina even when propinaMinimaActiva is false.
            propinaMinima = obtainMinimumTip(tipoPropina).toDouble()

            Log.d("CarritoActivity", "💰💰💰 RESULTADO FINAL CONFIG - Tipo para propina: $tipoPropina, Valor BD: $propinaMinima, Aplicar Mínima: $propinaMinimaActiva, Es Domicilio: $esDomicilio, IVA Activado: $aplicarImpuesto")

            // The fields above are written on the IO thread; only the result handling switches to
            // Main.
            withContext(Dispatchers.Main) {
                aplicarResultadoConfig(inicio)
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración IVA/propina", e)
            withContext(Dispatchers.Main) {
                marcarErrorConfigIva()
            }
        }
    }

    private suspend fun cargarCostoDomicilioSiAplica() = withContext(Dispatchers.IO) {
        if (!esDomicilio) {
            Log.d("CarritoActivity", "🪑 No es domicilio, costo domicilio: 0")
            // Reset so a cost from an earlier delivery load does not carry over.
            costoDomicilio = 0.0
            return@withContext
        }

        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "🏍️ INICIANDO CARGA COSTO DOMICILIO")

        var resultado = 0.0
        var cargado = false
        try {
            DatabaseConnection.executeQuerySimple(
                this@CarritoActivity,
                "SELECT costo_domicilio FROM restaurantes WHERE id_restaurante = ?",
                listOf(restauranteId)
            ) { stmt ->
                val rs = stmt.executeQuery()
                if (rs.next()) {
                    resultado = rs.getDouble("costo_domicilio")
                    cargado = true
                }
            }
            // If no restaurant row is found, the delivery cost is 0.
            costoDomicilio = if (cargado) resultado else 0.0

            withContext(Dispatchers.Main) {
                finalizarCargaDomicilio(inicio)
            }

        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando costo domicilio", e)
            // On a failed query the cost falls back to 0.
            costoDomicilio = 0.0
            withContext(Dispatchers.Main) {
                marcarErrorDomicilio()
            }
        }
    }

    private suspend fun cargarConfiguracionCompleta() {
        val inicio = System.currentTimeMillis()
        Log.d("CarritoActivity", "⚡ CARGANDO CONFIGURACIÓN COMPLETA EN PARALELO")

        try {
            showLoadingOverlay(75, "Cargando configuración de IVA y propina...")
            coroutineScope {
                // Both loaders run at the same time. Each catches its own exceptions, so a failed
                // IVA query does not cancel the delivery-cost load, and the reverse.
                val cargarIVADeferred = async { cargarConfiguracionIVAYPropina() }
                val cargarCostoDeferred = async { cargarCostoDomicilioSiAplica() }

                cargarIVADeferred.await()
                cargarCostoDeferred.await()
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración", e)
            withContext(Dispatchers.Main) {
                hideProgressContainer()
            }
            // Returning here leaves configCargada false.
            return
        }

        try {
            // Reached once both loaders return, even if one of them hit and handled its own error,
            // so this flag does not by itself mean every value came from the database.
            configCargada = true
            withContext(Dispatchers.Main) {
                resetProgressViews(inicio)
            }
        } catch (e: Exception) {
            Log.e("CarritoActivity", "❌ Error cargando configuración", e)
            withContext(Dispatchers.Main) {
                hideProgressContainer()
            }
        }
    }

}
