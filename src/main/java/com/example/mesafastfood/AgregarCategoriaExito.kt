/*
 * Handles a category insert result: the spinner always hides, success reloads data silently, and
 * anything else shows and logs the error.
 */
package com.example.mesafastfood

import android.util.Log
import android.view.View
import android.widget.Toast

private suspend fun agregarCategoriaExito(activity: GestionMenuActivity, resultado: Result<Boolean>): Unit {
        activity.spinnerLoading.visibility = View.GONE
        // A successful false counts as failure; its exception is then null, so the message reads
        // null.
        if (resultado.isSuccess && resultado.getOrNull() == true) {
            Toast.makeText(activity, "✅ Categoría agregada", Toast.LENGTH_SHORT).show()
            activity.loadDataSilently()
        } else {
            val e = resultado.exceptionOrNull()
            Toast.makeText(activity, "❌ Error agregando categoría: ${e?.message}", Toast.LENGTH_SHORT).show()
            Log.e(activity.logTag, "❌ Error: ${e?.message}")
        }
    }
