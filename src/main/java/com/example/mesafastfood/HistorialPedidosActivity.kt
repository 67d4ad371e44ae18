/*
 * Shows a titled list of order history rows; the rows are three fixed sample strings, not loaded
 * data.
 */
package com.example.mesafastfood

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class HistorialPedidosActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historial_pedidos)

        val textTitle = findViewById<TextView>(R.id.textTitle)
        val listHistorial = findViewById<ListView>(R.id.listHistorial)

        // Set in code, so it replaces any title text given in the layout.
        textTitle.text = "Historial de Pedidos"

        // Datos de ejemplo
        val historialPedidos = listOf(
            "Pedido #001 - 15/Nov - $45.000 - Completado",
            "Pedido #002 - 14/Nov - $32.500 - Completado",
            "Pedido #003 - 14/Nov - $28.000 - Completado"
        )

        // simple_list_item_1 shows each string as one text row, in list order.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, historialPedidos)
        listHistorial.adapter = adapter
    }
}
