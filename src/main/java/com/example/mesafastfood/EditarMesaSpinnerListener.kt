/*
 * Keeps the edit dialog's spinner text black: it recolors the view handed to the selection
 * callback, then repeats the recoloring on the spinner's selected view later.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

class EditarMesaSpinnerListener(
    private val spinner: Spinner
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        (view as? TextView)?.setTextColor(Color.BLACK)
        // Posting to the spinner's queue defers the reset until after this callback, so it acts on
        // spinner.selectedView as it stands then; any non-TextView view is left untouched.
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
