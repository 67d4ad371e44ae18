package com.example.mesafastfood

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TableLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ContabilidadActivity : AppCompatActivity() {

    lateinit var tableLayout: TableLayout
    lateinit var progressBar: ProgressBar
    lateinit var btnEnviarPropinas: Button
    lateinit var btnArreglarDatos: Button
    
    var restauranteId: Int = 0
    var userData: JSONObject? = null
    var isProcessing = false
    var handler: Handler? = null
    
    var canRefresh = true


    fun ejecutarReparacionDatos() {
        setLoading(true)
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resultados = mutableListOf<String>()
                
                // 1. Reparar registros incompletos
                val registrosReparados = repairRecords()
                if (registrosReparados > 0) {
                    resultados.add("✅ $registrosReparados registros reparados")
                }
                
                // 2. Validar integridad
                val (esIntegro, inconsistencias) = validarIntegridadDatos()
                if (esIntegro) {
                    resultados.add("✅ Integridad de datos validada")
                } else {
                    resultados.add("⚠️ $inconsistencias inconsistencias encontradas")
                }
                
                // 3. Corregir referencias
                val referenciasCorregidas = fixPaymentReferences()
                if (referenciasCorregidas > 0) {
                    resultados.add("✅ $referenciasCorregidas referencias corregidas")
                }
                
                withContext(Dispatchers.Main) {
                    mostrarResultadosReparacion(resultados)
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorReparacion(e)
                }
            }
        }
    }

    fun enviarPropinasPendientes() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Verificar si hay propinas pendientes reales en BD
                val pendienteRealBD = fetchPendingTipTotal()
                Log.d("ContabilidadActivity", "💰 Pendiente real de BD: $$pendienteRealBD")
                
                // Si no hay pendiente real, notificar
                if (pendienteRealBD <= 0) {
                    withContext(Dispatchers.Main) {
                        notificarSinPendiente()
                    }
                    return@launch
                }
                
                // Obtener resumen con descuento aplicado
                val resumen = ContabilidadManager.obtenerResumenPagoConDescuento(
                    this@ContabilidadActivity, restauranteId
                )
                
                val montoAPagar = resumen.optDouble("monto_a_pagar", 0.0)
                val descuentoAplicado = resumen.optDouble("descuento_aplicado", 0.0)
                val planId = resumen.optString("plan_actual", "gratuito")
                val porcentajeApp = resumen.optDouble("porcentaje_app", 100.0)
                val porcentajeRestaurante = resumen.optDouble("porcentaje_restaurante", 0.0)
                val pendienteReal = resumen.optDouble("pendiente_real", pendienteRealBD)
                
                // Mostrar confirmación con monto_a_pagar
                withContext(Dispatchers.Main) {
                    confirmarPagoPropinas(montoAPagar, planId, porcentajeApp, porcentajeRestaurante, pendienteReal, descuentoAplicado, resumen)
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    mostrarErrorEnvio(e)
                }
            }
        }
    }

    fun abrirPasarela(resumen: JSONObject) {
        val montoAPagar = resumen.optDouble("monto_a_pagar", 0.0)
        val planId = resumen.optString("plan_actual", "gratuito")
        val pendienteReal = resumen.optDouble("pendiente_real", 0.0)
        
        val intent = Intent(this@ContabilidadActivity, PasarelaPagosActivity::class.java)
        intent.putExtra("restaurante_id", restauranteId)
        intent.putExtra("monto_total", montoAPagar)
        intent.putExtra("plan_actual", planId)
        intent.putExtra("porcentaje_app", resumen.optDouble("porcentaje_app"))
        intent.putExtra("porcentaje_restaurante", resumen.optDouble("porcentaje_restaurante"))
        intent.putExtra("descuento_aplicado", resumen.optDouble("descuento_aplicado"))
        intent.putExtra("monto_app", resumen.optDouble("monto_app"))
        intent.putExtra("monto_restaurante", resumen.optDouble("monto_restaurante"))
        intent.putExtra("total_generado", resumen.optDouble("total_generado"))
        intent.putExtra("pendiente_real", pendienteReal)
        intent.putExtra("user_data", userData?.toString())
        startActivityForResult(intent, 1001)
    }

    fun mostrarContabilidad(datosContables: DatosContables, resumen: JSONObject) {
        tableLayout.removeAllViews()

        // 1. Mostrar pedidos del período primero
        addRow("📦 PEDIDOS DEL PERÍODO (${datosContables.pedidosHoy.size})", "", true)
        if (datosContables.pedidosHoy.isEmpty()) {
            addRow("No hay pedidos en este período", "", bold = false)
        } else {
            addRow("Código", "Total - Propina - Estado", true)
            for (pedido in datosContables.pedidosHoy) {
                val estadoIcon = when (pedido.estado) {
                    "llegando" -> "🏠"
                    "entregado" -> "✅"
                    "listo" -> "🟡"
                    "confirmado" -> "🔵"
                    "pendiente" -> "⏳"
                    "en_camino" -> "🚗"
                    else -> "❓"
                }
                val propinaTexto = if (pedido.propina > 0) "💝 $${String.format("%,.0f", pedido.propina)}" else ""
                addRow(
                    pedido.codigoPedido,
                    "$${String.format("%,.0f", pedido.total)} $propinaTexto $estadoIcon",
                    bold = false
                )
            }
        }
        addRow("", "", bold = false) // Separador

        // 2. Mostrar resto de la contabilidad
        addRow("🏆 PRODUCTOS MÁS VENDIDOS", "", true)
        if (datosContables.productosMasVendidos.isEmpty()) {
            addRow("No hay datos de ventas", "", bold = false)
        } else {
            addRow("Producto", "Cantidad - Ingresos", true)
            for (producto in datosContables.productosMasVendidos) {
                addRow(
                    producto.nombre,
                    "${producto.cantidadVendida} - $${String.format("%,.0f", producto.totalIngresos)}",
                    bold = false
                )
            }
        }
    }

    fun mostrarDialogoActualizar() {
        AlertDialog.Builder(this)
            .setTitle("🔄 Actualizar Contabilidad")
            .setMessage("¿Desea actualizar TODOS los datos de contabilidad?\n\n• Verificar pagos pendientes\n• Sincronizar propinas\n• Actualizar estados\n• Recalcular saldos")
            .setPositiveButton("✅ Sí, Actualizar Todo") { _, _ ->
                forzarActualizacion()
            }
            .setNegativeButton("📊 Solo Recargar Vista") { _, _ ->
                if (!isProcessing) {
                    cargarDatos()
                }
            }
            .setNeutralButton("❌ Cancelar", null)
            .show()
    }

    fun mostrarDialogoReparar() {
        AlertDialog.Builder(this)
            .setTitle("🔧 Reparar Datos")
            .setMessage("¿Desea reparar posibles inconsistencias en los datos?\n\n• Corregir fechas\n• Sincronizar registros\n• Validar estados")
            .setPositiveButton("✅ Sí, Reparar") { _, _ ->
                ejecutarReparacionDatos()
            }
            .setNegativeButton("❌ Cancelar", null)
            .show()
    }

    fun mostrarDialogDistribuciones() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val historial = PropinaManager.obtenerHistorialDistribucionesRestaurante(this@ContabilidadActivity, restauranteId, 20)
                
                withContext(Dispatchers.Main) {
                    val mensaje = if (historial.isNotEmpty()) {
                        val sb = StringBuilder()
                        for (d in historial) {
                            val fecha = d.optString("fecha", "")
                            val monto = d.optDouble("monto_recibido", 0.0)
                            sb.append("📅 $fecha\n💰 $${String.format("%,.0f", monto)}\n\n")
                        }
                        sb.toString()
                    } else {
                        "No hay distribuciones registradas."
                    }
                    
                    AlertDialog.Builder(this@ContabilidadActivity)
                        .setTitle("📊 Últimas 20 Distribuciones")
                        .setMessage(mensaje)
                        .setPositiveButton("Cerrar") { _, _ -> }
                        .show()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    android.widget.Toast.makeText(this@ContabilidadActivity, "Error: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
