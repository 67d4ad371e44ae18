/*
 * Handles a failed product insert by hiding the loading spinner and showing the exception message
 * in a long toast.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

private suspend fun agregarProductoError(activity: GestionMenuActivity, e: Exception): Unit {
        activity.spinnerLoading.visibility = View.GONE
        Toast.makeText(activity, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
