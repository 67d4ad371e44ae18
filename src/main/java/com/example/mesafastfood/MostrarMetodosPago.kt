/*
 * Fills a payment-methods form from a stored JSON object. Each wallet or bank gets a checkbox and
 * a number field, and a stored QR image is loaded last. Each checkbox and field pair is set only
 * when both views exist in the given view. Null JSON leads to a first-time setup toast, and any
 * exception inside the block leads to an error toast.
 */
package com.example.mesafastfood

import android.util.Log
import android.widget.ImageView
import android.widget.Toast

fun mostrarMetodosPago(
    activity: PerfilRestauranteActivity,
    view: android.view.View,
    metodosPagoJson: String?,
    qrBase64: String?
) {
    if (metodosPagoJson != null) {
        try {
            Log.d("PerfilRestauranteActivity", "📋 JSON obtenido: $metodosPagoJson")
            // The JSONObject constructor throws on malformed text or on text that is not an
            // object. This happens before any view is touched, so bad JSON changes no field.
            val metodosJson = org.json.JSONObject(metodosPagoJson)
            
            // Configurar Nequi
            val checkNequi = view.findViewById<android.widget.CheckBox>(R.id.checkNequi)
            val editNequi = view.findViewById<android.widget.EditText>(R.id.editNequi)
            if (checkNequi != null && editNequi != null) {
                // Missing keys fall back to an unchecked box and an empty field. For example,
                // {"nequi_numero":"300"} with no "nequi" key shows the number with the box
                // unchecked.
                checkNequi.isChecked = metodosJson.optBoolean("nequi", false)
                editNequi.setText(metodosJson.optString("nequi_numero", ""))
                Log.d("PerfilRestauranteActivity", "💚 Nequi: ${checkNequi.isChecked} - ${editNequi.text}")
            }
            
            // Configurar Daviplata
            val checkDaviplata = view.findViewById<android.widget.CheckBox>(R.id.checkDaviplata)
            val editDaviplata = view.findViewById<android.widget.EditText>(R.id.editDaviplata)
            if (checkDaviplata != null && editDaviplata != null) {
                checkDaviplata.isChecked = metodosJson.optBoolean("daviplata", false)
                editDaviplata.setText(metodosJson.optString("daviplata_numero", ""))
                Log.d("PerfilRestauranteActivity", "💜 Daviplata: ${checkDaviplata.isChecked} - ${editDaviplata.text}")
            }
            
            // Configurar Breve
            val checkBreve = view.findViewById<android.widget.CheckBox>(R.id.checkBreve)
            val editBreve = view.findViewById<android.widget.EditText>(R.id.editBreve)
            if (checkBreve != null && editBreve != null) {
                checkBreve.isChecked = metodosJson.optBoolean("breve", false)
                editBreve.setText(metodosJson.optString("breve_numero", ""))
                Log.d("PerfilRestauranteActivity", "💙 Breve: ${checkBreve.isChecked} - ${editBreve.text}")
            }
            
            // Configurar Transfiya
            val checkTransfiya = view.findViewById<android.widget.CheckBox>(R.id.checkTransfiya)
            val editTransfiya = view.findViewById<android.widget.EditText>(R.id.editTransfiya)
            if (checkTransfiya != null && editTransfiya != null) {
                checkTransfiya.isChecked = metodosJson.optBoolean("transfiya", false)
                editTransfiya.setText(metodosJson.optString("transfiya_numero", ""))
                Log.d("PerfilRestauranteActivity", "🧡 Transfiya: ${checkTransfiya.isChecked} - ${editTransfiya.text}")
            }
            
            // Configurar Bancolombia
            val checkBancolombia = view.findViewById<android.widget.CheckBox>(R.id.checkBancolombia)
            val editBancolombia = view.findViewById<android.widget.EditText>(R.id.editBancolombia)
            if (checkBancolombia != null && editBancolombia != null) {
                checkBancolombia.isChecked = metodosJson.optBoolean("bancolombia", false)
                // Bancolombia reads the key "bancolombia_cuenta", while the other methods read a
                // "_numero" key.
                editBancolombia.setText(metodosJson.optString("bancolombia_cuenta", ""))
                Log.d("PerfilRestauranteActivity", "💛 Bancolombia: ${checkBancolombia.isChecked} - ${editBancolombia.text}")
            }
            
            // Cargar QR desde Base64 si existe
            if (qrBase64 != null && qrBase64.isNotEmpty() && qrBase64 != "null") {
                Log.d("PerfilRestauranteActivity", "📷 Cargando QR desde Base64 (${qrBase64.length} caracteres)")
                view.findViewById<ImageView>(R.id.imageQR)?.let { activity.loadQrFromBase64(it, qrBase64) }
                
                // Actualizar UI para mostrar que hay QR guardado
                view.findViewById<android.widget.Button>(R.id.btnSeleccionarQR)?.text = "Cambiar QR"
                view.findViewById<android.widget.TextView>(R.id.textQRUrl)?.apply {
                    text = "✅ QR cargado desde base de datos"
                    visibility = android.view.View.VISIBLE
                }
            } else {
                Log.d("PerfilRestauranteActivity", "📷 No hay QR guardado o está vacío")
            }
            
            Log.d("PerfilRestauranteActivity", "✅ Métodos de pago cargados exitosamente")
            
        } catch (e: Exception) {
            // This catch covers every exception in the block, including ones from the QR loader,
            // not only JSON parsing. Fields set before the failure stay set.
            Log.e("PerfilRestauranteActivity", "❌ Error parseando JSON métodos pago: ${e.message}")
            // Si hay error en JSON, mostrar mensaje suave
            Toast.makeText(activity, "Error cargando métodos guardados", Toast.LENGTH_SHORT).show()
        }
    } else {
        Log.d("PerfilRestauranteActivity", "ℹ️ No hay métodos de pago guardados para este restaurante")
        // Null JSON is taken to mean the methods were never configured, so the user is prompted to
        // set them up instead of being shown an error.
        Toast.makeText(activity, "Configura los métodos de pago por primera vez", Toast.LENGTH_SHORT).show()
    }
}
