/*
 * Forces the spinner's item text to black, first on the view passed to the selection callback and
 * then, deferred, on whatever view the spinner reports as selected.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

class AgregarMesaSpinnerListener(
    private val spinner: Spinner
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        (view as? TextView)?.setTextColor(Color.BLACK)
        // The posted reset runs after this callback returns and reads spinner.selectedView at that
        // moment, not the view passed in; it does nothing if that view is not a TextView.
        spinner.post { resetSpinnerTextColor(spinner) }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // No se necesita lógica adicional
    }

    companion object {

        fun resetSpinnerTextColor(spinner: Spinner) {
            val selectedView = spinner.selectedView
            if (selectedView is TextView) {
                selectedView.setTextColor(Color.BLACK)
            }
        }
    }
}
