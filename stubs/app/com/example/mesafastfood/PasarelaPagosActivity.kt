// Stand-in for the payment gateway (PasarelaPagosActivity, Wompi checkout): billing is not rebuilt,
// so this screen always answers "not paid" (RESULT_CANCELED) and writes no payment rows.
// Only tests may set PasarelaPagosActivity.pagado = true; it then answers RESULT_OK with the
// extras ContabilidadActivity.onActivityResult reads (pago_exitoso, referencia_pago,
// monto_pagado, datos_pago).
package com.example.mesafastfood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class PasarelaPagosActivity : AppCompatActivity() {

    companion object {
        /** Only tests set this. */
        var pagado = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pasarela_pagos)

        val tipoPago = intent.getStringExtra("tipo_pago") ?: "pago"
        val monto = intent.getDoubleExtra("monto_total", 0.0)
        Log.d("PasarelaPagos", "Pasarela de pagos (stand-in): $tipoPago $$monto, pagado=$pagado")

        if (pagado) {
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("pago_exitoso", true)
                .putExtra("referencia_pago", "STANDIN-${System.currentTimeMillis()}")
                .putExtra("monto_pagado", monto)
                .putExtra("datos_pago", "{}"))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }

        val raiz = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        raiz.addView(TextView(this).apply {
            text = if (pagado) "✅ Pago aprobado: $" + String.format("%,.0f", monto)
                   else "❌ Pago no realizado: la pasarela de pagos no está disponible"
        })
        raiz.addView(Button(this).apply {
            text = "Volver"
            setOnClickListener { finish() }
        })
    }
}
