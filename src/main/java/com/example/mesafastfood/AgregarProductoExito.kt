/*
 * Handles a product insert result: the spinner always hides, success reloads data silently, and
 * anything else shows a short error toast.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.Toast

private suspend fun agregarProductoExito(activity: GestionMenuActivity, resultado: Result<Boolean>): Unit {
        activity.spinnerLoading.visibility = View.GONE
        // Success(false) also takes the error branch, where exceptionOrNull() returns null.
        if (resultado.isSuccess && resultado.getOrNull() == true) {
            Toast.makeText(activity, "✅ Producto agregado", Toast.LENGTH_SHORT).show()
            activity.loadDataSilently()
        } else {
            val e = resultado.exceptionOrNull()
            Toast.makeText(activity, "❌ Error agregando producto: ${e?.message}", Toast.LENGTH_SHORT).show()
        }
    }
