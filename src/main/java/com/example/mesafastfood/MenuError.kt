/*
 * Hides the activity's progress indicator and shows a short toast carrying the exception's
 * message.
 */
package com.example.mesafastfood

import android.widget.Toast

class MenuError(
    private val activity: OrderActivity,
    private val e: Exception
) {
    fun run() {
        activity.showProgress(false)
        Toast.makeText(activity, "Error cargando el menú: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
