package com.example.mesafastfood

import android.content.DialogInterface
import android.graphics.Color
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * 📌 CLASE: ConfigDomicilioDialog
 * 
 * Responsabilidad: Mostrar el diálogo de configuración de domicilios y pagos
 * Maneja: Switch de domicilios, costo por domicilio, RadioGroup de modos de pago
 */
class ConfigDomicilioDialog(
    private val activity: PerfilRestauranteActivity,
    private val restaurante: Restaurante?
) {

    /**
     * Muestra el diálogo principal de configuración
     */
    fun mostrar(): AlertDialog {
        // Dismisses the loading dialog before this one is built, so the two are never on screen
        // together.
        activity.dismissLoadingDialogOnUiThread()
        
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_config_domicilio, null)
        val switchDomicilio = dialogView.findViewById<Switch>(R.id.switchDomicilio)
        val editCostoDomicilio = dialogView.findViewById<EditText>(R.id.editCostoDomicilio)
        val radioGroupModoPago = dialogView.findViewById<RadioGroup>(R.id.radioGroupModoPago)

        // Configurar estado inicial con datos existentes
        restaurante?.let { restaurante ->
            switchDomicilio.isChecked = restaurante.habilitarDomicilio
            // The saved cost is shown truncated to a whole number. For example, 3500.75 shows as
            // "3500", and saving without editing stores 3500.0.
            editCostoDomicilio.setText(restaurante.costoDomicilio.toInt().toString())

            // Seleccionar radio button según modo_pago
            with(restaurante) {
                // A null modoPago selects the free-mode radio. An unrecognised value matches no
                // branch and leaves the group as the layout set it.
                val modo = modoPago ?: "gratuito"
                when (modo) {
                    "gratuito" -> dialogView.findViewById<RadioButton>(R.id.radioGratuito).isChecked = true
                    "procesado" -> dialogView.findViewById<RadioButton>(R.id.radioProcesado).isChecked = true
                    "premium" -> dialogView.findViewById<RadioButton>(R.id.radioPremium).isChecked = true
                    "oro" -> dialogView.findViewById<RadioButton>(R.id.radioOro).isChecked = true
                }
            }
        }

        // Aplicar colores a los radio buttons
        activity.applyRadioAndSwitchColors(dialogView)

        // The Guardar callback reads the views when it is clicked, so it saves the values edited
        // in the dialog, not the initial ones.
        val configDialog = AlertDialog.Builder(activity)
            .setTitle("🏍️ Configuración de Domicilios y Pagos")
            .setView(dialogView)
            .setPositiveButton("💾 Guardar") { _, _ ->
                guardarConfigDomicilio(
                    activity,
                    switchDomicilio,
                    editCostoDomicilio,
                    radioGroupModoPago,
                    restaurante?.modoPago ?: "gratuito"
                )
            }
            .setNegativeButton("❌ Cancelar", null)
            .create()

        // Cambiar el color del título y de los botones cuando el diálogo se muestre
        configDialog.setOnShowListener { dialog ->
            tintDialogButtons(configDialog, dialog)
        }

        // The dialog is returned after show() so the caller can dismiss it.
        configDialog.show()
        return configDialog
    }

    companion object {
        /**
         * Aplica color amarillo al título y blanco a los botones del diálogo
         */
        private fun tintDialogButtons(configDialog: AlertDialog, dialog: DialogInterface?) {
            // This runs from the show listener because the title view and buttons exist only once
            // the dialog is shown. The null-safe calls skip any that are absent.
            val title = configDialog.findViewById<TextView?>(android.R.id.title)
            title?.setTextColor(Color.YELLOW)

            val btnGuardar = configDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btnGuardar?.setTextColor(Color.WHITE)

            val btnCancelar = configDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            btnCancelar?.setTextColor(Color.WHITE)
        }

        /**
         * Guarda la configuración de domicilios y pagos
         */
        private fun guardarConfigDomicilio(
            activity: PerfilRestauranteActivity,
            switchDomicilio: Switch,
            editCostoDomicilio: EditText,
            radioGroupModoPago: RadioGroup?,
            modoActual: String
        ) {
            // Blank or non-numeric text saves a cost of 0.0. Grouped input such as "1,500" does
            // not parse either, so it is also saved as 0.0.
            val costoDomicilio = editCostoDomicilio.text.toString().toDoubleOrNull() ?: 0.0
            val habilitarDomicilio = switchDomicilio.isChecked

            activity.savePaymentSettings(
                habilitarDomicilio,
                costoDomicilio,
                radioGroupModoPago!!,
                modoActual
            )
        }
    }
}
