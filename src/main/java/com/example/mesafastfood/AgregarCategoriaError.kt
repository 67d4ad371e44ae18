/*
 * Handles a failed category insert by hiding the loading spinner, showing the exception message in
 * a long toast and logging it.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast

private suspend fun agregarCategoriaError(activity: GestionMenuActivity, e: Exception): Unit {
        activity.spinnerLoading.visibility = View.GONE
        Toast.makeText(activity, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
        Log.e(activity.logTag, "❌ Error agregando categoría: ${e.message}")
    }
