/*
 * Shows the tracking screen for one order. It reads the order id from the launching intent, wires
 * a back button that closes the screen, and fills in a title and a detail block. Only the id
 * varies; every other detail line is fixed text. The views are found in setupViews before
 * showOrderDetails writes to them.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SeguimientoPedidosActivity : AppCompatActivity() {
    private val logTag = "SeguimientoPedidosActivity"
    private lateinit var titleText: TextView
    private lateinit var detailText: TextView
    private lateinit var backButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seguimiento_pedidos)

        // Obtener datos del intent
        val pedidoId = intent.getIntExtra("pedido_id", 0)
        // When the intent has no pedido_id extra, the id above is 0, and the screen then shows
        // order #0 with code PED-0.
        Log.d(logTag, "📦 Iniciando seguimiento para pedido: $pedidoId")

        setupViews()
        // This must run after setupViews, because writing to the lateinit views before they are
        // assigned throws UninitializedPropertyAccessException.
        showOrderDetails(pedidoId)
    }

    private fun setupViews() {
        titleText = findViewById(R.id.textTitulo)
        detailText = findViewById(R.id.textDetalle)
        backButton = findViewById(R.id.btnVolver)

        backButton.setOnClickListener {
            finish() // Cerrar la pantalla al presionar el botón
        }
    }

    private fun showOrderDetails(pedidoId: Int) {
        titleText.text = "📦 Seguimiento Pedido #$pedidoId"
        detailText.text = """
            🪑 Mesa: 5
            📦 Código: PED-$pedidoId
            🕒 Estado: En preparación
            🏪 Restaurante: Mi Restaurante
            👨‍🍳 Chef asignado: Chef Principal
            
            📋 Items del pedido:
            • Hamburguesa Especial
            • Papas Fritas
            • Gaseosa Personal
            
            ⏰ Tiempo estimado: 15-20 min
        """.trimIndent()
    }
}
